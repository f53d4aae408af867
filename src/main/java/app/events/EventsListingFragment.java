package app.events;

import app.base.LevelEvent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ItemBinding;
import app.bus.EventBus;
import app.collections.Intrinsics;
import app.collections.KotlinLambda;
import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.elements.ElementList;
import app.events2.RefreshAction;
import app.feature.Callback;
import app.feature.ContactSync;
import app.feature.OrganisationFeature;
import app.feature.OrganisationRepository;
import app.functions.Function3;
import app.ids.ViewIds;
import app.lang.Pair;
import app.lang.Unit;
import app.lists.CollectionUtils;
import app.lists.CollectionUtils2;
import app.time.EventDateTime;
import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.DateUtils;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.addisonelliott.segmentedbutton.SegmentedButton;
import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.c_2;
import com.otaliastudios.elements.f_2;
import com.otaliastudios.elements.i_2;
import com.otaliastudios.elements.l_2;
import com.squareup.picasso.Picasso;

import io.aida.plato.activities.lannelix.container.my_events.LannelixJoinEventActivity;
import io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.models.User2;
import io.aida.plato.organisation.R;

import java.util.List;

/**
 * Lists events in two tabs, "Upcoming" and "MyEvents", and fetches each tab's list when it is
 * selected. Tapping an upcoming event first syncs the saved user with that event, then opens the
 * event home.
 */
public final class EventsListingFragment extends BaseStarterFragment {
    public OrganisationRepository organisationsService;
    /**
     * Holds "Upcoming" or "MyEvents". Tabs are matched by exact string equality, so these values
     * must stay the same as in onUpcomingSelected, onMyEventsSelected and both load callbacks.
     */
    private String currentTab = "Upcoming";
    /**
     * The list last rendered by either tab. Both load callbacks compare against it to decide
     * whether to re-render.
     */
    private OrganisationList organisations = new OrganisationList();
    public OrganisationFeature subOrganisationsService;

