package org.telsafen.telsafen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.telsafen.telsafen.callback.LoadListener;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.model.dto.UserRegisterInfo;
import org.telsafen.telsafen.repository.UserService;
import org.telsafen.telsafen.util.DeviceIdProvider;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubs.BackendServer;

/**
 * Base of the tests that run the app's jobs: the replacement backend from stubs/ runs on 127.0.0.1:443 for the whole
 * test JVM, and waitFor lets the main looper run while the app's network calls come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start();
    }

    /**
     * Retrofit hands its answers to the main thread, as on the device, only where it sees Android's VM name, which it
     * reads once, when first used.
     */
    @Before
    public void answerOnMainThread() throws Exception {
        String vm = System.getProperty("java.vm.name");
        // Class.forName with initialize=true runs Platform's static check now, while the name
        // reads Dalvik. Only the first load reads it; later calls find the class initialised and
        // change nothing.
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppTestCase.class.getClassLoader());
        } finally {
            // Restored even if loading fails, so other code sees the real VM name.
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Starts the content providers the manifest declares (WorkManager's androidx.startup InitializationProvider,
     * FirebaseInitProvider), as the device does at process start; Robolectric leaves them out.
     */
    @Before
    public void startManifestProviders() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            // Each provider is created and attached under its declared authority.
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
        }
        // WorkManager, started once, outlives each test's app in this JVM: work left by earlier tests goes.
        androidx.work.WorkManager work = androidx.work.WorkManager.getInstance(app);
        // get() blocks until done, so the next test starts with no leftover work.
        work.cancelAllWork().getResult().get();
        work.pruneWork().getResult().get();
    }

    /**
     * Lets the app's requests still under way end in the test that made them: OkHttp names its thread after the URL
     * while a call runs, and the answer is posted to this test's main looper before the name goes back.
     */
    @After
    public void endRequests() {
        // The prefix matches both http and https URLs. A timeout here does not fail the test.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    /** Runs the main looper until the condition holds; false after ten seconds. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // 200 rounds of 50 ms give the ten seconds. The condition is checked after each idle, so
        // one that already holds costs one idle and no sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /**
     * Registers an account on the backend through the app's UserService (e-mail name@mail.example), from a device
     * with an ANDROID_ID as a real one has.
     */
    protected static void register(String username, String password) {
        // Set before getDeviceId, so the registration carries this id and its derived key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // done[0] means some answer came; done[1] means it was success. Arrays let the listener
        // write them.
        boolean[] done = new boolean[2];
        new UserService().register(new UserRegisterInfo(
                DeviceIdProvider.getDeviceId(), username, password, username + "@mail.example",
                "Nguyen", "An"), new LoadListener() {
            public void onFailure() { done[0] = true; }
            public void onLoaded(String msg, ArrayMap<String, ArrayMap<String, String>> errors) { done[0] = true; }
            public void onSuccess() { done[0] = done[1] = true; }
        });
        // A timeout and a failed answer both fail the test.
        if (!waitFor(() -> done[0]) || !done[1]) throw new AssertionError("registration of " + username + " failed");
    }

    /** Signs the account in through UserService.login, as the login screen does. */
    protected static void signIn(String username, String password) {
        Result[] result = new Result[1];
        new UserService().login(username, password, r -> result[0] = r);
        // A null result means no answer came in time.
        if (!waitFor(() -> result[0] != null) || result[0] != Result.SUCCESS) {
            throw new AssertionError("sign-in of " + username + " gave " + result[0]);
        }
    }

    /**
     * Lets the app's periodic WorkManager work under this tag run now, as on an online device once its period has
     * passed: the network is connected and validated (its NetworkType.CONNECTED constraint), the period elapsed.
     */
    protected static void runPeriodicWorkNow(String tag) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.net.ConnectivityManager cm = app.getSystemService(android.net.ConnectivityManager.class);
        // Both the legacy active network and its capabilities are set, so the constraint check
        // finds a connected, validated network whichever it reads.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        android.net.NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        androidx.work.impl.WorkManagerImpl work = androidx.work.impl.WorkManagerImpl.getInstance(app);
        // Only schedules the work and returns without waiting; callers waitFor its effect.
        for (androidx.work.WorkInfo info : work.getWorkInfosByTag(tag).get()) {
            // Running and finished work is left alone.
            if (info.getState() != androidx.work.WorkInfo.State.ENQUEUED) continue;
            work.getWorkTaskExecutor().executeOnTaskThread(() -> {
                // An enqueue time of 0 counts the whole period as elapsed. Running on
                // WorkManager's task executor orders this write and the scheduling with its other
                // work.
                work.getWorkDatabase().workSpecDao().setLastEnqueuedTime(info.getId().toString(), 0);
                androidx.work.impl.Schedulers.schedule(work.getConfiguration(), work.getWorkDatabase(), work.getSchedulers());
            });
        }
    }

    /**
     * Stands in for a page that loads: each URL the app gives a WebView finishes loading (WebViewClient.onPageFinished
     * runs), and every script the app hands a page is kept in calls (Robolectric keeps only the last). Tests using it
     * run with @Config(shadows = AppTestCase.PageScripts.class).
     */
    @Implements(WebView.class)
    public static class PageScripts extends ShadowWebView {
        /**
         * Static and shared by all tests; openMainScreen clears it.
         */
        public static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // The page callbacks run at once, inside loadUrl, so a test needs no extra wait for
            // the page to load.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            calls.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * Registers and signs in a user whose settings (saved through UserService.updateSetting) have the device's time
     * zone and this feast group, starts MainActivity and returns once its start page got its content.
     */
    protected static MainActivity openMainScreen(String username, int feastGroup) {
        register(username, "secret1");
        signIn(username, "secret1");
        saveSettings(feastGroup);
        signIn(username, "secret1");
        // Cleared before the activity starts, so the check below sees only this screen's scripts.
        PageScripts.calls.clear();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The setFontSizeAdjust script marks that the start page got its content.
        if (!waitFor(() -> PageScripts.calls.stream().anyMatch(s -> s.startsWith("setFontSizeAdjust")))) {
            throw new AssertionError("the start page got no content");
        }
        return main;
    }

    /** Saves the signed-in user's settings with the device's time zone and this feast group, as the Settings tab does. */
    protected static void saveSettings(int feastGroup) {
        UserSetting setting = MainActivity.getCurrentUser().getUserSettings();
        setting.setTimezone(TimeZone.getDefault().getID());
        setting.setFeastGroup(feastGroup);
        boolean[] saved = new boolean[1];
        new UserService().updateSetting(setting, ok -> saved[0] = ok);
        if (!waitFor(() -> saved[0])) throw new AssertionError("settings not saved");
    }

    /** Starts MainActivity for the signed-in user and opens the screen of this menu button. */
    protected static MainActivity openMenu(int menuItem) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(menuItem).performClick();
        // One idle lets the fragment transaction from the click run.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a toolbar button of the shown reading page and returns the view of the popover it opens under this tag. */
    protected static View openPopover(MainActivity main, int toolbarButton, String tag) {
        main.findViewById(toolbarButton).performClick();
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        if (!waitFor(() -> page.getChildFragmentManager().findFragmentByTag(tag) instanceof DialogFragment)) {
            throw new AssertionError("no popover " + tag);
        }
        return ((DialogFragment) page.getChildFragmentManager().findFragmentByTag(tag)).requireDialog().getWindow().getDecorView();
    }

    /** Taps the day of the month in the popover's calendar, among the days it lets the user pick. */
    protected static void pickDay(View popover, int dayOfMonth) {
        // Lets the calendar lay out its days before they are searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        ArrayList<View> days = new ArrayList<>();
        popover.findViewById(R.id.calendarView).findViewsWithText(days, String.valueOf(dayOfMonth), View.FIND_VIEWS_WITH_TEXT);
        for (View day : days) {
            // findViewsWithText matches parts of the text, so "1" also finds 10 to 19, 21 and 31.
            // Hence the exact match; disabled or hidden days cannot be picked.
            if (day instanceof CheckedTextView && day.isEnabled() && day.isShown() && ((CheckedTextView) day).getText().toString().equals(String.valueOf(dayOfMonth))) {
                day.performClick();
                // A condition that already holds runs the looper once.
                waitFor(() -> true);
                return;
            }
        }
        throw new AssertionError("day " + dayOfMonth + " cannot be picked");
    }

    /** The text of the notice that UpdateChecker shows while it updates and when it is done (id 199963), or null. */
    protected static String updateNotice() {
        Notification n = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(199963);
        // Null when no notice with that id is shown.
        return n == null ? null : n.extras.getString(Notification.EXTRA_TEXT);
    }

    /** The message of the app's latest toast (ToastHelper's classified_toast layout), or null. */
    protected static CharSequence toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // Expects the latest toast to have a custom view with messageText.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.messageText)).getText();
    }
}
