/*
 * Shows a feature's polls in a list and lets permitted users open the new-poll screen. onCreate
 * finds the feature in the cached organisation by its feature_id argument and builds the
 * PollsConfig and PollFeature service that later callbacks rely on. loadPolls builds the list when
 * the background load delivers data, replacing the adapter, layout manager and scroll listener
 * each time. Showing content starts a remote fetch, and PollsCallback calls loadPolls again only
 * when the fetched list differs from the held one. Poll items posted on the EventBus while the
 * view exists are pushed into the current adapter.
 */
package app.polls2;
import app.json.JsonHelper;
import app.ids.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.PollFeature;
import app.feed.GroupedScrollListener;
import app.json.Json;
import app.likes.ItemTypePair;
import app.recycler.RecyclerUtils;
import app.ui.base.BaseStarterFragment;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import io.aida.plato.activities.polls.NewPollModalActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import kotlin.collections.MapsKt;

import de.greenrobot.event.EventBus;

import kotlin.jvm.internal.Intrinsics;

public final class PollsFragment extends BaseStarterFragment {
    private PollFeature pollsService;
    private PollsConfig pollsConfig;
    private LinearLayoutManager layoutManager;
    private PollsAdapter adapter;
    private GroupedScrollListener scrollListener;
    /**
     * Starts empty, so a fetch that finishes before the first load compares against an empty list.
     */
    private PollList polls = new PollList();
    /**
     * Read in onCreate, then passed to the adapter and to the new-poll screen.
     */
    private String featureId;

    // Accessors used by PollsCallback
    public static final PollList getPolls(PollsFragment fragment) {
        return fragment.polls;
    }

    /**
     * Goes through the same readiness check as every other load, so it does nothing while the
     * fragment is not ready.
     */
    public static final void reloadPolls(PollsFragment fragment) {
        fragment.loadPolls();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.polls;
    }

    @Override
    protected void onLayoutReady() {
        // First load, once the layout exists.
        this.loadPolls();
    }

    @Override
    protected void bindViews() {
        this.getSubscriptions().bind(this, this.getThemer());
        ((FloatingActionButton) this.getView().findViewById(ViewIds.addPollButton)).setOnClickListener(view -> launchNewPoll(this, view));
    }

    @Override
    public void initViews() {
        RecyclerUtils.disableChangeAnimations((RecyclerView)this.getView().findViewById(R.id.list));
    }

