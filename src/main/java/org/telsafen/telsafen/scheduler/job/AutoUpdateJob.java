/*
 * Schedules AutoUpdateWorker to run periodically while connected, every 307 minutes with a
 * 10-minute flex window.
 */
package org.telsafen.telsafen.scheduler.job;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.Worker;

import java.util.concurrent.TimeUnit;

import org.telsafen.telsafen.work.worker.AutoUpdateWorker;

public class AutoUpdateJob extends JobSpec {

    private static final TimeUnit repeatTimeUnit = TimeUnit.MINUTES;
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
        return AutoUpdateWorker.class;
    }

    @Override
    public long getFlexInterval() {
        // Each run falls in the last 10 minutes of every period, between minute 297 and minute
        // 307.
        return 10;
    }

    @Override
    public long getRepeatInterval() {
        // 307 minutes is five hours and seven minutes.
        return 307;
    }

    @Override
    public String getJobName() {
        // Used as the tag for cancelling and replacing; it must stay distinct from
        // AUTO_DOWNLOAD_JOB, or scheduling one job would cancel the other.
        return "AUTO_UPDATE_JOB";
    }
}
