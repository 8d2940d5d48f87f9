/*
 * Chooses how prayer texts are obtained: from local storage when a stored copy exists, otherwise
 * from the server. It also starts background downloads that store prayers for a date range.
 * fetchPrayer looks up a stored prayer first, falls back to a single PrayerApi request, and
 * reports the parsed result or an error message through the listener. downloadRange clears stored
 * prayers around the requested range, asks the storage repository which days to fetch and hands
 * that list to startPrayerDownload. One static download task is shared by every instance, so
 * isRunning, cancel and new downloads all see the same task.
 */
package org.telsafen.telsafen.repository;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.api.PrayerApi;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.callback.PrayerResponseListener;
import org.telsafen.telsafen.constant.Liturgy;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.download.PrayerDownloadTask;
import org.telsafen.telsafen.download.state.DownloadState;
import org.telsafen.telsafen.model.dao.Prayer;
import org.telsafen.telsafen.model.dto.PrayerInfo;
import org.telsafen.telsafen.model.dto.prayer_response.PrayerResponse;
import org.telsafen.telsafen.util.BackgroundTask;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.ConnectivityMonitor;

public class PrayerRepository {
    /**
     * The single download task shared by all instances and by the static methods. It is replaced
     * each time a download starts and stays set after it finishes, so its status, not whether it
     * is null, decides whether a download is active.
     */
    private static PrayerDownloadTask runningDownload;

