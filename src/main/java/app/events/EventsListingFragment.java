/*
 * Shows events as cards in two tabs, "Upcoming" and "MyEvents", each with its own list, container
 * and fetch call. Choosing a tab sets currentTab and calls refreshTab, which clears the stored
 * list, sets the heading and starts that tab's load. Each fetch callback renders only while the
 * fragment is ready and the same tab is still current, so a late result never fills the hidden
 * list. Rendering builds a fresh adapter whose click handler caches the tapped organisation and
 * opens the event home modal. On the upcoming tab, a signed-in user is first synced through
 * EventFetchCallback.
 */
package app.events;
import app.ids.ViewIds;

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

import presenters.ItemBinding;
import de.greenrobot.event.EventBus;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.Callback;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.feature.OrganisationFeature;
import app.feature.OrganisationRepository;
import kotlin.jvm.functions.Function3;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import org.threeten.bp.ZonedDateTime;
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
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;
import com.squareup.picasso.Picasso;

import io.aida.plato.activities.lannelix.container.my_events.LannelixJoinEventActivity;
import io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity;
import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.Network;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.models.User2;
import io.aida.plato.organisation.R;

import java.util.List;

public final class EventsListingFragment extends BaseStarterFragment {
    /**
     * Built in onCreate for the fragment's level; read it through its getter, which throws if it
     * has not been set yet.
     */
    public OrganisationRepository organisationsService;
    /**
     * The tab handlers only ever set "Upcoming" or "MyEvents". refreshTab and the my-events
     * callback treat any value other than "Upcoming" as the my-events tab.
     */
    private String currentTab = "Upcoming";
    /**
     * Holds the last list that was rendered, so an equal fetched list does not rebuild the
     * adapter. refreshTab resets it to empty, so the first result after a tab switch always
     * renders.
     */
    private OrganisationList organisations = new OrganisationList();
    /**
     * Source of both tabs' fetches; it is also set in onCreate and read through a throwing getter.
     */
    public OrganisationFeature subOrganisationsService;

