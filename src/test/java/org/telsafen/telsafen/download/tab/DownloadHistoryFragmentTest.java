/*
 * Robolectric UI test of the download history tab. Readings for today and the day after next are
 * stored with a gap between them; the history list must show three days with the middle one
 * incomplete and offer a button to fetch missing days. Fetching fills the gap and hides that
 * button, and removing everything empties the reading table and hides the list.
 */
package org.telsafen.telsafen.download.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.model.dto.DownloadedListItem;
import org.telsafen.telsafen.repository2.ReadingRepository;
import org.telsafen.telsafen.util.CalendarDate;

public class DownloadHistoryFragmentTest extends AppTestCase {

    @Test
    public void listsFetchesMissingDaysAndRemoves() {
        register("history", "secret1");
        signIn("history", "secret1");
        // Readings of today and the day after next are stored; the day between is missing.
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        new ReadingRepository().saveReading(new Reading(today.getDate(), "{}"));
        new ReadingRepository().saveReading(new Reading(today.plusDays(2).getDate(), "{}"));
        MainActivity activity = openMenu(R.id.menuItem3);
        // The download screen's toolbar appears asynchronously, so the history button is awaited
        // before it is clicked.
        assertTrue(waitFor(() -> activity.findViewById(R.id.toolbarDownloadHistory) != null));
        activity.findViewById(R.id.toolbarDownloadHistory).performClick();
        // A one-element array lets the polling lambda hand back the fragment it finds.
        Fragment[] history = new Fragment[1];
        assertTrue(waitFor(() -> {
            // The history fragment is a child of the fragment tagged "download"; only a resumed
            // one is taken, so its view exists and is on screen.
            for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("download").getChildFragmentManager().getFragments()) {
                if (f instanceof DownloadHistoryFragment && f.isResumed()) history[0] = f;
            }
            return history[0] != null;
        }));
        View view = history[0].getView();
        view.findViewById(R.id.readingTypeText).performClick(); // the label checks the reading type
        ListView list = view.findViewById(R.id.downloadedListview);
        View fetchMissing = view.findViewById(R.id.downloadMissingButton);
        // Three rows cover today through the day after next; row 1 is the missing day between the
        // two stored readings.
        assertEquals(3, list.getAdapter().getCount());
        assertFalse(((DownloadedListItem) list.getAdapter().getItem(1)).isComplete());
        assertEquals(View.VISIBLE, fetchMissing.getVisibility());

        fetchMissing.performClick();
        ReadingDao readings = Telsafen.getInstance().getDaoSession().getReadingDao();
        // The fetch runs in the background, so the success toast is awaited before the count,
        // which must now be 3.
        assertTrue(waitFor(() -> activity.getString(R.string.msg_download_success).equals(toastText())));
        assertEquals(3, readings.count());
        assertTrue(((DownloadedListItem) list.getAdapter().getItem(1)).isComplete());
        // With no day missing, the fetch button is hidden again.
        assertEquals(View.GONE, fetchMissing.getVisibility());

        view.findViewById(R.id.removeAllDownloadButton).performClick();
        // Checked without waiting: removal is expected to complete within the click itself, before
        // its toast appears.
        assertEquals(activity.getString(R.string.msg_reading_remove_success), toastText());
        assertEquals(0, readings.count());
        assertEquals(View.GONE, list.getVisibility());
    }
}
