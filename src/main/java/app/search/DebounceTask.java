/*
 * Fires on a Timer thread when the debounce delay ends and posts the dispatch to the main looper,
 * so the search bar and its callback run on the UI thread.
 */
package app.search;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;

import java.util.TimerTask;

class DebounceTask extends TimerTask {
    final SearchTextWatcher watcher;
    final Editable editable;

    DebounceTask(SearchTextWatcher watcher, Editable editable) {
        this.watcher = watcher;
        this.editable = editable;
    }

    public void run() {
        new Handler(Looper.getMainLooper()).post(new DebounceRunnable(this));
    }
}
