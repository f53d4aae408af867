/*
 * Forwards each finished edit to the search bar, either at once when no debounce is set or after
 * debounce milliseconds with no further edit.
 */
package app.search;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Timer;

class SearchTextWatcher implements TextWatcher {
    final SearchBar searchBar;
    final Integer debounce;
    final SearchCallback callback;
    private Timer debounceTimer;

    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    SearchTextWatcher(SearchBar searchBar, Integer debounce, SearchCallback callback) {
        this.searchBar = searchBar;
        this.debounce = debounce;
        this.callback = callback;
        this.debounceTimer = new Timer();

    }

    public void afterTextChanged(Editable editable) {
        if (this.debounce == null) {
            searchBar.dispatchQuery(editable, callback);
        } else {
            // Cancelling discards the pending task, and a cancelled Timer accepts no more tasks,
            // so a new one is made for each edit; e.g. with 300 ms, edits at 0 and 200 ms give a
            // single dispatch at 500 ms.
            this.debounceTimer.cancel();
            this.debounceTimer = new Timer();
            this.debounceTimer.schedule(new DebounceTask(this, editable), (long) debounce.intValue());
        }
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
