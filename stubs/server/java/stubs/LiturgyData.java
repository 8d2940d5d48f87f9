/*
 * Stands in for the content side of the app's backends (https://liturgy.example/api/ and the
 * feast groups and alerts of https://service.example/api/): it selects from the data set
 * stubs/backend-data.json what a request names. The data set's days are laid on the calendar from
 * the day before the server's today on.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LiturgyData {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("ddMMyyyy");
    private static final DateTimeFormatter DATETIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private static final List<String> PRAYERS = Arrays.asList("officeReading", "morningPrayer", "daytimePrayer", "eveningPrayer", "nightPrayer");
    private static final List<String> HOURS = Arrays.asList("h3", "h6", "h9");
    private static final int PAGE_SIZE = 10;

    private final JsonObject data;
    private final LocalDate firstDay;

    LiturgyData() {
        try (Reader in = new InputStreamReader(LiturgyData.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("stubs/backend-data.json cannot be read", e);
        }
        firstDay = LocalDate.now().minusDays(1);
    }

    static ZoneId zone(String timezone) {
        try {
            return timezone == null ? ZoneId.systemDefault() : ZoneId.of(timezone);
        } catch (DateTimeException e) {
            throw new BackendServer.Refusal("Múi giờ không hợp lệ: " + timezone);
        }
    }

    /** Days from today to the last day of the data set. */
    int daysAhead(ZoneId zone) {
        return (int) Math.max(0, firstDay.plusDays(data.getAsJsonArray("days").size() - 1).toEpochDay() - LocalDate.now(zone).toEpochDay());
    }

    JsonArray feastGroups() {
        return data.getAsJsonArray("feast_groups");
    }

    int feastGroup(JsonElement value) {
        int group = value == null || value.isJsonNull() ? 1 : value.getAsInt();
        for (JsonElement g : feastGroups()) {
            if (g.getAsJsonObject().get("key").getAsInt() == group) return group;
        }
        throw new BackendServer.Refusal("Nhóm lễ không hợp lệ: " + group);
    }

    /** The data set's day for a date, or null outside the data set. */
    private JsonObject dayAt(LocalDate date) {
        long index = date.toEpochDay() - firstDay.toEpochDay();
        JsonArray days = data.getAsJsonArray("days");
        return index < 0 || index >= days.size() ? null : days.get((int) index).getAsJsonObject();
    }

    private JsonObject day(LocalDate date) {
        JsonObject day = dayAt(date);
        if (day == null) throw new BackendServer.Refusal("Chưa có dữ liệu cho ngày " + date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")));
        return day;
    }

    private static boolean inGroup(JsonObject item, int group) {
        if (!item.has("groups")) return true;
        for (JsonElement g : item.getAsJsonArray("groups")) {
            if (g.getAsInt() == group) return true;
        }
        return false;
    }

    private static LocalDate requestDate(JsonObject req, ZoneId zone) {
        Integer day = BackendServer.integer(req, "day"), month = BackendServer.integer(req, "month"), year = BackendServer.integer(req, "year");
        if (day == null || month == null || year == null) return LocalDate.now(zone);
        try {
            return LocalDate.of(year, month, day);
        } catch (DateTimeException e) {
            throw new BackendServer.Refusal("Ngày không hợp lệ");
        }
    }

    private static JsonObject dated(LocalDate date, ZoneId zone, JsonObject day, int group) {
        JsonObject out = new JsonObject();
        out.addProperty("today", LocalDate.now(zone).format(DAY));
        out.addProperty("selected_date", date.format(DAY));
        out.add("version", day.get("version"));
        out.addProperty("feast_group", group);
        return out;
    }

    /** readings/prayer.json: the feasts of a date for one prayer hour. */
    JsonObject prayer(JsonObject req) {
        int group = feastGroup(req.get("feast_group"));
        ZoneId zone = zone(BackendServer.string(req, "timezone"));
        LocalDate date = requestDate(req, zone);
        JsonObject day = day(date);
        String active = BackendServer.string(req, "active_prayer");
        String hour = BackendServer.string(req, "daytime_hour");
        int now = LocalTime.now(zone).getHour();
        if (active == null) {
            active = now >= 5 && now < 9 ? "morningPrayer" : now >= 9 && now < 15 ? "daytimePrayer"
                    : now >= 15 && now < 19 ? "eveningPrayer" : now >= 19 && now < 22 ? "nightPrayer" : "officeReading";
        }
        if (!PRAYERS.contains(active)) throw new BackendServer.Refusal("Giờ kinh không hợp lệ: " + active);
        if (!"daytimePrayer".equals(active)) {
            hour = null;
        } else if (hour == null) {
            hour = now >= 11 && now < 13 ? "h6" : now >= 13 && now < 15 ? "h9" : "h3";
        } else if (!HOURS.contains(hour)) {
            throw new BackendServer.Refusal("Giờ kinh trưa không hợp lệ: " + hour);
        }
        String key = hour == null ? active : active + "_" + hour;

        JsonArray feasts = new JsonArray();
        for (JsonElement e : day.getAsJsonArray("prayer")) {
            JsonObject feast = e.getAsJsonObject();
            JsonObject prayers = feast.getAsJsonObject("prayers");
            if (!inGroup(feast, group) || !prayers.has(key)) continue;
            JsonObject out = new JsonObject();
            out.add("display_text", feast.get("display_text"));
            out.add("date_info", feast.get("date_info"));
            out.add("options", feast.get("options"));
            if ("nightPrayer".equals(active)) {
                JsonObject night = new JsonObject();
                night.add("night", prayers.getAsJsonArray(key).get(0));
                out.add("prayer", night);
            } else {
                out.add("prayer", prayers.get(key));
            }
            JsonObject audio = feast.getAsJsonObject("audio");
            out.addProperty("audio", audio != null && audio.has(key) ? audio.get(key).getAsString() : null);
            feasts.add(out);
        }
        if (feasts.isEmpty()) throw new BackendServer.Refusal("Chưa có dữ liệu cho giờ kinh này");
        JsonObject out = dated(date, zone, day, group);
        out.addProperty("active_prayer", active);
        out.addProperty("daytime_hour", hour);
        out.add("feasts_list", feasts);
        return out;
    }

    /** readings/mass_reading.json: the mass readings of a date. */
    JsonObject massReading(JsonObject req) {
        int group = feastGroup(req.get("feast_group"));
        ZoneId zone = zone(BackendServer.string(req, "timezone"));
        LocalDate date = requestDate(req, zone);
        JsonObject day = day(date);
        JsonArray readings = new JsonArray();
        for (JsonElement e : day.getAsJsonArray("mass_reading")) {
            if (!inGroup(e.getAsJsonObject(), group)) continue;
            JsonObject reading = e.getAsJsonObject().deepCopy();
            reading.remove("groups");
            readings.add(reading);
        }
        if (readings.isEmpty()) throw new BackendServer.Refusal("Chưa có bài đọc cho ngày này");
        JsonObject out = dated(date, zone, day, group);
        out.add("mass_reading", readings);
        return out;
    }

    private static LocalDate parseDay(String text) {
        for (String pattern : new String[]{"dd/MM/yyyy", "ddMMyyyy", "yyyy-MM-dd", "d/M/yyyy"}) {
            try {
                return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
            } catch (DateTimeException ignored) {
            }
        }
        throw new BackendServer.Refusal("Ngày không hợp lệ: " + text);
    }

    /** readings/check_updates.json: the current versions of the data days inside the asked ranges. */
    JsonObject checkUpdates(JsonObject req) {
        int group = feastGroup(req.get("feast_group"));
        JsonObject out = new JsonObject();
        for (String part : new String[]{"p", "r"}) {
            String from = BackendServer.string(req, part + "_start_date"), to = BackendServer.string(req, part + "_end_date");
            if (from == null || to == null) continue;
            JsonArray list = new JsonArray();
            for (LocalDate d = parseDay(from), end = parseDay(to); !d.isAfter(end); d = d.plusDays(1)) {
                JsonObject day = dayAt(d);
                if (day == null) continue;
                List<String> types = new ArrayList<>();
                for (JsonElement e : day.getAsJsonArray(part.equals("p") ? "prayer" : "mass_reading")) {
                    if (!inGroup(e.getAsJsonObject(), group)) continue;
                    if (part.equals("r")) {
                        types.add(null);
                        break;
                    }
                    for (String key : e.getAsJsonObject().getAsJsonObject("prayers").keySet()) {
                        // The app splits a daytime hour off at "_h" and drops one more character
                        // before it (PrayerUpdateInfo.setPrayerType), so "daytimePrayer-_h3".
                        String type = key.replace("_h", "-_h");
                        if (!types.contains(type)) types.add(type);
                    }
                }
                for (String type : types) {
                    JsonObject item = new JsonObject();
                    item.addProperty("date", d.format(DAY));
                    if (type != null) item.addProperty("type", type);
                    item.addProperty("group", group);
                    item.add("version", day.get("version"));
                    list.add(item);
                }
            }
            out.add(part.equals("p") ? "prayer" : "mass_reading", list);
        }
        return out;
    }

    /** alerts/get.json: the alerts for a platform issued after a moment (all when none is given). */
    JsonArray alerts(String platform, String afterDatetime) {
        LocalDateTime after = null;
        if (afterDatetime != null) {
            try {
                after = LocalDateTime.parse(afterDatetime, DATETIME);
            } catch (DateTimeException e) {
                throw new BackendServer.Refusal("Thời điểm không hợp lệ: " + afterDatetime);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("alerts")) {
            JsonObject alert = e.getAsJsonObject().deepCopy();
            String only = BackendServer.string(alert, "platform");
            if (only != null && !only.equals(platform)) continue;
            if (after != null && !LocalDateTime.parse(alert.get("datetime").getAsString(), DATETIME).isAfter(after)) continue;
            alert.remove("platform");
            out.add(alert);
        }
        return out;
    }

    private JsonObject book(int id) {
        for (JsonElement b : data.getAsJsonArray("books")) {
            if (b.getAsJsonObject().get("id").getAsInt() == id) return b.getAsJsonObject();
        }
        throw new BackendServer.Refusal("Không có sách " + id);
    }

    private JsonObject text(JsonObject req) {
        Integer id = BackendServer.integer(req, "version");
        JsonObject version = data.getAsJsonObject("bible").getAsJsonObject(String.valueOf(id));
        if (version == null) throw new BackendServer.Refusal("Không có bản Kinh Thánh " + id);
        return version;
    }

    /** A verse of the data set is its HTML text, or {"content", "refs"} when it refers to other passages. */
    private static String content(JsonElement verse) {
        return verse.isJsonObject() ? verse.getAsJsonObject().get("content").getAsString() : verse.getAsString();
    }

    private static JsonObject verse(String chapter, String verse, JsonElement value) {
        JsonObject v = value.isJsonObject() ? value.getAsJsonObject().deepCopy() : new JsonObject();
        v.addProperty("chapter", chapter);
        v.addProperty("verse", verse);
        v.addProperty("content", content(value));
        return v;
    }

    /** Adds the verses of the range fromChap,fromVerse - toChap,toVerse; null verses mean whole chapters. */
    private static void range(JsonObject chapters, String fc, String fv, String tc, String tv, JsonArray out) {
        if (tc == null) tc = fc;
        boolean inside = false;
        for (Map.Entry<String, JsonElement> chap : chapters.entrySet()) {
            if (!chap.getValue().isJsonObject()) continue;
            List<String> verses = new ArrayList<>(chap.getValue().getAsJsonObject().keySet());
            for (String v : verses) {
                if (!inside && chap.getKey().equals(fc) && (fv == null || v.equals(fv))) inside = true;
                if (!inside) continue;
                out.add(verse(chap.getKey(), v, chap.getValue().getAsJsonObject().get(v)));
                if (chap.getKey().equals(tc) && (tv == null ? v.equals(verses.get(verses.size() - 1)) : v.equals(tv))) return;
            }
        }
        if (!inside) throw new BackendServer.Refusal("Không tìm thấy đoạn " + fc + (fv == null ? "" : "," + fv));
    }

    /**
     * bible/get.json: the verses a location (a reference from the page) names, else a book's
     * introduction, else the verses of the request's chapters and verses; each as {version, book,
     * chapter, verse, content[, refs]}.
     */
    JsonArray bible(JsonObject req) {
        int bookId = Objects.requireNonNullElse(BackendServer.integer(req, "book"), 0);
        book(bookId);
        JsonObject chapters = text(req).getAsJsonObject(String.valueOf(bookId));
        if (chapters == null) throw new BackendServer.Refusal("Bản này không có sách " + bookId);
        String fc = BackendServer.string(req, "from_chapter");
        JsonArray out = new JsonArray();
        String location = BackendServer.string(req, "location");
        JsonElement loc = location == null ? null : JsonParser.parseString(location);
        if (loc != null && loc.isJsonNull()) loc = null;
        if (loc == null && ("intro".equals(fc) || BackendServer.flag(req, "is_intro"))) {
            if (!chapters.has("intro")) throw new BackendServer.Refusal("Sách này không có dẫn nhập");
            out.add(verse("intro", "", chapters.get("intro")));
        } else if (loc == null) {
            range(chapters, fc == null ? firstChapter(chapters) : fc, BackendServer.string(req, "from_verse"),
                    BackendServer.string(req, "to_chapter"), BackendServer.string(req, "to_verse"), out);
        } else if (loc.isJsonObject()) {
            JsonObject l = loc.getAsJsonObject();
            range(chapters, BackendServer.string(l, "from_chapter"), BackendServer.string(l, "from_verse"),
                    BackendServer.string(l, "to_chapter"), BackendServer.string(l, "to_verse"), out);
        } else {
            // A reference such as "5,3-12", "1,1-2,3" or "2"; several are separated by ";".
            for (String ref : loc.getAsString().split(";")) {
                String[] ends = ref.trim().split("-", 2);
                String[] from = ends[0].split(",");
                String fv = from.length > 1 ? from[1].trim() : null, tc = from[0].trim(), tv = fv;
                if (ends.length > 1) {
                    String[] to = ends[1].split(",");
                    if (to.length > 1) {
                        tc = to[0].trim();
                        tv = to[1].trim();
                    } else if (fv != null) {
                        tv = to[0].trim();
                    } else {
                        tc = to[0].trim();
                    }
                }
                range(chapters, from[0].trim(), fv, tc, tv, out);
            }
        }
        for (JsonElement v : out) {
            v.getAsJsonObject().add("version", req.get("version"));
            v.getAsJsonObject().addProperty("book", bookId);
        }
        return out;
    }

    private static String firstChapter(JsonObject chapters) {
        for (Map.Entry<String, JsonElement> chap : chapters.entrySet()) {
            if (chap.getValue().isJsonObject()) return chap.getKey();
        }
        return null;
    }

    private static String plain(String text, boolean accents) {
        text = text.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        return accents ? text : Normalizer.normalize(text.replace('đ', 'd'), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * bible/search.json: search type 1 finds verses holding every word or "quoted phrase" of the
     * keyword, ignoring case and accents; type 0 finds the exact phrase, ignoring case.
     */
    JsonObject search(JsonObject req) {
        JsonObject version = text(req);
        String keyword = BackendServer.string(req, "keyword");
        if (keyword == null || keyword.trim().length() < 2 || keyword.length() > 100) {
            throw new BackendServer.Refusal("Từ khoá phải dài từ 2 đến 100 ký tự");
        }
        JsonArray books = req.has("books") && req.get("books").isJsonArray() ? req.getAsJsonArray("books") : new JsonArray();
        if (books.isEmpty()) throw new BackendServer.Refusal("Chưa chọn sách nào");
        boolean exact = Integer.valueOf(0).equals(BackendServer.integer(req, "search_type"));
        List<String> words = new ArrayList<>();
        if (exact) {
            words.add(plain(keyword.trim(), true));
        } else {
            Matcher m = Pattern.compile("\"([^\"]+)\"|(\\S+)").matcher(plain(keyword, false));
            while (m.find()) words.add(m.group(1) != null ? m.group(1).trim() : m.group(2));
        }
        int oldCount = 0, newCount = 0;
        JsonArray found = new JsonArray();
        for (JsonElement b : data.getAsJsonArray("books")) {
            JsonObject book = b.getAsJsonObject();
            JsonObject chapters = version.getAsJsonObject(book.get("id").getAsString());
            if (!books.contains(book.get("id")) || chapters == null) continue;
            for (Map.Entry<String, JsonElement> chap : chapters.entrySet()) {
                if (!chap.getValue().isJsonObject()) continue;
                for (Map.Entry<String, JsonElement> v : chap.getValue().getAsJsonObject().entrySet()) {
                    String content = plain(content(v.getValue()), exact);
                    if (!words.stream().allMatch(content::contains)) continue;
                    if (book.get("book_type").getAsInt() == 0) oldCount++; else newCount++;
                    JsonObject item = new JsonObject();
                    item.add("version", req.get("version"));
                    item.add("book", book.get("id"));
                    item.addProperty("from_chapter", chap.getKey());
                    item.addProperty("to_chapter", chap.getKey());
                    item.addProperty("from_verse", v.getKey());
                    item.addProperty("to_verse", v.getKey());
                    item.addProperty("content", content(v.getValue()));
                    found.add(item);
                }
            }
        }
        int page = BackendServer.integer(req, "page") == null ? 1 : Math.max(1, BackendServer.integer(req, "page"));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) list.add(found.get(i));
        JsonObject count = new JsonObject();
        count.addProperty("old", oldCount);
        count.addProperty("new", newCount);
        JsonObject out = new JsonObject();
        out.add("count", count);
        out.addProperty("pages_count", (found.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        out.addProperty("page", page);
        out.add("result_list", list);
        return out;
    }

    /** bible/get_transliteration.json: [{name, transliteration}], the original name and how the versions spell it. */
    JsonArray transliteration(JsonObject req) {
        String name = BackendServer.string(req, "name");
        if (name == null || name.trim().isEmpty()) throw new BackendServer.Refusal("Chưa có tên cần tra");
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("names")) {
            JsonObject entry = e.getAsJsonObject();
            boolean match = entry.get("original").getAsString().equalsIgnoreCase(name.trim());
            List<String> spellings = new ArrayList<>();
            for (Map.Entry<String, JsonElement> spelling : entry.getAsJsonObject("by_version").entrySet()) {
                match |= spelling.getValue().getAsString().equalsIgnoreCase(name.trim());
                spellings.add(spelling.getValue().getAsString());
            }
            if (!match) continue;
            JsonObject item = new JsonObject();
            item.add("name", entry.get("original"));
            item.addProperty("transliteration", String.join(" / ", spellings));
            out.add(item);
        }
        return out;
    }
}
