package jobs;

import androidx.work.WorkManager;

/** The app's background jobs (WorkManager's) under the name the attendance worker calls: cancel ends a job by its tag. */
public final class JobQueue {
    private static final JobQueue INSTANCE = new JobQueue();

    private JobQueue() {
    }

    public static JobQueue getInstance() {
        return INSTANCE;
    }

    public void cancel(String tag) {
        WorkManager.getInstance().cancelAllWorkByTag(tag);
    }
}
