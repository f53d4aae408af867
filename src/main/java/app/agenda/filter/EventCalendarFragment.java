/*
 * Shows one feature's sessions month by month: a calendar widget marks the days that have events,
 * and a list below shows the events of the month that holds selectedDate. onCreate must run first,
 * because it sets featureId, eventsService and eventCalendarConfig, and later steps throw without
 * them. Once the layout is ready, loadEvents loads the sessions and decorateCalendar marks days
 * and resets selectedDate. updateCalendar then syncs the widget and loads again so that
 * populateList rebuilds the adapter. The arrows, the OK button and remote reloads all re-enter
 * this chain through updateCalendar or loadEvents, while filter messages only update the existing
 * adapter.
 */
package app.agenda.filter;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events2.RefreshAction;

import app.feed.ComparableListAdapter;

import app.anim.FadeOutAnimator;
import app.anim.FadeInAnimator;

import de.greenrobot.event.EventBus;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import app.feature.FragmentGuard;
import app.feature.EventRsvpFeature;
import app.feature.OrganisationRepository;
import app.feature.ResultCallback;

import de.hdodenhof.circleimageview.CircleImageView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Event2;
import io.aida.plato.models.EventList;
import io.aida.plato.models.AgendaModel;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;
import io.aida.plato.models.LocationList5;
import io.aida.plato.models.SessionList;
import io.aida.plato.models.Trackable;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.sentry.Sentry;

import java.util.Date;
import java.util.List;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import kotlin.jvm.internal.Intrinsics;

import app.recycler.RecyclerUtils;

import app.likes.ItemTypePair;

import app.config.OrganisationLevel;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.ZoneId;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.util.LevelBundleKt;
import app.util.DateUtils;
import app.util.UiUtils;

import views.ViewIds;

/**
 * Calendar view of a feature's events. It has a month label with arrows, a calendar panel where a
 * picked date only takes effect on OK, and a filter panel hosted in filter_view. While its view
 * exists it handles ItemTypePair and EventFilter messages from the EventBus.
 */
public final class EventCalendarFragment extends BaseStarterFragment {
    /**
     * Sticky section headers on the event list, set only when showTime() is true. populateList
     * removes the old one before each rebuild so a decoration tied to a previous adapter is not
     * left on the list.
     */
    private StickyHeaderDecoration itemDecoration;
    /**
     * Built in onCreate from the activity, featureId and level. Every load path (loadEvents,
     * updateCalendar, reload) throws UninitializedPropertyAccessException if it is still null.
     */
    private EventRsvpFeature eventsService;
    /**
     * Replaced by a new instance on every populateList. Both EventBus handlers need it and throw
     * UninitializedPropertyAccessException if a message arrives before the first list is built.
     */
    private EventsAdapter adapter;
    /**
     * Created anew in updateCalendar before its background load starts, and populateList throws if
     * it is still null, so populateList must only run after updateCalendar.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Read from the "feature_id" argument in onCreate, where a missing argument fails the null
     * check.
     */
    private String featureId;
    /**
     * Current location filter, where empty means no filter. Each EventFilter message replaces it,
     * and it is passed into every new adapter and into the filter panel.
     */
    private LocationList5 locations = new LocationList5();
    /**
     * Date whose month the list shows and whose first event it scrolls to. It is overwritten by
     * the current event date on each decorateCalendar, by OK, and by the month arrows.
     */
    private LocalDate selectedDate = LocalDate.now();
    // Date picked in the calendar panel; becomes selectedDate only when the panel is confirmed.
    private LocalDate pendingDate = LocalDate.now();
    /**
     * Last remote session list seen by reload, used only to skip a rebuild when a fetch returns
     * equal data.
     */
    private SessionList events = new SessionList();
    /**
     * Built in onCreate from the feature's config, or from null when the cached organisation has
     * no such feature. Its showTime() decides whether the month header is hidden and whether
     * sticky headers are added.
     */
    private EventSettings eventCalendarConfig;
    /**
     * Current category filter, where empty means no filter. Together with locations it picks the
     * plain or filled filter icon.
     */
    private EventList categories = new EventList();

