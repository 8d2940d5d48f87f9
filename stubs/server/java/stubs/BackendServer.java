/*
 * Stands in for the app's backends, https://service.example/api/ (accounts, settings, alerts) and
 * https://liturgy.example/api/ (prayers, mass readings, Bible), which cannot be reached here. It
 * serves only the endpoints the app calls, over HTTPS on port 443 of the address the backends'
 * host names resolve to, with the key of the PKCS12 keystore the build generates (the
 * javax.net.ssl.trustStore one). Accounts and tokens live in memory; the content comes from
 * LiturgyData. Every answer is the envelope {"success", "message", "data"}.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    /** A request the server turns down: HTTP status, message and optional data. */
    static class Refusal extends RuntimeException {
        final int status;
        final JsonElement data;

        Refusal(String message) {
            this(200, message, null);
        }

        Refusal(int status, String message, JsonElement data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    private static final class Account {
        String password;
        String email;
        JsonObject settings;
        final String username;

        Account(String username) {
            this.username = username;
        }
    }

    /** An auth_token: one account signed in on one device until logout. */
    private static final class Grant {
        final Account account;
        final String device;

        Grant(Account account, String device) {
            this.account = account;
            this.device = device;
        }
    }

    /** What an endpoint answers; the account is that of the request's session, null for the open ones. */
    private interface Handler {
        JsonElement answer(Account account, JsonObject request);
    }

    /** An endpoint: its HTTP method, whether it needs a session, and its handler. */
    private static final class Route {
        final String method;
        final boolean signedIn;
        final Handler handler;

        Route(String method, boolean signedIn, Handler handler) {
            this.method = method;
            this.signedIn = signedIn;
            this.handler = handler;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern EMAIL = Pattern.compile("^[\\w!#$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,7}$");

    private static HttpsServer server;
    private static ExecutorService executor;

    private final LiturgyData data = new LiturgyData();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Grant> grants = new ConcurrentHashMap<>();
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    private final Map<String, Route> routes = new HashMap<>();

    private BackendServer() {
        routes.put("users/login.json", new Route("POST", false, (account, request) -> login(request)));
        routes.put("users/register.json", new Route("POST", false, (account, request) -> register(request)));
        // The others need the session token ApiClient sends as "Authentication: bearer <token>".
        routes.put("users/update_settings.json", new Route("POST", true, this::updateSettings));
        routes.put("users/feast_groups.json", new Route("GET", true, (account, request) -> data.feastGroups()));
        routes.put("users/subscribe.json", new Route("POST", true, this::subscribe));
        routes.put("users/logout.json", new Route("POST", true, this::logout));
        routes.put("alerts/get.json", new Route("GET", true,
                (account, request) -> data.alerts(string(request, "platform"), string(request, "after_datetime"))));
        routes.put("readings/prayer.json", new Route("POST", true, (account, request) -> data.prayer(request)));
        routes.put("readings/mass_reading.json", new Route("POST", true, (account, request) -> data.massReading(request)));
        routes.put("readings/check_updates.json", new Route("POST", true, (account, request) -> data.checkUpdates(request)));
        routes.put("bible/get.json", new Route("POST", true, (account, request) -> data.bible(request)));
        routes.put("bible/search.json", new Route("POST", true, (account, request) -> data.search(request)));
        routes.put("bible/get_transliteration.json", new Route("POST", true, (account, request) -> data.transliteration(request)));
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend listening on " + server.getAddress());
    }

    /** Starts the server with fresh in-memory state; does nothing while one is running. */
    public static synchronized void start() throws Exception {
        if (server != null) return;
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 443), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls));
        s.createContext("/api/", new BackendServer()::handle);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static Integer integer(JsonObject o, String key) {
        JsonElement e = o.get(key);
        try {
            return e == null || e.isJsonNull() ? null : Integer.valueOf(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            throw new Refusal("Giá trị không hợp lệ: " + key);
        }
    }

    /** A flag sent as a boolean or as a number, positive for true. */
    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean() : e.getAsInt() > 0);
    }

    private static JsonObject envelope(boolean success, String message, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("success", success);
        reply.addProperty("message", message);
        reply.add("data", data);
        return reply;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject reply;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Route route = routes.get(path);
            if (route == null) throw new Refusal(404, "Không có đường dẫn này", null);
            if (!route.method.equals(exchange.getRequestMethod())) throw new Refusal(405, "Sai phương thức", null);
            JsonObject request = new JsonObject();
            if (route.method.equals("POST")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement json = body.isBlank() ? null : JsonParser.parseString(body);
                if (json != null && json.isJsonObject()) request = json.getAsJsonObject();
            } else if (exchange.getRequestURI().getRawQuery() != null) {
                for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
                    String[] kv = pair.split("=", 2);
                    request.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            Account account = route.signedIn ? session(exchange).account : null;
            reply = envelope(true, null, route.handler.answer(account, request));
        } catch (RuntimeException e) {
            Refusal r = e instanceof Refusal ? (Refusal) e : new Refusal(400, "Yêu cầu không hợp lệ: " + e.getMessage(), null);
            status = r.status;
            reply = envelope(false, r.getMessage(), r.data);
        }
        byte[] out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The grant of the session token in the request's "Authentication: bearer <token>" header. */
    private Grant session(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authentication");
        String token = header != null && header.regionMatches(true, 0, "bearer ", 0, 7) ? header.substring(7).trim() : null;
        Grant grant = token == null ? null : grants.get(sessions.getOrDefault(token, ""));
        if (grant == null) throw new Refusal(401, "Phiên đăng nhập không hợp lệ", null);
        return grant;
    }

    private String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /** users/login.json: by username and password, or by a stored auth_token from the same device. */
    private JsonObject login(JsonObject request) {
        String device = string(request, "id");
        String authToken = string(request, "auth_token");
        Grant grant;
        if (authToken != null && !authToken.isEmpty()) {
            grant = grants.get(authToken);
            if (grant == null || device != null && !device.equals(grant.device)) throw new Refusal("Phiên đăng nhập đã hết hạn");
        } else {
            String username = string(request, "username"), password = string(request, "password");
            Account account = username == null ? null : accounts.get(username.trim().toLowerCase());
            if (account == null || !account.password.equals(password)) throw new Refusal("Sai tên đăng nhập hoặc mật khẩu");
            authToken = null;
            grant = null;
            for (Map.Entry<String, Grant> g : grants.entrySet()) {
                if (g.getValue().account == account && Objects.equals(device, g.getValue().device)) {
                    authToken = g.getKey();
                    grant = g.getValue();
                }
            }
            if (grant == null) {
                authToken = newToken();
                grant = new Grant(account, device);
                grants.put(authToken, grant);
            }
        }
        String session = newToken();
        sessions.put(session, authToken);
        ZoneId zone = LiturgyData.zone(string(grant.account.settings, "timezone"));
        JsonObject user = new JsonObject();
        user.addProperty("auth_token", authToken);
        user.addProperty("token", session);
        user.addProperty("username", grant.account.username);
        user.addProperty("acc_type", "Tài khoản miễn phí");
        user.add("format_premium_exp_dt", null);
        user.addProperty("pay_user", false);
        user.addProperty("display_ad", true);
        int daysAhead = data.daysAhead(zone);
        user.addProperty("today", LocalDate.now(zone).format(LiturgyData.DAY));
        user.addProperty("online_date_range", daysAhead);
        user.addProperty("offline_date_range", daysAhead);
        user.add("user_settings", grant.account.settings);
        return user;
    }

    private static void require(JsonObject errors, String field, String rule, String message) {
        if (!errors.has(field)) errors.add(field, new JsonObject());
        errors.getAsJsonObject(field).addProperty(rule, message);
    }

    /** users/register.json: errors come back per field as {"field": {"rule": "message"}}. */
    private synchronized JsonElement register(JsonObject request) {
        String username = string(request, "username"), password = string(request, "password"), email = string(request, "email");
        JsonObject errors = new JsonObject();
        if (username == null || username.trim().isEmpty()) require(errors, "username", "_empty", "Không được để trống");
        else if (username.length() > 100) require(errors, "username", "maxLength", "Không được dài quá 100 ký tự");
        else if (username.trim().equalsIgnoreCase("guest") || accounts.containsKey(username.trim().toLowerCase())) {
            require(errors, "username", "unique", "Tên đăng nhập đã có người dùng");
        }
        if (password == null || password.length() < 6 || password.length() > 100) require(errors, "password", "lengthBetween", "Độ dài phải từ 6 đến 100 ký tự");
        if (email == null || email.isEmpty()) require(errors, "email", "_empty", "Không được để trống");
        else if (!EMAIL.matcher(email).matches()) require(errors, "email", "email", "Email không hợp lệ");
        else if (accounts.values().stream().anyMatch(a -> email.equalsIgnoreCase(a.email))) {
            require(errors, "email", "unique", "Email đã được dùng");
        }
        for (String name : new String[]{"last_name", "first_name"}) {
            String value = string(request, name);
            if (value == null || value.trim().isEmpty()) require(errors, name, "_empty", "Không được để trống");
        }
        if (errors.size() > 0) throw new Refusal(200, "Đăng ký không thành công, vui lòng xem lại các mục", errors);

        Account account = new Account(username.trim());
        account.password = password;
        account.email = email;
        account.settings = new JsonObject();
        account.settings.addProperty("feast_group", 1);
        account.settings.addProperty("first_prayer", 0);
        account.settings.addProperty("font_size", 17);
        account.settings.addProperty("is_bold", 0);
        account.settings.addProperty("timezone", "Asia/Saigon");
        accounts.put(account.username.toLowerCase(), account);
        return null;
    }

    /** users/update_settings.json: stores the account's reading settings. */
    private JsonElement updateSettings(Account account, JsonObject request) {
        int group = data.feastGroup(request.get("feast_group"));
        String timezone = string(request, "timezone");
        LiturgyData.zone(timezone);
        Integer firstPrayer = integer(request, "first_prayer"), fontSize = integer(request, "font_size");
        if (firstPrayer == null || firstPrayer < 0 || firstPrayer > 1) throw new Refusal("Giờ kinh đầu tiên không hợp lệ");
        if (fontSize == null || fontSize < 1) throw new Refusal("Cỡ chữ không hợp lệ");
        boolean isBold = flag(request, "is_bold");
        synchronized (account) {
            JsonObject settings = account.settings.deepCopy();
            settings.addProperty("feast_group", group);
            settings.addProperty("first_prayer", firstPrayer);
            settings.addProperty("font_size", fontSize);
            settings.addProperty("is_bold", isBold ? 1 : 0);
            settings.addProperty("timezone", timezone);
            account.settings = settings;
        }
        return GSON.toJsonTree("Đã lưu cài đặt");
    }

    /** users/subscribe.json: a payment link for a licence of 1 to 5 years at $10 a year. */
    private JsonElement subscribe(Account account, JsonObject request) {
        Integer years = integer(request, "duration");
        if (years == null || years < 1 || years > 5) throw new Refusal("Thời hạn không hợp lệ");
        return GSON.toJsonTree(String.format("https://portal.example/payments/paypal?user=%s&duration=%d&amount=%d.00",
                URLEncoder.encode(account.username, StandardCharsets.UTF_8), years, years * 10));
    }

    /** users/logout.json: ends the auth_token of this device and every session opened with it. */
    private JsonElement logout(Account account, JsonObject request) {
        String authToken = string(request, "auth_token");
        Grant grant = authToken == null ? null : grants.get(authToken);
        if (grant == null || grant.account != account) throw new Refusal("Mã đăng nhập không hợp lệ");
        grants.remove(authToken);
        sessions.values().removeIf(authToken::equals);
        return GSON.toJsonTree("Đã đăng xuất");
    }
}
