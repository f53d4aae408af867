/*
 * Loads the polls of one session and shows them in a RecyclerView laid out in reverse, so item 0
 * sits at the bottom. start() runs once and calls load(), which creates a PollListAdapter over the
 * sessionPolls list held here and then fetches the polls filtered by session id. A successful
 * fetch empties and refills that same list object and refreshes the adapter. onPollAdded() and
 * onPollChanged() let callers report single-item changes after they have edited sessionPolls
 * themselves.
 */
package app.agenda.sessiondetail;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.recycler.AdapterWrapper;
import app.agenda.SessionFragment;
import app.config.Config;
import app.config.OrganisationLevel;
import kotlin.jvm.internal.Intrinsics;
import app.feature.PollFeature;
import app.feature.ResultCallback;
import app.feature.SessionsService;
import app.feature.UserService;
import app.ids.ViewIds;
import kotlin.Pair;
import app.polls.PollListAdapter;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import kotlin.collections.MapsKt;
import collections.CollectionUtils2;

import io.aida.plato.models.Poll;
import io.aida.plato.models.PollList;
import io.aida.plato.models.Session;

import java.util.List;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public final class SessionPollsPresenter {

    private final Activity activity;

    private final SessionFragment fragment;

    private final OrganisationLevel level;

    private final View view;

    private final String featureId;

    private final ThemeHelper themer;

    private final UserService userService;

    private final PollFeature pollsService;

    private final Session session;

    /**
     * The PollListAdapter is given this same object, so a fetch changes its contents in place
     * instead of replacing it.
     */
    private final PollList sessionPolls;

    /**
     * Null until setupPollList() runs; every notify call checks for null first.
     */
    private PollListAdapter adapter;

    private boolean started;

    /**
     * True from the start of a fetch until its callback reports success or error.
     */
    private boolean loading;

    public SessionPollsPresenter(Activity activity, SessionFragment fragment, OrganisationLevel orgLevel, View view, String featureId, ThemeHelper themer, StringResolver localiser, SessionsService sessionsService, UserService userService, PollFeature pollsService, Session session, PollList sessionPolls) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(orgLevel, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(sessionsService, "sessionsService");
        Intrinsics.checkNotNullParameter(userService, "userService");
        Intrinsics.checkNotNullParameter(pollsService, "pollsService");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(sessionPolls, "sessionPolls");
        this.activity = activity;
        this.fragment = fragment;
        this.level = orgLevel;
        this.view = view;
        this.featureId = featureId;
        this.themer = themer;
        this.userService = userService;
        this.pollsService = pollsService;
        this.session = session;
        this.sessionPolls = sessionPolls;
        PrettyTime prettyTime = new PrettyTime();
        Config config = Config.instance;
        Locale locale = config.getLocale(activity, orgLevel);
        Intrinsics.checkNotNullExpressionValue(prettyTime.setLocale(locale), "PrettyTime().setLocale(Config.getLocale(activity, level))");
        themer.generateColorPalette(themer.getBackgroundColor(), 2);
    }

    private final void fetchPolls() {
        // Skip while a fetch is still running
        if (!this.loading) {
            this.loading = true;
            // Requests polls whose session_id matches this session's identity; the result comes
            // back through the callback.
            this.pollsService.execute("", "", "", MapsKt.mapOf(new Pair<>("session_id", this.session.getIdentity())), MapsKt.emptyMap(), new ResultCallback<PollList>() {
                @Override
                public void onError(List<String> errors) {
                    // Clearing the flag lets a later fetch run; the current polls are left as they
                    // were.
                    SessionPollsPresenter.this.loading = false;
                }

                @Override
                public void onSuccess(PollList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    SessionPollsPresenter.this.loading = false;
                    // The old entries are removed before the fetched ones are added, so the list
                    // holds exactly the latest result, in the order it came.
                    SessionPollsPresenter.this.getSessionPolls().clear();
                    Iterable polls = CollectionUtils2.toList(data);
                    SessionPollsPresenter presenter = SessionPollsPresenter.this;
                    for (Poll poll : (Iterable<Poll>) polls) {
                        presenter.getSessionPolls().add(poll);
                    }
                    PollListAdapter pollListAdapter = SessionPollsPresenter.this.adapter;
                    if (pollListAdapter != null) {
                        pollListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private final void setupPollList() {
        ((RecyclerView) this.view.findViewById(ViewIds.polls_results)).setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, true));
        this.adapter = new PollListAdapter(this.activity, this.sessionPolls, this.level, this.featureId, this.userService, this.fragment);
        ((RecyclerView) this.view.findViewById(ViewIds.polls_results)).setAdapter(new AdapterWrapper(this.adapter));
    }

    /**
     * The adapter is built before the fetch so that a successful fetch has an adapter to refresh.
     */
    private final void load() {
        setupPollList();
        fetchPolls();
    }

    public final PollList getSessionPolls() {
        return this.sessionPolls;
    }

    private final void applyTheme() {
    }

    /**
     * Expects the caller to have already inserted the new poll at index 0 of sessionPolls; the
     * scroll moves to position 0, which the reversed layout draws at the bottom.
     */
    public final void onPollAdded() {
        PollListAdapter pollListAdapter = this.adapter;
        if (pollListAdapter != null) {
            pollListAdapter.notifyItemInserted(0);
        }
        ((RecyclerView) this.view.findViewById(ViewIds.polls_results)).smoothScrollToPosition(0);
    }

    /**
     * The position must already be valid in sessionPolls after the caller's change.
     */
    public final void onPollChanged(int position) {
        PollListAdapter pollListAdapter = this.adapter;
        if (pollListAdapter != null) {
            pollListAdapter.notifyItemChanged(position);
        }
    }

    /**
     * Only the first call loads; later calls do nothing, so polls are not fetched twice by
     * start().
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            applyTheme();
            load();
        }
    }
}
