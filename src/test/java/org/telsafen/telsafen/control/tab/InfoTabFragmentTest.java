/*
 * Robolectric UI test that registers and signs in a user, opens the screen behind the fourth menu
 * entry and switches its view pager with the toolbar's info and guide buttons. After each click
 * the main looper is drained, so the page change and the new page's views exist before the
 * assertions read the pager's current item and the shown texts.
 */
package org.telsafen.telsafen.control.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.gui.activity.MainActivity;

public class InfoTabFragmentTest extends AppTestCase {

    /** The info tab shows the app's version, the guide tab its text. */
    @Test
    public void showsVersionAndGuide() {
        register("thu", "secret1");
        signIn("thu", "secret1");
        MainActivity main = openMenu(R.id.menuItem4);
        ViewPager pager = main.findViewById(R.id.supportViewPager);

        main.findViewById(R.id.toolbarInfo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("1.0", ((TextView) main.findViewById(R.id.versionText)).getText().toString());

        main.findViewById(R.id.toolbarGuide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        // The guide page's root view is itself the TextView, so it is reached through the pager
        // adapter's third item rather than by an id.
        TextView guide = (TextView) ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(main.getString(R.string.label_guide), guide.getText().toString());
    }
}
