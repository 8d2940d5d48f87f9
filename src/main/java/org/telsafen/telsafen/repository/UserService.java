/*
 * Wraps the user API calls for login, token-based automatic login, logout, registration, settings
 * updates and two lookups, and reports each asynchronous response to the caller's listener. A
 * successful login hands the server's user data to mergeUser. mergeUser reconciles that data with
 * the stored user: it wipes offline prayers and readings when the account or offline range no
 * longer fits, clamps the offline day counts and queues background jobs. It also prunes old rows
 * and publishes the user to MainActivity, and the caller then saves the result. Logout undoes this
 * by cancelling work, clearing every local repository and cancelling both scheduled jobs.
 */
package org.telsafen.telsafen.repository;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.telsafen.telsafen.api.UserApi;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dao.User;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.LoginInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.UserRegisterInfo;
import org.telsafen.telsafen.model.dto.UserSetting;
import org.telsafen.telsafen.callback.FlagListener;
import org.telsafen.telsafen.callback.LoadListener;
import org.telsafen.telsafen.callback.ResultListener;
import org.telsafen.telsafen.callback.SparseListener;
import org.telsafen.telsafen.callback.StatusListener;
import org.telsafen.telsafen.repository2.BibleHistoryRepository;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.repository2.ReadingRepository;
import org.telsafen.telsafen.repository2.UserRepository;
import org.telsafen.telsafen.scheduler.WorkScheduler;
import org.telsafen.telsafen.scheduler.job.AutoDownloadJob;
import org.telsafen.telsafen.scheduler.job.AutoUpdateJob;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.DeviceIdProvider;

public class UserService {
    /**
     * Static, so every UserService instance shares one client; each call below receives a result,
     * an HTTP-style code and a parsed body through a callback.
     */
    private static final UserApi apiClient = new UserApi();

    public UserService() {}

    /**
     * Returns the user to persist. That is the stored user updated in place, a new User when none
     * was stored, or the argument unchanged (possibly null) when userDto is null, in which case
     * nothing else happens.
     */
    private User mergeUser(User user, UserDto userDto) {
        if (null != userDto) {
            PrayerRepository prayerRepository = new PrayerRepository();
            ReadingRepository readingRepository = new ReadingRepository();

            // Offline data is discarded when there is no stored user, the token differs from the
            // stored one, or the server gives no positive offline range. The static cancel calls
            // on the repository-package classes are issued before the tables are cleared, and the
            // download job is cancelled too.
            if (null == user || !userDto.getAuthToken().equals(user.getAuthToken()) ||
                    null == userDto.getOfflineDateRange() || userDto.getOfflineDateRange() <= 0) {
                org.telsafen.telsafen.repository.PrayerRepository.cancel();
                org.telsafen.telsafen.repository.ReadingRepository.cancel();
                prayerRepository.clearAll();
                readingRepository.clear();
                if (null != user) {
                    user.setPrayerOfflineDay(0);
                    user.setReadingOfflineDay(0);
                }
                WorkScheduler.cancelJob("AUTO_DOWNLOAD_JOB");
            }

            // From here on user is non-null, so all the setters below have a target.
            if (null == user) user = new User();

            user.setAuthToken(userDto.getAuthToken());
            user.setShowAd(userDto.isDisplayAd());
            user.setUserSetting(userDto.getUserSettings());
            // Carry the stored alert date over to the DTO
            if (null != user.getAlertDate()) {
                // The DTO is what gets published through setCurrentUser at the end, so this keeps
                // a locally set alert date visible there.
                userDto.setAlertDate(new CalendarDate(user.getAlertDate(), false));
            }

            if (null != userDto.getOfflineDateRange()) {
                // Clamps each offline day count to the server range: a stored 30 with a range of
                // 14 becomes 14, while a stored 7 with a range of 20 stays 7.
                if (user.getPrayerOfflineDay() > userDto.getOfflineDateRange())
                    user.setPrayerOfflineDay(userDto.getOfflineDateRange());
                if (user.getReadingOfflineDay() > userDto.getOfflineDateRange())
                    user.setReadingOfflineDay(userDto.getOfflineDateRange());

                // Downloads start only when the range is positive and at least one count is still
                // positive after clamping. A fresh User or one cleared above reaches this with
                // counts of 0 (or the User defaults), so nothing is queued in that case.
                if (userDto.getOfflineDateRange() > 0
                        && (user.getPrayerOfflineDay() > 0 || user.getReadingOfflineDay() > 0)) {
                    WorkScheduler.enqueue(new AutoDownloadJob());
                    // Without the server's today the immediate downloads are skipped, as the
                    // auto-download tab does; the job above stays scheduled.
                    if (user.getPrayerOfflineDay() > 0 && null != userDto.getToday()) {
                        // The requested span runs from the server's today to today plus the day
                        // count, e.g. today to today plus 7 for 7 prayer offline days, using the
                        // user's stored timezone and group.
                        new org.telsafen.telsafen.repository.PrayerRepository().downloadRangeQuietly(
                                userDto.getToday(), userDto.getToday().plusDays(user.getPrayerOfflineDay()),
                                user.getTimezone(), user.getGroup()
                        );
                    }
                    if (user.getReadingOfflineDay() > 0 && null != userDto.getToday()) {
                        new org.telsafen.telsafen.repository.ReadingRepository().downloadReadingRangeQuietly(
                                userDto.getToday(), userDto.getToday().plusDays(user.getReadingOfflineDay()),
                                user.getTimezone(), user.getGroup()
                        );
                    }
                }
            }

            // Pruning
            if (null != userDto.getToday()) {
                // With a null end, deleteRange removes only rows dated before the threshold, so
                // everything from seven days before the server's today onwards is kept.
                CalendarDate thresholdDate = userDto.getToday().plusDays(-7);
                prayerRepository.deleteRange(thresholdDate, null);
                readingRepository.deleteRange(thresholdDate, null);
            }

            // This runs for every non-null userDto, even when the offline range was missing, so
            // the current user and the update job are always refreshed on a successful response.
            MainActivity.setCurrentUser(userDto);
            WorkScheduler.enqueue(new AutoUpdateJob());
        }

        return user;
    }

