/*
 * Shows the sessions that are live now for the signed-in user, or a login prompt when nobody is
 * signed in. Once the layout is ready, AuthGuard picks either loadLiveSessions or showErrorState.
 * The load path shows the progress bar, asks UserService for the live sessions, stores the result
 * in sessions and renders it as cards in the RecyclerView. Tapping a card fetches that session's
 * sub-organisation and passes the result to SessionAgendaCallback. onCreate must run first,
 * because it builds the organisation repository that the click handler reads through
 * getOrganisationsService.
 */
package app.lannelix.live;

import app.base.LevelEvent;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import feature.Callback;
import app.feature.UserService;
import app.feature.OrganisationFeature;
import app.feature.OrganisationRepository;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;

import app.util.AuthGuard;
import app.util.ToastUtils;

import io.aida.plato.app.R;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.Organization;
import io.aida.plato.models.OrganizationList;
import io.aida.plato.models.User2;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.config.OrganisationLevel;

import presenters.ItemBinding;

import kotlin.collections.CollectionsKt;



import views.ViewIds;

import app.events2.RefreshAction;

public final class CurrentLiveFragment extends BaseStarterFragment {
    /**
     * Set in onCreate and read through getOrganisationsService, which throws while this is still
     * null.
     */
    public OrganisationRepository organisationsService;
    /**
     * Starts as an empty list, so the first successful load always takes the store-and-render
     * branch.
     */
    private OrganizationList sessions = new OrganizationList();

    /**
     * Static accessors like this one let the anonymous callbacks and SessionAgendaCallback reach
     * the fragment's localiser, themer and renderer.
     */
    public static final StringResolver getStrings(CurrentLiveFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final ThemeHelper getPresenter(CurrentLiveFragment fragment) {
        return fragment.getThemer();
    }

    public static final void applySessions(CurrentLiveFragment fragment, OrganizationList sessions) {
        fragment.renderSessions(sessions);
    }

    /**
     * Posts a LevelEvent carrying this fragment's level to the default EventBus; subscribers to
     * that event handle the actual login.
     */
    private static final void onLoginClicked(CurrentLiveFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        EventBus.getDefault().post(new LevelEvent(this$0.getLevel()));
    }

    /**
     * Shows the spinner and the list and hides the login layout before the request, then updates
     * the UI again when the callback arrives.
     */
    private static final void loadLiveSessions(CurrentLiveFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        View view = fragment.getView();
        ((MaterialProgressBar) (view == null ? null : view.findViewById(ViewIds.progress_bar))).setVisibility(View.VISIBLE);
        View view2 = fragment.getView();
        ((RelativeLayout) (view2 == null ? null : view2.findViewById(ViewIds.login_layout))).setVisibility(View.GONE);
        View view3 = fragment.getView();
        ((RecyclerView) (view3 != null ? view3.findViewById(ViewIds.list) : null)).setVisibility(View.VISIBLE);
        UserService contactSync = fragment.getUserService();
        User2 user = fragment.getUserService().currentUser();
        // Throws if no user is signed in, so this path must only run for a signed-in user.
        Intrinsics.checkNotNull(user);
        contactSync.fetchLiveSessions(user, new Callback<OrganizationList>() {
            @Override
            public void onError(List<String> list) {
                // Results are applied only while isReady() holds, so a reply that arrives after
                // the screen is no longer ready changes nothing.
                if (fragment.isReady()) {
                    View view3 = fragment.getView();
                    ((MaterialProgressBar) (view3 == null ? null : view3.findViewById(ViewIds.progress_bar))).setVisibility(View.INVISIBLE);
                    // The error list from the service is not shown; the user sees only the
                    // localised generic error message.
                    ToastUtils.showToast(fragment.getActivity(), CurrentLiveFragment.getStrings(fragment).getString("global.message.error"));
                }
            }

            @Override
            public void onSuccess(OrganizationList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (fragment.isReady()) {
                    View view3 = fragment.getView();
                    ((MaterialProgressBar) (view3 == null ? null : view3.findViewById(ViewIds.progress_bar))).setVisibility(View.INVISIBLE);
                    // Replaces and renders when the fetched list differs from the stored one, or
                    // when nothing is stored yet. For example, on the first load the stored list
                    // is empty, so data is stored even if it is also empty.
                    if (!Intrinsics.areEqual(fragment.getSessions(), data) || fragment.getSessions().isEmpty()) {
                        fragment.setSessions(data);
                        CurrentLiveFragment.applySessions(fragment, data);
                    }
                    CurrentLiveFragment.applySessions(fragment, data);
                }
            }
        });
    }

    /**
     * Shows the login prompt in place of the list; the progress bar is left untouched.
     */
    private static final void showErrorState(CurrentLiveFragment this$0) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View view = this$0.getView();
        ((RelativeLayout) (view == null ? null : view.findViewById(ViewIds.login_layout))).setVisibility(View.VISIBLE);
        View view2 = this$0.getView();
        ((RecyclerView) (view2 != null ? view2.findViewById(ViewIds.list) : null)).setVisibility(View.GONE);
    }

