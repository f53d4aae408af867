/*
 * An endless-scroll listener that pages the activity log. loadMore reads the last item's cursor
 * from the adapter and asks the repository for the next page along with the filter ids. When a
 * view and a listener exist, the callback hides the loading view, appends the TimelineList, stops
 * paging on an empty page, pauses after an error and clears the loading flag.
 */
package app.feed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feature.ActivityLogRepository;
import app.feature.ResultCallback;

import io.aida.plato.app.R;
import io.aida.plato.models.TimelineList;

import java.util.List;

import app.util.StringUtils;

public class PagedFeedScrollListener extends EndlessScrollListener {
    private final ActivityLogRepository api;
    private final boolean reverse;
    /**
     * Ids sent with every fetch to narrow the log.
     */
    private List<String> filterIds;
    private View loadingContainer;

    @Override
    public void loadMore() {
        if (this.loadingContainer != null && this.listener != null) {
            String cursor = this.listener.getItems().getLastCursor();
            if (StringUtils.isNotEmpty(cursor)) {
                this.loadingContainer.setVisibility(View.VISIBLE);
                // In reverse mode the cursor goes in the second argument, otherwise in the first;
                // the other argument is empty.
                if (this.reverse) {
                    this.api.fetchActivityLog("", cursor, createCallback(), this.filterIds);
                } else {
                    this.api.fetchActivityLog(cursor, "", createCallback(), this.filterIds);
                }
            }
        }
    }

    private ResultCallback<TimelineList> createCallback() {
        return new ResultCallback<TimelineList>() {
            @Override
            public void onError(List<String> errors) {
                if (PagedFeedScrollListener.this.loadingContainer != null && PagedFeedScrollListener.this.listener != null) {
                    PagedFeedScrollListener.this.loadingContainer.setVisibility(View.GONE);
                    // The pause delays the next attempt, because onScrolled skips loading while
                    // paused.
                    PagedFeedScrollListener.this.pause();
                    PagedFeedScrollListener.this.resetLoading();
                }
            }

            @Override
            public void onSuccess(TimelineList items) {
                if (PagedFeedScrollListener.this.loadingContainer != null && PagedFeedScrollListener.this.listener != null) {
                    PagedFeedScrollListener.this.loadingContainer.setVisibility(View.GONE);
                    PagedFeedScrollListener.this.listener.addItems(items);
                    // An empty page ends paging until resume is called.
                    if (items.size() == 0) {
                        PagedFeedScrollListener.this.disableMore();
                    }
                    PagedFeedScrollListener.this.resetLoading();
                }
            }
        };
    }

    public PagedFeedScrollListener(ActivityLogRepository api, View view, LinearLayoutManager layoutManager, boolean reverse, List<String> filterIds) {
        super(layoutManager);
        this.api = api;
        this.filterIds = filterIds;
        this.reverse = reverse;
        if (view != null) {
            // The indicator is found inside the given view and starts out hidden.
            this.loadingContainer = view.findViewById(R.id.loading_container);
            this.loadingContainer.setVisibility(View.GONE);
        }
    }
}
