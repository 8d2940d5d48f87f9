/*
 * Downloads prayers one by one on a background thread, saves each server response with
 * PrayerRepository, and reports progress through notifications and an optional DownloadListener.
 * doInBackground starts a fetch for each PrayerInfo and blocks on the lock until saveResponse,
 * which runs as the API callback, has filled the one shared DownloadProgress and notified. After
 * publishing, it blocks again until onProgressUpdate has handed that progress to the listener, so
 * fetch, save and update strictly alternate.
 */
package org.telsafen.telsafen.download;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.telsafen.telsafen.R;
import org.telsafen.telsafen.api.ApiClient;
import org.telsafen.telsafen.api.PrayerApi;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.repository2.PrayerRepository;
import org.telsafen.telsafen.util.BackgroundTask;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.NotificationHelper;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dto.ApiResponse;
import org.telsafen.telsafen.model.dto.DownloadProgress;
import org.telsafen.telsafen.model.dto.PrayerInfo;

public class PrayerDownloadTask extends BackgroundTask<PrayerInfo, DownloadProgress, Boolean> {
    /**
     * Each wait in doInBackground is released by the notify in either saveResponse or
     * onProgressUpdate.
     */
    private final Object lock = new Object();
    /**
     * May be null; in that case the worker skips its second wait, because onProgressUpdate only
     * notifies when a listener is set.
     */
    private final DownloadListener listener;

    public PrayerDownloadTask(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        NotificationHelper.showNotificationFromResource(
                325258,
                R.string.msg_prayer_loading);
    }

    @Override
    protected Boolean doInBackground(Publisher<DownloadProgress> publisher,
                                     PrayerInfo[] infos) {
        // Stays true for a null or empty array; one failed item turns it false for the rest of the
        // run.
        boolean success = true;
        if (infos != null && infos.length > 0) {
            PrayerRepository repo = new PrayerRepository();
            // Reused for every item: saveResponse overwrites its fields, and the loop publishes
            // this same instance each time.
            DownloadProgress progress = new DownloadProgress();
            ApiClient.ApiCallback<JsonElement> apiListener = (result, statusCode, response)
                    -> this.saveResponse(progress, repo, result, statusCode, response);
            success = true;
            for (int i = 0, size = infos.length, count = 0; i < size; ++i) {
                PrayerInfo info = infos[i];
                // Holding the lock across the fetch means a callback on another thread cannot
                // reach its notify until the wait below releases the lock, so the wake-up is not
                // lost.
                synchronized (this.lock) {
                    new PrayerApi().fetchPrayer(info, apiListener);
                    // Wait until the API callback has handled the response.
                    try {
                        this.lock.wait();
                    } catch (InterruptedException ex) {
                    }
                    // saveResponse clears success first, so this branch covers a failed call, a
                    // rejected response and a parse or save error; the messages are rebuilt from
                    // the request so the notification still names the date and prayer.
                    if (!progress.isSuccess()) {
                        progress.setMainMessage(info.getDate().toString());
                        String prayerName = info.getActivePrayer();
                        // Title key: active prayer A with daytime hour 9 gives A_9; a null or
                        // empty hour leaves A.
                        if (!TextUtils.isEmpty(info.getDaytimeHour())) {
                            prayerName += "_" + info.getDaytimeHour();
                        }
                        progress.setSubMessage(Liturgy.prayerTitles.get(prayerName));
                        success = false;
                    }
                    ++count;
                    progress.setProgress(count);
                    publisher.publish(progress);
                    // Checked after publishing, so the item just fetched is still reported before
                    // the loop stops.
                    if (isCancelled()) {
                        break;
                    }
                    // Wait until the listener has received the progress update.
                    try {
                        if (this.listener != null) {
                            // Released by onProgressUpdate, which cannot take the lock until this
                            // wait gives it up.
                            this.lock.wait();
                        }
                        Thread.sleep(500L);
                    } catch (InterruptedException ex) {
                    }
                }
            }
        }
        return success;
    }

    private void saveResponse(
            DownloadProgress progress, PrayerRepository repo,
            Result result, int statusCode, ApiResponse<JsonElement> response) {
        // Reset first so that a failed call, an unsuccessful response or a null body all leave the
        // item marked failed.
        progress.setSuccess(false);
        if (Result.SUCCESS.equals(result) && response != null && response.isSuccess()) {
            JsonElement body = response.getData();
            if (body != null) {
                try {
                    JsonObject data = body.getAsJsonObject();
                    // A missing selected_date or active_prayer key makes get return null and the
                    // chained call throw, which the catch turns into a failed item.
                    CalendarDate date = new CalendarDate("ddMMyyyy",
                            data.get("selected_date").getAsString());
                    String activePrayer = data.get("active_prayer").getAsString();
                    Prayer prayer = new Prayer(
                            date.getDate(),
                            activePrayer,
                            null,
                            data.toString());
                    // daytime_hour must be present but may be JSON null; a missing key throws
                    // here.
                    if (!data.get("daytime_hour").isJsonNull()) {
                        prayer.setDaytimeHour(
                                data.get("daytime_hour").getAsString());
                    }
                    // A missing or non-primitive version defaults to 1; a non-numeric primitive
                    // makes getAsInt throw.
                    if (data.has("version") &&
                            data.get("version").isJsonPrimitive()) {
                        prayer.setVersion(data.get("version").getAsInt());
                    } else {
                        prayer.setVersion(1);
                    }
                    if (data.has("feast_group") &&
                            data.get("feast_group").isJsonPrimitive()) {
                        prayer.setGroup(data.get("feast_group").getAsInt());
                    } else {
                        prayer.setGroup(null);
                    }
                    repo.save(prayer);

                    progress.setMainMessage(date.toString());

                    String prayerName = activePrayer;
                    if (!TextUtils.isEmpty(prayer.getDaytimeHour())) {
                        prayerName += "_" + prayer.getDaytimeHour();
                    }
                    progress.setSubMessage(Liturgy.prayerTitles.get(prayerName));
                    progress.setSuccess(true);
                } catch (Exception ex) {
                    progress.setSuccess(false);
                }
            }
        }
        // Reached on every path, including caught exceptions, so the waiting worker wakes once per
        // response.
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
                    325258,
                    R.string.msg_download_prayer_success);
        } else {
            NotificationHelper.showNotificationFromResource(
                    325258,
                    R.string.msg_download_prayer_fail);
        }
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled(result);
        if (this.listener != null) {
            this.listener.onDownloadFinished(result != null && result);
        }
        // result is what doInBackground returned: true means every item handled before the stop
        // succeeded, which gives the stopped message; otherwise the failure message is shown.
        if (result != null && result) {
            NotificationHelper.showNotificationFromResource(
                    325258,
                    R.string.msg_prayer_download_stopped);
        } else {
            NotificationHelper.showNotificationFromResource(
                    325258,
                    R.string.msg_download_prayer_fail);
        }
    }

    @Override
    protected void onProgressUpdate(DownloadProgress progress) {
        super.onProgressUpdate(progress);
        // Delivered before notifying, so the worker cannot move on to the next fetch and overwrite
        // progress while the listener runs.
        if (this.listener != null) {
            this.listener.onDownloadUpdate(progress);
            synchronized (this.lock) {
                this.lock.notify();
            }
        }
        // Both templates take the sub message (prayer title) first, then the main message (date).
        String message = String.format(Locale.US,
                progress.isSuccess() ? "Đã tải %s\nNgày %s" : "Không thể tải %s\nNgày %s",
                progress.getSubMessage(), progress.getMainMessage());
        NotificationHelper.showNotification(
                325258, message);
    }
}
