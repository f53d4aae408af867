/*
 * Watches scrolling through a LinearLayoutManager, reports changes in the visible range to a
 * BaseFilterAdapter, and calls the subclass's loadMore when the user nears the end. The loading
 * flag blocks further loads until resetLoading is called. disableMore stops loading until resume,
 * and pause suspends it for a while. setListener must be called before the first scroll event,
 * because onScrolled calls the listener without a null check.
 */
package app.feed;

import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Date;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    public static String TAG = "d0";
    /**
     * Position of the first completely visible item; the near-end test also uses it.
     */
    int firstVisible;
    protected BaseFilterAdapter listener;
    int lastVisible;
    private LinearLayoutManager layoutManager;
    private boolean loading = false;
    private boolean moreAvailable = true;
    private boolean paused = false;
    private Date pausedAt = null;
    /**
     * Last reported partly visible range, kept so onRangeChanged fires only when the range
     * changes.
     */
    int prevFirst;
    int prevLast;
    /**
     * How many items of slack before the end still trigger a load.
     */
    private int threshold = 1;
    int totalItems;
    int visibleCount;

    public abstract void loadMore();

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public boolean isMoreAvailable() {
        return this.moreAvailable;
    }

    public void resetLoading() {
        this.loading = false;
    }

    public void pause() {
        this.paused = true;
        this.pausedAt = new Date();
        Log.d(TAG, "paused...");
    }

    public void resume() {
        this.paused = false;
        this.moreAvailable = true;
    }

    public void setListener(BaseFilterAdapter listener) {
        this.listener = listener;
    }

    public void disableMore() {
        this.moreAvailable = false;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        super.onScrolled(view, dx, dy);
        int vsff = this.layoutManager.findFirstVisibleItemPosition();
        int vslf = this.layoutManager.findLastVisibleItemPosition();
        int vpff = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        int vplf = this.layoutManager.findLastCompletelyVisibleItemPosition();
        // The partly visible range is reported whenever either end of it moves.
        if (!(this.prevFirst == vsff && this.prevLast == vslf)) {
            this.prevFirst = vsff;
            this.prevLast = vslf;
            this.listener.onRangeChanged(vsff, vslf);
        }
        if (!(vpff == this.firstVisible && vplf == this.lastVisible)) {
            this.firstVisible = vpff;
            this.lastVisible = vplf;
            // For the completely visible range, only a single fully visible item is reported, as a
            // one-item range.
            if (vpff == vplf) {
                this.listener.onRangeChanged(vpff, vplf);
            }
        }
        if (this.moreAvailable) {
            if (this.paused) {
                // A pause holds further loading back for 30 seconds.
                if (new Date().getTime() - this.pausedAt.getTime() < 30000L) {
                    return;
                }
                Log.d(TAG, "resumed...");
                this.paused = false;
                this.pausedAt = null;
            }
            this.visibleCount = view.getChildCount();
            this.totalItems = this.layoutManager.getItemCount();
            // With 20 items, 5 attached children and the first fully visible item at 14, 20 - 5 =
            // 15 <= 14 + 1, so a load starts; with the first fully visible item at 13 it does not.
            if (!this.loading && this.totalItems - this.visibleCount <= this.firstVisible + this.threshold) {
                // Set before loadMore so that scroll events during the request do not start
                // another load.
                this.loading = true;
                loadMore();
            }
        }
    }
}
