// Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by any registry): only the members this app calls.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

/** Runs the listeners' callbacks on the main thread, as Firebase does (kept apart so that the tree needs no Android). */
final class MainThread {
    private MainThread() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
