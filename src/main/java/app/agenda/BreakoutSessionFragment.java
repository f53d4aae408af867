/*
 * Shows the breakout rooms of one session as a searchable list. onCreate builds a SessionsService
 * and a RoomSessionJoiner from the "feature_id" argument. onLayoutReady calls loadData, which
 * shows the loading overlay and calls loadSessions; that fetches the session JSON and stores it as
 * a Session. reload sends the stored session's identity to the joiner and rebuilds the list when a
 * different room list arrives. It does nothing until a session has loaded. Search text is passed
 * to RoomAdapter.filter, and both fetch paths show a toast and the retry overlay when they fail.
 */
package app.agenda;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.feature.Callback;
import app.feature.RoomSessionJoiner;
import app.feature.SessionsService;
import app.json.JsonHelper;
import app.polls.PollListener;
import app.search.SearchBar;
import app.search.SearchCallback;
import app.ui.base.RetryLoadingFragment;
import app.ui.base.StringResolver;
import app.util.ToastUtils;

import io.aida.plato.models.Poll;
import io.aida.plato.models.RouteList;
import io.aida.plato.models.Session;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import views.ViewIds;
import kotlin.jvm.internal.Intrinsics;

public final class BreakoutSessionFragment extends RetryLoadingFragment implements PollListener {

    /**
     * Null until loadSessions succeeds. Until then reload returns early without contacting the
     * room service.
     */
    private Session session;
    private SessionsService sessionsService;
    private SearchBar searchHelper;
    private RoomSessionJoiner roomsService;
    /**
     * Starts as an empty list. Only reload replaces it, and only when the incoming list is not
     * equal to the current one.
     */
    private RouteList rooms = new RouteList();
    /**
     * Null until setupRoomList first runs, so the search callback checks it before filtering.
     */
    private RoomAdapter roomAdapter;

    @Override
    protected int contentLayoutId() {
        return R.layout.lannelix_breakout_session;
    }

    @Override
    public void bindViews() {
        this.searchHelper = new SearchBar();
        SearchBar searchBar = this.searchHelper;
        Intrinsics.checkNotNull(searchBar);
        // Each search text change goes to the adapter's filter. Typing before the room list exists
        // is ignored.
        searchBar.bind(getActivity(), requireView(), getThemer(), Boolean.FALSE, null, new SearchCallback() {
            @Override
            protected void onTextChanged(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                if (getRoomAdapter(BreakoutSessionFragment.this) != null) {
                    RoomAdapter adapter = getRoomAdapter(BreakoutSessionFragment.this);
                    Intrinsics.checkNotNull(adapter);
                    adapter.filter(s);
                }
            }

            @Override
            protected void onSearchClosed() {
                // Passing an empty string makes RoomAdapter.filter treat the query as blank, which
                // restores the full room list when search closes.
                onTextChanged("");
            }

            @Override
            protected void onSearchOpened() {
            }
        });
    }

    @Override
    public void initViews() {
    }

    @Override
    protected void onLayoutReady() {
        loadData(true);
    }

    @Override
    protected void loadData(boolean pullToRefresh) {
        // The pullToRefresh flag is not used. Every load hides the retry overlay, shows the
        // spinner and then fetches the session.
        getRetryOverlay().setVisibility(View.GONE);
        getLoadingOverlay().setVisibility(View.VISIBLE);
        getProgressWheel().spin();
        loadSessions();
    }

    @Override
    public void reload() {
        RoomSessionJoiner roomSessionJoiner = roomsService;
        // If onCreate has not set roomsService, the throw fires, so the null assignment after it
        // never runs.
        if (roomSessionJoiner == null) {
            Intrinsics.throwUninitializedPropertyAccessException("roomsService");
            roomSessionJoiner = null;
        }
        Session session2 = session;
        if (session2 == null) {
            return;
        }
        // The room list is requested by session identity, so the session must have loaded first.
        roomSessionJoiner.joinRoom(session2.getIdentity(), new Callback<RouteList>() {
            @Override
            public void onSuccess(RouteList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // isViewActive stops a late reply from touching detached views. The equality check
                // skips rebuilding the adapter when the same rooms come back again.
                if (BreakoutSessionFragment.this.isViewActive() && !Intrinsics.areEqual(getRooms(BreakoutSessionFragment.this), data)) {
                    setRooms(BreakoutSessionFragment.this, data);
                    // This builds a new RoomAdapter over the full new list, so any search text
                    // typed earlier is not applied to it until the text changes again.
                    initRoomList(BreakoutSessionFragment.this);
                }
            }

            @Override
            public void onError(List<String> list) {
                if (BreakoutSessionFragment.this.isViewActive()) {
                    // This failure path matches loadSessions: a localised error toast, loading
                    // overlay hidden, retry overlay shown, then onLoadFinished.
                    ToastUtils.showToast(BreakoutSessionFragment.this.getActivity(), getLocalizer(BreakoutSessionFragment.this).getString("session.message.error"));
                    getLoadingView(BreakoutSessionFragment.this).setVisibility(View.GONE);
                    getRetryView(BreakoutSessionFragment.this).setVisibility(View.VISIBLE);
                    refreshView(BreakoutSessionFragment.this);
                }
            }
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

    /**
     * Creates a fresh adapter over the current rooms on every call. It attaches the adapter
     * through wrapAdapter to the list view, which it looks up three times, and ends with
     * onLoadFinished.
     */
    private final void setupRoomList() {
        FragmentActivity activity = getActivity();
        LinearLayoutManager aManager = new LinearLayoutManager(activity);
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        OrganisationLevel level = getLevel();
        roomAdapter = new RoomAdapter(requireActivity, rooms, level);
        View view = getView();
        RecyclerView recyclerView = (RecyclerView) (view == null ? null : view.findViewById(ViewIds.list));
        recyclerView.setLayoutManager(aManager);
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.list))).setHasFixedSize(true);
        View view3 = getView();
        RecyclerView recyclerView2 = (RecyclerView) (view3 == null ? null : view3.findViewById(ViewIds.list));
        RoomAdapter roomAdapter2 = roomAdapter;
        Intrinsics.checkNotNull(roomAdapter2);
        recyclerView2.setAdapter(wrapAdapter(roomAdapter2));
        onLoadFinished();
    }

