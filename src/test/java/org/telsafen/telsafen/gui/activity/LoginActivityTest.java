/*
 * Robolectric tests of LoginActivity against the stub backend. Each starts signed out; the helpers
 * start the activity, fill the two fields, and check that MainActivity was started and the login
 * screen is finishing. The tests cover sign-in with a password, automatic sign-in from a stored
 * token, a refused trial, a refused stored token, and offline behaviour with the backend stopped.
 */
package org.telsafen.telsafen.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.UserRepository;

import java.util.Date;

import stubs.BackendServer;

public class LoginActivityTest extends AppTestCase {

    @Before
    public void signedOut() {
        // Clears the current user that a test's earlier sign-in leaves in MainActivity's static
        // field, so each login starts signed out.
        MainActivity.setCurrentUser(null);
    }

    private static LoginActivity startLogin() {
        // setup runs the activity through create, start and resume, so any sign-in it begins on
        // start is already under way.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
    }

    private static boolean opensMain(LoginActivity login) {
        // Returns false if no activity is started in time, instead of failing on a null intent.
        if (!waitFor(() -> shadowOf(login).peekNextStartedActivity() != null)) return false;
        Intent next = shadowOf(login).getNextStartedActivity();
        // A successful sign-in both starts MainActivity and finishes the login screen.
        return MainActivity.class.getName().equals(next.getComponent().getClassName()) && login.isFinishing();
    }

    /** An empty password only warns; name and password, sent with the Enter key, open the main screen. */
    @Test
    public void signsInWithNameAndPassword() {
        register("lan", "secret1");
        LoginActivity login = startLogin();

        type(login, "lan", "");
        login.findViewById(R.id.loginButton).performClick();
        // An empty password stops at a warning, and no next activity is started.
        assertEquals(login.getString(R.string.msg_login_empty), toastText());
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, "lan", "secret1");
        // Enter on the password field sends the form as the login button does.
        login.findViewById(R.id.passwordText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(opensMain(login));
        assertEquals("lan", MainActivity.getCurrentUser().getUsername());
        assertEquals(MainActivity.getCurrentUser().getAuthToken(), new UserRepository().getUser().getAuthToken());
    }

    /** The token stored by an earlier sign-in signs in again when the app starts. */
    @Test
    public void signsInAutomaticallyWithStoredToken() {
        register("minh", "secret1");
        signIn("minh", "secret1");
        // Clearing only the current user keeps the stored token, which the new login screen uses
        // to sign in by itself.
        MainActivity.setCurrentUser(null);

        assertTrue(opensMain(startLogin()));
        assertEquals("minh", MainActivity.getCurrentUser().getUsername());
    }

    /** The server refuses the trial sign-in, so the user stays on the login screen. */
    @Test
    public void trialSignInIsRefused() {
        LoginActivity login = startLogin();
        // No name is typed; the stub server refuses the trial sign-in.
        login.findViewById(R.id.trialButton).performClick();

        assertTrue(waitFor(() -> login.getString(R.string.msg_login_fail).equals(toastText())));
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(MainActivity.getCurrentUser());
    }

    /** A stored token the server refuses reports the failure and removes the stored user. */
    @Test
    public void refusedStoredTokenRemovesTheUser() {
        register("hoa", "secret1");
        signIn("hoa", "secret1");
        UserRepository users = new UserRepository();
        User user = users.getUser();
        // A token the server does not know, stored in place of the real one.
        user.setAuthToken("0000");
        users.saveUser(user);
        MainActivity.setCurrentUser(null);

        LoginActivity login = startLogin();
        assertTrue(waitFor(() -> login.getString(R.string.msg_login_fail).equals(toastText())));
        // The refused token removes the stored user, so the next start asks for a sign-in.
        assertNull(users.getUser());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    /**
     * Without the server: a manual sign-in reports no connection; the stored token without stored data offers a
     * retry, and with stored prayers the retry opens the main screen from the stored settings, its signed-in entries
     * hidden.
     */
    @Test
    public void offlineFallsBackToStoredData() throws Exception {
        register("tuan", "secret1");
        signIn("tuan", "secret1");
        MainActivity.setCurrentUser(null);
        // With the backend stopped, every request fails; the finally block restarts it so later
        // tests have a server.
        BackendServer.stop();
        try {
            LoginActivity login = startLogin();
            // With a stored token but no stored prayers, start-up fails to reach the server and
            // shows the retry dialog.
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
            Dialog retry = ShadowDialog.getLatestDialog();

            type(login, "tuan", "secret1");
            login.findViewById(R.id.loginButton).performClick();
            assertTrue(waitFor(() -> login.getString(R.string.msg_cannot_connect_server).equals(toastText())));
            // The failed manual sign-in stores no prayers, so the retry still has none until one
            // is saved next.
            assertFalse(new PrayerRepository().hasAny());

            new PrayerRepository().save(new Prayer(new Date(), "morningPrayer", null, "{}"));
            retry.findViewById(R.id.tryAgainButton).performClick();
            assertTrue(opensMain(login));
            // The offline session has no token, and its settings come from the stored user, here
            // the timezone Asia/Saigon.
            assertNull(MainActivity.getCurrentUser().getToken());
            assertEquals("Asia/Saigon", MainActivity.getCurrentUser().getUserSettings().getTimezone());
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The main screen opens on the prayer fragment and hides the entry behind the second
            // menu item, one needing sign-in.
            assertEquals("prayer", main.getSupportFragmentManager().findFragmentById(R.id.main_frame).getTag());
            assertEquals(View.GONE, main.findViewById(R.id.menuItem2).getVisibility());
        } finally {
            BackendServer.start();
        }
    }
}
