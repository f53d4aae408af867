/*
 * Timer task that applies a debounced search to DranenexListFragment. The text watcher schedules
 * it 700 ms after the latest edit. run posts applySearch to the main looper, which copies the
 * Editable's text into searchQuery and rebuilds the filtered list.
 */
package app.dranenex;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;

import kotlin.jvm.internal.Intrinsics;

import java.util.TimerTask;

public final class SearchDebounceTask extends TimerTask {
    SearchDebounceTask(DranenexListFragment fragment, Editable s) {
        super();
        this.fragment = fragment;
        this.s = s;
    }

    final DranenexListFragment fragment;
    final Editable s;

    private static final void applySearch(DranenexListFragment this$0, Editable s)  {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(s, "$s");
        // The text is read when the task runs, so the query is the text as it stands at that
        // moment.
        DranenexListFragment.setSearchQuery(this$0, s.toString());
        DranenexListFragment.refreshList(this$0);
    }

    @Override
    public void run() {
        // The timer thread cannot touch views, so apply the search on the main thread
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> applySearch(fragment, s));
    }


}
