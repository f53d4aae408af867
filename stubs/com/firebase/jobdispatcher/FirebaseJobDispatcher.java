// Stand-in for Firebase JobDispatcher (com.firebase:firebase-jobdispatcher, not served): only the members the app
// calls. cancel(tag) hands on to WorkManager (androidx.work, served), which schedules the app's background jobs now.
package com.firebase.jobdispatcher;

import androidx.work.WorkManager;

public final class FirebaseJobDispatcher {
    public static final int CANCEL_RESULT_SUCCESS = 0;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    /** Cancels the jobs scheduled under the tag. */
    public int cancel(String tag) {
        WorkManager.getInstance(driver.context).cancelAllWorkByTag(tag);
        return CANCEL_RESULT_SUCCESS;
    }
}
