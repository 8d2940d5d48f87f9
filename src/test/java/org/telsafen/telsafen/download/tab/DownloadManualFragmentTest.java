/*
 * Robolectric UI test of manual download from the third menu entry. With no extra days chosen, the
 * download button shows a DownloadProgressDialog, and the test waits for it to close. Then the
 * bar's progress, the toast, the posted notification and the stored prayer rows must all agree:
 * seven prayers, each dated the user's today.
 */
package org.telsafen.telsafen.download.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.ProgressBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.telsafen.telsafen.AppTestCase;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.gui.widget.DownloadProgressDialog;
import org.telsafen.telsafen.gui.widget.NumberSelector;
import org.telsafen.telsafen.model.dao.Prayer;

import java.util.List;

public class DownloadManualFragmentTest extends AppTestCase {

    @Test
    public void downloadsTheChosenDaysPrayersWithProgress() {
        register("manual", "secret1");
        signIn("manual", "secret1");
        MainActivity activity = openMenu(R.id.menuItem3);
        assertTrue(waitFor(() -> activity.findViewById(R.id.manualDownloadButton) != null));

        // Prayer is the checked type; no extra days: the start date, today, alone.
        ((NumberSelector) activity.findViewById(R.id.dayNumSelector)).setValue(0);
        activity.findViewById(R.id.manualDownloadButton).performClick();
        // The dialog is captured at once, before it closes, so its progress bar can still be read
        // afterwards.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadProgressDialog && progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing()));

        // A final progress of 7 matches the seven prayer rows stored for that single day.
        assertEquals(7, ((ProgressBar) progress.findViewById(R.id.progressBar)).getProgress());
        assertEquals(activity.getString(R.string.msg_download_success), toastText());
        // Reads the notification posted under the id the download uses; its text must be the
        // prayer download success message.
        Notification notice = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(325258);
        assertEquals(activity.getString(R.string.msg_download_prayer_success), notice.extras.getString(Notification.EXTRA_TEXT));
        List<Prayer> rows = Telsafen.getInstance().getDaoSession().getPrayerDao().loadAll();
        assertEquals(7, rows.size());
        for (Prayer row : rows) assertEquals(MainActivity.getCurrentUser().getToday().getDate(), row.getDate());
    }
}