    // Gives the day decorator access to the fragment's theme.
    public static final ThemeHelper themerOf(EventCalendarFragment fragment) {
        return fragment.getThemer();
    }

    /**
     * Swaps one changed event into the list when an ItemTypePair of the Event2 type arrives, and
     * ignores other types. The item text is parsed as JSON into a new Event2 and handed to
     * replaceItem on the current adapter.
     */
    public final void onEvent(ItemTypePair event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (Intrinsics.areEqual(event.getType(), Event2.Companion.getType())) {
            Event2 lEvent = new Event2(JsonHelper.INSTANCE.parseObject(event.getItem()));
            ComparableListAdapter comparableListAdapter = this.adapter;
            if (comparableListAdapter != null) {
                ComparableListAdapter comparableListAdapter2;
                if (comparableListAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                comparableListAdapter2 = comparableListAdapter;
                comparableListAdapter2.replaceItem(lEvent);
                return;
            }
            // Reached when the message comes before populateList has built any adapter.
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.event_calendar;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registration lasts only while the view exists and pairs with the unregister in
        // onDestroyView, so handlers that look up views only run while there is a view.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the parent tears the view down, so no message is delivered in
        // between.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Network network;
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        // A missing arguments bundle or key yields null here, and the check below then throws
        // NullPointerException, so the fragment cannot start without a feature_id.
        String string = extras == null ? null : extras.getString("feature_id");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras?.getString(\"feature_id\")!!");
        this.featureId = string;
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        String str = this.featureId;
        if (str != null) {
            this.eventsService = new EventRsvpFeature(requireActivity, str, getLevel());
            FragmentActivity requireActivity2 = requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
            // Uses the organisation as cached by OrganisationRepository. getFeatureById may return
            // null, in which case the settings below are built from a null config.
            network = new OrganisationRepository(requireActivity2, getLevel()).getCachedOrganisation();
            String currentFeatureId = this.featureId;
            if (currentFeatureId != null) {
                Feature feature2 = network.getFeatureById(currentFeatureId);
                this.eventCalendarConfig = new EventSettings(feature2 == null ? null : feature2.getConfig());
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("featureId");
        throw null;
    }

    @Override
    protected void onLayoutReady() {
        // First load once the layout exists. Its callback decorates the calendar, and from there
        // the list is built.
        loadEvents();
    }

    @Override
    public void refresh(RefreshAction action) {
        // Every refresh action, whatever its kind, leads to a remote reload.
        reload();
    }

    @Override
    public void reload() {
        EventRsvpFeature eventRsvpFeature = this.eventsService;
        if (eventRsvpFeature != null) {
            // Remote fetch whose errors are ignored, so the screen keeps showing what it already
            // has.
            eventRsvpFeature.fetchRemote(new ResultCallback<SessionList>() {
                @Override
                public void onSuccess(SessionList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // Drops the response if the fragment is no longer ready when it arrives.
                    if (EventCalendarFragment.this.isReady()) {
                        try {
                            // Equal data skips the rebuild. Otherwise the new list is stored and
                            // loadEvents starts a fresh background load instead of handing data
                            // on, which runs decorateCalendar again and resets selectedDate.
                            if (!Intrinsics.areEqual(EventCalendarFragment.this.events, data)) {
                                EventCalendarFragment.this.events = data;
                                EventCalendarFragment.this.loadEvents();
                            }
                        } catch (IllegalStateException e) {
                            // An IllegalStateException during the reload is reported to Sentry
                            // instead of escaping the callback.
                            Sentry.captureException(e);
                        }
                    }
                }

                @Override
                public void onError(List<String> errors) {
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("eventsService");
            throw null;
        }
    }

    @Override
    public void initViews() {
        View view = getView();
        RecyclerUtils.disableChangeAnimations((RecyclerView) (view == null ? null : view.findViewById(ViewIds.event_list)));
    }

    @Override
    public void applyTheme() {
        // Each view is found by id and cast directly, so a layout without one of these ids fails
        // here with a NullPointerException.
        ThemeHelper themer = getThemer();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        themer.styleContainer(requireView);
        View view = getView();
        FloatingActionButton floatingActionButton = (FloatingActionButton) (view == null ? null : view.findViewById(ViewIds.filter_button));
        floatingActionButton.setColorNormal(getThemer().getSecondaryColor());
        // Uses the filled icon when any category or location filter is set and the plain icon when
        // both are empty. onEvent(EventFilter) makes the same choice when the filters change.
        if (this.categories.isEmpty() && this.locations.isEmpty()) {
            View view2 = getView();
            FloatingActionButton filterButton = (FloatingActionButton) (view2 == null ? null : view2.findViewById(ViewIds.filter_button));
            filterButton.setIconDrawable(new BitmapDrawable(getResources(), UiUtils.tintedBitmap(getActivity(), R.drawable.floating_filter, getThemer().getPrimaryTextColor())));
        } else {
            View view3 = getView();
            FloatingActionButton filterButton = (FloatingActionButton) (view3 == null ? null : view3.findViewById(ViewIds.filter_button));
            filterButton.setIconDrawable(new BitmapDrawable(getResources(), UiUtils.tintedBitmap(getActivity(), R.drawable.floating_filter_filled, getThemer().getPrimaryTextColor())));
        }
        ThemeHelper themeHelper = getThemer();
        View view4 = getView();
        View findViewById = view4 == null ? null : view4.findViewById(ViewIds.month_container);
        Intrinsics.checkNotNullExpressionValue(findViewById, "month_container");
        themeHelper.styleHeader(findViewById);
        View view6 = getView();
        TextView textView = (TextView) (view6 == null ? null : view6.findViewById(ViewIds.month_label));
        textView.setTextColor(getThemer().getSecondaryColor());
        View view7 = getView();
        RelativeLayout relativeLayout = (RelativeLayout) (view7 == null ? null : view7.findViewById(ViewIds.calendar_container));
        relativeLayout.setBackgroundColor(getThemer().getWhiteColor());
        View view8 = getView();
        Button okButton = (Button) (view8 == null ? null : view8.findViewById(ViewIds.ok_button));
        okButton.setBackgroundColor(getThemer().getWhiteColor());
        View view9 = getView();
        Button cancelButton = (Button) (view9 == null ? null : view9.findViewById(ViewIds.cancel_button));
        cancelButton.setBackgroundColor(getThemer().getWhiteColor());
        View view10 = getView();
        Button okButtonText = (Button) (view10 == null ? null : view10.findViewById(ViewIds.ok_button));
        okButtonText.setTextColor(getThemer().getSecondaryColor());
        View view11 = getView();
        Button cancelButtonText = (Button) (view11 == null ? null : view11.findViewById(ViewIds.cancel_button));
        cancelButtonText.setTextColor(getThemer().getAccentTextColor());
        View view12 = getView();
        MaterialCalendarView materialCalendarView = (MaterialCalendarView) (view12 == null ? null : view12.findViewById(ViewIds.calendar_view));
        View view13 = getView();
        // The selection colour is the calendar's own arrow colour at 30 percent alpha.
        materialCalendarView.setSelectionColor(UiUtils.withAlpha(((MaterialCalendarView) (view13 == null ? null : view13.findViewById(ViewIds.calendar_view))).getArrowColor(), 0.3f));
        View view14 = getView();
        ImageView previousMonth = (ImageView) (view14 == null ? null : view14.findViewById(ViewIds.previous_month));
        previousMonth.setImageBitmap(UiUtils.tintedBitmap(getActivity(), R.drawable.previous_black, getThemer().getAccentTextColor()));
        View view15 = getView();
        ImageView nextMonth = (ImageView) (view15 == null ? null : view15.findViewById(ViewIds.next_month));
        nextMonth.setImageBitmap(UiUtils.tintedBitmap(getActivity(), R.drawable.next_black, getThemer().getAccentTextColor()));
        View view16 = getView();
        CircleImageView circleImageView = (CircleImageView) (view16 == null ? null : view16.findViewById(ViewIds.close_filter));
        circleImageView.setImageBitmap(UiUtils.tintedBitmap(getActivity(), R.drawable.close_filled, getThemer().getSubtleTextColor()));
        // The config must exist by now, but all the styling above has already been applied before
        // the throw below is reached.
        EventSettings eventSettings = this.eventCalendarConfig;
        if (eventSettings != null) {
            // When showTime() is false, the whole month header container is hidden.
            if (!eventSettings.showTime()) {
                View view17 = getView();
                ((RelativeLayout) (view17 == null ? null : view17.findViewById(ViewIds.month_container))).setVisibility(View.GONE);
            }
            View view18 = getView();
            ((Button) (view18 == null ? null : view18.findViewById(ViewIds.ok_button))).setText(getLocaliser().translate("global.labels.ok"));
            View view19 = getView();
            ((Button) (view19 == null ? null : view19.findViewById(ViewIds.cancel_button))).setText(getLocaliser().translate("global.labels.cancel"));
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("eventCalendarConfig");
        throw null;
    }

    /**
     * Handles the filter panel's result by storing both lists, updating the filter icon to match,
     * passing them to the current adapter and closing the panel. The stored lists are used again
     * when the next adapter is built and when the panel is reopened.
     */
    public final void onEvent(EventFilter event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.categories = event.getCategories();
        this.locations = event.getLocations();
        if (!event.getLocations().isEmpty() || !event.getCategories().isEmpty()) {
            View view = getView();
            FloatingActionButton floatingActionButton = (FloatingActionButton) (view == null ? null : view.findViewById(ViewIds.filter_button));
            Resources resources = getResources();
            floatingActionButton.setIconDrawable(new BitmapDrawable(resources, UiUtils.tintedBitmap(getActivity(), R.drawable.floating_filter_filled, getThemer().getPrimaryTextColor())));
        } else {
            View view2 = getView();
            FloatingActionButton floatingActionButton2 = (FloatingActionButton) (view2 == null ? null : view2.findViewById(ViewIds.filter_button));
            Resources resources2 = getResources();
            floatingActionButton2.setIconDrawable(new BitmapDrawable(resources2, UiUtils.tintedBitmap(getActivity(), R.drawable.floating_filter, getThemer().getPrimaryTextColor())));
        }
        // Throws if no adapter exists yet, for example when a filter message arrives before the
        // first list load finishes.
        EventsAdapter eventsAdapter = this.adapter;
        if (eventsAdapter != null) {
            eventsAdapter.updateFilters(this.locations, this.categories);
            hideFilterPanel();
            return;
        }
        Intrinsics.throwUninitializedPropertyAccessException("adapter");
        throw null;
    }

    private final void loadEvents() {
        EventRsvpFeature eventRsvpFeature = this.eventsService;
        if (eventRsvpFeature != null) {
            // FragmentGuard passes the loaded sessions on only while the fragment is ready. The
            // fromCache flag is not used here.
            eventRsvpFeature.loadInBackground(new FragmentGuard<SessionList>(this) {
                @Override
                public void onFragmentReady(boolean fromCache, SessionList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    EventCalendarFragment.this.decorateCalendar(data);
                    // The tooltip check runs after every load, both here and in updateCalendar's
                    // callback.
                    EventCalendarFragment.this.showTooltipIfNeeded();
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("eventsService");
            throw null;
        }
    }

    /**
     * Clears the old decorators first so that repeated loads do not stack dots, then marks event
     * days using this session list.
     */
    private final void decorateCalendar(SessionList eventList) {
        View view = getView();
        ((MaterialCalendarView) (view == null ? null : view.findViewById(ViewIds.calendar_view))).removeDecorators();
        View view2 = getView();
        ((MaterialCalendarView) (view2 == null ? null : view2.findViewById(ViewIds.calendar_view))).addDecorator(new EventDayDecorator(eventList, this));
        // selectedDate jumps to the list's current event date on every decoration, so an earlier
        // month choice is dropped whenever loadEvents runs again.
        this.selectedDate = eventList.getCurrentEventDate();
        updateCalendar();
    }

    /**
     * Builds the list for the month that holds selectedDate. The formatted month-year text of
     * selectedDate at start of day in the system zone both filters the sessions and becomes the
     * label, so the label always matches the filter.
     */
    private final void populateList(SessionList eventList) {
        String formatted = DateUtils.formatMonthYearDateTime(ZonedDateTime.of(this.selectedDate.atStartOfDay(), ZoneId.systemDefault()));
        Intrinsics.checkNotNullExpressionValue(formatted, "formatted");
        AgendaModel<Trackable> filtered = eventList.filterByMonth(formatted);
        AgendaModel<Event2> events = new SessionList(filtered);
        View view = getView();
        ((TextView) (view == null ? null : view.findViewById(ViewIds.month_label))).setText(formatted);
        // The previous sticky decoration and child views are removed before the new adapter goes
        // in. On the first call the field is null and this is skipped.
        StickyHeaderDecoration sectionDecoration = this.itemDecoration;
        if (sectionDecoration != null) {
            View view2 = getView();
            ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.event_list))).removeItemDecoration(sectionDecoration);
            View view3 = getView();
            ((RecyclerView) (view3 == null ? null : view3.findViewById(ViewIds.event_list))).removeAllViews();
        }
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        OrganisationLevel level = getLevel();
        String str = this.featureId;
        if (str != null) {
            // A new adapter for this month, carrying the current location and category filters.
            // The false flag is passed as is.
            this.adapter = new EventsAdapter(requireActivity, events, level, str, this.locations, this.categories, false);
            View view4 = getView();
            RecyclerView recyclerView = (RecyclerView) (view4 == null ? null : view4.findViewById(ViewIds.event_list));
            LinearLayoutManager linearLayoutManager = this.layoutManager;
            if (linearLayoutManager != null) {
                recyclerView.setLayoutManager(linearLayoutManager);
                View view5 = getView();
                ((RecyclerView) (view5 == null ? null : view5.findViewById(ViewIds.event_list))).setHasFixedSize(true);
                View view6 = getView();
                RecyclerView recyclerView2 = (RecyclerView) (view6 == null ? null : view6.findViewById(ViewIds.event_list));
                EventsAdapter eventsAdapter = this.adapter;
                if (eventsAdapter != null) {
                    // The list shows the adapter as returned by wrapAdapter, while replaceItem and
                    // updateFilters act on the instance kept in the field.
                    recyclerView2.setAdapter(wrapAdapter(eventsAdapter));
                    EventSettings eventSettings = this.eventCalendarConfig;
                    if (eventSettings != null) {
                        // Sticky section headers are added only when showTime() is true, and they
                        // are built from the same adapter.
                        if (eventSettings.showTime()) {
                            EventsAdapter eventsAdapter2 = this.adapter;
                            if (eventsAdapter2 != null) {
                                this.itemDecoration = new StickyHeaderDecoration(eventsAdapter2);
                                View view7 = getView();
                                RecyclerView recyclerView3 = (RecyclerView) (view7 == null ? null : view7.findViewById(ViewIds.event_list));
                                StickyHeaderDecoration sectionDecoration2 = this.itemDecoration;
                                Intrinsics.checkNotNull(sectionDecoration2);
                                recyclerView3.addItemDecoration(sectionDecoration2);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                throw null;
                            }
                        }
                        RecyclerView.Adapter eventsAdapter3 = this.adapter;
                        if (eventsAdapter3 != null) {
                            eventsAdapter3.notifyDataSetChanged();
                            LocalDate localDate = this.selectedDate;
                            Intrinsics.checkNotNullExpressionValue(localDate, "selectedDate");
                            // Scrolls to the first event on selectedDate, using its position in
                            // the month's list. When that day has no events, no scroll is made.
                            AgendaModel<Event2> dateEvents = events.filterByDate(localDate);
                            if (dateEvents.size() > 0) {
                                int position = events.positionOf(dateEvents.get(0));
                                View view8 = getView();
                                ((RecyclerView) (view8 != null ? view8.findViewById(ViewIds.event_list) : null)).scrollToPosition(position);
                                return;
                            }
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("eventCalendarConfig");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("layoutManager");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("featureId");
        throw null;
    }

    /**
     * Shows selectedDate in the widget, both as the selection and as the visible month, then makes
     * a new layout manager and reloads the sessions so populateList rebuilds the list for that
     * month. The layout manager is assigned before the load starts, which populateList relies on.
     */
    private final void updateCalendar() {
        View view = getView();
        MaterialCalendarView calendarView = (MaterialCalendarView) (view == null ? null : view.findViewById(ViewIds.calendar_view));
        // epochSeconds() is in seconds, Date expects milliseconds
        long millisPerSecond = 1000;
        calendarView.setSelectedDate(new Date(this.selectedDate.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * millisPerSecond));
        View view2 = getView();
        ((MaterialCalendarView) (view2 == null ? null : view2.findViewById(ViewIds.calendar_view)))
                .setCurrentDate(new Date(this.selectedDate.atStartOfDay(ZoneId.systemDefault()).toEpochSecond() * millisPerSecond));
        this.layoutManager = new LinearLayoutManager(getActivity());
        EventRsvpFeature eventRsvpFeature = this.eventsService;
        if (eventRsvpFeature == null) {
            Intrinsics.throwUninitializedPropertyAccessException("eventsService");
            throw null;
        }
        eventRsvpFeature.loadInBackground(new FragmentGuard<SessionList>(this) {
            @Override
            public void onFragmentReady(boolean fromCache, SessionList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                EventCalendarFragment.this.populateList(data);
                EventCalendarFragment.this.showTooltipIfNeeded();
            }
        });
    }

    /**
     * Picking a day only records pendingDate, and nothing else changes until OK. The selected flag
     * is ignored, so a deselection also records its date.
     */
    private static final void onDateSelected(EventCalendarFragment this$0, MaterialCalendarView widget, CalendarDay date, boolean selected) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(widget, "widget");
        Intrinsics.checkNotNullParameter(date, "date");
        this$0.pendingDate = DateUtils.toLocalDate(date);
    }

    /**
     * Paging the widget to another month also overwrites pendingDate with the date the widget
     * reports, so OK after paging without picking a day applies that date.
     */
    private static final void onMonthChanged(EventCalendarFragment this$0, MaterialCalendarView widget, CalendarDay date) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.pendingDate = DateUtils.toLocalDate(date);
    }

    /**
     * Commits pendingDate, fades the calendar panel out over 150 ms, rebuilds through
     * updateCalendar and hides the overlay.
     */
    private static final void onApplyClicked(EventCalendarFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.selectedDate = this$0.pendingDate;
        View view2 = this$0.getView();
        new FadeOutAnimator(view2 == null ? null : view2.findViewById(ViewIds.calendar_container)).withDuration(150L).start();
        this$0.updateCalendar();
        View view3 = this$0.getView();
        (view3 == null ? null : view3.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
    }

    /**
     * Closes the panel and overlay without touching selectedDate. pendingDate keeps whatever was
     * last recorded, so a later OK applies it.
     */
    private static final void onCancelClicked(EventCalendarFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View view2 = this$0.getView();
        new FadeOutAnimator(view2 == null ? null : view2.findViewById(ViewIds.calendar_container)).withDuration(150L).start();
        View view3 = this$0.getView();
        (view3 == null ? null : view3.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
    }

    /**
     * Opens the calendar panel over an overlay and pages the widget to selectedDate. The month is
     * passed as month value minus one, so month value 3 becomes 2, a zero-based month.
     */
    private static final void onDateLabelClicked(EventCalendarFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        View view2 = this$0.getView();
        new FadeInAnimator(view2 == null ? null : view2.findViewById(ViewIds.calendar_container)).withDuration(150L).start();
        View view3 = this$0.getView();
        ((MaterialCalendarView) (view3 == null ? null : view3.findViewById(ViewIds.calendar_view))).setCurrentDate(new CalendarDay(this$0.selectedDate.getYear(), this$0.selectedDate.getMonthValue() - 1, this$0.selectedDate.getDayOfMonth()));
        View view4 = this$0.getView();
        (view4 == null ? null : view4.findViewById(ViewIds.overlay)).setVisibility(View.VISIBLE);
    }

    /**
     * Steps one month back directly, bypassing pendingDate. LocalDate clamps the day, so day 31
     * moved into a 30-day month becomes day 30. updateCalendar then reloads the list.
     */
    private static final void onStepBackClicked(EventCalendarFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.selectedDate = this$0.selectedDate.minusMonths(1L);
        this$0.updateCalendar();
    }

    /**
     * Same as stepping back but one month forward, with the same clamping of the day.
     */
    private static final void onStepForwardClicked(EventCalendarFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        this$0.selectedDate = this$0.selectedDate.plusMonths(1L);
        this$0.updateCalendar();
    }

    /**
     * Reverses showFilter's visibility changes by hiding the panel container, overlay and close
     * button and showing the filter button again. The filter fragment itself stays in filter_view
     * until the next opening replaces it.
     */
    private final void hideFilterPanel() {
        View view = getView();
        ((FrameLayout) (view == null ? null : view.findViewById(ViewIds.filter_container))).setVisibility(View.GONE);
        View view2 = getView();
        (view2 == null ? null : view2.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
        View view3 = getView();
        ((CircleImageView) (view3 == null ? null : view3.findViewById(ViewIds.close_filter))).setVisibility(View.GONE);
        View view4 = getView();
        ((FloatingActionButton) (view4 != null ? view4.findViewById(ViewIds.filter_button) : null)).setVisibility(View.VISIBLE);
    }

    /**
     * Wires the filter button, the calendar listeners, OK, Cancel, the month label and both
     * arrows. Each lambda binds one of the static handlers above to this fragment.
     */
    @Override
    public void bindViews() {
        View view = getView();
        ((FloatingActionButton) (view == null ? null : view.findViewById(ViewIds.filter_button))).setOnClickListener(new View.OnClickListener() {
            private final BaseStarterFragment createFilterFragment() {
                // Hands the current filters to the panel as one JSON string under
                // "eventCategories" and "locations", each value being the toString of its list.
                // Level and feature_id are passed alongside it.
                String filter = new JsonObjectBuilder().putString("eventCategories", EventCalendarFragment.this.categories.toString())
                        .putString("locations", EventCalendarFragment.this.locations.toString()).build().toString();
                Intrinsics.checkNotNullExpressionValue(filter,
                        "JsonObjectBuilder().add(\"eventCategories\", filteredCategories.toString()).add(\"locations\", filteredLocations.toString()).build().toString()");
                EventFilterFragment filterFragment = new EventFilterFragment();
                Bundle bundle = new Bundle();
                LevelBundleKt.putLevel(bundle, EventCalendarFragment.this.getLevel());
                String featureId = EventCalendarFragment.this.featureId;
                if (featureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }
                bundle.putString("feature_id", featureId);
                bundle.putString("filter", filter);
                filterFragment.setArguments(bundle);
                return filterFragment;
            }

            // Each opening builds a new filter fragment from the current filters, shows the
            // container, close button and overlay, and hides the filter button.
            private final void showFilter() {
                BaseStarterFragment filterFragment = createFilterFragment();
                View view10 = EventCalendarFragment.this.getView();
                ((FrameLayout) (view10 == null ? null : view10.findViewById(ViewIds.filter_container))).setVisibility(View.VISIBLE);
                View view12 = EventCalendarFragment.this.getView();
                ((CircleImageView) (view12 == null ? null : view12.findViewById(ViewIds.close_filter))).setVisibility(View.VISIBLE);
                View view13 = EventCalendarFragment.this.getView();
                (view13 == null ? null : view13.findViewById(ViewIds.overlay)).setVisibility(View.VISIBLE);
                View view14 = EventCalendarFragment.this.getView();
                ((FloatingActionButton) (view14 == null ? null : view14.findViewById(ViewIds.filter_button))).setVisibility(View.GONE);
                FragmentManager supportFragmentManager = EventCalendarFragment.this.requireActivity().getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager, "requireActivity().supportFragmentManager");
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
                // replace swaps out any filter fragment left in filter_view from an earlier
                // opening.
                transaction.replace(R.id.filter_view, filterFragment).commit();
                filterFragment.requestContent();
                View view15 = EventCalendarFragment.this.getView();
                ((CircleImageView) (view15 == null ? null : view15.findViewById(ViewIds.close_filter))).bringToFront();
                View view16 = EventCalendarFragment.this.getView();
                ImageView closeButton = (CircleImageView) (view16 != null ? view16.findViewById(ViewIds.close_filter) : null);
                EventCalendarFragment fragment = EventCalendarFragment.this;
                closeButton.setOnClickListener(clicked -> onCloseClicked(fragment, clicked));
            }

            // Closing the panel sends no filter, so categories and locations stay as they were.
            private static final void onCloseClicked(EventCalendarFragment this$0, View view) {
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.hideFilterPanel();
            }

            @Override
            public void onClick(View view) {
                Intrinsics.checkNotNullParameter(view, "view");
                showFilter();
            }
        });
        View view2 = getView();
        EventCalendarFragment fragment = this;
        ((MaterialCalendarView) (view2 == null ? null : view2.findViewById(ViewIds.calendar_view))).setOnDateChangedListener((widget, date, selected) -> onDateSelected(fragment, widget, date, selected));
        View view3 = getView();
        ((MaterialCalendarView) (view3 == null ? null : view3.findViewById(ViewIds.calendar_view))).setOnMonthChangedListener((widget, date) -> onMonthChanged(fragment, widget, date));
        View view4 = getView();
        ((Button) (view4 == null ? null : view4.findViewById(ViewIds.ok_button))).setOnClickListener(clicked -> onApplyClicked(fragment, clicked));
        View view5 = getView();
        ((Button) (view5 == null ? null : view5.findViewById(ViewIds.cancel_button))).setOnClickListener(clicked -> onCancelClicked(fragment, clicked));
        View view6 = getView();
        ((TextView) (view6 == null ? null : view6.findViewById(ViewIds.month_label))).setOnClickListener(clicked -> onDateLabelClicked(fragment, clicked));
        View view7 = getView();
        ((ImageView) (view7 == null ? null : view7.findViewById(ViewIds.previous_month))).setOnClickListener(clicked -> onStepBackClicked(fragment, clicked));
        View view8 = getView();
        ((ImageView) (view8 == null ? null : view8.findViewById(ViewIds.next_month))).setOnClickListener(clicked -> onStepForwardClicked(fragment, clicked));
    }
}
