/*
 * An endless-scroll listener that pages a RemoteRequest using the last item's cursor and hands
 * each page to the adapter. A request goes out only when a loading view and a listener exist and
 * the cursor is non-empty. The callback hides the loading view, appends the results, stops paging
 * on an empty page and pauses after an error. reverse picks which of the two cursor arguments
 * carries the value, while query and params pass through unchanged.
 */
package app.feed;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.feature.ResultCallback;

import io.aida.plato.app.R;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.sync.RemoteRequest;

import app.util.StringUtils;

public class GroupedScrollListener<T extends ComparableArrayList> extends EndlessScrollListener {
    private final String query;
    private final boolean reverse;
    private View loadingContainer;
    /**
     * Remote fetch run once per page; its result type is the list type added to the adapter.
     */
    private final RemoteRequest<T> loader;
    private final Map<String, List<String>> params;

    /**
     * A new callback for each request; both branches make the same null checks as loadMore, then
     * clear loading so a later scroll can fetch again.
     */
    private ResultCallback<T> createCallback() {
        return new ResultCallback<T>() {
            @Override
            public void onError(List<String> errors) {
                if (GroupedScrollListener.this.loadingContainer != null && GroupedScrollListener.this.listener != null) {
                    GroupedScrollListener.this.loadingContainer.setVisibility(View.GONE);
                    // Pausing holds back the next load, so a failing request is not retried on
                    // every scroll event.
                    GroupedScrollListener.this.pause();
                    GroupedScrollListener.this.resetLoading();
                }
            }

            @Override
            public void onSuccess(T items) {
                if (GroupedScrollListener.this.loadingContainer != null && GroupedScrollListener.this.listener != null) {
                    GroupedScrollListener.this.loadingContainer.setVisibility(View.GONE);
                    GroupedScrollListener.this.listener.addItems(items);
                    // An empty page marks the end, so no further pages are requested until resume.
                    if (items.size() == 0) {
                        GroupedScrollListener.this.disableMore();
                    }
                    GroupedScrollListener.this.resetLoading();
                }
            }
        };
    }

    public GroupedScrollListener(RemoteRequest<T> loader, View loadingContainer, LinearLayoutManager layoutManager, boolean reverse, String query, Map<String, List<String>> params) {
        super(layoutManager);
        this.loader = loader;
        this.reverse = reverse;
        this.query = query;
        this.params = params;
        if (loadingContainer != null) {
            // The loading indicator is looked up inside the passed view; without a view, loadMore
            // does nothing.
            this.loadingContainer = loadingContainer.findViewById(R.id.loading_container);
            this.loadingContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void loadMore() {
        if (this.loadingContainer != null && this.listener != null) {
            String cursor = this.listener.getItems().getLastCursor();
            if (StringUtils.isNotEmpty(cursor)) {
                this.loadingContainer.setVisibility(View.VISIBLE);
                // Reverse paging sends the cursor as the second argument with an empty first one,
                // and forward paging does the opposite.
                if (this.reverse) {
                    this.loader.execute("", cursor, this.query, Collections.emptyMap(), this.params, createCallback());
                } else {
                    this.loader.execute(cursor, "", this.query, Collections.emptyMap(), this.params, createCallback());
                }
            }
        }
    }
}
