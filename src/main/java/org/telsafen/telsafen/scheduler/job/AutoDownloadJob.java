/*
 * Schedules AutoDownloadWorker to run periodically while a network connection is available, every
 * 61 minutes with a 5-minute flex window.
 */
package org.telsafen.telsafen.scheduler.job;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.Worker;

import java.util.concurrent.TimeUnit;

import org.telsafen.telsafen.work.worker.AutoDownloadWorker;

public class AutoDownloadJob extends JobSpec {

    private static final TimeUnit repeatTimeUnit = TimeUnit.MINUTES;
    /**
     * The flex window uses the same unit as the repeat interval: minutes.
     */
    private static final TimeUnit flexTimeUnit = repeatTimeUnit;

    @Override
    protected Constraints buildConstraints() {
        Constraints.Builder builder = new Constraints.Builder();
        // CONNECTED accepts any working network, metered or not.
        builder.setRequiredNetworkType(NetworkType.CONNECTED);
        return builder.build();
    }

    @Override
    public TimeUnit getFlexTimeUnit() {
        return flexTimeUnit;
    }

    @Override
    public TimeUnit getRepeatTimeUnit() {
        return repeatTimeUnit;
    }

    @Override
    protected Class<? extends Worker> getWorkerClass() {
        return AutoDownloadWorker.class;
    }

    @Override
    public long getFlexInterval() {
        // Each run falls in the last 5 minutes of every 61-minute period, between minute 56 and
        // minute 61.
        return 5;
    }

    @Override
    public long getRepeatInterval() {
        // Periods below WorkManager's 15-minute minimum would be raised to that minimum.
        return 61;
    }

    @Override
    public String getJobName() {
        // Used as the WorkManager tag, so it must differ from every other job's name, or enqueuing
        // one job cancels the other.
        return "AUTO_DOWNLOAD_JOB";
    }
}
