/*
 * Background job that pre-downloads prayers and readings for the number of days ahead that the
 * stored user chose. If there is no stored user, no auth token, or both day counts are zero, it
 * cancels every job tagged "AUTO_DOWNLOAD_JOB" and stops. Without a cached current user it logs in
 * synchronously with the stored token and the device id, and a failed login ends as failure. The
 * two range downloads then run, and a two-count latch blocks the worker thread until both are
 * accounted for or 30 minutes pass.
 */
package org.telsafen.telsafen.work.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.api.UserApi;
import org.telsafen.telsafen.repository.PrayerRepository;
import org.telsafen.telsafen.repository.ReadingRepository;
import org.telsafen.telsafen.download.state.DownloadState;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.DeviceIdProvider;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.DownloadProgress;
import org.telsafen.telsafen.model.dto.LoginInfo;
import org.telsafen.telsafen.model.dto.UserDto;

public class AutoDownloadWorker extends Worker {

    public AutoDownloadWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        User user = new UserRepository().getUser();
        UserDto userDto = MainActivity.getCurrentUser();
        // Stopping here cancels the whole tagged job rather than just this run, because there is
        // nothing to download until the user logs in again or enables offline days.
        if (user == null || TextUtils.isEmpty(user.getAuthToken()) || (user.getPrayerOfflineDay() == 0 && user.getReadingOfflineDay() == 0)) {
            WorkManager.getInstance(Telsafen.getInstance().getApplicationContext()).cancelAllWorkByTag("AUTO_DOWNLOAD_JOB");
            return ListenableWorker.Result.success();
        }
        if (userDto == null) {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAuthToken(user.getAuthToken());
            loginInfo.setId(DeviceIdProvider.getDeviceId());
            // The logged-in user is only used locally and is not stored as the current user.
            userDto = new UserApi().loginSync(loginInfo);
            if (userDto == null) {
                return ListenableWorker.Result.failure();
            }
        }

        // One count for each download type; a type that is skipped or does not start counts down
        // right away.
        CountDownLatch latch = new CountDownLatch(2);

        String timeZone = null;
        // Without user settings the timezone stays null and feast group 1 is used.
        int feastGroup = 1;
        if (userDto.getUserSettings() != null) {
            timeZone = userDto.getUserSettings().getTimezone();
            feastGroup = userDto.getUserSettings().getFeastGroup();
        }

        // download prayer
        if (user.getPrayerOfflineDay() > 0) {
            // The range runs from the server's "today" forward by the chosen count, e.g. 7 offline
            // days gives today to today plus 7.
            CalendarDate rangeEnd = userDto.getToday().plusDays(user.getPrayerOfflineDay());
            DownloadState downloadState = new PrayerRepository().downloadRange(userDto.getToday(), rangeEnd, timeZone, feastGroup, new DownloadListener() {
                @Override
                public void onDownloadFinished(boolean success) {
                    latch.countDown();
                }

                @Override
                public void onCountChanged(int count) {

                }

                @Override
                public void onDownloadUpdate(DownloadProgress progress) {

                }
            });
            // When the returned state is not SUCCESS, this download's slot is counted down here so
            // the wait does not hang on it.
            if (!DownloadState.SUCCESS.equals(downloadState)) {
                latch.countDown();
            }
        } else {
            latch.countDown();
        }

        // download reading
        if (user.getReadingOfflineDay() > 0) {
            CalendarDate rangeEnd = userDto.getToday().plusDays(user.getReadingOfflineDay());
            DownloadState downloadState = new ReadingRepository().downloadReadingRange(userDto.getToday(), rangeEnd, timeZone, feastGroup, new DownloadListener() {
                @Override
                public void onDownloadFinished(boolean success) {
                    latch.countDown();
                }

                @Override
                public void onCountChanged(int count) {

                }

                @Override
                public void onDownloadUpdate(DownloadProgress progress) {

                }
            });
            if (!DownloadState.SUCCESS.equals(downloadState)) {
                latch.countDown();
            }
        } else {
            latch.countDown();
        }

        try {
            // Waits at most 30 minutes. A timeout or interrupt still ends in success, so a slow
            // download is not retried by WorkManager.
            latch.await(30L, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {
        }
        return ListenableWorker.Result.success();
    }
}
