/*
 * Schedules and cancels WorkManager jobs by tag, using the application context of the Telsafen
 * singleton.
 */
package org.telsafen.telsafen.scheduler;

import androidx.work.WorkManager;

import org.telsafen.telsafen.Telsafen;
import org.telsafen.telsafen.scheduler.job.JobSpec;

public class WorkScheduler {

    public static void cancelJob(String job_name) {
        WorkManager.getInstance(Telsafen.getInstance().getApplicationContext()).cancelAllWorkByTag(job_name);
    }

    public static void enqueue(JobSpec jobSpec) {
        // Cancels earlier work with the same tag first, so enqueuing again replaces the job rather
        // than adding a second copy.
        cancelJob(jobSpec.getJobName());
        WorkManager.getInstance(Telsafen.getInstance().getApplicationContext())
                .enqueue(jobSpec.toWorkRequest());
    }
}