    /**
     * Each call toggles the empty message, then builds a new layout manager and a new adapter over
     * the given list and attaches them to the list view.
     */
    private final void renderSessions(OrganizationList sessions) {
        int size = sessions.size();
        View view = null;
        // A zero-size list shows the "no live" message above the still-visible, empty list.
        if (size == 0) {
            View view2 = getView();
            ((TextView) (view2 == null ? null : view2.findViewById(ViewIds.empty_message))).setVisibility(View.VISIBLE);
        } else {
            View view3 = getView();
            ((TextView) (view3 == null ? null : view3.findViewById(ViewIds.empty_message))).setVisibility(View.GONE);
        }
        // Wraps the list as the adapter's only source, with element type 0 for every item.
        Source<Organization> elements = Source.fromList(sessions, 0);
        View view4 = getView();
        RecyclerView sessionList = (RecyclerView) (view4 == null ? null : view4.findViewById(ViewIds.list));
        FragmentActivity activity = getActivity();
        sessionList.setLayoutManager(new LinearLayoutManager(activity));
        Adapter.Builder adapterBuilder = new Adapter.Builder(this).addSource(elements);
        Context context = getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        // The card presenter gets the card layout, a theming function run per holder, a click
        // function, and LiveSessionCardBinder to fill in each card's text.
        Adapter.Builder bound = adapterBuilder.addPresenter(new ItemBinding<>(context, R.layout.lannelix_session_currently_live_card, 0, new Function2<Presenter.Holder, Integer, Unit>() {
            // Styles the card and its three text views, then gives the live label red-on-white
            // colours and its localised text. The position argument is not used.
            public final void bindLiveLabel(Presenter.Holder holder, int pos) {
                Intrinsics.checkNotNullParameter(holder, "holder");
                ThemeHelper themeHelper = CurrentLiveFragment.getPresenter(CurrentLiveFragment.this);
                CardView card = (CardView) holder.itemView.findViewById(ViewIds.card);
                Intrinsics.checkNotNullExpressionValue(card, "holder.itemView.card");
                themeHelper.styleCard(card, CollectionsKt.listOf(new TextView[]{(TextView) holder.itemView.findViewById(ViewIds.session_time),
                        (TextView) holder.itemView.findViewById(ViewIds.session_title),
                        (TextView) holder.itemView.findViewById(ViewIds.session_speakers)}), CollectionsKt.emptyList());
                ((TextView) holder.itemView.findViewById(ViewIds.live_label)).setBackgroundColor(CurrentLiveFragment.getPresenter(CurrentLiveFragment.this).getRedColor());
                ((TextView) holder.itemView.findViewById(ViewIds.live_label)).setTextColor(CurrentLiveFragment.getPresenter(CurrentLiveFragment.this).getWhiteColor());
                ((TextView) holder.itemView.findViewById(ViewIds.live_label)).setText(CurrentLiveFragment.getStrings(CurrentLiveFragment.this).getString("session.labels.live_now"));
            }

            @Override
            public Unit invoke(Presenter.Holder viewHolder, Integer num) {
                bindLiveLabel(viewHolder, num.intValue());
                return Unit.INSTANCE;
            }
        }, new Function3<Page, Presenter.Holder, Element<Organization>, Unit>() {
            // Looks up the tapped session's organisation by its org code. The tapped element goes
            // to SessionAgendaCallback so it can open that session once the lookup returns.
            public final void onSessionClicked(Page page, Presenter.Holder holder, Element<Organization> element) {
                Intrinsics.checkNotNullParameter(page, "page");
                Intrinsics.checkNotNullParameter(holder, "holder");
                Intrinsics.checkNotNullParameter(element, "element");
                OrganisationRepository repository = CurrentLiveFragment.this.getOrganisationsService();
                Object o = element.getData();
                // Throws if the element carries no Organization.
                Intrinsics.checkNotNull(o);
                repository.fetchSubOrganisation(((Organization) o).getOrgCode(), new SessionAgendaCallback(CurrentLiveFragment.this, element));
            }

            @Override
            public Unit invoke(Page page, Presenter.Holder viewHolder, Element<Organization> element) {
                onSessionClicked(page, viewHolder, element);
                return Unit.INSTANCE;
            }
        }, LiveSessionCardBinder.INSTANCE));
        View view6 = getView();
        if (view6 != null) {
            view = view6.findViewById(ViewIds.list);
        }
        // Throws if the view is gone by now, so nothing is bound.
        Intrinsics.checkNotNullExpressionValue(view, "list");
        bound.into((RecyclerView) view);
    }