    /**
     * These static bridges give code outside the class, such as EventFetchCallback, access to the
     * private localiser and the event-home launcher.
     */
    public static final StringResolver accessLocaliser(EventsListingFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final void accessOpenEventHome(EventsListingFragment fragment, Element element) {
        fragment.openEventHomeModal(element);
    }

    public static final void accessRenderMyEvents(EventsListingFragment fragment, OrganisationList organisations) {
        fragment.renderMyEvents(organisations);
    }

    public static final void accessRenderUpcomingEvents(EventsListingFragment fragment, OrganisationList organisations) {
        fragment.renderUpcomingEvents(organisations);
    }

    /**
     * Each call replaces the my-events adapter rather than updating it. The no-events message is
     * shown only when the list size is zero. The fragment's view must exist, because getView is
     * dereferenced directly.
     */
    private final void renderMyEvents(OrganisationList organisations) {
        if (organisations.size() == 0) {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(View.GONE);
        }
        Source<Network> elements = Source.fromList(organisations, 0);
        ((RecyclerView) this.getView().findViewById(ViewIds.my_events_list)).setLayoutManager(new LinearLayoutManager(this.getActivity()));
        Adapter.Builder builder = new Adapter.Builder(this).addSource(elements);
        Context context = this.getContext();
        // Throws if the fragment has no context, since the presenter needs one to inflate the card
        // layout.
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        // Adapts the library's three-argument callback (page, holder, element) to a typed onClick.
        // It returns Unit to satisfy Function3.
        final class MyEventClickHandler extends Lambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                onClick((Page) o, (Presenter.Holder) o1, (Element) o2);
                return Unit.INSTANCE;
            }

            public final void onClick(Page page, Presenter.Holder holder, Element<Organisation> element) {
                // Caches the tapped organisation under its own storage key before opening its
                // home. Unlike the upcoming tab, no user fetch happens here, so the modal opens at
                // once.
                new OrganisationRepository(EventsListingFragment.this.requireActivity(), element.getData().getStorageKey()).cacheOrganisation((Network) element.getData());
                EventsListingFragment.accessOpenEventHome(EventsListingFragment.this, element);
            }

            MyEventClickHandler() {
                super(3);
            }
        }
        // Fills one card. The card, name and date are themed with the organisation's own level
        // rather than the fragment's level. It also loads the cover image by URL and sets the
        // name.
        final class MyEventCardBinder extends Lambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                bind((View) o, (Presenter.Holder) o1, (Organisation) o2);
                return Unit.INSTANCE;
            }

            public final void bind(View view, Presenter.Holder holder, Organisation organisation) {
                FragmentActivity activity = EventsListingFragment.this.requireActivity();
                OrganisationLevel level = organisation.getStorageKey();
                ThemeHelper themer = new ThemeHelper(activity, level);
                CardView card = (CardView) view.findViewById(ViewIds.card);
                TextView[] views = new TextView[2];
                int eventName = ViewIds.event_name;
                views[0] = (TextView) view.findViewById(eventName);
                int eventDate = ViewIds.event_date;
                views[1] = (TextView) view.findViewById(eventDate);
                // The name and date views go in as the first text group; the second group is
                // passed as an empty list.
                themer.styleCard(card, CollectionsKt.listOf(views), CollectionsKt.emptyList());
                ((CardView) view.findViewById(R.id.cover_card)).setCardBackgroundColor(themer.getBackgroundColor());
                Picasso.get().load(organisation.getStoreConfig().getImageUrl()).into((CoverImageView) view.findViewById(R.id.cover_image));
                ((TextView) view.findViewById(eventName)).setText(organisation.getName());
                ZonedDateTime startDate = organisation.getStoreConfig().getStartTime();
                // The date is written only when a start time exists. It is the short date with
                // year, two spaces, then the time.
                if (startDate != null) {
                    ((TextView) view.findViewById(eventDate)).setText(DateUtils.formatShortDateYear(startDate) + "  " + DateUtils.formatDateTimeTime(startDate));
                }
            }

            MyEventCardBinder() {
                super(3);
            }
        }

        // The null fourth argument means this presenter gets no holder binder, where the upcoming
        // presenter passes NoopHolderBinder.
        builder.addPresenter(new ItemBinding<Organisation>(context, R.layout.lannelix_event_list_card, 0, null, new MyEventClickHandler(), new MyEventCardBinder())).into((RecyclerView) this.getView().findViewById(R.id.my_events_list));
    }

    /**
     * Mirrors renderMyEvents but targets the upcoming list. Its click handler syncs a signed-in
     * user before opening the event.
     */
    private final void renderUpcomingEvents(OrganisationList organisations) {
        if (organisations.size() == 0) {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(View.VISIBLE);
        } else {
            ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setVisibility(View.GONE);
        }
        Source<Network> elements = Source.fromList(organisations, 0);
        ((RecyclerView) this.getView().findViewById(ViewIds.upcoming_events_list)).setLayoutManager(new LinearLayoutManager(this.getActivity()));
        Adapter.Builder builder = new Adapter.Builder(this).addSource(elements);
        Context context = this.getContext();
        Intrinsics.checkNotNull(context);
        Intrinsics.checkNotNullExpressionValue(context, "context!!");
        final class UpcomingEventClickHandler extends Lambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                onClick((Page) o, (Presenter.Holder) o1, (Element) o2);
                return Unit.INSTANCE;
            }

            public final void onClick(Page page, Presenter.Holder holder, Element<Organisation> element) {
                FragmentActivity activity = EventsListingFragment.this.requireActivity();
                // The event's screens (and the user's sync with it) read its organisation from the cache: the listed
                // one is cached first, as the join screen caches the one it finds.
                new OrganisationRepository(activity, element.getData().getStorageKey()).cacheOrganisation((Network) element.getData());
                AppConfig config = AppConfig.INSTANCE;
                OrganisationLevel rootLevel = config.getDefaultLevel();
                // The current user is looked up at AppConfig's default level, not at the tapped
                // event's level.
                User2 user = new UserService(activity, rootLevel).currentUser();
                Unit result;
                // With no signed-in user, result stays null and the event home opens at once with
                // no fetch.
                if (user == null) {
                    result = null;
                } else {
                    EventsListingFragment fragment = EventsListingFragment.this;
                    // Dim the card while the user is synced with the event
                    holder.itemView.setAlpha(0.5F);
                    FragmentActivity fragmentActivity = fragment.requireActivity();
                    Object data = element.getData();
                    Intrinsics.checkNotNull(data);
                    OrganisationLevel eventLevel = ((Organisation) data).getStorageKey();
                    // The service is bound to the event's level and receives the default level
                    // plus the current user. EventFetchCallback later restores the alpha and opens
                    // the home, on success or a 404 only.
                    new UserService(fragmentActivity, eventLevel).fetchBaseUser(config.getDefaultLevel(), user, new EventFetchCallback(fragment, holder, element));
                    result = Unit.INSTANCE;
                }
                // A non-null result means the fetch was started, so opening is left to the
                // callback and does not happen twice.
                if (result == null) {
                    EventsListingFragment.accessOpenEventHome(EventsListingFragment.this, element);
                }
            }

            UpcomingEventClickHandler() {
                super(3);
            }
        }
        // Same card filling as the my-events binder: the organisation's level drives theming, and
        // the date is set only when a start time exists.
        final class UpcomingEventCardBinder extends Lambda implements Function3 {
            @Override
            public Object invoke(Object o, Object o1, Object o2) {
                bind((View) o, (Presenter.Holder) o1, (Organisation) o2);
                return Unit.INSTANCE;
            }

            public final void bind(View view, Presenter.Holder holder, Organisation organisation) {
                FragmentActivity activity = EventsListingFragment.this.requireActivity();
                OrganisationLevel level = organisation.getStorageKey();
                ThemeHelper themer = new ThemeHelper(activity, level);
                CardView card = (CardView) view.findViewById(ViewIds.card);
                TextView[] views = new TextView[2];
                int eventName = ViewIds.event_name;
                views[0] = (TextView) view.findViewById(eventName);
                int eventDate = ViewIds.event_date;
                views[1] = (TextView) view.findViewById(eventDate);
                themer.styleCard(card, CollectionsKt.listOf(views), CollectionsKt.emptyList());
                ((CardView) view.findViewById(R.id.cover_card)).setCardBackgroundColor(themer.getBackgroundColor());
                Picasso.get().load(organisation.getStoreConfig().getImageUrl()).into((CoverImageView) view.findViewById(R.id.cover_image));
                ((TextView) view.findViewById(eventName)).setText(organisation.getName());
                ZonedDateTime startDate = organisation.getStoreConfig().getStartTime();
                if (startDate != null) {
                    ((TextView) view.findViewById(eventDate)).setText(DateUtils.formatShortDateYear(startDate) + "  " + DateUtils.formatDateTimeTime(startDate));
                }
            }

            UpcomingEventCardBinder() {
                super(3);
            }
        }

        // NoopHolderBinder fills the holder-binder slot, which the my-events presenter leaves
        // null.
        builder.addPresenter(new ItemBinding<Organisation>(context, R.layout.lannelix_event_list_card, 0, NoopHolderBinder.INSTANCE, new UpcomingEventClickHandler(), new UpcomingEventCardBinder())).into((RecyclerView) this.getView().findViewById(R.id.upcoming_events_list));
    }

    /**
     * Opens the modal event home for the element's organisation level, with the toolbar and status
     * bar hidden. Null element data throws before any activity starts.
     */
    private final void openEventHomeModal(Element<Organisation> element) {
        Intent intent = new Intent(this.requireActivity(), EventHomeModalActivity.class);
        IntentExtrasBuilder builder = new IntentExtrasBuilder(intent);
        Object data = element.getData();
        Intrinsics.checkNotNull(data);
        builder.putLevel(((Organisation) data).getStorageKey()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).applyExtras();
        this.requireActivity().startActivity(intent);
    }

    /**
     * Switches the visible container to my events first, so the login panel or list appears in the
     * right place. When no user is signed in, the spinner becomes INVISIBLE (keeping its space),
     * the login panel replaces the list, and no fetch is made.
     */
    private final void loadMyEvents() {
        this.getView().findViewById(ViewIds.upcoming_events_container).setVisibility(View.GONE);
        this.getView().findViewById(ViewIds.my_events_container).setVisibility(View.VISIBLE);
        this.getView().findViewById(ViewIds.login_container).setVisibility(View.GONE);
        this.getView().findViewById(ViewIds.my_events_list).setVisibility(View.VISIBLE);
        if (this.getUserService().currentUser() == null) {
            this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.INVISIBLE);
            this.getView().findViewById(ViewIds.login_container).setVisibility(View.VISIBLE);
            this.getView().findViewById(ViewIds.my_events_list).setVisibility(View.GONE);
            return;
        }
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.VISIBLE);
        // Sends one query pair, min=true. The callbacks check isReady because the reply can arrive
        // after the view has gone.
        this.getSubOrganisationsService().fetchRemote(MapsKt.mapOf(new Pair<>("min", "true")), new ResultCallback<OrganisationList>() {
            @Override
            public void onError(List<String> errors) {
                if (EventsListingFragment.this.isReady()) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.INVISIBLE);
                    ToastUtils.showToast(EventsListingFragment.this.getActivity(), "Failed to fetch organisations");
                }
            }

            @Override
            public void onSuccess(OrganisationList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // Drops the result if the user moved back to Upcoming in the meantime. For
                // example, tap My Events, then Upcoming before this returns: currentTab is
                // "Upcoming", so the spinner is left to the upcoming load and nothing is drawn.
                if (EventsListingFragment.this.isReady() && !Intrinsics.areEqual(EventsListingFragment.this.getCurrentTab(), "Upcoming")) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.INVISIBLE);
                    // Renders when the fetched list differs from the stored one, or when the
                    // stored one is empty. For example, stored empty and fetched empty are equal
                    // but still render, which shows the no-events message. A stored non-empty list
                    // equal to the fetched one is skipped.
                    if (!Intrinsics.areEqual(EventsListingFragment.this.getOrganisations(), data) || EventsListingFragment.this.getOrganisations().isEmpty()) {
                        EventsListingFragment.this.setOrganisations(data);
                        EventsListingFragment.this.renderMyEvents(data);
                    }
                }
            }
        });
    }

    /**
     * This tab has no sign-in check; it always shows the spinner and fetches the upcoming
     * organisations.
     */
    private final void loadUpcomingEvents() {
        this.getView().findViewById(ViewIds.upcoming_events_container).setVisibility(View.VISIBLE);
        this.getView().findViewById(ViewIds.my_events_container).setVisibility(View.GONE);
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.VISIBLE);
        this.getSubOrganisationsService().fetchUpcomingOrganisations(new Callback<OrganisationList>() {
            @Override
            public void onError(List<String> errors) {
                if (EventsListingFragment.this.isReady()) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.INVISIBLE);
                    ToastUtils.showToast(EventsListingFragment.this.getActivity(), "Failed to fetch organisations");
                }
            }

            @Override
            public void onSuccess(OrganisationList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // Mirrors the my-events guard in reverse: the result is used only while "Upcoming"
                // is still the current tab.
                if (EventsListingFragment.this.isReady() && Intrinsics.areEqual(EventsListingFragment.this.getCurrentTab(), "Upcoming")) {
                    EventsListingFragment.this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.INVISIBLE);
                    // Same equality-or-empty rule as the my-events tab, so an equal non-empty
                    // reply leaves the current adapter in place.
                    if (!Intrinsics.areEqual(EventsListingFragment.this.getOrganisations(), data) || EventsListingFragment.this.getOrganisations().isEmpty()) {
                        EventsListingFragment.this.setOrganisations(data);
                        EventsListingFragment.this.renderUpcomingEvents(data);
                    }
                }
            }
        });
    }

    private final void refreshTab() {
        // Clearing first ensures the next fetched list renders even if it equals the list last
        // shown on the other tab.
        this.setOrganisations(new OrganisationList());
        // Headings and loaders are chosen only by comparing with "Upcoming"; every other value
        // goes to the my-events branch.
        if (Intrinsics.areEqual(this.currentTab, "Upcoming")) {
            ((TextView) this.getView().findViewById(ViewIds.events_heading)).setText(this.getLocaliser().getString("events.labels.upcoming"));
            this.loadUpcomingEvents();
        } else {
            ((TextView) this.getView().findViewById(ViewIds.events_heading)).setText(this.getLocaliser().getString("events.labels.my_events"));
            this.loadMyEvents();
        }
    }

    @Override

    protected void onLayoutReady() {
        // Shows the spinner before the first load; currentTab starts as "Upcoming", so the
        // upcoming list loads first.
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.VISIBLE);
        this.refreshTab();
        // The base shows the content frame here (the listing has no other "loaded" hook).
        this.showTooltipIfNeeded();
    }

    public final OrganisationRepository getOrganisationsService() {
        OrganisationRepository organisationsService = this.organisationsService;
        // Stays null until onCreate runs; before that, this throws an uninitialised-property error
        // instead of returning null.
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

    public final OrganisationFeature getSubOrganisationsService() {
        OrganisationFeature subOrganisationsService = this.subOrganisationsService;
        // Same rule as the other service getter: this throws if it is read before onCreate sets
        // the value.
        if (subOrganisationsService != null) {
            return subOrganisationsService;
        }
        Intrinsics.throwUninitializedPropertyAccessException("subOrganisationsService");
        throw null;
    }

    @Override

    protected int contentLayoutId() {
        return R.layout.lannelix_events_listing;
    }

    @Override

    public void refresh(RefreshAction refreshAction) {
    }

    @Override

    protected void onContentShown() {
    }

    @Override

    protected void bindViews() {
        EventsListingFragment fragment = this;
        // Each listener passes the fragment into a static handler, which null-checks it before
        // acting.
        this.getView().findViewById(ViewIds.join_now).setOnClickListener(view -> onJoinClicked(fragment, view));
        this.getView().findViewById(ViewIds.upcoming_tab).setOnClickListener(view -> onUpcomingSelected(fragment, view));
        this.getView().findViewById(ViewIds.my_events_tab).setOnClickListener(view -> onMyEventsSelected(fragment, view));
        this.getView().findViewById(ViewIds.login_button).setOnClickListener(view -> onLoginClicked(fragment, view));
    }

    @Override

    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View view = this.getView().findViewById(ViewIds.lannelix_events_listing_main);
        Intrinsics.checkNotNullExpressionValue(view, "lannelix_events_listing_main");
        themer.styleCardWithText(view, CollectionsKt.listOf(this.getView().findViewById(R.id.no_events_message)), CollectionsKt.listOf(this.getView().findViewById(R.id.events_heading)));
        ThemeHelper themer2 = this.getThemer();
        TextView textView = (TextView) this.getView().findViewById(ViewIds.join_now);
        Intrinsics.checkNotNullExpressionValue(textView, "join_now");
        themer2.styleTintedLabel(textView);
        this.getThemer().styleFilledButtons(CollectionsKt.listOf(this.getView().findViewById(R.id.login_button)));
        ((Button) this.getView().findViewById(ViewIds.login_button)).setText(this.getLocaliser().getString("login.action"));
        ((TextView) this.getView().findViewById(ViewIds.join_now)).setText(this.getLocaliser().getString("events.labels.join_event"));
        ((TextView) this.getView().findViewById(ViewIds.no_events_message)).setText(this.getLocaliser().getString("events.message.no_upcoming"));
        ((TextView) this.getView().findViewById(ViewIds.events_heading)).setText(this.getLocaliser().getString("events.labels.upcoming"));
        this.getView().findViewById(ViewIds.progress_bar).setVisibility(View.GONE);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        Intrinsics.checkNotNull(arguments);
        String featureId = arguments.getString("feature_id");
        Intrinsics.checkNotNull(featureId);
        setFeatureId(featureId);
        setOrganisationsService(new OrganisationRepository(this.requireActivity(), this.getLevel()));
        setSubOrganisationsService(new OrganisationFeature(this.requireActivity(), this.getLevel().getOrganisationId(), this.getLevel()));
        // The organisation cached for the fragment's level is passed on; a null one makes the
        // setter throw.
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
     * Passes openJoinEvent to AuthGuard.requireLogin as the action, instead of opening the join
     * screen directly.
     */
    private static final void onJoinClicked(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        AuthGuard.requireLogin(eventsListingFragment.requireActivity(), eventsListingFragment.getLevel(), () -> openJoinEvent(eventsListingFragment));
    }

    /**
     * Opens the join screen at the fragment's own level, with the same hide-toolbar and
     * hide-status-bar flags as the event home.
     */
    private static final void openJoinEvent(EventsListingFragment eventsListingFragment) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        Intent intent = new Intent(eventsListingFragment.requireActivity(), LannelixJoinEventActivity.class);
        new IntentExtrasBuilder(intent).putLevel(eventsListingFragment.getLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).applyExtras();
        eventsListingFragment.requireActivity().startActivity(intent);
    }

    /**
     * Reselecting the current tab still clears the list and fetches again.
     */
    private static final void onUpcomingSelected(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        eventsListingFragment.setCurrentTab("Upcoming");
        eventsListingFragment.refreshTab();
    }

    /**
     * Sets the tab value that the my-events fetch callback requires before it will render.
     */
    private static final void onMyEventsSelected(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        eventsListingFragment.setCurrentTab("MyEvents");
        eventsListingFragment.refreshTab();
    }

    /**
     * Posts a LevelEvent with the fragment's level on the default EventBus. This class does not
     * open a login screen itself; the bus subscribers handle the event.
     */
    private static final void onLoginClicked(EventsListingFragment eventsListingFragment, View view) {
        Intrinsics.checkNotNullParameter(eventsListingFragment, "this$0");
        LevelEvent levelEvent = new LevelEvent(eventsListingFragment.getLevel());
        EventBus.getDefault().post(levelEvent);
    }
}