    @Override
    public void applyTheme() {
        this.getThemer().applyCardGradient(this.requireView());
        ((FloatingActionButton)this.getView().findViewById(ViewIds.addPollButton)).setColorNormal(this.getThemer().getSecondaryColor());
        ((FloatingActionButton)this.getView().findViewById(ViewIds.addPollButton)).setIconDrawable(
                new BitmapDrawable(
                        this.getActivity() != null ? this.getActivity().getResources() : null,
                        UiUtils.getTintedBitmap(this.getActivity(), R.drawable.plus_black, this.getThemer().getPrimaryTextColor())
                )
        );
        // Chooses between updateFabVisibility, which applies the admin and allow_all_users rules,
        // and hideFab, which hides the button.
        AuthGuard.ifLoggedInElse(this.getActivity(), this.getLevel(), () -> updateFabVisibility(this), () -> hideFab(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feature_id is required: the checks below fail when it is absent or matches no feature in
        // the cached organisation.
        this.featureId = this.getArguments().getString("feature_id");
        OrganisationLevel level = this.getLevel();
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Looks the feature up in the cache rather than fetching it.
        FeatureList features = level.openCache(activity).getCachedOrganisation().getFeatures();
        String id = this.featureId;
        Intrinsics.checkNotNull(id);
        Feature feature = features.findById(id);
        Intrinsics.checkNotNull(feature);
        // A feature with no config still works, since PollsConfig swaps in an empty one.
        this.pollsConfig = new PollsConfig(feature.getConfig());
        FragmentActivity serviceActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(serviceActivity, "requireActivity()");
        String serviceFeatureId = this.featureId;
        Intrinsics.checkNotNull(serviceFeatureId);
        OrganisationLevel serviceLevel = this.getLevel();
        // Must exist before refresh, loadPolls or the scroll listener run, as each uses it without
        // a null check.
        pollsService = new PollFeature(
                serviceActivity,
                serviceFeatureId,
                serviceLevel
        );
    }

    @Override
    public void onDestroyView() {
        // Matches the register in onViewCreated, so no events reach this fragment once its view is
        // gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * Handles only items whose type equals the poll type name. The adapter is null until the first
     * load finishes, so events arriving earlier are dropped rather than queued.
     */
    public final void onEvent(ItemTypePair event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual(event.getType(), Poll.COMPANION.getTypeName())) {
            Poll poll = new Poll(JsonHelper.INSTANCE.parseObject(event.getItem()));
            PollsAdapter pollsAdapter = this.adapter;
            if (pollsAdapter != null) {
                pollsAdapter.update(poll);
            }
        }
    }

    @Override
    protected void onContentShown() {
        // Nothing waits on this refresh, so its completion action does nothing.
        this.refresh(new NoOpCallback());
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
        // Each refresh gets its own callback holding that call's action.
        pollsService.fetchRemote(new PollsCallback(refreshAction, this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registered here rather than in onCreate so the pairing with onDestroyView holds across
        // view recreation.
        EventBus.getDefault().register(this);
    }

    private final void loadPolls() {
        // When isReady is false, both the first load and reloads from PollsCallback are skipped.
        boolean ready = this.isReady();
        if (!ready) {
            return;
        }
        pollsService.loadInBackground(
        new FragmentGuard<PollList>(this) {
            @Override
            public void onFragmentReady(boolean isResumed, PollList pollList) {
                Intrinsics.checkNotNullParameter(pollList, "data");
                // Kept so later fetch results are compared against what is actually shown.
                PollsFragment.this.polls = pollList;
                layoutManager = new LinearLayoutManager(PollsFragment.this.getActivity());
                GroupedScrollListener scrollListener = new GroupedScrollListener(pollsService,
                        PollsFragment.this.getView(),
                        layoutManager,
                        false,
                        "",
                        MapsKt.emptyMap());
                // A new adapter on every load; onEvent updates always go to the newest one.
                PollsFragment.this.adapter = new PollsAdapter(PollsFragment.this.requireActivity(), polls, scrollListener, PollsFragment.this.requireView(), getLevel(), featureId);
                // The base adapter starts empty: the loaded polls are its first data.
                PollsFragment.this.adapter.setPendingItems(polls);
                ((RecyclerView) PollsFragment.this.getView().findViewById(R.id.list)).setLayoutManager(layoutManager);
                ((RecyclerView) PollsFragment.this.getView().findViewById(R.id.list)).setHasFixedSize(true);
                RecyclerView recyclerView = (RecyclerView) PollsFragment.this.getView().findViewById(R.id.list);
                recyclerView.setAdapter(PollsFragment.this.wrapAdapter(adapter));
                // Removes the previous listener before adding the new one, so repeated loads don't
                // stack scroll listeners on the same list.
                if (PollsFragment.this.scrollListener != null) {
                    recyclerView.removeOnScrollListener(PollsFragment.this.scrollListener);
                }
                ((RecyclerView) PollsFragment.this.getView().findViewById(R.id.list)).addOnScrollListener(scrollListener);
                PollsFragment.this.scrollListener = scrollListener;
                PollsFragment.this.showTooltipIfNeeded();
            }
        });
    }

    /**
     * Passes the level and feature id so the new-poll screen works on the same feature as this
     * list.
     */
    private static final void launchNewPoll(PollsFragment this$0, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent intent = new Intent(this$0.getContext(), NewPollModalActivity.class);
        (new IntentExtrasBuilder(intent))
                .putLevel(this$0.getLevel())
                .putString("feature_id", this$0.featureId)
                .applyExtras();
        Activity activity = this$0.getActivity();
        // getActivity is null when the fragment is detached, and then nothing starts.
        if (activity != null) {
            activity.startActivity(intent);
        }

    }

    /**
     * Admins always see the button; others see it only when allow_all_users is true. For example,
     * a non-admin whose config lacks the key gets false, so the button is set to GONE.
     */
    private static final void updateFabVisibility(PollsFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        User2 user = this$0.getUserService().currentUser();
        // Throws if there is no current user.
        Intrinsics.checkNotNull(user);
        boolean isAdmin = user.getAdmin();
        if (!isAdmin) {
            PollsConfig config = this$0.pollsConfig;
            // pollsConfig is set in onCreate; reaching here without it throws.
            if (config == null) {
                Intrinsics.throwUninitializedPropertyAccessException("pollsConfig");
                throw null;
            }

            boolean allowAllUsers = config.isAllowAllUsers();
            if (!allowAllUsers) {
                ((FloatingActionButton)this$0.getView().findViewById(ViewIds.addPollButton)).setVisibility(View.GONE);
                return;
            }
        }

        ((FloatingActionButton)this$0.getView().findViewById(ViewIds.addPollButton)).setVisibility(View.VISIBLE);
    }

    /**
     * Hides the add button regardless of user or config.
     */
    private static final void hideFab(PollsFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ((FloatingActionButton)this$0.getView().findViewById(ViewIds.addPollButton)).setVisibility(View.GONE);
    }
}
