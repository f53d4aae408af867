/*
 * Receives the result of the presenter's remote fetch. On both error and success it runs the
 * optional RefreshAction; on success it then starts the presenter's background load with a
 * TimelineItemCallback carrying the same action and fragment.
 */
package app.engagement;

import app.events2.RefreshAction;
import app.feature.ResultCallback;
import app.sync.SyncRepository;

import io.aida.plato.models.TimelineEventList;

import java.util.List;

public final class TimelineLoadCallback extends ResultCallback<TimelineEventList> {
    final RefreshAction refreshAction;
    final TimelineFragment fragment;
    TimelineLoadCallback(RefreshAction refreshAction, TimelineFragment fragment) {
        this.refreshAction = refreshAction;
        this.fragment = fragment;
    }

    @Override
    public void onError(List<String> errors) {
        if ( refreshAction != null){
            refreshAction.execute();
        }
    }
    @Override
    public void onSuccess(TimelineEventList data) {
        if ( refreshAction != null){
            refreshAction.execute();
        }
        // PostFeature is used here through its SyncRepository type.
        SyncRepository syncRepository =   TimelineFragment.getPresenter(fragment) ;
        syncRepository.loadInBackground(new TimelineItemCallback(refreshAction,fragment));
    }
}
