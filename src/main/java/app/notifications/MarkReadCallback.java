/*
 * Runs when TimelineCallback reloads notifications after a successful remote fetch. It records the
 * feature's unread flag as false through a NotificationRepository, then posts a FeatureEvent for
 * the feature on the default EventBus. Last, it binds the loaded list into the TimelineFragment.
 * The fragment's feature id must be set, or the null checks fail.
 */
package app.notifications;

import kotlin.jvm.internal.Intrinsics;
import app.feature.FragmentGuard;
import app.feature.NotificationRepository;
import app.json.JsonObjectBuilder;
import app.sync.SyncRepository;
import app.sync2.FeatureEvent;

import io.aida.plato.models.NotificationList;
import io.aida.plato.models.UnreadStatus;

import de.greenrobot.event.EventBus;

public final class MarkReadCallback extends FragmentGuard<NotificationList> {
    final TimelineFragment fragment;

    MarkReadCallback(TimelineFragment fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    @Override
    public void onFragmentReady(boolean success, NotificationList data) {
        Intrinsics.checkNotNullParameter(data, "data");
        String featureId = TimelineFragment.getFeatureId(fragment);
        Intrinsics.checkNotNull(featureId);
        SyncRepository<UnreadStatus> particles = new NotificationRepository(fragment.requireActivity(), featureId, TimelineFragment.getFragmentLevel(fragment));

        // Builds a JSON object with unread set to false and hands its text to the repository's
        // parser.
        String jsonString = new JsonObjectBuilder().putBoolean("unread", false).build().toString();

        particles.parseJson(jsonString);

        String eventFeatureId = TimelineFragment.getFeatureId(fragment);
        Intrinsics.checkNotNull(eventFeatureId);
        // Subscribers on the default bus learn that this feature's read state changed before the
        // list is rebound.
        EventBus.getDefault().post(new FeatureEvent(eventFeatureId));

        TimelineFragment.bindTimelineItems(fragment, data);


    }

}
