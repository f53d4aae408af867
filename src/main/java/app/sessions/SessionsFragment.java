/*
 * Shows a feature's sessions in a RecyclerView, configured from the fragment arguments read in
 * onCreate. Once the layout is ready, SessionsService loads the sessions in the background. The
 * result is narrowed to the argument date and then, for the my-sessions view, to sessions with a
 * yes RSVP, before being handed to a new SessionListAdapter. Track, location and search filters
 * are kept in fields that EventBus events update while the view exists, and the adapter applies
 * them on each load and on each change. Session update events replace the matching item in the
 * adapter.
 */
package app.sessions;
import views.ViewIds;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.FragmentGuard;
import app.feature.RsvpRepository;
import app.feature.ResultCallback;
import app.feature.SessionsService;

import app.util.AuthGuard;
import app.util.DateUtils;

import app.likes.ItemTypePair;

import io.aida.plato.models.Session;
import io.aida.plato.models.ModelList;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.models.Sessions;
import io.aida.plato.models.AgendaModel;
import io.aida.plato.models.LocationList5;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.sync.ItemSync;

import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.feed.ComparableListAdapter;
import app.ui.base.BaseStarterFragment;
import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import org.threeten.bp.LocalDate;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SessionsFragment extends BaseStarterFragment {
    private SessionListAdapter adapter;
    private String featureId;
    /**
     * Secondary and primary filters come from the latest TrackLocationFilter event; the
     * constructor starts both as empty lists, so they are never null when passed to the adapter.
     */
    private LocationList5 secondaryFilter;
    private ModelList primaryFilter;
    private String layout;
    private LinearLayoutManager layoutManager;
    /**
     * Replaced at each load stage: first all loaded sessions, then the date-filtered list, then
     * the RSVP-filtered list.
     */
    private AgendaModel<Session> sessions;
    private SessionsService sessionsService;
    /**
     * Null means no date filter is applied on load.
     */
    private LocalDate date;
    /**
     * When true, a load keeps only sessions the user has RSVPed yes to.
     */
    private boolean mySessions;
    private String searchQuery;

    @Override
    protected void onLayoutReady() {
        // Super runs first so the view exists before the load writes into the list view.
        super.onLayoutReady();
        this.loadData();
    }

    protected void loadData() {
        this.loadSessions();
    }

    // The published sessions are fetched into the cache, then listed from it.
    @Override
    public void reload() {
        this.sessionsService.fetchRemote(new ResultCallback<Sessions>() {
            @Override
            public void onSuccess(Sessions data) {
                // Success re-runs the local load, so refreshed data goes through the same date,
                // RSVP and search filtering and gets a new adapter.
                SessionsFragment.this.loadData();
            }

            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    private final void loadSessions() {
        // The field is set only in onCreate, so a call before onCreate throws
        // UninitializedPropertyAccessException here.
        SessionsService sessionsService = this.sessionsService;
        if (sessionsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionsService");
        }
        sessionsService.loadInBackground(new FragmentGuard<Sessions>(this) {
            @Override
            public void onFragmentReady(boolean freshData, Sessions data) {
                Intrinsics.checkNotNullParameter(data, "data");
                SessionsFragment.this.sessions = data;
                // A new manager is made on each load; it is the same object that onContentShown
                // later uses to find the visible rows.
                SessionsFragment.this.layoutManager = new LinearLayoutManager(SessionsFragment.this.getActivity());
                final LocalDate date = SessionsFragment.this.date;
                // With a date argument, only that day's sessions go on; without one, every loaded
                // session stays.
                if (date != null) {
                    final AgendaModel<Session> allSessions = SessionsFragment.this.sessions;
                    if (allSessions == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sessions");
                    }
                    SessionsFragment.this.sessions = allSessions.filterByDate(date);
                }
                // The attended-sessions narrowing runs after the date filter, so it iterates the
                // already narrowed list; it is handed to AuthGuard.ifLoggedIn with the activity
                // and organisation level.
                AuthGuard.ifLoggedIn(SessionsFragment.this.getActivity(), SessionsFragment.this.getLevel(), () -> this.filterAttendedSessions());
                final FragmentActivity activity = SessionsFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                final AgendaModel<Session> loadedSessions = SessionsFragment.this.sessions;
                if (loadedSessions == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("sessions");
                }
                final OrganisationLevel organisationLevel = SessionsFragment.this.getLevel();
                final String featureId = SessionsFragment.this.featureId;
                if (featureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                }
                final String layout = SessionsFragment.this.layout;
                if (layout == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layout");
                }
                // The adapter is built from the final narrowed list, so later filters work only
                // within it.
                final SessionListAdapter sessionListAdapter = new SessionListAdapter(activity, loadedSessions, organisationLevel, featureId, layout);
                SessionsFragment.this.adapter = sessionListAdapter;
                final RecyclerView sessionsListView = (RecyclerView)SessionsFragment.this.getView().findViewById(ViewIds.sessions_listView);
                final LinearLayoutManager layoutManager = SessionsFragment.this.layoutManager;
                if (layoutManager == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
                }
                sessionsListView.setLayoutManager(layoutManager);
                ((RecyclerView)SessionsFragment.this.getView().findViewById(ViewIds.sessions_listView)).setHasFixedSize(true);
                ((RecyclerView)SessionsFragment.this.getView().findViewById(ViewIds.sessions_listView)).setAdapter(SessionsFragment.this.wrapAdapter(sessionListAdapter));
                // Filter values set by events before this load are applied here, so a freshly
                // built adapter reflects them at once.
                final SessionListAdapter adapter = SessionsFragment.this.adapter;
                if (adapter != null) {
                    adapter.applyFilters(SessionsFragment.this.primaryFilter, SessionsFragment.this.secondaryFilter, SessionsFragment.this.searchQuery);
                }
                SessionsFragment.this.showTooltipIfNeeded();
            }

            // Keeps only the sessions whose RSVP status is yes
            private final void filterAttendedSessions() {
                // When mySessions is false, the list is left as the date step produced it.
                if (SessionsFragment.this.mySessions) {
                    final FragmentActivity activity = SessionsFragment.this.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    final String featureId = SessionsFragment.this.featureId;
                    if (featureId == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    }
                    // Statuses are looked up by each session's identity. For example, with three
                    // sessions of which only one has a yes status, the result holds just that one;
                    // sessions with no stored status are dropped.
                    final ItemSync<SessionStatus> itemSync = new RsvpRepository(activity, featureId, SessionsFragment.this.getLevel());
                    final Sessions attendedSessions = new Sessions();
                    final ArrayList list = SessionsFragment.this.sessions;
                    if (list == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("sessions");
                    }
                    final Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        final Session session = (Session)iterator.next();
                        final SessionStatus item = itemSync.findItem(session.getIdentity());
                        if (item != null && item.isStatusYes()) {
                            attendedSessions.add(session);
                        }
                    }
                    // The filtered list replaces the field before the caller reads it back to
                    // build the adapter.
                    SessionsFragment.this.sessions = attendedSessions;
                }
            }
        });
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void initViews() {
        ((LinearLayout)this.getView().findViewById(ViewIds.sessions_offline)).setVisibility(View.GONE);
        RecyclerUtils.disableChangeAnimations((RecyclerView)this.getView().findViewById(ViewIds.sessions_listView));
    }

    @Override
    public void applyTheme() {
        this.getThemer().applyCardGradient(this.requireView());
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        // The arguments bundle and its feature_id and layout keys are required: if any is missing,
        // a NullPointerException is thrown during creation.
        Intrinsics.checkNotNull(arguments);
        final String string = arguments.getString("feature_id");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras!!.getString(\"feature_id\")!!");
        this.featureId = string;
        final String layout = arguments.getString("layout");
        Intrinsics.checkNotNull(layout);
        Intrinsics.checkNotNullExpressionValue(layout, "extras!!.getString(\"layout\")!!");
        this.layout = layout;
        final String dateText = arguments.getString("date");
        if (dateText != null) {
            // The date is optional and is parsed as an ISO date string.
            this.date = DateUtils.parseIsoDate(dateText);
        }
        // Defaults to false when the key is absent, giving the full sessions list.
        this.mySessions = arguments.getBoolean("my_sessions", false);
        final FragmentActivity requireActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        final String featureId = this.featureId;
        if (featureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
        }
        // The service is built here, so every load must happen after onCreate.
        this.sessionsService = new SessionsService(requireActivity, featureId, this.getLevel());
    }

    @Override
    protected void onContentShown() {
        // The adapter may still be null before the first load. The layout manager, however, is
        // checked, so this needs a completed load first.
        final SessionListAdapter adapter = this.adapter;
        final LinearLayoutManager layoutManager = this.layoutManager;
        if (layoutManager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
        }
        RecyclerUtils.notifyItemRangeChangedVisible(adapter, layoutManager);
    }

    public final void updateFilters() {
        // Before the first load the adapter is null, so new filter values just wait in their
        // fields until the load applies them.
        final SessionListAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.applyFilters(this.primaryFilter, this.secondaryFilter, this.searchQuery);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering when the view is destroyed, paired with registering in onViewCreated,
        // keeps event handlers from running while there is no view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Registration happens after super so the view is set up before any event handler can
        // reach it.
        EventBus.getDefault().register(this);
    }

    public final void onEvent(final ItemTypePair itemTypePair) {
        Intrinsics.checkNotNullParameter(itemTypePair, "event");
        // Only events whose type equals the Session tag are handled; others are ignored.
        if (Intrinsics.areEqual(itemTypePair.getType(), Session.companion.getTag())) {
            // The event item is parsed as JSON into a new Session, which the adapter swaps in for
            // its matching entry.
            final Session item = new Session(JsonHelper.INSTANCE.parseObject(itemTypePair.getItem()));
            final ComparableListAdapter adapter = this.adapter;
            if (adapter != null) {
                adapter.replaceItem(item);
            }
        }
    }

    public final void onEvent(final SearchQuery searchQuery) {
        Intrinsics.checkNotNullParameter(searchQuery, "event");
        // The stored query also carries over to the next load, which applies it to the new
        // adapter.
        this.searchQuery = searchQuery.getSearchText();
        this.updateFilters();
    }

    public final void onEvent(final TrackLocationFilter pageNavigation) {
        Intrinsics.checkNotNullParameter(pageNavigation, "event");
        // Tracks become the primary filter and locations the secondary filter; both are reapplied
        // together with the current search text.
        this.primaryFilter = pageNavigation.getTracks();
        this.secondaryFilter = pageNavigation.getLocations();
        this.updateFilters();
    }

    public SessionsFragment() {
        // Defaults of empty filter lists and an empty query mean the first load applies no
        // narrowing beyond date and RSVP.
        final LocationList5 locationList5 = new LocationList5();
        this.secondaryFilter = locationList5;
        final ModelList primaryFilter = new ModelList();
        this.primaryFilter = primaryFilter;
        this.searchQuery = "";
    }

    @Override
    protected int contentLayoutId() {
        // The content layout must contain the sessions_listView and sessions_offline views,
        // because both are looked up by id.
        return R.layout.sessions;
    }
}
