/*
 * Shows one month of calendar entries as a sticky-header list that merges slots, slot requests and
 * local agenda events. onCreate builds the three repositories. reload, refresh and the month
 * arrows go through reloadData, which loads local events, then slots, then the month's slot
 * requests, and the success of that last step rebuilds the list. selectedDate is the shared state,
 * and it is kept on the first day of a month. On the first build the list moves to the month of
 * the upcoming event, unless the user has already picked a month.
 */
package app.slots;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;

import app.feature.AgendaRepository;
import app.feature.ResultCallback;
import app.feature.SlotRepository;
import app.feature.SlotRequestRepository;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import app.events2.RefreshAction;

import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

import io.aida.plato.activities.my_calendar.NewSlotModalActivity;
import io.aida.plato.models.AgendaModel;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.Trackable;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.util.AuthGuard;
import app.util.DateUtils;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import views.ViewIds;

public final class MyCalendarFragment
    extends BaseStarterFragment {
    /**
     * Source of local agenda events. It is created in onCreate, so loadCalendar must not run
     * before onCreate.
     */
    private AgendaRepository calendarEventsService;

    private EventListAdapter adapter;

    /**
     * The sticky-header decoration currently attached to the list. rebuildGrid keeps it here so
     * the next rebuild can detach it before adding a new one.
     */
    private RecyclerView.ItemDecoration decoration;

    private LinearLayoutManager layoutManager;

    private SlotRepository slotsService;

    /**
     * Stays false until a month has been chosen, either with the arrows or by the one-time jump in
     * rebuildGrid. While it is false, rebuildGrid may move selectedDate to the upcoming event's
     * month.
     */
    private boolean selectedDateChanged;

    private SlotRequestRepository slotRequestsService;

    /**
     * Always day 1 of a month: it starts there, plusMonths and minusMonths from day 1 stay on day
     * 1, and the jump in rebuildGrid resets the day to 1. getStartOfMonthMillis relies on this.
     */
    private LocalDate selectedDate = LocalDate.now().withDayOfMonth(1);

    /**
     * The last loaded data. Each starts empty so rebuildGrid can merge the lists before any load
     * has returned.
     */
    private SlotList slots = new SlotList();

    private AgendaModel<Trackable> localEvents = new AgendaModel<>();

    private AppointmentList slotRequests = new AppointmentList();

    /**
     * Setting the flag marks the month as user-chosen, so the upcoming-date jump can no longer
     * override it. rebuildGrid runs at once with the data already held, and runs again when the
     * new month's slot requests arrive.
     */
    private void onNextMonthClick(View view) {
        selectedDate = selectedDate.plusMonths(1L);
        selectedDateChanged = true;
        reloadData();
        rebuildGrid();
    }

    /**
     * Mirror of onNextMonthClick, one month back. minusMonths from day 1 also lands on day 1.
     */
    private void onPreviousMonthClick(View view) {
        selectedDate = selectedDate.minusMonths(1L);
        selectedDateChanged = true;
        reloadData();
        rebuildGrid();
    }

    /**
     * Opens the slot-creation screen for this level with for_me set to true. Nothing starts if the
     * fragment is no longer attached to an activity.
     */
    private void onNewSlotClick(View view) {
        Intent intent = new Intent(getContext(), NewSlotModalActivity.class);
        new IntentExtrasBuilder(intent).putLevel(getLevel()).putBoolean("for_me", true).applyExtras();
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    // End of the last day of the selected month
    private final long getEndOfDayMillis() {
        // For a 30-day month, lengthOfMonth is 30, so this is day 30 at 23:59:59 in the device
        // zone. The value is in epoch seconds, from toEpochSecond.
        long l = selectedDate.atTime(23, 59, 59).withDayOfMonth(selectedDate.lengthOfMonth()).atZone(ZoneId.systemDefault()).toEpochSecond();
        return l;
    }

    /**
     * Midnight of selectedDate in the device zone, in epoch seconds. It is the month's start only
     * because selectedDate is kept on day 1.
     */
    private final long getStartOfMonthMillis() {
        long l = selectedDate.atStartOfDay().atZone(ZoneId.systemDefault()).toEpochSecond();
        return l;
    }

    /**
     * Fetches the requests that fall between the month's start and end, then rebuilds the list. It
     * ends the loadCalendar chain, and rebuildGrid also calls it after the month jump, which leads
     * to one more rebuild.
     */
    private final void loadSlotRequests() {
        SlotRequestRepository slotRequestRepository = slotRequestsService;
        long from = getStartOfMonthMillis();
        long to = getEndOfDayMillis();
        ResultCallback<AppointmentList> resultCallback = new ResultCallback<AppointmentList>() {
            @Override
            public void onError(List<String> list) {
                // On failure the previous requests stay in place and the list is not rebuilt.
                ToastUtils.showToast(MyCalendarFragment.this.getActivity(), "Failed to load slot requests");
            }

            @Override
            public void onSuccess(AppointmentList appointmentList) {
                // The field is replaced only when the new list differs, but the grid is rebuilt
                // either way, so a month change still refreshes the view.
                if (!Objects.equals(appointmentList, MyCalendarFragment.this.slotRequests)) {
                    MyCalendarFragment.this.slotRequests = appointmentList;
                }
                MyCalendarFragment.this.rebuildGrid();
            }
        };
        slotRequestRepository.listSlotRequestsBetween(from, to, resultCallback);
    }

    private final void reloadData() {
        // loadCalendar runs only through the AuthGuard check for this activity and level, because
        // loadCalendar requires a current user.
        AuthGuard.ifLoggedIn(getActivity(), getLevel(), () -> loadCalendar());
    }

    /**
     * Updates the month title and the new-slot button, then loads local events, slots and slot
     * requests in that order. Each step starts in the previous step's onSuccess, so any failure
     * shows a toast and ends the chain with no rebuild.
     */
    private void loadCalendar() {
        View view = getView();
        ((TextView) (view == null ? null : view.findViewById(ViewIds.month_title))).setText(DateUtils.formatMonthYear(selectedDate));
        User2 user = getUserService().currentUser();
        // Throws if there is no current user. reloadData reaches this method only after the
        // logged-in check.
        Objects.requireNonNull(user);
        View buttonRoot;
        // The button shows only when the user may create slots and the organisation's app config
        // enables slot creation. Both other branches hide it.
        if (user.canCreateSlots()) {
            OrganisationLevel organisationLevel = getLevel();
            FragmentActivity fragmentActivity = requireActivity();
            if (organisationLevel.openCache(fragmentActivity).getOrganisation().getAppConfig().isSlotCreationEnabled()) {
                View shownRoot = getView();
                ((Button) (shownRoot == null ? null : shownRoot.findViewById(ViewIds.new_slot))).setVisibility(View.VISIBLE);
            }
            else {
                buttonRoot = getView();
                ((Button) (buttonRoot == null ? null : buttonRoot.findViewById(ViewIds.new_slot))).setVisibility(View.GONE);
            }
        }
        else {
            buttonRoot = getView();
            ((Button) (buttonRoot == null ? null : buttonRoot.findViewById(ViewIds.new_slot))).setVisibility(View.GONE);
        }
        calendarEventsService.loadLocalEvents(new ResultCallback<AgendaModel<Trackable>>() {
            @Override
            public void onError(List<String> list) {
                ToastUtils.showToast(MyCalendarFragment.this.getActivity(), "Failed to load local calendar events");
            }

            @Override
            public void onSuccess(AgendaModel<Trackable> data) {
                MyCalendarFragment.this.localEvents = data;
                SlotRepository slotRepository = MyCalendarFragment.this.slotsService;
                // Slots are loaded with no date range. Filtering to the month happens later, in
                // rebuildGrid.
                slotRepository.loadSlots(new ResultCallback<SlotList>() {
                    @Override
                    public void onError(List<String> list) {
                        ToastUtils.showToast(MyCalendarFragment.this.getActivity(), "Failed to load slots");
                    }

                    @Override
                    public void onSuccess(SlotList slotList) {
                        if (!Objects.equals(slotList, MyCalendarFragment.this.slots)) {
                            MyCalendarFragment.this.slots = slotList;
                        }
                        MyCalendarFragment.this.loadSlotRequests();
                    }
                });
            }
        });
    }

    /**
     * Merges slots, requests and local events, filters them to the selected month, and installs a
     * new layout manager, adapter and sticky-header decoration on the list.
     */
    private final void rebuildGrid() {
        FragmentActivity fragmentActivity = getActivity();
        layoutManager = new LinearLayoutManager(fragmentActivity);
        RecyclerView.ItemDecoration oldDecoration = decoration;
        // RecyclerView keeps every decoration added to it. Without this removal, each rebuild
        // would stack one more set of sticky headers.
        if (oldDecoration != null) {
            View view = getView();
            ((RecyclerView) (view == null ? null : view.findViewById(ViewIds.calendar_list))).removeItemDecoration(oldDecoration);
        }
        View view = getView();
        ((RecyclerView) (view == null ? null : view.findViewById(ViewIds.calendar_list))).removeAllViews();
        AgendaModel slotModel = new AgendaModel<>(slots);
        AppointmentList requests = slotRequests;
        // The merged list holds slots first, then requests, then local events, and AgendaModel
        // works on that combined list.
        List merged = CollectionsKt.plus(CollectionsKt.plus(slotModel, new AgendaModel<>(requests)), localEvents);
        AgendaModel allEvents = new AgendaModel<>(merged);
        LocalDate upcomingDate = allEvents.getUpcomingDate();
        // One-time jump: on the first build selectedDate moves to day 1 of the upcoming event's
        // month, the title changes, and that month's requests are fetched; their success calls
        // rebuildGrid again. The flag is set first so that second build does not jump again.
        if (!selectedDateChanged && !Objects.equals(selectedDate, upcomingDate)) {
            selectedDateChanged = true;
            selectedDate = upcomingDate.withDayOfMonth(1);
            View monthRoot = getView();
            ((TextView) (monthRoot == null ? null : monthRoot.findViewById(ViewIds.month_title))).setText(DateUtils.formatMonthYear(selectedDate));
            loadSlotRequests();
        }
        FragmentActivity activity = requireActivity();
        String monthYear = DateUtils.formatMonthYear(selectedDate);
        // The filter matches on the formatted month-year text, the same DateUtils format the title
        // uses.
        AgendaModel monthEvents = allEvents.filterByMonth(monthYear);
        OrganisationLevel organisationLevel = getLevel();
        adapter = new EventListAdapter(activity, monthEvents, organisationLevel, null);
        View listRoot = getView();
        RecyclerView recyclerView = (RecyclerView) (listRoot == null ? null : listRoot.findViewById(ViewIds.calendar_list));
        recyclerView.setLayoutManager(layoutManager);
        View fixedSizeRoot = getView();
        ((RecyclerView) (fixedSizeRoot == null ? null : fixedSizeRoot.findViewById(ViewIds.calendar_list))).setHasFixedSize(true);
        View adapterRoot = getView();
        RecyclerView adapterList = (RecyclerView) (adapterRoot == null ? null : adapterRoot.findViewById(ViewIds.calendar_list));
        // The list displays the wrapped adapter, while the sticky decoration reads its headers
        // from the unwrapped adapter.
        adapterList.setAdapter(wrapAdapter(adapter));
        EventListAdapter decoratedAdapter = adapter;
        decoration = new StickyHeaderDecoration(decoratedAdapter);
        View decorationRoot = getView();
        RecyclerView decoratedList = (RecyclerView) (decorationRoot == null ? null : decorationRoot.findViewById(ViewIds.calendar_list));
        RecyclerView.ItemDecoration newDecoration = decoration;
        Objects.requireNonNull(newDecoration);
        decoratedList.addItemDecoration(newDecoration);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onViewInflated() {
        showTooltipIfNeeded();
    }

    @Override
    public void reload() {
        reloadData();
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
        // The action is not examined, so every refresh does a full reload.
        reload();
    }

    @Override
    protected void bindViews() {
        // Wires the two arrow images and the new-slot button. Each call dereferences the found
        // view, so this needs the inflated layout.
        View view = getView();
        View nextMonth = view == null ? null : view.findViewById(ViewIds.next_month);
        ((ImageView) nextMonth).setOnClickListener(clicked -> onNextMonthClick(clicked));
        View previousRoot = getView();
        ((ImageView) (previousRoot == null ? null : previousRoot.findViewById(ViewIds.previous_month))).setOnClickListener(clicked -> onPreviousMonthClick(clicked));
        View newSlotRoot = getView();
        ((Button) (newSlotRoot != null ? newSlotRoot.findViewById(ViewIds.new_slot) : null)).setOnClickListener(clicked -> onNewSlotClick(clicked));
    }

    @Override
    public void applyTheme() {
        ThemeHelper themeHelper = getThemer();
        View view = getView();
        View container;
        if (view == null) {
            container = null;
        } else {
            container = view.findViewById(ViewIds.container);
        }
        themeHelper.styleContainer(container);

        ThemeHelper buttonThemer = getThemer();
        View buttonRoot = getView();
        buttonThemer.styleButtons(CollectionsKt.listOf(buttonRoot == null ? null : buttonRoot.findViewById(ViewIds.new_slot)));

        ThemeHelper headerThemer = getThemer();
        View headerRoot = getView();
        View monthContainer;
        if (headerRoot == null) {
            monthContainer = null;
        } else {
            monthContainer = headerRoot.findViewById(ViewIds.month_container);
        }
        headerThemer.styleHeader(monthContainer);

        View titleRoot = getView();
        ((TextView) (titleRoot == null ? null : titleRoot.findViewById(ViewIds.month_title))).setTextColor(getThemer().getTextColor());

        View newSlotRoot = getView();
        ((Button) (newSlotRoot != null ? newSlotRoot.findViewById(ViewIds.new_slot) : null)).setText(getLocaliser().getString("new_slot.action"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Each repository is tied to the host activity and organisation level, so they are built
        // here once the fragment is attached. The load methods use them without null checks.
        super.onCreate(bundle);
        FragmentActivity fragmentActivity = requireActivity();
        OrganisationLevel organisationLevel = getLevel();
        SlotRepository slotRepository = new SlotRepository(fragmentActivity, organisationLevel);
        slotsService = slotRepository;

        fragmentActivity = requireActivity();
        organisationLevel = getLevel();
        SlotRequestRepository slotRequestRepository = new SlotRequestRepository(fragmentActivity, organisationLevel);
        slotRequestsService = slotRequestRepository;

        fragmentActivity = requireActivity();
        organisationLevel = getLevel();
        AgendaRepository agendaRepository = new AgendaRepository(fragmentActivity, organisationLevel);
        calendarEventsService = agendaRepository;

        getArguments();
    }

    @Override
    public void initViews() {
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.my_calendar;
    }
}