    @Override
    public void onScreenResumed() {
        // Resuming only shows the tooltip; it does not reload the sessions.
        showTooltipIfNeeded();
    }

    @Override
    protected void onLayoutReady() {
        CurrentLiveFragment fragment = this;
        // Chooses between loading the sessions and showing the login prompt, based on the activity
        // and this fragment's level.
        AuthGuard.ifLoggedInElse(getActivity(), getLevel(), () -> loadLiveSessions(fragment), () -> showErrorState(fragment));
    }

    public final OrganizationList getSessions() {
        return sessions;
    }

    /**
     * Throws Kotlin's UninitializedPropertyAccessException if read before onCreate has set the
     * repository.
     */
    public final OrganisationRepository getOrganisationsService() {
        OrganisationRepository organisationsService = this.organisationsService;
        if (organisationsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
        return organisationsService;
    }

    public final void setSessions(OrganizationList sessions) {
        Intrinsics.checkNotNullParameter(sessions, "<set-?>");
        this.sessions = sessions;
    }

    public final void setOrganisationsService(OrganisationRepository organisationsService) {
        Intrinsics.checkNotNullParameter(organisationsService, "<set-?>");
        this.organisationsService = organisationsService;
    }

    @Override
    protected void bindViews() {
        View view = getView();
        View findViewById = view == null ? null : view.findViewById(ViewIds.login_button);
        CurrentLiveFragment fragment = this;
        ((Button) findViewById).setOnClickListener(view2 -> onLoginClicked(fragment, view2));
    }

    @Override
    public void applyTheme() {
        ThemeHelper themeHelper = getThemer();
        View view = getView();
        View loginButton = null;
        View findViewById = view == null ? null : view.findViewById(ViewIds.lannelix_currently_live_main);
        // Throws if the view or the main container is missing.
        Intrinsics.checkNotNullExpressionValue(findViewById, "lannelix_currently_live_main");
        View view3 = getView();
        // listOfNotNull drops views that cannot be found, so styling skips them rather than
        // failing.
        List textViews = CollectionsKt.listOfNotNull(view3 == null ? null : view3.findViewById(ViewIds.empty_message));
        View view5 = getView();
        themeHelper.styleCardWithText(findViewById, textViews, CollectionsKt.listOfNotNull(view5 == null ? null : view5.findViewById(ViewIds.live_now_title)));
        View view6 = getView();
        ((TextView) (view6 == null ? null : view6.findViewById(ViewIds.empty_message))).setText(getLocaliser().getString("events.message.no_live"));
        View view7 = getView();
        ((TextView) (view7 == null ? null : view7.findViewById(ViewIds.live_now_title))).setText(getLocaliser().getString("tab.labels.live_now"));
        ThemeHelper buttonThemeHelper = getThemer();
        View view8 = getView();
        buttonThemeHelper.styleFilledButtons(CollectionsKt.listOfNotNull(view8 == null ? null : view8.findViewById(ViewIds.login_button)));
        View view9 = getView();
        if (view9 != null) {
            loginButton = view9.findViewById(ViewIds.login_button);
        }
        ((Button) loginButton).setText(getLocaliser().getString("login.action"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        String string = arguments.getString("feature_id");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras!!.getString(\"feature_id\")!!");
        setFeatureId(string);
        FragmentActivity repositoryActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(repositoryActivity, "requireActivity()");
        OrganisationLevel repositoryLevel = getLevel();
        setOrganisationsService(new OrganisationRepository(repositoryActivity, repositoryLevel));
        FragmentActivity featureActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(featureActivity, "requireActivity()");
        String organisationId = getLevel().getOrganisationId();
        OrganisationLevel featureLevel = getLevel();
        setLiveService(new OrganisationFeature(featureActivity, organisationId, featureLevel));
        // Needs a cached organisation: a null value makes setEvent throw.
        setEvent(getOrganisationsService().getCachedOrganisation());
    }

    @Override
    public void refresh(RefreshAction action) {
    }

    // These setters only check their argument; the value is not kept.
    public final void setEvent(Organisation event) {
        Intrinsics.checkNotNullParameter(event, "<set-?>");
    }

    public final void setFeatureId(String featureId) {
        Intrinsics.checkNotNullParameter(featureId, "<set-?>");
    }

    public final void setLiveService(OrganisationFeature liveService) {
        Intrinsics.checkNotNullParameter(liveService, "<set-?>");
    }

    @Override
    public void initViews() {

    }

    @Override
    protected int contentLayoutId() {
        // The layout must contain every view id this class looks up, or those lookups return null.
        return R.layout.lannelix_currently_live;
    }
}
