/*
 * Downloads readings one at a time on a background thread, stores each server response with
 * ReadingRepository, and reports progress through notifications and an optional DownloadListener.
 * doInBackground starts a fetch for each ReadingInfo and waits on the lock until saveResponse,
 * which runs as the API callback, has filled the shared DownloadProgress and notified. After
 * publishing, it waits again for onProgressUpdate, so requests never overlap. The result is false
 * if any item failed.
 */
package org.telsafen.telsafen.download;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.api.ApiClient;
import org.telsafen.telsafen.api.ReadingApi;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.repository2.ReadingRepository;
import org.telsafen.telsafen.util.BackgroundTask;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.NotificationHelper;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.DownloadProgress;
import org.telsafen.telsafen.model.dto.ReadingInfo;

public class ReadingDownloadTask extends BackgroundTask<ReadingInfo, DownloadProgress, Boolean> {
    /**
     * Pairs each wait in doInBackground with the notify from saveResponse or onProgressUpdate.
     */
    private final Object lock = new Object();
    private final DownloadListener listener;

    public ReadingDownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        NotificationHelper.showNotificationFromResource(
                244554,
                R.string.msg_reading_loading);
    }

    @Override
    protected Boolean doInBackground(Publisher<DownloadProgress> publisher,
                                     ReadingInfo[] infos) {
        // True when infos is null or empty; any failed item makes it false.
        boolean success = true;
        if (infos != null && infos.length > 0) {
            ReadingRepository repo = new ReadingRepository();
            // A single instance carries every item's state; saveResponse overwrites it before each
            // publish.
            DownloadProgress progress = new DownloadProgress();
            ApiClient.ApiCallback<JsonElement> apiListener = (result, statusCode, response)
                    -> this.saveResponse(progress, repo, result, statusCode, response);
            success = true;
            for (int i = 0, size = infos.length, count = 0; i < size; ++i) {
                ReadingInfo info = infos[i];
                // The lock is held through the fetch so that a callback on another thread can only
                // notify once the wait below has released it.
                synchronized (this.lock) {
                    new ReadingApi().fetchReading(info, apiListener);
                    // Wait until the API callback has handled the response.
                    try {
                        this.lock.wait();
                    } catch (InterruptedException ex) {
                    }
                    // Covers every failure saveResponse can end in; only the date is restored
                    // here, since no sub message is set for readings.
                    if (!progress.isSuccess()) {
                        progress.setMainMessage(info.getDate().toString());
                        success = false;
                    }
                    ++count;
                    // Count starts at 1: after the second reading the published progress is 2.
                    progress.setProgress(count);
                    publisher.publish(progress);
                    // Tested after publishing, so the last fetched item is always reported.
                    if (isCancelled()) {
                        break;
                    }
                    // Wait until the listener has received the progress update.
                    try {
                        if (this.listener != null) {
                            // Waits only when a listener exists, which matches the condition under
                            // which onProgressUpdate notifies.
                            this.lock.wait();
                        }
                        // Adds a 1.2 second pause between requests.
                        Thread.sleep(1200L);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
        return success;
    }

    private void saveResponse(
            DownloadProgress progress, ReadingRepository repo,
            Result result, int statusCode, ApiResponse<JsonElement> response) {
        // Cleared first so that a failed call, an unsuccessful response or a null body all leave
        // the item failed.
        progress.setSuccess(false);
        if (Result.SUCCESS.equals(result) && response != null && response.isSuccess()) {
            JsonElement body = response.getData();
            if (body != null) {
                try {
                    JsonObject data = body.getAsJsonObject();
                    // A missing selected_date makes get return null and getAsString throw; the
                    // catch then marks the item failed.
                    CalendarDate date = new CalendarDate("ddMMyyyy",
                            data.get("selected_date").getAsString());
                    Reading reading = new Reading(date.getDate(), data.toString());
                    // Version falls back to 1 when absent or not a primitive; a non-numeric
                    // primitive throws.
                    if (data.has("version") &&
                            data.get("version").isJsonPrimitive()) {
                        reading.setVersion(data.get("version").getAsInt());
                    } else {
                        reading.setVersion(1);
                    }
                    // feast_group is optional and is stored as null when absent.
                    if (data.has("feast_group") &&
                            data.get("feast_group").isJsonPrimitive()) {
                        reading.setGroup(data.get("feast_group").getAsInt());
                    } else {
                        reading.setGroup(null);
                    }
                    repo.saveReading(reading);

                    progress.setMainMessage(date.toString());

                    progress.setSuccess(true);
                } catch (Exception ex) {
                    progress.setSuccess(false);
                }
            }
        }
        // Runs on every path, so the worker is woken once per response even after an exception.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            this.listener.onDownloadFinished(result != null && result);
        }
        if (result != null && result) {
            NotificationHelper.showNotificationFromResource(
                    244554,
                    R.string.msg_download_reading_success);
        } else {
            NotificationHelper.showNotificationFromResource(
                    244554,
                    R.string.msg_download_reading_fail);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        if (this.listener != null) {
            this.listener.onDownloadFinished(result != null && result);
        }
        // true here means each reading handled before cancellation succeeded, so the stopped
        // message is shown instead of the failure message.
        if (result != null && result) {
            NotificationHelper.showNotificationFromResource(
                    244554,
                    R.string.msg_reading_download_stopped);
        } else {
            NotificationHelper.showNotificationFromResource(
                    244554,
                    R.string.msg_download_reading_fail);
        }
    }

    @Override
    protected void onProgressUpdate(DownloadProgress progress) {
        super.onProgressUpdate(progress);
        if (this.listener != null) {
            // The listener is called first and the notify follows, so the worker stays blocked and
            // progress stays unchanged during the listener call.
            this.listener.onDownloadUpdate(progress);
            synchronized (this.lock) {
                this.lock.notify();
            }
        }
        String message = String.format(Locale.US,
                progress.isSuccess() ? "Đã tải Bài đọc\nNgày %s" : "Không thể tải Bài đọc\nNgày %s",
                progress.getMainMessage());
        NotificationHelper.showNotification(
                244554, message);
    }
}
