/*
 * Supplies mass readings from local storage when they are stored, otherwise from the server. It
 * also runs background downloads that store readings for a date range. fetchReading looks up a
 * stored reading by date, falls back to a single ReadingApi request, and reports through the
 * listener. downloadReadingRange prunes storage, asks which days are missing and hands them to
 * startReadingDownload. One static task is shared across instances, and findReading is given only
 * a date, with no prayer-style type or slot.
 */
package org.telsafen.telsafen.repository;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.R;
import org.telsafen.telsafen.api.ReadingApi;
import org.telsafen.telsafen.callback.DownloadListener;
import org.telsafen.telsafen.callback.ReadingResponseListener;
import org.telsafen.telsafen.constant.Result;
import org.telsafen.telsafen.download.ReadingDownloadTask;
import org.telsafen.telsafen.download.state.DownloadState;
import org.telsafen.telsafen.model.dao.Reading;
import org.telsafen.telsafen.model.dto.ReadingInfo;
import org.telsafen.telsafen.model.dto.reading_response.ReadingResponse;
import org.telsafen.telsafen.util.BackgroundTask;
import org.telsafen.telsafen.util.CalendarDate;
import org.telsafen.telsafen.util.ConnectivityMonitor;

public class ReadingRepository {
    /**
     * The shared reading download task. It is kept separately from the prayer task, so a prayer
     * download and a reading download can run at the same time.
     */
    private static ReadingDownloadTask runningDownload;

    /**
     * True only while the shared task exists and reports RUNNING.
     */
    public static boolean isRunning() {
        return runningDownload != null && BackgroundTask.Status.RUNNING.equals(runningDownload.getStatus());
    }

    /**
     * Requests cancellation unless there is no task or it is already FINISHED.
     */
    public static void cancel() {
        if (runningDownload != null && !BackgroundTask.Status.FINISHED.equals(runningDownload.getStatus())) {
            runningDownload.cancel(false);
        }
    }

    /**
     * Returns DOWNLOADING if a reading download is active, and DOWNLOADED for a null or empty
     * list. Otherwise it starts one task for the whole list, reports the list size to the listener
     * and returns SUCCESS.
     */
    public DownloadState startReadingDownload(ArrayList<ReadingInfo> listReadingInfo, DownloadListener listener) {
        if (runningDownload != null && BackgroundTask.Status.RUNNING.equals(runningDownload.getStatus())) {
            return DownloadState.DOWNLOADING;
        }

        if (listReadingInfo == null || listReadingInfo.isEmpty()) {
            return DownloadState.DOWNLOADED;
        }

        // Assigned before execute, so the static methods see this task at once.
        runningDownload = new ReadingDownloadTask(listener);
        runningDownload.execute(listReadingInfo.toArray(new ReadingInfo[0]));
        if (listener != null) {
            listener.onCountChanged(listReadingInfo.size());
        }

        return DownloadState.SUCCESS;
    }

    /**
     * A null bound, or to earlier than from, returns DOWNLOADED without any change. A running
     * download returns DOWNLOADING before any stored reading is deleted. Example: from the 1st to
     * the 7th deletes with those same two bounds, then fetches whichever days in that range
     * getMissingReadings reports.
     */
    public DownloadState downloadReadingRange(CalendarDate from, CalendarDate to,
                                              String timezone, Integer feastGroup,
                                              DownloadListener listener) {
        if (from == null || to == null || to.isBefore(from.getDate())) {
            return DownloadState.DOWNLOADED;
        }
        if (runningDownload != null && BackgroundTask.Status.RUNNING.equals(runningDownload.getStatus())) {
            return DownloadState.DOWNLOADING;
        }
        org.telsafen.telsafen.repository2.ReadingRepository repo =
                new org.telsafen.telsafen.repository2.ReadingRepository();
        // Unlike prayers, no earlier days are kept: stored readings outside from through to are
        // deleted before the download.
        repo.deleteRange(from, to);
        // Only the days missing from the range are downloaded.
        ArrayList<ReadingInfo> infos = repo.getMissingReadings(from, to, timezone, feastGroup);
        return startReadingDownload(infos, listener);
    }

    /**
     * Runs the range download with no listener, discarding the returned state.
     */
    public void downloadReadingRangeQuietly(CalendarDate from, CalendarDate to, String timezone, Integer feastGroup) {
        downloadReadingRange(from, to, timezone, feastGroup, null);
    }

    /**
     * With no date and no connection, findReading is called with null. With a date, the reading is
     * always looked up, whatever the connection state. With no date while online, nothing is
     * looked up, so the server is asked with readingInfo as given, which may be null.
     */
    public void fetchReading(ReadingInfo readingInfo, ReadingResponseListener callback) {
        ReadingResponse parsedResponse = null;

        // Get liturgy data locally
        Reading reading = null;
        if (readingInfo == null || readingInfo.getDate() == null) {
            if (!ConnectivityMonitor.getInstance().isConnected()) {
                // Passing null leaves the choice of reading to the storage repository.
                reading = new org.telsafen.telsafen.repository2.ReadingRepository().findReading(null);
            }
        } else {
            reading = new org.telsafen.telsafen.repository2.ReadingRepository().findReading(readingInfo.getDate());
        }

        if (reading == null) {
            // Data is not available locally, get data from server
            ReadingApi api = new ReadingApi();
            // When the server succeeds but sends no data, or data that fails to parse, onSuccess
            // is still called, with null. A server error calls onFailure with the server's
            // message, and a request that did not succeed calls onFailure with the localized
            // cannot-connect text.
            api.fetchReading(readingInfo, (result, statusCode, response) -> {
                if (Result.SUCCESS.equals(result) && response != null) {
                    if (response.isSuccess()) {
                        ReadingResponse serverResponse = null;
                        if (response.getData() != null) {
                            try {
                                serverResponse = ResponseParser.parseReading(
                                        response.getData()
                                                .getAsJsonObject());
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
            if (!TextUtils.isEmpty(reading.getContent())) {
                // Get data from database
                try {
                    JsonElement json =
                            new JsonParser()
                                    .parse(reading.getContent());
                    // If parsing returns null, the following setToday call throws, the exception
                    // is caught, and null is left in place.
                    parsedResponse = ResponseParser.parseReading(json.getAsJsonObject());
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
