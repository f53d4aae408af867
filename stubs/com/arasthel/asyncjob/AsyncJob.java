// Stand-in for com.arasthel:asyncjob-library (not served by any registry): only the members this app calls.
package com.arasthel.asyncjob;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs an action on a background thread and hands its result to a listener on the main thread.
 */
public class AsyncJob<JobResult> {

    /** The work done in the background. */
    public interface AsyncAction<ActionResult> {
        ActionResult doAsync();
    }

    /** Receives the background result on the main thread. */
    public interface AsyncResultAction<ActionResult> {
        void onResult(ActionResult result);
    }

    private AsyncAction<JobResult> actionInBackground;
    private AsyncResultAction<JobResult> actionOnMainThread;

    public AsyncJob() {
    }

    public void setActionInBackground(AsyncAction<JobResult> actionInBackground) {
        this.actionInBackground = actionInBackground;
    }

    public void setActionOnResult(AsyncResultAction<JobResult> actionOnMainThread) {
        this.actionOnMainThread = actionOnMainThread;
    }

    /** Starts the background action; its result is posted to the main thread's listener. */
    public void start() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final JobResult result = actionInBackground != null ? actionInBackground.doAsync() : null;
                if (actionOnMainThread != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            actionOnMainThread.onResult(result);
                        }
                    });
                }
            }
        });
        thread.start();
    }

    public static class AsyncJobBuilder<JobResult> {
        private AsyncAction<JobResult> asyncAction;
        private AsyncResultAction<JobResult> asyncResultAction;

        public AsyncJobBuilder() {
        }

        public AsyncJobBuilder<JobResult> doInBackground(AsyncAction<JobResult> action) {
            this.asyncAction = action;
            return this;
        }

        public AsyncJobBuilder<JobResult> doWhenFinished(AsyncResultAction<JobResult> action) {
            this.asyncResultAction = action;
            return this;
        }

        public AsyncJob<JobResult> create() {
            AsyncJob<JobResult> job = new AsyncJob<>();
            job.setActionInBackground(asyncAction);
            job.setActionOnResult(asyncResultAction);
            return job;
        }
    }
}
