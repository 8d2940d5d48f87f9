/*
 * Checks the server for newer versions of stored prayers and readings, and downloads the changed
 * days again. checkForUpdates sends the date ranges currently held locally, and
 * onUpdateCheckResponse routes the reply. applyUpdateData turns the listed prayer and reading
 * entries into download lists and starts both downloads. A CountDownLatch of two tracks the prayer
 * part and the reading part; the listener gets true once both are done, or false when the check
 * fails. A static flag stops a second check from starting until the current one has reported back.
 */
package org.telsafen.telsafen.repository;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.api.DownloadApi;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.callback.FlagListener;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.download.state.DownloadState;
import org.telsafen.telsafen.gui.activity.MainActivity;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.DownloadProgress;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.model.dto.UserDto;
import org.telsafen.telsafen.model.dto.update_info.PrayerUpdateInfo;
import org.telsafen.telsafen.model.dto.update_info.ReadingUpdateInfo;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.NotificationHelper;

public class UpdateChecker {
    /**
     * Only a successful request with a successful server response goes on to apply the data;
     * anything else reports false at once. On both paths updateInProgress is cleared only once the
     * result is reported, so a new check stays blocked until then.
     */
    private void onUpdateCheckResponse(FlagListener callback, Result result, int statusCode, ApiResponse<JsonElement> response) {
        if (Result.SUCCESS.equals(result) && response != null && response.isSuccess()) {
            applyUpdateData(response.getData(), updated -> {
                if (callback != null) {
                    callback.onFlagChanged(updated);
                }
                updateInProgress = false;
            });
        } else {
            if (callback != null) {
                callback.onFlagChanged(false);
            }
            updateInProgress = false;
        }
    }

    /**
     * Each part counts the latch down when its array is absent, when its download does not start
     * (already running, or nothing to update), or when its download finishes. The listener gets
     * true once the count reaches zero, whether or not anything was downloaded and whatever
     * success flag the downloads report.
     */
    private void applyUpdateData(JsonElement json, FlagListener callback) {
        // One count for the prayer part, one for the reading part
        CountDownLatch latch = new CountDownLatch(2);
        // A null or JSON-null payload means there are no updates. Both counts are released here,
        // and the final check below reports true.
        if (json == null || json.isJsonNull()) {
            latch.countDown();
            latch.countDown();
        } else {
            UserDto user = MainActivity.getCurrentUser();
            String userTimezone = null;
            // Without a user or user settings, the timezone stays null and feast group 1 is used.
            int feastGroup = 1;
            if (user != null && user.getUserSettings() != null) {
                userTimezone = user.getUserSettings().getTimezone();
                feastGroup = user.getUserSettings().getFeastGroup();
            }

            final int targetFeastGroup = feastGroup;
            final String targetTimezone = userTimezone;

            JsonObject root = json.getAsJsonObject();

            if (root.has("prayer") && root.get("prayer").isJsonArray()) {
                ArrayList<PrayerUpdateInfo> updatedPrayers = new ArrayList<>();
                for (JsonElement el : root.getAsJsonArray("prayer")) {
                    PrayerUpdateInfo info = new PrayerUpdateInfo();
                    JsonObject obj = el.getAsJsonObject();
                    // Each entry is read as an object with a date as ddMMyyyy text (day, then
                    // month, then a four-digit year), plus type, group and version fields.
                    info.setPrayerDate(new CalendarDate("ddMMyyyy", obj.get("date").getAsString()).getDate());
                    info.setPrayerType(obj.get("type").getAsString());
                    info.setFeastGroup(obj.get("group").getAsInt());
                    info.setVersion(obj.get("version").getAsInt());
                    updatedPrayers.add(info);
                }

                // findUpdated combines the server entries with the user's timezone and feast group
                // to produce the PrayerInfo list that is handed to the download.
                ArrayList<PrayerInfo> prayersToUpdate = new org.telsafen.telsafen.repository2.PrayerRepository()
                        .findUpdated(updatedPrayers, targetTimezone, targetFeastGroup);
                PrayerRepository repository = new PrayerRepository();

                DownloadState state = repository.startPrayerDownload(prayersToUpdate, new DownloadListener() {
                    @Override
                    public void onCountChanged(int count) {
                        // All four notifications in this method pass the same id, each with a
                        // different text: the start and the finish of the prayer update and of the
                        // reading update.
                        NotificationHelper.showNotificationFromResource(199963, R.string.msg_update_prayer);
                    }

                    @Override
                    public void onDownloadUpdate(DownloadProgress downloadProgress) {

                    }

                    @Override
                    public void onDownloadFinished(boolean success) {
                        NotificationHelper.showNotificationFromResource(199963, R.string.msg_finish_update_prayer);
                        // The latch is counted down before the check, so whichever part finishes
                        // last triggers the true result.
                        latch.countDown();
                        if (latch.getCount() == 0 && callback != null) {
                            callback.onFlagChanged(true);
                        }
                    }
                });

                // With DOWNLOADING or DOWNLOADED, this listener will never report a finish, so
                // this part is released here instead.
                if (!DownloadState.SUCCESS.equals(state)) {
                    latch.countDown();
                }
            } else {
                latch.countDown();
            }

            // The reading part mirrors the prayer part, except that its entries carry no type.
            if (root.has("mass_reading") && root.get("mass_reading").isJsonArray()) {
                ArrayList<ReadingUpdateInfo> updateInfos = new ArrayList<>();
                for (JsonElement el : root.getAsJsonArray("mass_reading")) {
                    ReadingUpdateInfo info = new ReadingUpdateInfo();
                    JsonObject obj = el.getAsJsonObject();
                    info.setReadingDate(new CalendarDate("ddMMyyyy", obj.get("date").getAsString()).getDate());
                    info.setFeastGroup(obj.get("group").getAsInt());
                    info.setVersion(obj.get("version").getAsInt());
                    updateInfos.add(info);
                }

                ArrayList<ReadingInfo> readingsToUpdate = new org.telsafen.telsafen.repository2.ReadingRepository()
                        .getUpdatedReadings(updateInfos, targetTimezone, targetFeastGroup);
                ReadingRepository repository = new ReadingRepository();

                DownloadState state = repository.startReadingDownload(readingsToUpdate, new DownloadListener() {
                    @Override
                    public void onCountChanged(int count) {
                        NotificationHelper.showNotificationFromResource(199963, R.string.msg_update_reading);
                    }

                    @Override
                    public void onDownloadUpdate(DownloadProgress downloadProgress) {

                    }

                    @Override
                    public void onDownloadFinished(boolean success) {
                        NotificationHelper.showNotificationFromResource(199963, R.string.msg_finish_update_reading);
                        latch.countDown();
                        if (latch.getCount() == 0 && callback != null) {
                            callback.onFlagChanged(true);
                        }
                    }
                });

                // The same release as for prayers, used when no reading download starts.
                if (!DownloadState.SUCCESS.equals(state)) {
                    latch.countDown();
                }
            } else {
                latch.countDown();
            }
        }

        // Covers the case where both parts were released without any download starting, so no
        // listener will ever report.
        if (latch.getCount() == 0 && callback != null) {
            callback.onFlagChanged(true);
        }
    }

