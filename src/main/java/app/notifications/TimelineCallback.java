/*
 * Handles the result of a remote notifications fetch. It runs the optional follow-up action on
 * failure and on success alike, and a null action is skipped. On success it does not bind the
 * fetched data directly; instead it reloads the list through the fragment's loader with a
 * MarkReadCallback.
 */
package app.notifications;

import kotlin.jvm.internal.Intrinsics;
import app.events2.RefreshAction;
import app.feature.NotificationsFeature;
import app.feature.ResultCallback;

import io.aida.plato.models.NotificationList;

import java.util.List;

public final class TimelineCallback extends ResultCallback<NotificationList> {
    final RefreshAction action;
    final TimelineFragment fragment;

    TimelineCallback(RefreshAction action, TimelineFragment fragment) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public void onError(List<String> errorMessages) {
        if (this.action != null) {
            this.action.execute();
        }

    }

    @Override
    public void onSuccess(NotificationList data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.action != null) {
            this.action.execute();
        }
        // The loader is created in TimelineFragment.onCreate, so it exists by the time a refresh
        // completes.
        NotificationsFeature loader = TimelineFragment.getTimelineLoader(this.fragment);
        Intrinsics.checkNotNull(loader);
        loader.loadInBackground(new MarkReadCallback(fragment));
    }
}
