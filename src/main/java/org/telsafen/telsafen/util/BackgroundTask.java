package org.telsafen.telsafen.util;

import android.os.Handler;
import android.os.Looper;

/**
 * AsyncTask-like base: doInBackground runs on a thread of its own, while onProgressUpdate,
 * onPostExecute and onCancelled run on the main thread. A cancelled task gets onCancelled instead
 * of onPostExecute.
 */
public abstract class BackgroundTask<Params, Progress, Result> {

    public enum Status { PENDING, RUNNING, FINISHED }

    /**
     * Hands one progress value from doInBackground to onProgressUpdate.
     */
    public interface Publisher<P> {
        void publish(P progress);
    }

    /**
     * The handler is bound to the main looper, so posted callbacks run on the UI thread whichever
     * thread calls execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile Status status = Status.PENDING;

    private volatile boolean cancelled;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Publisher<Progress> publisher, Params[] params);

    protected void onProgressUpdate(Progress progress) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    /**
     * Runs onPreExecute on the calling thread, then starts doInBackground.
     */
    @SafeVarargs
    public final void execute(Params... params) {
        status = Status.RUNNING;
        onPreExecute();
        new Thread(() -> {
            // The handler runs posts in order, so every progress update published before
            // doInBackground returns runs before onPostExecute or onCancelled.
            Result result = doInBackground(progress -> handler.post(() -> onProgressUpdate(progress)), params);
            handler.post(() -> {
                // The cancelled flag is read on the main thread after doInBackground returns, so a
                // cancel made during the work still sends the result to onCancelled.
                if (cancelled) onCancelled(result);
                else onPostExecute(result);
                // Status is set only after the callback, so getStatus still reports RUNNING while
                // onPostExecute or onCancelled runs.
                status = Status.FINISHED;
            });
        }).start();
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Returns false when the task has finished or was cancelled before. A running doInBackground
     * is never interrupted (every caller passes false); it checks isCancelled itself.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        if (status == Status.FINISHED || cancelled) return false;
        cancelled = true;
        return true;
    }
}
