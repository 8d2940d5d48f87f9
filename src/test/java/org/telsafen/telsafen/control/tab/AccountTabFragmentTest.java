/*
 * Drives the account tab against the stub backend: a newly registered user opens menu item 4 and
 * the account toolbar button, sees the free-account label, picks the second duration and taps
 * upgrade; the test then checks the intent the activity started.
 */
package org.telsafen.telsafen.control.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;

public class AccountTabFragmentTest extends AppTestCase {

    /** The account tab shows the account; upgrading for two years opens the payment link in the browser. */
    @Test
    public void opensPaymentLinkForChosenDuration() {
        register("payer", "secret1");
        signIn("payer", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The device's browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        Uri link = Uri.parse("https://portal.example/payments/paypal?user=payer&duration=2&amount=20.00");
        // The browser is registered for this exact link only, and the assertions below compare the
        // started intent with the same URI.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, link), browser);

        main.findViewById(R.id.menuItem4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.toolbarAccount).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("payer", ((TextView) main.findViewById(R.id.usernameText)).getText().toString());
        // The Vietnamese free-account label is expected, since the account was registered just
        // before and was never upgraded.
        assertEquals("Tài khoản miễn phí", ((TextView) main.findViewById(R.id.accountInfoText)).getText().toString());

        ((Spinner) main.findViewById(R.id.premiumDurationSpinner)).setSelection(1);
        main.findViewById(R.id.accountUpgradeButton).performClick();
        // The upgrade may start the browser later, so the test waits; peek leaves the intent in
        // place for getNextStartedActivity below.
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(link, opened.getData());
    }
}
