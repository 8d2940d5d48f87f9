package org.telsafen.telsafen.download.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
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
        CalendarDate today = MainActivity.getCurrentUser().getToday();
        new ReadingRepository().saveReading(new Reading(today.getDate(), "{}"));
        new ReadingRepository().saveReading(new Reading(today.plusDays(2).getDate(), "{}"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.menuItem3).performClick();
        assertTrue(waitFor(() -> activity.findViewById(R.id.toolbarDownloadHistory) != null));
        activity.findViewById(R.id.toolbarDownloadHistory).performClick();
        Fragment[] history = new Fragment[1];
        assertTrue(waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().findFragmentByTag("download").getChildFragmentManager().getFragments()) {
                if (f instanceof DownloadHistoryFragment && f.isResumed()) history[0] = f;
            }
            return history[0] != null;
        }));
        View view = history[0].getView();
        view.findViewById(R.id.readingTypeText).performClick();
        ListView list = view.findViewById(R.id.downloadedListview);
        System.out.println("G4 rows " + list.getAdapter().getCount() + " missing vis " + view.findViewById(R.id.downloadMissingButton).getVisibility());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DownloadedListItem item = (DownloadedListItem) list.getAdapter().getItem(i);
            System.out.println("G4 " + item.getDate() + " " + item.getType() + " " + item.isComplete());
        }
        view.findViewById(R.id.downloadMissingButton).performClick();
        ReadingDao readings = Telsafen.getInstance().getDaoSession().getReadingDao();
        System.out.println("G4 wait " + waitFor(() -> readings.count() == 3) + " " + toastText());
        waitFor(() -> false);
        System.out.println("G4 toast " + toastText() + " vis " + view.findViewById(R.id.downloadMissingButton).getVisibility());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            DownloadedListItem item = (DownloadedListItem) list.getAdapter().getItem(i);
            System.out.println("G4 " + item.getDate() + " " + item.getType() + " " + item.isComplete());
        }
        view.findViewById(R.id.removeAllDownloadButton).performClick();
        System.out.println("G4 toast " + toastText() + " count " + readings.count() + " list vis " + list.getVisibility());
    }
}