    /**
     * Maps the API outcome to SUCCESS, FAILURE or ERROR; a SUCCESS transport result with a null or
     * unsuccessful body counts as ERROR, and in those cases nothing is stored.
     */
    private void handleLoginResponse(ResultListener listener, Result result, int code, ApiResponse<UserDto> responseBody)
    {
        UserRepository userRepository = new UserRepository();

        Result loginResult;
        if (Result.SUCCESS.equals(result) && null != responseBody && responseBody.isSuccess()) {
            User user = userRepository.getUser();
            // Clear the stored user if the token belongs to another account
            if (null != user && !responseBody.getData().getAuthToken().equals(user.getAuthToken())) {
                // Nulling the user sends mergeUser down its no-user path, which wipes the previous
                // account's offline data and builds a new User.
                userRepository.clear();
                user = null;
            }
            user = mergeUser(user, responseBody.getData());
            userRepository.saveUser(user);
            loginResult = Result.SUCCESS;
        }
        else {
            loginResult = Result.FAILURE.equals(result) ? Result.FAILURE : Result.ERROR;
        }
        if (null != listener) listener.onResult(loginResult);
    }
    /**
     * The user passed in is the stored one that autoLogin already checked for a non-empty token.
     * On FAILURE with downloaded content still present the app continues offline. On ERROR, or on
     * SUCCESS with a bad body, the stored user is dropped.
     */
    private void handleAutoLoginResponse(UserRepository userRepository, User user,
            ResultListener listener, Result result, int code, ApiResponse<UserDto> responseBody) {
        Result loginResult;
        if (Result.SUCCESS.equals(result) && null != responseBody && responseBody.isSuccess()) {
            user = mergeUser(user, responseBody.getData());
            userRepository.saveUser(user);
            loginResult = Result.SUCCESS;
        }
        else if (Result.FAILURE.equals(result)) {
            // Assume success when there still are usable downloaded data
            if ((new PrayerRepository()).hasAny() || (new ReadingRepository()).hasReadings()) {
                loginResult = Result.SUCCESS;
                // This DTO carries only the stored settings and alert date, with no token, offline
                // range or today. Nothing is saved, so the stored user stays as it was for the
                // next attempt.
                UserDto userDto = new UserDto();
                userDto.setUserSettings(user.getUserSetting());
                // Carry the stored alert date over to the DTO
                if (null != user.getAlertDate()) {
                    userDto.setAlertDate(new CalendarDate(user.getAlertDate(), false));
                }
                MainActivity.setCurrentUser(userDto);
            }
            else {
                loginResult = Result.FAILURE;
            }
        }
        else {
            // After this the next autoLogin finds no user and returns false without calling the
            // server.
            userRepository.clear();
            loginResult = Result.ERROR;
        }
        if (null != listener) listener.onResult(loginResult);
    }

    /**
     * Expects the body's data to be a JSON array of objects, each with an integer "key" and a
     * string "name", collected into a SparseArray by key. hasData is true even for an empty array.
     * On any failure the listener still gets a non-null, empty array with false.
     */
    public void fetchFeastGroups(SparseListener<String> listener) {
        apiClient.fetchFeastGroups(((result, code, responseBody) -> {
            SparseArray<String> data = new SparseArray<>();
            boolean hasData = false;
            if (Result.SUCCESS.equals(result) && null != responseBody && responseBody.isSuccess()
                    && responseBody.getData().isJsonArray()) {
                for (JsonElement element: responseBody.getData().getAsJsonArray()) {
                    JsonObject object = element.getAsJsonObject();
                    data.append(object.get("key").getAsInt(), object.get("name").getAsString());
                }
                hasData = true;
            }
            if (null != listener) {
                listener.onSparseResult(hasData, data);
            }
        }));
    }

