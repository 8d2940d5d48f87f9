package org.telsafen.telsafen.gui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;

public class ResetPasswordActivityTest extends AppTestCase {

    /**
     * The request page loads hidden, is shown once its script is adjusted, sends the request through the
     * page's script, and the redirect to the login page ends the screen with a success message. Robolectric's
     * WebView loads nothing, so the pages' ends are reported as the WebView would.
     */
    @Test
    public void requestsPasswordReset() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.resetPassButton).performClick();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        WebView page = reset.findViewById(R.id.contentWebView);
        ShadowWebView web = shadowOf(page);
        View request = reset.findViewById(R.id.requestButton);
        // The request page is loaded as soon as the screen starts.
        assertEquals("https://portal.example/users/request-reset-password", web.getLastLoadedUrl());
        // The button stays disabled until the page reports it has finished.
        assertFalse(request.isEnabled());

        // The finished URL decides the next step: the request page gets the script adjusted, the
        // login page ends the screen.
        web.getWebViewClient().onPageFinished(page, "https://portal.example/users/request-reset-password");
        assertEquals("adjustForMobileApp();", web.getLastEvaluatedJavascript());
        assertTrue(request.isEnabled());
        assertEquals(View.VISIBLE, page.getVisibility());

        request.performClick();
        assertEquals("sendRequest();", web.getLastEvaluatedJavascript());
        // Reaching the login page is what counts as success.
        web.getWebViewClient().onPageFinished(page, "https://portal.example/users/login");
        assertEquals(reset.getString(R.string.msg_reset_pasasword_success), toastText());
        assertTrue(reset.isFinishing());
    }
}
