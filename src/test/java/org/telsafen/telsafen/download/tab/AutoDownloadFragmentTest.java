/*
 * Robolectric UI test of the automatic download tab opened from the third menu entry. Saving one
 * day ahead for readings stores the choice on the user, enqueues a WorkManager job tagged
 * AUTO_DOWNLOAD_JOB and downloads at once; after the readings are deleted, running the job's
 * period fetches them again. Both waits require the reading count and ReadingRepository's running
 * flag, so a download still in progress is not taken as finished.
 */
package org.telsafen.telsafen.download.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.NumberSelector;
import org.telsafen.telsafen.model.dao.ReadingDao;
import org.telsafen.telsafen.repository.ReadingRepository;
import org.telsafen.telsafen.repository2.UserRepository;

import java.util.List;

public class AutoDownloadFragmentTest extends AppTestCase {

    @Test
    public void savedDaysAreDownloadedNowAndByThePeriodicWork() throws Exception {
        register("auto", "secret1");
        signIn("auto", "secret1");
        MainActivity activity = openMenu(R.id.menuItem3);
        // The tab's views appear asynchronously after the menu opens, so the save button is
        // awaited before any use.
        assertTrue(waitFor(() -> activity.findViewById(R.id.autoDownloadSaveButton) != null));

        // One day ahead for readings turns its switch on; saving stores it, schedules the job and downloads at once.
        ((NumberSelector) activity.findViewById(R.id.readingDaySelector)).setValue(1);
        activity.findViewById(R.id.autoDownloadSaveButton).performClick();
        assertEquals(activity.getString(R.string.msg_auto_download_save_success), toastText());
        assertEquals(1, new UserRepository().getUser().getReadingOfflineDay());
        // Exactly one work item must carry the tag, and it must wait as ENQUEUED, the normal state
        // of a periodic job between runs.
        List<WorkInfo> work = WorkManager.getInstance(RuntimeEnvironment.getApplication()).getWorkInfosByTag("AUTO_DOWNLOAD_JOB").get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        ReadingDao readings = Telsafen.getInstance().getDaoSession().getReadingDao();
        // One day ahead means two readings, today and tomorrow; the running flag must also be
        // clear so no write is still pending.
        assertTrue(waitFor(() -> readings.count() == 2 && !ReadingRepository.isRunning()));

        // When the days are gone, the next period of the job fetches them again.
        readings.deleteAll();
        // Runs the enqueued job tagged AUTO_DOWNLOAD_JOB now instead of waiting out its period;
        // with the table emptied, the same two days must reappear.
        runPeriodicWorkNow("AUTO_DOWNLOAD_JOB");
        assertTrue(waitFor(() -> readings.count() == 2 && !ReadingRepository.isRunning()));
    }
}
