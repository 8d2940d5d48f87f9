package org.telsafen.telsafen.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.widget.AlertListDialog;
import org.telsafen.telsafen.repository2.UserRepository;

import java.time.Duration;

import stubs.BackendServer;

public class MainActivityTest extends AppTestCase {

    /**
     * Each call registers a new user on the stub server, so every test passes a user name of its
     * own.
     */
    private static ActivityController<MainActivity> startMain(String username) {
        register(username, "secret1");
        signIn(username, "secret1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // setup() leaves posted work on the main looper. Idling runs it, so the first screen's
        // fragment is in the frame before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Robolectric draws no frames, so the drawer's slide is finished here as the next frame's draw would. */
    private static void slide(DrawerLayout drawer) {
        // The second idle runs whatever the finished slide posts, so isDrawerOpen reads the
        // settled state.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String screen(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Null when the frame holds no fragment, so an assertion compares against null instead of
        // throwing.
        return shown == null ? null : shown.getTag();
    }

    /**
     * The start screen comes from the settings, the screen is kept on, and the toolbar's menu button opens
     * the drawer, whose entries switch screens and close it again.
     */
    @Test
    public void startsOnChosenScreenAndNavigates() {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the start screen is stored before MainActivity is
        // built and reads it.
        app.getSharedPreferences("telsafen_preference", android.content.Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.default_screen_key), "reading").commit();
        MainActivity main = startMain("phuc").get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        assertEquals("reading", screen(main));
        // The flags are a bit set, so only the keep-screen-on bit is tested.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        main.findViewById(R.id.toolbarMenu).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.findViewById(R.id.menuItem2).performClick();
        slide(drawer);
        assertEquals("bible", screen(main));
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // No slide here, because only the shown screen is checked, not the drawer.
        main.findViewById(R.id.menuItem0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("prayer", screen(main));
    }

    /**
     * When the server can no longer be reached, the signed-in entries hide and the settings screen falls back
     * to the prayer screen; once the server answers again the entries come back.
     */
    @Test
    public void fallsBackToPrayerWhenOffline() throws Exception {
        ActivityController<MainActivity> controller = startMain("vinh");
        MainActivity main = controller.get();
        main.findViewById(R.id.menuItem4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("control", screen(main));

        // The finally block restarts the server even when an assertion fails, so later tests still
        // find it.
        BackendServer.stop();
        try {
            // The test relies on pause and resume to make the activity check the server again. The
            // answer comes later, hence the polling.
            controller.pause().resume();
            assertTrue(waitFor(() -> "prayer".equals(screen(main))));
            assertEquals(View.GONE, main.findViewById(R.id.menuItem4).getVisibility());
        } finally {
            BackendServer.start();
        }
        controller.pause().resume();
        assertTrue(waitFor(() -> main.findViewById(R.id.menuItem4).getVisibility() == View.VISIBLE));
    }

    /** The alerts issued since the stored alert date show after sign-in, once. */
    @Test
    public void showsNewAlertsOnce() {
        startMain("yen");
        // The dialog opens only after the server's answer, so the test polls for it.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertListDialog));
        Dialog alerts = ShadowDialog.getLatestDialog();
        assertTrue(alerts.isShowing());
        assertEquals(2, ((ListView) alerts.findViewById(R.id.alertsList)).getAdapter().getCount());
        // Formatted in the default time zone, the stored alert date must have moved to the newest
        // alert's time.
        assertEquals("15/11/2024 20:30", new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm")
                .format(new UserRepository().getUser().getAlertDate()));
        alerts.findViewById(R.id.closeButton).performClick();

        signIn("yen", "secret1");
        Robolectric.buildActivity(MainActivity.class).setup();
        // A one-slot array, because the lambda can only change an element, not a local.
        int[] polls = {0};
        // This waits a fixed 40 polls and ignores the result, giving a second dialog time to
        // appear. The latest dialog must then still be the closed one.
        waitFor(() -> ++polls[0] > 40);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Signing in passes the ad gate; the main screen's first start, as one after a long absence, goes through
     * the ad stand-in, which has no ad, and sets the analytics user id with the real Firebase packages. The screen
     * goes on, also after a stop and a quick return.
     */
    @Test
    public void goesOnPastTheAdStandIn() {
        register("xuan", "secret1");
        // Clears any signed-in user left over, so sign-in starts from nothing.
        MainActivity.setCurrentUser(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameText)).setText("xuan");
        ((EditText) login.findViewById(R.id.passwordText)).setText("secret1");
        login.findViewById(R.id.loginButton).performClick();
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = controller.get();
        assertEquals("prayer", screen(main));
        // Stopping and coming straight back must neither finish the screen nor change it.
        controller.pause().stop().start().resume();
        assertFalse(main.isFinishing());
        assertEquals("prayer", screen(main));
    }
}
