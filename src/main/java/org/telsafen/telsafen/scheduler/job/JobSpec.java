/*
 * Template for periodic WorkManager jobs. Subclasses supply the worker class, intervals, time
 * units, constraints and name. toWorkRequest assembles these into a tagged PeriodicWorkRequest,
 * which WorkScheduler enqueues.
 */
package org.telsafen.telsafen.scheduler.job;

import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.Worker;

import java.util.concurrent.TimeUnit;

public abstract class JobSpec {

    public PeriodicWorkRequest toWorkRequest() {
        PeriodicWorkRequest.Builder job = new PeriodicWorkRequest.Builder(getWorkerClass(),
                getRepeatInterval(),
                getRepeatTimeUnit(),
                getFlexInterval(),
                getFlexTimeUnit());

        // The tag is the job name, which is what WorkScheduler.cancelJob matches when replacing a
        // job.
        job.addTag(getJobName());
        // Constraints are rebuilt on each call, so every request gets a fresh instance.
        job.setConstraints(buildConstraints());
        return job.build();
    }

    protected abstract Constraints buildConstraints();
    public abstract long getFlexInterval();
    public abstract TimeUnit getFlexTimeUnit();
    public abstract long getRepeatInterval();
    public abstract TimeUnit getRepeatTimeUnit();
    public abstract String getJobName();
    protected abstract Class<? extends Worker> getWorkerClass();
}