    /**
     * The device id is sent along with the credentials; the response goes through the same
     * handling as any fresh login.
     */
    public void login(String userName, String password, ResultListener listener) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setUsername(userName);
        loginInfo.setPassword(password);
        loginInfo.setId(DeviceIdProvider.getDeviceId());

        apiClient.login(loginInfo, ((result, code, responseBody) ->
            handleLoginResponse(listener, result, code, responseBody)
        ));
    }
    /**
     * Returns whether a request was sent. False means no stored user or token, and then the
     * listener is never called, so the caller must handle that path itself.
     */
    public boolean autoLogin(ResultListener listener) {
        UserRepository userRepository = new UserRepository();
        User user = userRepository.getUser();
        if (null != user && !TextUtils.isEmpty(user.getAuthToken())) {
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setAuthToken(user.getAuthToken());
            loginInfo.setId(DeviceIdProvider.getDeviceId());

            apiClient.login(loginInfo, ((result, code, responseBody) ->
                handleAutoLoginResponse(userRepository, user, listener, result, code, responseBody)
            ));
            return true;
        }
        return false;
    }

    /**
     * An empty authToken falls back to the stored user's token. If there is none, false is
     * reported at once and no request is made.
     */
    public void logout(String authToken, FlagListener flagListener) {
        UserRepository userRepository = new UserRepository();
        if (TextUtils.isEmpty(authToken)) {
            User user = userRepository.getUser();
            if (null == user || TextUtils.isEmpty(user.getAuthToken())) {
                flagListener.onFlagChanged(false);
                return;
            }
            authToken = user.getAuthToken();
        }
        apiClient.logout(authToken, DeviceIdProvider.getDeviceId(), ((result, code, responseBody) -> {
            if (Result.SUCCESS.equals(result) && null != responseBody && responseBody.isSuccess()) {
                // Only a confirmed logout clears local state: the stored user, prayers, readings,
                // Bible history and both scheduled jobs. Any failed response leaves all local data
                // in place.
                org.telsafen.telsafen.repository.PrayerRepository.cancel();
                org.telsafen.telsafen.repository.ReadingRepository.cancel();

                userRepository.clear();
                (new PrayerRepository()).clearAll();
                (new ReadingRepository()).clear();
                (new BibleHistoryRepository()).clearAll();

                // Cancel the scheduled download and update jobs
                WorkScheduler.cancelJob("AUTO_DOWNLOAD_JOB");
                WorkScheduler.cancelJob("AUTO_UPDATE_JOB");

                if (null != flagListener) flagListener.onFlagChanged(true);
            } else {
                if (null != flagListener) flagListener.onFlagChanged(false);
            }
        }));
    }

    /**
     * Sends the id through the API's updateDuration call and passes the body's own success flag
     * and data through. A non-SUCCESS transport result or a missing body gives false with null
     * data.
     */
    public void fetchById(int id, StatusListener statusListener) {
        apiClient.updateDuration(id, (result, code, responseBody) -> {
            if (null != statusListener) {
                if (Result.SUCCESS.equals(result) && null != responseBody) {
                    statusListener.onComplete(responseBody.isSuccess(), responseBody.getData());
                } else {
                    statusListener.onComplete(false, null);
                }
            }
        });
    }

    /**
     * A null registerInfo reports onLoaded(null, null) with no request. Otherwise the outcomes are
     * onSuccess, onFailure for a FAILURE result, or onLoaded with the server's message and data
     * when a body exists but is unsuccessful.
     */
    public void register(UserRegisterInfo registerInfo, LoadListener loadListener) {
        if (null != registerInfo) {
            apiClient.register(registerInfo, (result, code, responseBody) -> {
                if (Result.SUCCESS.equals(result) && null != responseBody && responseBody.isSuccess()) {
                    loadListener.onSuccess();
                }
                else if (Result.FAILURE.equals(result)) {
                    loadListener.onFailure();
                }
                else if (null != responseBody) {
                    loadListener.onLoaded(responseBody.getMessage(), responseBody.getData());
                }
                else {
                    loadListener.onLoaded(null, null);
                }
            });
        } else {
            if (null != loadListener) loadListener.onLoaded(null, null);
        }
    }

    /**
     * The new setting is written locally only after the server confirms it, so a failed update
     * leaves the stored settings unchanged.
     */
    public void updateSetting(UserSetting userSetting, FlagListener flagListener) {
        apiClient.updateSettings(userSetting, (result, code, responseBody) -> {
            boolean flag = false;
            if (Result.SUCCESS.equals(result) && null != responseBody && responseBody.isSuccess()) {
                flag = true;
                (new UserRepository()).setUserSetting(userSetting);
            }
            if (null != flagListener) flagListener.onFlagChanged(flag);
        });
    }
}