    /**
     * These static helpers let the anonymous callbacks and the search listener reach private
     * fields and methods of this fragment.
     */
    public static final RoomAdapter getRoomAdapter(BreakoutSessionFragment breakoutSessionFragment) {
        return breakoutSessionFragment.roomAdapter;
    }

    public static final View getLoadingView(BreakoutSessionFragment breakoutSessionFragment) {
        View loadingView = breakoutSessionFragment.getLoadingOverlay();
        return loadingView;
    }

    public static final StringResolver getLocalizer(BreakoutSessionFragment breakoutSessionFragment) {
        StringResolver localiser = breakoutSessionFragment.getLocaliser();
        return localiser;
    }

    public static final View getRetryView(BreakoutSessionFragment breakoutSessionFragment) {
        View retryView = breakoutSessionFragment.getRetryOverlay();
        return retryView;
    }

    public static final RouteList getRooms(BreakoutSessionFragment breakoutSessionFragment) {
        return breakoutSessionFragment.rooms;
    }

    public static final void refreshView(BreakoutSessionFragment breakoutSessionFragment) {
        breakoutSessionFragment.onLoadFinished();
    }

    public static final void initRoomList(BreakoutSessionFragment breakoutSessionFragment) {
        breakoutSessionFragment.setupRoomList();
    }

    public static final void setRooms(BreakoutSessionFragment breakoutSessionFragment, RouteList routeList) {
        breakoutSessionFragment.rooms = routeList;
    }

    public static final void setSession(BreakoutSessionFragment breakoutSessionFragment, Session session2) {
        breakoutSessionFragment.session = session2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The fragment requires arguments that include "feature_id". checkNotNull throws a
        // NullPointerException if either is missing.
        Intrinsics.checkNotNull(bundle);
        String string = bundle.getString("feature_id");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras!!.getString(\"feature_id\")!!");
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        OrganisationLevel level = getLevel();
        // Both services are built with the same feature id and organisation level.
        sessionsService = new SessionsService(requireActivity, string, level);
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
        OrganisationLevel roomsLevel = getLevel();
        roomsService = new RoomSessionJoiner(requireActivity2, string, roomsLevel);
    }

    @Override
    public void onPollChanged(Poll poll) {
        // Only the null check runs; a poll change causes no other action here.
        Intrinsics.checkNotNullParameter(poll, "poll");
    }

    private final void loadSessions() {
        SessionsService sessionsService2 = sessionsService;
        if (sessionsService2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionsService");
            sessionsService2 = null;
        }
        // Fetches the session by the inherited getSessionId(). A successful reply is a JSON
        // string.
        sessionsService2.fetchItem(this.getSessionId(), new Callback<String>() {
            @Override
            public void onError(List<String> list) {
                if (BreakoutSessionFragment.this.isViewActive()) {
                    ToastUtils.showToast(BreakoutSessionFragment.this.getActivity(), getLocalizer(BreakoutSessionFragment.this).getString("session.message.error"));
                    getLoadingView(BreakoutSessionFragment.this).setVisibility(View.GONE);
                    getRetryView(BreakoutSessionFragment.this).setVisibility(View.VISIBLE);
                    refreshView(BreakoutSessionFragment.this);
                }
            }

            @Override
            public void onSuccess(String data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (BreakoutSessionFragment.this.isViewActive()) {
                    getLoadingView(BreakoutSessionFragment.this).setVisibility(View.GONE);
                    // Only the session is stored here. Rooms are fetched later by reload, not as
                    // part of this success path.
                    setSession(BreakoutSessionFragment.this, new Session(JsonHelper.INSTANCE.parseObject(data)));
                    refreshView(BreakoutSessionFragment.this);
                }
            }
        });
    }
}
