/*
 * Runs on the main thread and passes the text a debounce task captured, with the watcher's
 * callback, to the search bar.
 */
package app.search;

class DebounceRunnable implements Runnable {
    final DebounceTask debounceTask;

    DebounceRunnable(DebounceTask debounceTask) {
        this.debounceTask = debounceTask;
    }

    public void run() {
        this.debounceTask.watcher.searchBar.dispatchQuery(this.debounceTask.editable, this.debounceTask.watcher.callback);
    }
}