    /**
     * Maps the current local hour to a prayer slot, and splits the daytime prayer into three
     * two-hour windows, each with its own daytime hour value. Example: at 12:30 the hour is 12,
     * which falls in 11 to 13, giving DAYTIME with DAYTIME_6. Hours 22, 23 and 0 to 4 all fall
     * through to OFFICE_READING.
     */
    private PrayerInfo buildCurrentPrayer() {
        // Build a PrayerInfo for the current time to load the appropriate prayer type from local storage.
        // Prayer times: MORNING (5-9), DAYTIME hours (9-15), EVENING (15-19), NIGHT (19-22), OFFICE_READING otherwise.
        Calendar calendar = Calendar.getInstance();
        // HOUR_OF_DAY runs from 0 to 23 in the device's default time zone, so the chosen slot
        // follows the device clock.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        PrayerInfo currentPrayer = new PrayerInfo(null, 1);
        // The date comes from the same Calendar snapshot as the hour, so the date and the slot
        // cannot disagree across midnight.
        currentPrayer.setDate(new CalendarDate(calendar.getTime()));

        if (hour >= 5 && hour < 9) {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.MORNING.getValue());
        } else if (hour >= 9 && hour < 11) {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.DAYTIME.getValue());
            currentPrayer.setDaytimeHour(Liturgy.DaytimeHour.DAYTIME_3.getValue());
        } else if (hour >= 11 && hour < 13) {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.DAYTIME.getValue());
            currentPrayer.setDaytimeHour(Liturgy.DaytimeHour.DAYTIME_6.getValue());
        } else if (hour >= 13 && hour < 15) {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.DAYTIME.getValue());
            currentPrayer.setDaytimeHour(Liturgy.DaytimeHour.DAYTIME_9.getValue());
        } else if (hour >= 15 && hour < 19) {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.EVENING.getValue());
        } else if (hour >= 19 && hour < 22) {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.NIGHT.getValue());
        } else {
            currentPrayer.setActivePrayer(Liturgy.PrayerType.OFFICE_READING.getValue());
        }

        return currentPrayer;
    }

    /**
     * True only while a shared task exists and reports RUNNING. With no task, or a task in any
     * other status, it returns false.
     */
    public static boolean isRunning() {
        return runningDownload != null && BackgroundTask.Status.RUNNING.equals(runningDownload.getStatus());
    }

    /**
     * Requests cancellation of the shared task if one exists and it is not FINISHED. With no task,
     * or after it has finished, the call does nothing.
     */
    public static void cancel() {
        if (runningDownload != null && !BackgroundTask.Status.FINISHED.equals(runningDownload.getStatus())) {
            runningDownload.cancel(false);
        }
    }

    /**
     * Returns DOWNLOADING without starting anything while another prayer download is running.
     * Returns DOWNLOADED when the list is null or empty, because there is nothing to fetch.
     * Otherwise it starts one task for the whole list and returns SUCCESS.
     */
    public DownloadState startPrayerDownload(ArrayList<PrayerInfo> listPrayerInfo, DownloadListener listener) {
        if (runningDownload != null && BackgroundTask.Status.RUNNING.equals(runningDownload.getStatus())) {
            return DownloadState.DOWNLOADING;
        }

        if (listPrayerInfo == null || listPrayerInfo.isEmpty()) {
            return DownloadState.DOWNLOADED;
        }

        // The new task replaces the shared reference before it executes, so isRunning and cancel
        // act on it from this point on.
        runningDownload = new PrayerDownloadTask(listener);
        runningDownload.execute(listPrayerInfo.toArray(new PrayerInfo[0]));
        if (listener != null) {
            // The listener learns how many prayers are queued only after the task has started. For
            // three PrayerInfo entries it gets onCountChanged(3).
            listener.onCountChanged(listPrayerInfo.size());
        }

        return DownloadState.SUCCESS;
    }

    /**
     * A missing bound, or an inverted range such as from the 10th to the 9th, returns DOWNLOADED
     * without touching storage. The running check comes before the delete, so stored prayers are
     * left alone while another download is active.
     */
    public DownloadState downloadRange(CalendarDate from, CalendarDate to,
                                       String timezone, Integer feastGroup,
                                       DownloadListener listener) {
        if (from == null || to == null || to.isBefore(from.getDate())) {
            return DownloadState.DOWNLOADED;
        }
        if (runningDownload != null && BackgroundTask.Status.RUNNING.equals(runningDownload.getStatus())) {
            return DownloadState.DOWNLOADING;
        }
        org.telsafen.telsafen.repository2.PrayerRepository repo =
                new org.telsafen.telsafen.repository2.PrayerRepository();
        // Stored prayers from more than seven days before from, or after to, are deleted before the
        // new download starts; only the days missing from the range are then downloaded.
        repo.deleteRange(from.plusDays(-7), to);
        // The returned list may be empty, and in that case startPrayerDownload reports DOWNLOADED.
        ArrayList<PrayerInfo> infos = repo.buildPrayerInfos(from, to, timezone, feastGroup);
        return startPrayerDownload(infos, listener);
    }

    /**
     * Runs the same range download with no listener, so neither the resulting state nor any
     * progress is reported.
     */
    public void downloadRangeQuietly(CalendarDate from, CalendarDate to, String timezone, Integer feastGroup) {
        downloadRange(from, to, timezone, feastGroup, null);
    }

    /**
     * Resolves a prayer in three cases. With no date and no connection, the slot for the current
     * hour is looked up locally. With a date and an active prayer, that exact prayer is looked up.
     * In every other case, including no date while online or no active prayer, nothing is looked
     * up and the server is asked. The listener gets onSuccess with a parsed response, which may be
     * null, or onFailure with a message.
     */
    public void fetchPrayer(PrayerInfo prayerInfo, PrayerResponseListener callback) {
        PrayerResponse parsedResponse = null;

        // Get liturgy data locally
        Prayer prayer = null;
        if (prayerInfo == null || prayerInfo.getDate() == null) {
            if (!ConnectivityMonitor.getInstance().isConnected()) {
                // prayerInfo is replaced so that, if nothing is stored, the server is asked for
                // the same current-hour prayer.
                PrayerInfo currentPrayer = buildCurrentPrayer();
                prayer = new org.telsafen.telsafen.repository2.PrayerRepository().findPrayer(currentPrayer, true);
                prayerInfo = currentPrayer;
            }
        } else if (prayerInfo.getActivePrayer() != null) {
            prayer = new org.telsafen.telsafen.repository2.PrayerRepository().findPrayer(prayerInfo, false);
        }

        if (prayer == null) {
            // Data is not available locally, get data from server
            PrayerApi api = new PrayerApi();
            // onSuccess is also called when the server succeeds but sends no data, or data that
            // fails to parse; in that case the response passed is null. onFailure is reserved for
            // an error the server reports, or for a request that did not succeed.
            api.fetchPrayer(prayerInfo, (result, statusCode, response) -> {
                if (Result.SUCCESS.equals(result) && response != null) {
                    if (response.isSuccess()) {
                        PrayerResponse serverResponse = null;
                        if (response.getData() != null) {
                            try {
                                serverResponse = ResponseParser.parsePrayer(response.getData().getAsJsonObject());
                            } catch (Exception e) {
                                // Invalid response
                            }
                        }
                        callback.onSuccess(serverResponse);
                    } else {
                        callback.onFailure(response.getMessage());
                    }
                } else {
                    // Could not connect to server
                    callback.onFailure(Telsafen.getInstance().getApplicationContext().getString(R.string.msg_cannot_connect_server));
                }
            });
        } else {
            // Data is available locally
            if (!TextUtils.isEmpty(prayer.getContent())) {
                // Get data from database
                try {
                    JsonElement json =
                            new JsonParser()
                                    .parse(prayer.getContent());
                    // If parsing returns null, the setToday call below throws, the exception is
                    // caught, and null is still reported.
                    parsedResponse = ResponseParser.parsePrayer(json.getAsJsonObject());
                    // Mark the stored response with the current date
                    parsedResponse.setToday(new CalendarDate());
                } catch (Exception e) {
                    // Empty or invalid response
                }
            }

            callback.onSuccess(parsedResponse);
        }
    }
}
