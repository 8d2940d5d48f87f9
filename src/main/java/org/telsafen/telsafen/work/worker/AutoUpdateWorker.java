/*
 * Background job that asks UpdateChecker to check for content updates on behalf of the stored
 * user. If there is no stored user or no token, it cancels every job tagged "AUTO_UPDATE_JOB". If
 * no current user is cached, it logs in synchronously and caches the result for later runs. A
 * one-count latch blocks until the checker's callback reports back, and that outcome becomes the
 * worker's result.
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
import org.telsafen.telsafen.repository.UpdateChecker;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.util.DeviceIdProvider;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.LoginInfo;
import org.telsafen.telsafen.model.dto.UserDto;

public class AutoUpdateWorker extends Worker {

    public AutoUpdateWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        User user = new UserRepository().getUser();
        UserDto userDto = MainActivity.getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getAuthToken())) {
            WorkManager.getInstance(Telsafen.getInstance().getApplicationContext())
                    .cancelAllWorkByTag("AUTO_UPDATE_JOB");
            return ListenableWorker.Result.success();
        }
        if (userDto == null) {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAuthToken(user.getAuthToken());
            loginInfo.setId(DeviceIdProvider.getDeviceId());
            userDto = new UserApi().loginSync(loginInfo);
            if (userDto == null) {
                return ListenableWorker.Result.failure();
            }
            // Unlike the download worker, the freshly logged-in user is cached so later callers
            // can reuse it.
            MainActivity.setCurrentUser(userDto);
        }

        CountDownLatch latch = new CountDownLatch(1);
        // A one-element array lets the callback lambda change the result, since captured locals
        // must be effectively final.
        ListenableWorker.Result[] result = new ListenableWorker.Result[1];
        result[0] = ListenableWorker.Result.success();

        UpdateChecker updateChecker = new UpdateChecker();
        boolean updateCheckStarted = updateChecker.checkForUpdates(isSuccess -> {
            if (!isSuccess) {
                result[0] = ListenableWorker.Result.failure();
            }
            latch.countDown();
        });
        // If the check never started, no callback will count down, so the latch is released here
        // and the run is marked failed.
        if (!updateCheckStarted) {
            latch.countDown();
            result[0] = ListenableWorker.Result.failure();
        }
        try {
            // A 20-minute timeout returns whatever result is set at that moment, which is success
            // unless the callback has already reported failure.
            latch.await(20L, TimeUnit.MINUTES);
        } catch (InterruptedException ignored) {
        }
        return result[0];
    }
}