    /**
     * Static bridges that let the inner click handlers and EventFetchCallback reach private
     * members of this fragment.
     */
    public static final StringResolver accessLocaliser(EventsListingFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final void accessOpenEventHome(EventsListingFragment fragment, c_2 element) {
        fragment.openEventHomeModal(element);
    }

    public static final void accessRenderMyEvents(EventsListingFragment fragment, OrganisationList organisations) {
        fragment.renderMyEvents(organisations);
    }

    public static final void accessRenderUpcomingEvents(EventsListingFragment fragment, OrganisationList organisations) {
        fragment.renderUpcomingEvents(organisations);
    }

    /**
     * Shows the no-events message when the list is empty (0 = VISIBLE, 8 = GONE). It then attaches
     * a new layout manager and adapter, replacing whatever the list showed before.
     */
    private final void renderMyEvents(OrganisationList organisations) {
        if (organisations.size() == 0) {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(0);
        } else {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(8);
        }
        ElementList elements = l_2.d.a(organisations, 0);
        ((RecyclerView) this.getView().findViewById(ViewIds.my_events_list)).setLayoutManager(new LinearLayoutManager(this.getActivity()));
        Adapter.d_2 builder = new Adapter.d_2(this, 0, 2, null).b(elements);
        Context context = this.getContext();
        // Throws if the fragment is not attached, because the item binding needs a context.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        // Tapping a "my events" card opens the event home straight away, with no user sync.
        final class MyEventClickHandler extends KotlinLambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                onClick((f_2) o, (i_2.b_2) o1, (c_2) o2);
                return Unit.INSTANCE;
            }

            public final void onClick(f_2 page, i_2.b_2 holder, c_2<Organisation> element) {
                EventsListingFragment.accessOpenEventHome(EventsListingFragment.this, element);
            }

            MyEventClickHandler() {
                // The arity passed to the base class is 3, matching Function3.
                super(3);
            }
        }
        final class MyEventCardBinder extends KotlinLambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                bind((View) o, (i_2.b_2) o1, (Organisation) o2);
                return Unit.INSTANCE;
            }

            /**
             * Each card is themed from its own organisation's level, so cards for different events
             * can be styled differently.
             */
            public final void bind(View view, i_2.b_2 holder, Organisation organisation) {
                FragmentActivity activity = EventsListingFragment.this.requireActivity();
                OrganisationLevel level = organisation.getStorageKey();
                ThemeHelper themer = new ThemeHelper(activity, level);
                CardView card = (CardView) view.findViewById(ViewIds.card);
                TextView[] views = new TextView[2];
                int eventName = ViewIds.event_name;
                views[0] = (TextView) view.findViewById(eventName);
                int eventDate = ViewIds.event_date;
                views[1] = (TextView) view.findViewById(eventDate);
                themer.styleCard(card, CollectionUtils2.listOfAll(views), CollectionUtils2.empty());
                ((CardView) view.findViewById(ViewIds.cover_card)).setCardBackgroundColor(themer.getCardColor());
                Picasso.get().load(organisation.getDetails().getCoverImageUrl()).into((CoverImageView) view.findViewById(ViewIds.cover_image));
                ((TextView) view.findViewById(eventName)).setText(organisation.getName());
                EventDateTime startDate = organisation.getDetails().getStartDate();
                // The date line is filled only when the event has a start date. It is shown as
                // date, two spaces, then time.
                if (startDate != null) {
                    ((TextView) view.findViewById(eventDate)).setText(DateUtils.formatDate(startDate) + "  " + DateUtils.formatTime(startDate));
                }
            }

            MyEventCardBinder() {
                super(3);
            }
        }

        builder.a(new ItemBinding<Organisation>(context, R.layout.lannelix_event_list_card, 0, null, new MyEventClickHandler(), new MyEventCardBinder())).d((RecyclerView) this.getView().findViewById(ViewIds.my_events_list));
    }

    /**
     * Same rendering as renderMyEvents, but on the upcoming list, with a tap handler that syncs
     * the user before opening.
     */
    private final void renderUpcomingEvents(OrganisationList organisations) {
        if (organisations.size() == 0) {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(0);
        } else {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(8);
        }
        ElementList elements = l_2.d.a(organisations, 0);
        ((RecyclerView) this.getView().findViewById(ViewIds.upcoming_events_list)).setLayoutManager(new LinearLayoutManager(this.getActivity()));
        Adapter.d_2 builder = new Adapter.d_2(this, 0, 2, null).b(elements);
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        final class UpcomingEventClickHandler extends KotlinLambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                onClick((f_2) o, (i_2.b_2) o1, (c_2) o2);
                return Unit.INSTANCE;
            }

            /**
             * With no saved user, the event opens directly. Otherwise the card is dimmed and the
             * user is synced with the event's level. EventFetchCallback then restores the card and
             * opens the event.
             */
            public final void onClick(f_2 page, i_2.b_2 holder, c_2<Organisation> element) {
                FragmentActivity activity = EventsListingFragment.this.requireActivity();
                AppConfig config = AppConfig.INSTANCE;
                OrganisationLevel rootLevel = config.getRootLevel();
                User2 user = new ContactSync(activity, rootLevel).getSavedUser();
                Unit result;
                // result stays null only when there is no saved user; that is what triggers the
                // direct open below.
                if (user == null) {
                    result = null;
                } else {
                    EventsListingFragment fragment = EventsListingFragment.this;
                    // Dim the card while the user is synced with the event
                    holder.itemView.setAlpha(0.5F);
                    FragmentActivity fragmentActivity = fragment.requireActivity();
                    Object data = element.a();
                    // The element must carry its Organisation; its storage key picks the level the
                    // user is synced into.
                    Intrinsics.checkNotNull(data);
                    OrganisationLevel eventLevel = ((Organisation) data).getStorageKey();
                    new ContactSync(fragmentActivity, eventLevel).syncUser(config.getRootLevel(), user, new EventFetchCallback(fragment, holder, element));
                    result = Unit.INSTANCE;
                }
                if (result == null) {
                    EventsListingFragment.accessOpenEventHome(EventsListingFragment.this, element);
                }
            }

            UpcomingEventClickHandler() {
                super(3);
            }
        }
        final class UpcomingEventCardBinder extends KotlinLambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                bind((View) o, (i_2.b_2) o1, (Organisation) o2);
                return Unit.INSTANCE;
            }

            public final void bind(View view, i_2.b_2 holder, Organisation organisation) {
                FragmentActivity activity = EventsListingFragment.this.requireActivity();
                OrganisationLevel level = organisation.getStorageKey();
                ThemeHelper themer = new ThemeHelper(activity, level);
                CardView card = (CardView) view.findViewById(ViewIds.card);
                TextView[] views = new TextView[2];
                int eventName = ViewIds.event_name;
                views[0] = (TextView) view.findViewById(eventName);
                int eventDate = ViewIds.event_date;
                views[1] = (TextView) view.findViewById(eventDate);
                themer.styleCard(card, CollectionUtils2.listOfAll(views), CollectionUtils2.empty());
                ((CardView) view.findViewById(ViewIds.cover_card)).setCardBackgroundColor(themer.getCardColor());
                Picasso.get().load(organisation.getDetails().getCoverImageUrl()).into((CoverImageView) view.findViewById(ViewIds.cover_image));
                ((TextView) view.findViewById(eventName)).setText(organisation.getName());
                EventDateTime startDate = organisation.getDetails().getStartDate();
                if (startDate != null) {
                    ((TextView) view.findViewById(eventDate)).setText(DateUtils.formatDate(startDate) + "  " + DateUtils.formatTime(startDate));
                }
            }

            UpcomingEventCardBinder() {
                super(3);
            }
        }

        // Passes NoopHolderBinder where the "my events" binding passes null.
        builder.a(new ItemBinding<Organisation>(context, R.layout.lannelix_event_list_card, 0, NoopHolderBinder.INSTANCE, new UpcomingEventClickHandler(), new UpcomingEventCardBinder())).d((RecyclerView) this.getView().findViewById(ViewIds.upcoming_events_list));
    }

    /**
     * Opens the event home scoped to the tapped organisation's level, with toolbar and status bar
     * hidden. Throws if the element carries no data.
     */
    private final void openEventHomeModal(c_2<Organisation> element) {
        Intent intent = new Intent(this.requireActivity(), EventHomeModalActivity.class);
        IntentExtrasBuilder builder = new IntentExtrasBuilder(intent);
        Object data = element.a();
        Intrinsics.checkNotNull(data);
        builder.withLevel(((Organisation) data).getStorageKey()).putExtra("hide_toolbar", true).putExtra("hide_status_bar", true).build();
        this.requireActivity().startActivity(intent);
    }

    /**
     * Shows the "my events" container. Without a logged-in user it shows the login prompt instead
     * of the list and fetches nothing.
     */
    private final void loadMyEvents() {
        this.getView().findViewById(ViewIds.upcoming_events_container).setVisibility(8);
        this.getView().findViewById(ViewIds.my_events_container).setVisibility(0);
        this.getView().findViewById(ViewIds.login_container).setVisibility(8);
        this.getView().findViewById(ViewIds.my_events_list).setVisibility(0);
        if (this.getUserService().currentUser() == null) {
            this.getView().findViewById(ViewIds.login_container).setVisibility(0);
            this.getView().findViewById(ViewIds.my_events_list).setVisibility(8);
            return;
        }
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(0);
        // The "min" = "true" pair is sent as the only query parameter.
        this.getSubOrganisationsService().fetchUserOrganisations(CollectionUtils.mapOf(new Pair<>("min", "true")), new Callback<OrganisationList>() {
            @Override
            public void onError(List<String> errors) {
                // The response can arrive after the view is gone, so the UI is touched only while
                // the fragment is ready (4 = INVISIBLE).
                if (EventsListingFragment.this.isReady()) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(4);
                    ToastUtils.showToast(EventsListingFragment.this.getActivity(), "Failed to fetch organisations");
                }
            }

            @Override
            public void onSuccess(OrganisationList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // A response that arrives after the user switched to Upcoming is dropped, so it
                // cannot overwrite the other tab.
                if (EventsListingFragment.this.isReady() && !Intrinsics.areEqual(EventsListingFragment.this.getCurrentTab(), "Upcoming")) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(4);
                    // Re-render only when the data changed or nothing is stored. For example,
                    // stored list empty and response empty still renders, so the no-events message
                    // appears.
                    if (!Intrinsics.areEqual(EventsListingFragment.this.getOrganisations(), data) || EventsListingFragment.this.getOrganisations().isEmpty()) {
                        EventsListingFragment.this.setOrganisations(data);
                        EventsListingFragment.this.renderMyEvents(data);
                    }
                }
            }
        });
    }

    /**
     * Shows the upcoming container and spinner, then fetches. The result is applied only if
     * Upcoming is still the current tab.
     */
    private final void loadUpcomingEvents() {
        this.getView().findViewById(ViewIds.upcoming_events_container).setVisibility(0);
        this.getView().findViewById(ViewIds.my_events_container).setVisibility(8);
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(0);
        this.getSubOrganisationsService().fetchUpcomingOrganisations(new Callback<OrganisationList>() {
            @Override
            public void onError(List<String> errors) {
                if (EventsListingFragment.this.isReady()) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(4);
                    ToastUtils.showToast(EventsListingFragment.this.getActivity(), "Failed to fetch organisations");
                }
            }

            @Override
            public void onSuccess(OrganisationList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // Mirror of the "my events" check: the result is kept only while Upcoming is
                // selected.
                if (EventsListingFragment.this.isReady() && Intrinsics.areEqual(EventsListingFragment.this.getCurrentTab(), "Upcoming")) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(4);
                    if (!Intrinsics.areEqual(EventsListingFragment.this.getOrganisations(), data) || EventsListingFragment.this.getOrganisations().isEmpty()) {
                        EventsListingFragment.this.setOrganisations(data);
                        EventsListingFragment.this.renderUpcomingEvents(data);
                    }
                }
            }
        });
    }

    /**
     * Any tab value other than "Upcoming" is treated as "my events". The heading is updated before
     * the load starts.
     */
    private final void refreshTab() {
        if (Intrinsics.areEqual(this.currentTab, "Upcoming")) {
            ((TextView) this.getView().findViewById(ViewIds.events_heading)).setText(this.getLocaliser().getString("events.labels.upcoming"));
            this.loadUpcomingEvents();
        } else {
            ((TextView) this.getView().findViewById(ViewIds.events_heading)).setText(this.getLocaliser().getString("events.labels.my_events"));
            this.loadMyEvents();
        }
    }

    @Override

    protected void onDataObserverReady() {
        this.observeData();
    }

    @Override

    public void onDataReady() {
        // The spinner is shown here; whichever load runs hides it when its request finishes.
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(0);
        this.refreshTab();
    }

    /**
     * Set in onCreate. Reading it before then throws an uninitialized-property exception.
     */
    public final OrganisationRepository getOrganisationsService() {
        OrganisationRepository organisationsService = this.organisationsService;
        if (organisationsService != null) {
            return organisationsService;
        }
        Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
        throw null;
    }

    public final String getCurrentTab() {
        return this.currentTab;
    }

    public final OrganisationList getOrganisations() {
        return this.organisations;
    }

    /**
     * Set in onCreate. Reading it before then throws, like getOrganisationsService.
     */
    public final OrganisationFeature getSubOrganisationsService() {
        OrganisationFeature subOrganisationsService = this.subOrganisationsService;
        if (subOrganisationsService != null) {
            return subOrganisationsService;
        }
        Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        throw null;
    }

    @Override

    protected int layoutId() {
        return R.layout.lannelix_events_listing;
    }

    @Override

    public void onActionRefresh(RefreshAction refreshAction) {
    }

    @Override

    public void onPostReadyCallback() {
    }

    @Override

    public void onRegisterCallbacks() {
        EventsListingFragment fragment = this;
        this.getView().findViewById(ViewIds.join_now).setOnClickListener(view -> onJoinClicked(fragment, view));
        this.getView().findViewById(ViewIds.upcoming_tab).setOnClickListener(view -> onUpcomingSelected(fragment, view));
        this.getView().findViewById(ViewIds.my_events_tab).setOnClickListener(view -> onMyEventsSelected(fragment, view));
        this.getView().findViewById(ViewIds.login_button).setOnClickListener(view -> onLoginClicked(fragment, view));
    }

    @Override

    public void onStyleWidgets() {
        ThemeHelper themer = this.getThemer();
        View view = this.getView().findViewById(ViewIds.lannelix_events_listing_main);
        Intrinsics.checkNotNullExpressionValue(view, "lannelix_events_listing_main");
        themer.styleCardWithText(view, CollectionUtils2.listOfSingle(this.getView().findViewById(ViewIds.no_events_message)), CollectionUtils2.listOfSingle(this.getView().findViewById(ViewIds.events_heading)));
        ThemeHelper themer2 = this.getThemer();
        TextView textView = (TextView) this.getView().findViewById(ViewIds.join_now);
        Intrinsics.checkNotNullExpressionValue(textView, "join_now");
        themer2.styleTintedLabel(textView);
        this.getThemer().styleFilledButtons(CollectionUtils2.listOfSingle(this.getView().findViewById(ViewIds.login_button)));
        ((Button) this.getView().findViewById(ViewIds.login_button)).setText(this.getLocaliser().getString("login.action"));
        ((TextView) this.getView().findViewById(ViewIds.join_now)).setText(this.getLocaliser().getString("events.labels.join_event"));
        ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setText(this.getLocaliser().getString("events.message.no_upcoming"));
        ((TextView) this.getView().findViewById(ViewIds.events_heading)).setText(this.getLocaliser().getString("events.labels.upcoming"));
        // The spinner starts hidden after styling; onDataReady shows it again when loading begins.
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(8);
        ((SegmentedButtonGroup) this.getView().findViewById(ViewIds.tabs_group)).setBorder(UiUtils.dpToPx(this.requireActivity(), 1), this.getThemer().getSecondaryColor(), 0, 0);
        ((SegmentedButton) this.getView().findViewById(ViewIds.upcoming_tab)).setBackgroundColor(this.getThemer().getClearColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.upcoming_tab)).setTextColor(this.getThemer().getBodyTextColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.upcoming_tab)).setSelectedBackgroundColor(this.getThemer().getSecondaryColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.upcoming_tab)).setSelectedTextColor(this.getThemer().getPrimaryTextColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.my_events_tab)).setBackgroundColor(this.getThemer().getClearColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.my_events_tab)).setTextColor(this.getThemer().getBodyTextColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.my_events_tab)).setSelectedBackgroundColor(this.getThemer().getSecondaryColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.my_events_tab)).setSelectedTextColor(this.getThemer().getPrimaryTextColor());
        ((SegmentedButton) this.getView().findViewById(ViewIds.upcoming_tab)).setText(this.getLocaliser().getString("events.labels.upcoming"));
        ((SegmentedButton) this.getView().findViewById(ViewIds.my_events_tab)).setText(this.getLocaliser().getString("events.labels.my_events"));
    }

    /**
     * Requires arguments containing "feature_id"; a missing bundle or key throws.
     * organisationsService must be assigned before the cached organisation is read from it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        String featureId = arguments.getString("feature_id");
        Intrinsics.checkNotNull(featureId);
        setFeatureId(featureId);
        setOrganisationsService(new OrganisationRepository(this.requireActivity(), this.getLevel()));
        // The sub-organisation service is built for the same level, using that level's
        // organisation id.
        setSubOrganisationsService(new OrganisationFeature(this.requireActivity(), this.getLevel().getOrganisationId(), this.getLevel()));
        setInitialOrganisation(this.getOrganisationsService().getCachedOrganisation());
    }

    public final void setOrganisationsService(OrganisationRepository organisationRepository) {
        Intrinsics.checkNotNullParameter(organisationRepository, "<set-?>");
        this.organisationsService = organisationRepository;
    }

    public final void setCurrentTab(String currentTab) {
        Intrinsics.checkNotNullParameter(currentTab, "<set-?>");
        this.currentTab = currentTab;
    }

    public final void setOrganisations(OrganisationList organisations) {
        Intrinsics.checkNotNullParameter(organisations, "<set-?>");
        this.organisations = organisations;
    }

    public final void setSubOrganisationsService(OrganisationFeature organisationFeature) {
        Intrinsics.checkNotNullParameter(organisationFeature, "<set-?>");
        this.subOrganisationsService = organisationFeature;
    }

    public final void setInitialOrganisation(Organisation organisation) {
        Intrinsics.checkNotNullParameter(organisation, "<set-?>");
    }

    public final void setFeatureId(String featureId) {
        Intrinsics.checkNotNullParameter(featureId, "<set-?>");
    }

    /**
     * The join screen opens only through AuthGuard.requireLogin, which is handed this fragment's
     * level.
     */
    private static final void onJoinClicked(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        AuthGuard.requireLogin(eventsListingFragment.requireActivity(), eventsListingFragment.getLevel(), () -> openJoinEvent(eventsListingFragment));
    }

    private static final void openJoinEvent(EventsListingFragment eventsListingFragment) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        Intent intent = new Intent(eventsListingFragment.requireActivity(), LannelixJoinEventActivity.class);
        // The join screen is scoped to this fragment's level and opens without toolbar or status
        // bar.
        new IntentExtrasBuilder(intent).withLevel(eventsListingFragment.getLevel()).putExtra("hide_toolbar", true).putExtra("hide_status_bar", true).build();
        eventsListingFragment.requireActivity().startActivity(intent);
    }

    private static final void onUpcomingSelected(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        // The string must match the comparisons in refreshTab and the load callbacks.
        eventsListingFragment.setCurrentTab("Upcoming");
        eventsListingFragment.refreshTab();
    }

    private static final void onMyEventsSelected(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        // Any value other than "Upcoming" selects the "my events" branch of refreshTab.
        eventsListingFragment.setCurrentTab("MyEvents");
        eventsListingFragment.refreshTab();
    }

    /**
     * Starts no screen itself. It posts a LevelEvent carrying this fragment's level to the default
     * event bus.
     */
    private static final void onLoginClicked(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        LevelEvent levelEvent = new LevelEvent(eventsListingFragment.getLevel());
        EventBus.getDefault().post(levelEvent);
    }
}
