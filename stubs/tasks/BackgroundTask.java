// AsyncJob (com.arasthel:asyncjob-library, stand-in in com/arasthel/asyncjob) under the name the ticketing screens use
// (also as r1.BackgroundTask): the builder takes the work (doInBackground or inBackground) and its result's listener
// (onPostExecute or onComplete); execute starts it.
package tasks;

import com.arasthel.asyncjob.AsyncJob;

public class BackgroundTask<T> extends AsyncJob<T> {
    public void execute() {
        start();
    }

    public static class Builder<T> {
        private AsyncJob.AsyncAction<T> action;
        private AsyncJob.AsyncResultAction<T> onResult;

        public Builder<T> doInBackground(AsyncJob.AsyncAction<T> action) {
            this.action = action;
            return this;
        }

        public Builder<T> inBackground(AsyncJob.AsyncAction<T> action) {
            return doInBackground(action);
        }

        public Builder<T> onPostExecute(AsyncJob.AsyncResultAction<T> onResult) {
            this.onResult = onResult;
            return this;
        }

        public Builder<T> onComplete(AsyncJob.AsyncResultAction<T> onResult) {
            return onPostExecute(onResult);
        }

        public BackgroundTask<T> build() {
            BackgroundTask<T> task = new BackgroundTask<>();
            task.setActionInBackground(action);
            task.setActionOnResult(onResult);
            return task;
        }
    }
}
