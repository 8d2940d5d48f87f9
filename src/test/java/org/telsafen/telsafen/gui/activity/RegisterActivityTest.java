/*
 * Tests the register screen end to end, starting from the login screen. fill opens the form
 * through the login screen's register button and fills its text inputs by position. inputs walks
 * the view tree so the fields come back in layout order, which both tests rely on when they index
 * fields. signInOnScreen drives the login form and waits until either an activity start or a new
 * toast appears. The assertions lean on the shared helpers register, waitFor and toastText.
 */
package org.telsafen.telsafen.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterActivityTest extends AppTestCase {

    /** The form's inputs in layout order: user name, password, confirmation, e-mail, last name, first name. */
    private static List<EditText> inputs(View view, List<EditText> found) {
        // The view is added before its children are visited, so the list follows a depth-first,
        // pre-order walk and index 0 is the first input in the layout.
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) inputs(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Values go into the first values.length inputs in order; passing more values than there are
     * inputs makes fields.get throw IndexOutOfBoundsException.
     */
    private static RegisterActivity fill(String... values) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.registerButton).performClick();
        // The register screen is built from the intent that the click recorded, so it starts with
        // whatever extras the login screen put in.
        Intent open = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();
        List<EditText> fields = inputs(register.getWindow().getDecorView(), new ArrayList<>());
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
        // Idles the main looper so work posted in reaction to the text changes runs before the
        // caller presses register.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return register;
    }

    private static void signInOnScreen(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordText)).setText(password);
        // The count is taken before the click so the wait below can tell a new toast from ones
        // shown earlier in the test.
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.loginButton).performClick();
        // Waits for either outcome, a started activity on success or an extra toast on refusal;
        // the result is not checked here, callers assert on the toast or the started intent.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > toasts);
    }

    /**
     * A user registers on the form, is refused with a wrong password and signs in
     * with the right one.
     */
    @Test
    public void registersThenSignsIn() {
        // Clearing the current user makes the final getCurrentUser assertion depend only on this
        // test's sign-in.
        MainActivity.setCurrentUser(null);
        RegisterActivity register = fill("quang", "secret1", "secret1", "quang@mail.example", "Tran", "Quang");
        register.findViewById(R.id.registerButton).performClick();
        assertTrue(waitFor(register::isFinishing));
        assertEquals(register.getString(R.string.msg_register_success), toastText());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signInOnScreen(login, "quang", "secret2");
        assertEquals(login.getString(R.string.msg_login_fail), toastText());
        // getNextStartedActivity also removes the intent it returns, so after the refusal the
        // queue stays empty and the next sign-in's intent is the first one read.
        assertNull(shadowOf(login).getNextStartedActivity());

        signInOnScreen(login, "quang", "secret1");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("quang", MainActivity.getCurrentUser().getUsername());
    }

    /** The server's field errors show on the inputs, with its message, and the form stays open. */
    @Test
    public void showsServerErrors() {
        // Registering the same name first makes the server answer the form with field errors
        // instead of success.
        register("sang", "secret1");
        RegisterActivity register = fill("sang", "secret1", "secret1", "sang@mail.example", "Le", "Sang");
        register.findViewById(R.id.registerButton).performClick();

        // Index 0 is the user name input and index 3 the e-mail input, by layout order.
        List<EditText> fields = inputs(register.getWindow().getDecorView(), new ArrayList<>());
        assertTrue(waitFor(() -> fields.get(0).getError() != null));
        assertEquals("Tên đăng nhập đã có người dùng", fields.get(0).getError().toString());
        assertEquals("Email đã được dùng", fields.get(3).getError().toString());
        assertEquals("Đăng ký không thành công, vui lòng xem lại các mục", toastText());
        assertTrue(!register.isFinishing());
    }
}
