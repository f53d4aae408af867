// AsyncJob (com.arasthel:asyncjob-library, stand-in in com/arasthel/asyncjob) under the name and builder verbs part of
// the code uses (doInBackground, onPostExecute, build, execute).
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

        public Builder<T> onPostExecute(AsyncJob.AsyncResultAction<T> onResult) {
            this.onResult = onResult;
            return this;
        }

        public BackgroundTask<T> build() {
            BackgroundTask<T> task = new BackgroundTask<>();
            task.setActionInBackground(action);
            task.setActionOnResult(onResult);
            return task;
        }
    }
}
