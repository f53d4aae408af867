// AsyncJob (com.arasthel:asyncjob-library, stand-in in com/arasthel/asyncjob) under the minified names part of the
// code uses: d_2 the builder (b = doInBackground, c = doWhenFinished, a = create), e_2 the result listener (a =
// onResult), k = start.
package r1;

import com.arasthel.asyncjob.AsyncJob;

public class a_2<T> extends AsyncJob<T> {
    public void k() {
        start();
    }

    public interface e_2<T> extends AsyncJob.AsyncResultAction<T> {
        void a(T result);

        @Override
        default void onResult(T result) {
            a(result);
        }
    }

    public static class d_2<T> {
        private AsyncJob.AsyncAction<T> action;
        private AsyncJob.AsyncResultAction<T> onResult;

        public d_2<T> b(AsyncJob.AsyncAction<T> action) {
            this.action = action;
            return this;
        }

        public d_2<T> c(AsyncJob.AsyncResultAction<T> onResult) {
            this.onResult = onResult;
            return this;
        }

        public a_2<T> a() {
            a_2<T> job = new a_2<>();
            job.setActionInBackground(action);
            job.setActionOnResult(onResult);
            return job;
        }
    }
}
