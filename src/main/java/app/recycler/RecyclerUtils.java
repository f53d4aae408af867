/*
 * Null-tolerant RecyclerView helpers: turning off change animations, refreshing only the rows on
 * screen, and scrolling back to the first item.
 */
package app.recycler;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class RecyclerUtils {

    public static void disableChangeAnimations(RecyclerView recyclerView) {
        if (recyclerView != null) {
            RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
            // Only a SimpleItemAnimator, the default animator's base, has the change-animation
            // switch; with it off, notifyItemChanged rebinds a row in place instead of
            // cross-fading old and new views.
            if (itemAnimator != null && itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        }
    }

    public static void notifyItemRangeChangedVisible(RecyclerView.Adapter adapter, LinearLayoutManager layoutManager) {
        if (adapter != null && layoutManager != null) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // The range is inclusive at both ends: first 3 and last 7 give
            // notifyItemRangeChanged(3, 5).
            adapter.notifyItemRangeChanged(firstPos, lastPos - firstPos + 1);
        }
    }

    // A list that is gone (null) is left alone.
    public static void scrollToTop(RecyclerView recyclerView) {
        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }
}
