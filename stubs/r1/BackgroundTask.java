// AsyncJob (com.arasthel:asyncjob-library, stand-in in com/arasthel/asyncjob) under the name and builder verbs part of
// the code uses (inBackground, onComplete, build, execute).
package r1;

import com.arasthel.asyncjob.AsyncJob;

public class BackgroundTask<T> extends AsyncJob<T> {
    public void execute() {
        start();
    }

    public static class Builder<T> {
        private AsyncJob.AsyncAction<T> action;
        private AsyncJob.AsyncResultAction<T> onResult;

        public Builder<T> inBackground(AsyncJob.AsyncAction<T> action) {
            this.action = action;
            return this;
        }

        public Builder<T> onComplete(AsyncJob.AsyncResultAction<T> onResult) {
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
