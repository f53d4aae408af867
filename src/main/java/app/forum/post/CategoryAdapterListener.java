/*
 * Scroll listener for the category grid that passes the grid's layout manager to the
 * endless-scroll base class.
 */
package app.forum.post;

import androidx.recyclerview.widget.GridLayoutManager;

import app.feed.EndlessScrollListener;

public final class CategoryAdapterListener extends EndlessScrollListener {
    @Override
    public void loadMore() {
    }

    CategoryAdapterListener(GridLayoutManager layoutManager) {
        super(layoutManager);
    }
}
