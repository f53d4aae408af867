/*
 * Hands loaded timeline events to the fragment's adapter once FragmentGuard reports the fragment
 * ready. With a RefreshAction the list is replaced outright; without one the items are staged with
 * setPendingItems.
 */
package app.engagement;

import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feed.BaseFilterAdapter;

import io.aida.plato.models.TimelineEventList;

public final class TimelineItemCallback extends FragmentGuard<TimelineEventList> {
    final RefreshAction refreshAction;
    final TimelineFragment fragment;
    TimelineItemCallback(RefreshAction refreshAction, TimelineFragment fragment){
        super(fragment);
        this.refreshAction = refreshAction;
        this.fragment = fragment;
    }

    @Override
    public void onFragmentReady(boolean recyclerReady, TimelineEventList data) {
        if (this.refreshAction != null) {
            BaseFilterAdapter adapter = TimelineFragment.getAdapter(this.fragment);
            adapter.replaceAll(data.toTimeline());
        } else {
            BaseFilterAdapter adapter = TimelineFragment.getAdapter(this.fragment);
            adapter.setPendingItems(data.toTimeline());
            // After a post was created, the adapter is reset and the flag cleared, so the reset
            // happens once for each new post.
            if (TimelineFragment.isPostCreated(this.fragment)) {
                adapter = TimelineFragment.getAdapter(this.fragment);
                adapter.reset();
                TimelineFragment.setPostCreated(this.fragment, false);
            }

        }
    }
}
