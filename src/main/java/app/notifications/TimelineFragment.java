/*
 * Shows the notifications of one feature in a vertical list. onCreate reads the required
 * feature_id argument and creates a NotificationsFeature loader, and initViews caches the list and
 * hides the loading container. onLayoutReady then loads from the loader, creates the layout
 * manager and binds the items. refresh fetches from the remote side through TimelineCallback,
 * which runs the caller's action and then has MarkReadCallback mark the feature read and rebind.
 * The public static accessors let those package callbacks reach the fragment's private state, and
 * the fragment stays registered with EventBus between onViewCreated and onDestroyView.
 */
package app.notifications;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.NotificationsFeature;
import app.feed.GroupedScrollListener;
import app.likes.ItemTypePair;
import app.likes.ItemTypeRecord;
import app.recycler.RecyclerUtils;
import app.ui.base.BaseStarterFragment;

import io.aida.plato.models.Network;
import io.aida.plato.models.NotificationList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Collections;

import de.greenrobot.event.EventBus;

public final class TimelineFragment extends BaseStarterFragment {
    private NotificationsFeature timelineLoader;
    private String featureId;
    private NotificationsAdapter timelineAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Both views are assigned in initViews, and setTimelineItems uses recyclerView, so initViews
     * must run before any bind.
     */
    private View loadingContainer = null;
    private RecyclerView recyclerView = null;

    public static final String getFeatureId(TimelineFragment fragment) {
        return fragment.featureId;
    }

    public static final OrganisationLevel getFragmentLevel(TimelineFragment fragment) {
        return fragment.getLevel();
    }

    public static final NotificationsFeature getTimelineLoader(TimelineFragment fragment) {
        return fragment.timelineLoader;
    }

    public static final void showTooltip(TimelineFragment fragment) {
        fragment.showTooltipIfNeeded();
    }

    public static final void bindTimelineItems(TimelineFragment fragment, NotificationList items) {
        fragment.setTimelineItems(items);
    }

    /**
     * Sets the manager that the next setTimelineItems call will use; onLayoutReady assigns its own
     * manager before its bind.
     */
    public static final void setLayoutManager(TimelineFragment fragment, LinearLayoutManager manager) {
        fragment.layoutManager = manager;
    }

    /**
     * Builds a new adapter and scroll listener on every call from the current layoutManager, which
     * must already be set, and installs both on the cached list.
     */
    private void setTimelineItems(NotificationList items) {
        GroupedScrollListener scrollListener = new GroupedScrollListener(timelineLoader, getView(), layoutManager, false, "", Collections.emptyMap());

        Intrinsics.checkNotNull(featureId);
        timelineAdapter = new NotificationsAdapter(requireActivity(),
                getLevel(),
                featureId,
                items,
                scrollListener,
                getLocaliser(),
                requireView());



        recyclerView.setLayoutManager(this.layoutManager);
        recyclerView.setHasFixedSize(false);
        recyclerView.setAdapter(wrapAdapter(this.timelineAdapter));
        recyclerView.addOnScrollListener(scrollListener);

        RecyclerUtils.disableChangeAnimations(this.recyclerView);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // getArguments must return non-null here or this line throws, and the null check below
        // then requires the key itself.
        this.featureId = extras.getString("feature_id");
        final Network organisation = getLevel().openCache(requireActivity()).getCachedOrganisation();
        Intrinsics.checkNotNull(featureId);
        organisation.getFeatureById(featureId);
        this.timelineLoader = new NotificationsFeature(requireActivity(), this.featureId, getLevel());
    }

    @Override
    public void onDestroyView() {
        // Unregistering here matches the register in onViewCreated, so a recreated view registers
        // again without a duplicate registration.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle state) {
        super.onViewCreated(view, state);
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus 2 finds subscriber methods by the public name onEvent, so these two methods give
     * the fragment subscriber methods; both ignore their event.
     */
    public final void onEvent(ItemTypeRecord event) {
        // No handling needed for this event.
        Intrinsics.checkNotNullParameter(event, "event");
    }

    public final void onEvent(ItemTypePair event) {
        // No handling needed for this event.
        Intrinsics.checkNotNullParameter(event, "event");
    }
    @Override
    protected int contentLayoutId() {
        return R.layout.my_notifcations;
    }

    @Override
    protected void onLayoutReady() {
        this.timelineLoader.loadInBackground(new FragmentGuard<NotificationList>(this) {
            @Override
            public void onFragmentReady(boolean success, NotificationList timelineItems) {
                // The layout manager is created before setTimelineItems because that call hands it
                // to both the scroll listener and the list.
                layoutManager = new LinearLayoutManager(TimelineFragment.this.getActivity());

                setTimelineItems(timelineItems);
                showTooltipIfNeeded();
            }
        });
    }
    @Override
    public void cleanUp() {
        super.cleanUp();
    }
    public void reload() {
        // A reload is a remote refresh whose follow-up action does nothing.
        refresh(new NoOpCallback());
    }

    @Override
    public void refresh(RefreshAction action) {
        this.timelineLoader.fetchRemote(new TimelineCallback(action, this));
    }

    @Override
    public void bindViews() {
        this.getSubscriptions().bind(this, this.getThemer());
    }

    @Override
    public void initViews() {
        this.loadingContainer = requireView().findViewById(R.id.loading_container);
        // The loading container is hidden as soon as it is found, and nothing in this class shows
        // it again.
        loadingContainer.setVisibility(View.GONE);

        this.recyclerView = requireView().findViewById(R.id.list);
    }

    @Override
    public void applyTheme() {
        this.getThemer().applyCardGradient(requireView());
    }


}