    /**
     * Static, so only one check runs at a time across all UpdateChecker instances. It is set in
     * checkForUpdates and cleared when a result is reported or when nothing is stored.
     */
    private static boolean updateInProgress;

    /**
     * Starts a check with no listener. The outcome then shows only through the notifications
     * raised when downloads start and finish.
     */
    public void startUpdate() {
        checkForUpdates(null);
    }

    /**
     * Returns false without sending a request when a check is already in progress, or when neither
     * prayers nor readings are stored. Otherwise it sends the request and returns true, and the
     * outcome arrives later through the listener.
     */
    public boolean checkForUpdates(FlagListener callback) {
        if (updateInProgress) {
            return false;
        }

        updateInProgress = true;

        org.telsafen.telsafen.repository2.PrayerRepository prayerRepo =
                new org.telsafen.telsafen.repository2.PrayerRepository();
        org.telsafen.telsafen.repository2.ReadingRepository readingRepo =
                new org.telsafen.telsafen.repository2.ReadingRepository();

        // In each array, index 0 is used as the from date and index 1 as the to date. A null array
        // sends null for both bounds of that kind.
        java.util.Date[] prayerBounds = prayerRepo.getDateBounds();
        java.util.Date[] readingRange = readingRepo.getDateRange();

        if (prayerBounds == null && readingRange == null) {
            updateInProgress = false;
            return false;
        }

        CalendarDate pFrom = prayerBounds != null ? new CalendarDate(prayerBounds[0]) : null;
        CalendarDate pTo   = prayerBounds != null ? new CalendarDate(prayerBounds[1]) : null;
        CalendarDate rFrom = readingRange  != null ? new CalendarDate(readingRange[0]) : null;
        CalendarDate rTo   = readingRange  != null ? new CalendarDate(readingRange[1]) : null;

        UserDto user = MainActivity.getCurrentUser();
        // The same feast-group default of 1 that applyUpdateData uses when there is no user or
        // settings.
        int feastGroup = (user != null && user.getUserSettings() != null)
                ? user.getUserSettings().getFeastGroup() : 1;

        DownloadApi api = new DownloadApi();
        api.requestDownload(feastGroup, pFrom, pTo, rFrom, rTo, (result, status, response) ->
                onUpdateCheckResponse(callback, result, status, response));
        return true;
    }
}
