/*
 * Lets a user either publish bookable slots of their own or send an appointment request, depending
 * on the for_me argument. onCreate decodes the arguments and loads the organisation's appointment
 * settings and a SlotRepository. initViews and each RefreshEvent call setupRecyclerView, which
 * builds the form with buildFormFields and replaces formData. The create button goes through
 * onSubmitClick to submitSlot or submitAppointmentRequest. Both read values back from formData by
 * field id, so those ids must match the ones buildFormFields creates. submitSlot cuts the chosen
 * span into slots with buildSlotRanges and sends them all in one request, and both success
 * callbacks finish the host activity.
 */
package app.slots;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import events.RefreshEvent;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import app.feature.ItemCallback;
import app.feature.OrganisationRepository;
import app.feature.SlotRepository;

import app.forms.FormAdapter;
import app.forms.FormItem;
import app.forms.FormItemList;

import io.aida.plato.models.Appointment;
import io.aida.plato.models.Group2;
import io.aida.plato.models.GroupList2;
import io.aida.plato.models.Network;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.SlotSettings;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

import app.json.JsonArrayBuilder;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import org.json.JSONObject;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import util.NiceDateUtil;
import app.util.ToastUtils;

import views.ViewIds;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class NewSlotFragment extends BaseStarterFragment {

    /**
     * Earliest day the form may default to; it comes from the "min_date" argument in
     * day-month-year form and is set once in onCreate.
     */
    private LocalDate minDate;
    /**
     * Chooses the whole flow: true builds slot-creation fields and submits through submitSlot,
     * false builds request fields and submits through submitAppointmentRequest.
     */
    private boolean forMe;
    /**
     * Passed to requestAppointment; it must be present when a request is submitted, or
     * requireNonNull throws there.
     */
    private User2 user;
    /**
     * When non-null, the request carries a requestor_id and the success and failure messages
     * switch to the invite wording.
     */
    private User2 requestor;
    /**
     * Appointment settings from the cached organisation; its slot lengths and its multiple-day and
     * repeat flags decide which fields exist and how submitSlot reads them.
     */
    private SlotSettings config;
    private SlotRepository slotsService;
    private int viewType;
    /**
     * Replaced on each setupRecyclerView call together with formData, so values typed before a
     * refresh do not carry over to the new form.
     */
    private FormAdapter adapter;
    /**
     * Starts empty and is replaced by buildFormFields; the submit methods read user input from
     * whatever list is current.
     */
    private FormItemList formData = new FormItemList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required; a fragment created without them fails here with a
        // NullPointerException.
        Bundle extras = getArguments();
        Objects.requireNonNull(extras);

        // "user" and "requestor" arrive as JSON text and are each parsed into a User2 only when
        // present, so either field may stay null.
        String userStr = extras.getString("user");
        if (userStr != null) {
            JSONObject jsonObject = JsonHelper.INSTANCE.parseObject(userStr);
            user = new User2(jsonObject);
        }

        String requestorStr = extras.getString("requestor");
        if (requestorStr != null) {
            JSONObject jsonObject = JsonHelper.INSTANCE.parseObject(requestorStr);
            requestor = new User2(jsonObject);
        }

        forMe = extras.getBoolean("for_me", false);
        // Without a "min_date" argument, the default is LocalDate.now() run through the same
        // day-month-year format used for parsing.
        minDate = NiceDateUtil.fromDayMonthYear(extras.getString("min_date", NiceDateUtil.toDayMonthYear(LocalDate.now())));
        FragmentActivity activity = requireActivity();
        // Loads from the organisation cache rather than the network, so the settings are whatever
        // was cached when the fragment is created.
        config = (new OrganisationRepository(activity, getLevel())).getCachedOrganisation().getAppointmentConfig();
        FragmentActivity serviceActivity = requireActivity();
        slotsService = new SlotRepository(serviceActivity, getLevel());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.new_slot;
    }


    private final void setupRecyclerView() {

        Context context = getActivity();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        // Rebuilding the fields here recomputes every default and range from the current clock.
        formData = buildFormFields();

        FragmentActivity activity = requireActivity();
        FragmentManager childFragmentManager = getChildFragmentManager();
        adapter = new FormAdapter(activity, childFragmentManager, formData, getLevel());
        adapter.setDepth(viewType);

        // The list view is looked up again before each call; a missing view makes the cast result
        // null and the call throws.
        View view = getView();
        ((RecyclerView) (view == null ? null : view.findViewById(ViewIds.list))).setLayoutManager(layoutManager);
        View view1 = getView();
        ((RecyclerView) (view1 == null ? null : view1.findViewById(ViewIds.list))).setHasFixedSize(true);
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.list))).setAdapter(wrapAdapter(adapter));

    }

    // Slot creators also get end time and repeat fields; requests only pick a start time and a duration.
    private final FormItemList buildFormFields() {

        // Both branches map each configured slot length to an option whose id and name are the
        // minute count, e.g. 30 gives id "30", and default to the first one, so an empty slot list
        // makes CollectionsKt.first throw.
        if (forMe) {
            Iterable slotLengths = config.getSlots();
            ArrayList<Group2> durations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(slotLengths, 10));
            for (Number slotLength : (Iterable<Number>) slotLengths) {
                int minutes = slotLength.intValue();
                JSONObject option = new JsonObjectBuilder().putString("id", String.valueOf(minutes)).putString("name", String.valueOf(minutes)).build();
                durations.add(new Group2(option));
            }

            Group2[] yesNo = new Group2[]{
                    new Group2(new JsonObjectBuilder().putString("id", "Yes").putString("name", getLocaliser().getString("new_slot.labels.yes")).build()),
                    new Group2(new JsonObjectBuilder().putString("id", "No").putString("name", getLocaliser().getString("new_slot.labels.no")).build())};
            List yesNoList = CollectionsKt.listOf(yesNo);

            Group2[] repeats = new Group2[]{
                    new Group2(new JsonObjectBuilder().putString("id", "Never").putString("name", getLocaliser().getString("new_slot.labels.never")).build()),
                    new Group2(new JsonObjectBuilder().putString("id", "EveryDay").putString("name", getLocaliser().getString("new_slot.labels.every_day")).build()),
                    new Group2(new JsonObjectBuilder().putString("id", "EveryWeek").putString("name", getLocaliser().getString("new_slot.labels.every_week")).build())};
            List repeatOptions = CollectionsKt.listOf(repeats);

            // now is the later of ZonedDateTime.now() and a time derived from minDate; it sets the
            // end_time default and the end_date range.
            ZonedDateTime now = NiceDateUtil.latestOf(ZonedDateTime.now(), minDate.atStartOfDay().atZone(ZoneId.systemDefault()));

            String startDefault = NiceDateUtil.toFullDateTime(ZonedDateTime.now());
            JSONObject startRange = new JsonObjectBuilder().putString("min_date", NiceDateUtil.toFullDateTime(ZonedDateTime.now())).putString("max_date", NiceDateUtil.toFullDateTime(ZonedDateTime.now().plusMonths(1L))).putBoolean("five_minute_interval", Boolean.TRUE).build();
            FormItem startItem = new FormItem("start_time", getLocaliser().getString("new_slot.labels.start_time"), FormItem.TYPES.DROPDOWN(), true, 0, new GroupList2(), -1L, -1L, startDefault, null, null, null, startRange, false, 11776, null);

            // The boolean passed before 7680 is true only when the settings list exactly one slot
            // length.
            FormItem durationItem = new FormItem("duration", getLocaliser().getString("new_slot.labels.duration"), FormItem.TYPES.PASSWORD(), true, 0, new GroupList2(durations), -1L, -1L, CollectionsKt.first(durations).getId(), null, null, null, null, config.getSlots().size() == 1, 7680, null);

            FormItem repeatDayItem = new FormItem("repeat_day", getLocaliser().getString("new_slot.labels.repeat_within_day"), FormItem.TYPES.PASSWORD(), true, 0, new GroupList2(yesNoList), -1L, -1L, "No", null, null, null, null, false, 15872, null);

            // Unless multiple days are allowed, end_time depends on repeat_day and is tied to the
            // value "Yes"; with multiple days allowed it has no dependency and repeat_day is left
            // out of the form.
            FormItem endTimeItem = new FormItem("end_time", getLocaliser().getString("new_slot.labels.end_time"), FormItem.TYPES.TIME(), true, 0, new GroupList2(), -1L, -1L, NiceDateUtil.to24HrTime(now), new FormItemList(), config.isAllowMultipleDays() ? null : "repeat_day", CollectionsKt.listOf("Yes"), new JSONObject(), false, 8192, null);

            FormItem repeatItem = new FormItem("repeat_month", getLocaliser().getString("new_slot.labels.repeats"), FormItem.TYPES.PASSWORD(), true, 0, new GroupList2(repeatOptions), -1L, -1L, "Never", null, null, null, null, false, 15872, null);

            String endDateDefault = NiceDateUtil.toYearMonthDate(now.toLocalDate());
            JSONObject endDateRange = new JsonObjectBuilder().putString("min_date", NiceDateUtil.toDayMonthYear(now.toLocalDate())).putString("max_date", NiceDateUtil.toDayMonthYear(now.plusMonths(1L).toLocalDate())).build();
            // end_date is tied to repeat_month, listing the two repeating choices, EveryDay and
            // EveryWeek.
            FormItem endDateItem = new FormItem("end_date", getLocaliser().getString("new_slot.labels.end_date"), FormItem.TYPES.DATE(), true, 0, new GroupList2(), -1L, -1L, endDateDefault, new FormItemList(), "repeat_month", CollectionsKt.listOf(new String[]{"EveryDay", "EveryWeek"}), endDateRange, false, 8192, null);

            List startList = CollectionsKt.listOf(new FormItem[]{startItem, durationItem});

            // Form order is start and duration, then the end-time group, then the repeat pair,
            // which is added only when repeating is enabled.
            List endList = config.isAllowMultipleDays() ? CollectionsKt.listOf(endTimeItem) : CollectionsKt.listOf(new FormItem[]{repeatDayItem, endTimeItem});

            List repeatList = config.isRepeatEnabled() ? CollectionsKt.listOf(new FormItem[]{repeatItem, endDateItem}) : CollectionsKt.emptyList();

            List allItems = CollectionsKt.plus(CollectionsKt.plus(startList, endList), repeatList);


            return new FormItemList(allItems);
        }

        else {
            List allItems;
            Calendar.getInstance().getTimeInMillis();
            ZonedDateTime now = ZonedDateTime.now();

            // Request start times default to five minutes from now, or to midnight of minDate if
            // that is later, and may be picked up to one month after that default.
            now = now.plusMinutes(5L);
            LocalDate minDate1 = minDate;

            now = NiceDateUtil.latestOf(ZonedDateTime.of(minDate1.atStartOfDay(), ZoneId.systemDefault()), now);

            Iterable slotLengths = config.getSlots();
            ArrayList<Group2> durations = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(slotLengths, 10));
            for (Number slotLength : (Iterable<Number>) slotLengths) {
                int minutes = slotLength.intValue();
                JSONObject option = new JsonObjectBuilder().putString("id", String.valueOf(minutes)).putString("name", String.valueOf(minutes)).build();
                durations.add(new Group2(option));
            }

            String startDefault = NiceDateUtil.toFullDateTime(now);
            JSONObject startRange = new JsonObjectBuilder().putString("min_date", NiceDateUtil.toFullDateTime(now)).putString("max_date", NiceDateUtil.toFullDateTime(now.plusMonths(1L))).putBoolean("five_minute_interval", Boolean.TRUE).build();

            allItems = CollectionsKt.listOf(new FormItem[]{
                    new FormItem("start_time", getLocaliser().getString("new_slot.labels.start_time"), FormItem.TYPES.DROPDOWN(), true, 0, new GroupList2(), -1L, -1L, startDefault, null, null, null, startRange, false, 11776, null),
                    new FormItem("duration", getLocaliser().getString("new_slot.labels.duration"), FormItem.TYPES.PASSWORD(), true, 0, new GroupList2(durations), -1L, -1L, CollectionsKt.first(durations).getId(), null, null, null, null, false, 15872, null)});


            return new FormItemList(allItems);
        }


    }

    // Splits the time between start and end into consecutive slots of the chosen duration.
    private final ArrayList<JSONObject> buildSlotRanges(ZonedDateTime startTime, ZonedDateTime endTime) {
        // Each range is dated by its own start day and ends duration minutes later; the next
        // starts where it ended. The loop stops after adding the first slot whose end reaches or
        // passes endTime, so at least one slot is always returned and the last one may run past
        // endTime. Example: 09:00 to 10:00 with duration 25 gives 09:00 to 09:25, 09:25 to 09:50
        // and 09:50 to 10:15.
        ZonedDateTime endTimeForFirstSlot = startTime;

        ArrayList<JSONObject> ranges = new ArrayList<>();

        String durationValue = formData.getValue("duration");
        Objects.requireNonNull(durationValue);
        // Throws if no duration is chosen or the value is not a whole number.
        int duration = Integer.parseInt(durationValue);

        while (true) {
            ZonedDateTime endTimeForNextSlot = endTimeForFirstSlot.plusMinutes(duration);
            JSONObject range = (new JsonObjectBuilder()).putString("date", NiceDateUtil.toYearMonthDate(endTimeForFirstSlot.toLocalDate())).putString("start_time", NiceDateUtil.toFullDateTime(endTimeForFirstSlot)).putString("end_time", NiceDateUtil.toFullDateTime(endTimeForNextSlot)).build();
            ranges.add(range);
            // This check comes after the add, which is why a start equal to endTime still yields
            // one slot.
            if (endTimeForNextSlot.compareTo(endTime) >= 0) {
                return ranges;
            }

            endTimeForFirstSlot = endTimeForNextSlot;
        }
    }

    private static final void onSubmitClick(final NewSlotFragment fragment, View it) {
        // Routes on the same flag that chose the form fields, so the values read later exist in
        // formData.
        if (fragment.forMe) {
            fragment.submitSlot();
        } else {

            fragment.submitAppointmentRequest();
        }
    }



    private final void submitSlot() {
        ZonedDateTime startTime;
        ZonedDateTime endTime;
        ArrayList<JSONObject> slots;
        Unit endTimeSet;
        String startValue = formData.getValue("start_time");
        Objects.requireNonNull(startValue);
        // The start value is parsed in the same full date-time format that buildFormFields used
        // for its default.
        startTime = NiceDateUtil.fromFullDateTime(startValue);

        ZonedDateTime appointmentMaxFutureTime = ZonedDateTime.now().plusMonths(1L);
        if (startTime.compareTo(appointmentMaxFutureTime) > 0) {
            // Start times after ZonedDateTime.now().plusMonths(1L) are rejected before any slot is built.
            ToastUtils.showToast(getActivity(), "Start date must be within 30 days from now");
            return;
        }

        // end time of the first day's slots
        endTimeCheck: {
            // The comparison is case-sensitive, and a missing repeat_day value counts as not
            // "Yes".
            if (!StringsKt.equals(formData.getValue("repeat_day"), "Yes", false)) {
                SlotSettings settings = config;

                if (!settings.isAllowMultipleDays()) {
                    // With no end time in play, start and end are equal, so buildSlotRanges
                    // produces exactly one slot of the chosen duration.
                    endTime = startTime;
                    break endTimeCheck;
                }
            }

            String endValue = formData.getValue("end_time");
            String message;
            if (endValue == null) {
                endTime = startTime;
                endTimeSet = null;
            } else {
                // The end time is a time of day only; it is joined to the start's date in the
                // system zone, so the span never crosses midnight.
                endTime = LocalDateTime.of(startTime.toLocalDate(), NiceDateUtil.from24HrTime(endValue)).atZone(ZoneId.systemDefault());
                if (startTime.compareTo(endTime) >= 0) {
                    message = "End time must be after start time";
                    ToastUtils.showToast(getActivity(), message);
                    return;
                }

                endTimeSet = Unit.INSTANCE;
            }

            // A missing end_time value reaches this branch and stops the submit with a toast.
            if (endTimeSet == null) {
                message = "Start date must be within 30 days from now";
                ToastUtils.showToast(getActivity(), message);
                return;
            }
        }

        // These are the first day's slots; repeats below append shifted copies after them.
        slots = buildSlotRanges(startTime, endTime);

        //repeating slots
        if (StringsKt.equals(formData.getValue("repeat_month"), "EveryDay", false) || StringsKt.equals(formData.getValue("repeat_month"), "EveryWeek", false)) {

            String endDateValue = formData.getValue("end_date");
            Objects.requireNonNull(endDateValue);
            // Throws if a repeating choice is selected but end_date has no value.
            LocalDate endDate = NiceDateUtil.fromYearMonthDate(endDateValue);

            // The round trip through the year-month-date format leaves just the start's calendar
            // date for the comparisons below.
            LocalDate slotStartDate = NiceDateUtil.fromYearMonthDate(NiceDateUtil.toYearMonthDate(startTime.toLocalDate()));

            //checks that the end date is after the slot start date
            if (slotStartDate.compareTo(endDate) >= 0) {
                ToastUtils.showToast(getActivity(), "End date must be after start date");
                return;
            }

            //checks that the end date is at most one month after the slot start date
            if (endDate.compareTo(slotStartDate.plusMonths(1L)) > 0) {
                ToastUtils.showToast(getActivity(), "End date must be within 30 days of start date");
                return;
            }

            //for every day slots
            if (StringsKt.equals(formData.getValue("repeat_month"), "EveryDay", false)) {

                long i = 1L;
                // Adds one copy per day after the start date up to and including endDate, each
                // shifted by i days. Example: start on the 10th and end on the 13th run i = 1, 2,
                // 3, adding the 11th, 12th and 13th.
                while (slotStartDate.compareTo(endDate) < 0) {
                    slotStartDate = slotStartDate.plusDays(1L);

                    ZonedDateTime dayStart = startTime.plusDays(i);
                    ZonedDateTime dayEnd = endTime.plusDays(i);
                    slots.addAll(buildSlotRanges(dayStart, dayEnd));
                    i += 1L;

                }


            }
            //for every week slots
            else if (StringsKt.equals(formData.getValue("repeat_month"), "EveryWeek", false)) {


                long i = 1L;

                // Adds a copy only while a whole week still fits before or on endDate. Example:
                // start on the 1st and end on the 20th add the 8th and 15th; the 22nd is past the
                // end, so the loop stops.
                while (slotStartDate.plusWeeks(1L).compareTo(endDate) <= 0) {

                    slotStartDate = slotStartDate.plusWeeks(1L);

                    ZonedDateTime weekStart = startTime.plusWeeks(i);
                    ZonedDateTime weekEnd = endTime.plusWeeks(i);

                    ArrayList<JSONObject> weekSlots = buildSlotRanges(weekStart, weekEnd);

                    slots.addAll(weekSlots);
                    i += 1L;

                }


            }

        }

        JsonArrayBuilder slotArray = new JsonArrayBuilder();
        for (JSONObject slot : slots) {
            slotArray.addObject(slot);
        }

        // Every slot goes in one request body under the "_json" key, so the whole batch is created
        // by a single createSlots call.
        JsonObjectBuilder builder = (new JsonObjectBuilder()).putArray("_json", slotArray.build());

        JSONObject body = builder.build();
        SlotRepository service = slotsService;

        service.createSlots(body, new ItemCallback<SlotList>() {

                @Override
                public void onSuccess(final int statusCode, final SlotList data) {
                    String message = getLocaliser().getString("new_slot.message.success");
                    ToastUtils.showInfoToast(getActivity(), message);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }

                }

                @Override
                public void onFailure(int statusCode, List<String> errors) {
                    String message;
                    // Status 409 gets the validation message; every other failure gets the generic
                    // error.
                    if (statusCode == 409) {
                        message = getLocaliser().getString("new_slot.message.validation");
                        ToastUtils.showToast(getActivity(), message);
                    } else {
                        message = getLocaliser().getString("new_slot.message.error");
                        ToastUtils.showToast(getActivity(), message);
                    }
                }

            });

    }


    private final void submitAppointmentRequest() {

        String value = this.formData.getValue("start_time");
        Objects.requireNonNull(value);
        ZonedDateTime startTime = NiceDateUtil.fromFullDateTime(value);

        value = this.formData.getValue("duration");
        Objects.requireNonNull(value);
        // A request is one slot from the chosen start to start plus the chosen duration in
        // minutes, e.g. 14:00 with "30" ends at 14:30.
        ZonedDateTime endTime = startTime.plusMinutes(Integer.parseInt(value));

        JsonObjectBuilder builder = (new JsonObjectBuilder()).putString("date", NiceDateUtil.toYearMonthDate(startTime.toLocalDate())).putString("start_time", NiceDateUtil.toFullDateTime(startTime)).putString("end_time", NiceDateUtil.toFullDateTime(endTime));
        User2 currentRequestor = this.requestor;

        if (currentRequestor != null) {
            builder.putString("requestor_id", currentRequestor.getId());
        }

        SlotRepository slots = this.slotsService;
        User2 currentUser = user;
        Objects.requireNonNull(currentUser);
        slots.requestAppointment(currentUser, builder.build(), new ItemCallback<Appointment>() {

            @Override
            public void onFailure(int statusCode, List<String> errors) {

                // The organisation is read from the cache again here, only to check whether invite
                // validation is enabled.
                Network network = getLevel().openCache(requireActivity()).getCachedOrganisation();

                String message;
                // The invite message needs all three conditions: a requestor, status 400 and
                // invite validation enabled; otherwise 409 and the rest are handled as in
                // submitSlot.
                if (NewSlotFragment.this.requestor != null && statusCode == 400 && network.getAppConfig().isInviteValidationEnabled()) {
                    message = getLocaliser().getString("appointment.message.validation_error_invite");
                    ToastUtils.showToast(getActivity(), message);

                } else if (statusCode == 409) {
                    message = getLocaliser().getString("new_slot.message.validation");
                    ToastUtils.showToast(getActivity(), message);

                } else {
                    message = getLocaliser().getString("new_slot.message.error");
                    ToastUtils.showToast(getActivity(), message);

                }
            }




            @Override
            public void onSuccess(int statusCode, Appointment data) {

                boolean invited = NewSlotFragment.this.requestor != null;
                String message;


                if (invited) {
                    message = getLocaliser().getString("appointment.message.invite_success");
                    ToastUtils.showInfoToast(getActivity(), message);

                } else {
                    message = getLocaliser().getString("slot_request.message.success");
                    ToastUtils.showInfoToast(getActivity(), message);

                }

                Activity activity = getActivity();
                if (activity != null) {
                    // RESULT_OK is set before finish so the calling activity receives it as the
                    // result.
                    activity.setResult(Activity.RESULT_OK);
                }

                activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }



        });
    }


    public NewSlotFragment() {}

    /**
     * Rebuilds the whole form, which resets defaults and replaces formData and the adapter.
     */
    public final void onEvent(RefreshEvent event) {
        setupRecyclerView();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so refresh events only arrive while
        // the view exists and setupRecyclerView can find the list.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops a late event from rebuilding a form
        // whose view is gone.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        // The form list is set up before the content is shown.
        this.setupRecyclerView();
        // Runs after setupRecyclerView has built the form.
        showTooltipIfNeeded();
    }



    @Override
    public void applyTheme() {
        View view = this.getView();
        ((Button) (view == null ? null : view.findViewById(ViewIds.create_button))).setText(this.getLocaliser().getString("new_slot.labels.create"));
        ThemeHelper themer = this.getThemer();
        View view1 = this.getView();
        View bottomsheet = view1 == null ? null : view1.findViewById(ViewIds.bottomsheet);
        themer.setCardBackground(bottomsheet);
        themer = this.getThemer();
        View view2 = this.getView();
        themer.styleFilledButtons(CollectionsKt.listOf(view2 != null ? view2.findViewById(ViewIds.create_button) : null));
    }

    @Override
    protected void bindViews() {
        View view = this.getView();
        View button = view == null ? null : view.findViewById(ViewIds.create_button);
        // The click handler holds the fragment, and onSubmitClick reads forMe at click time rather
        // than at bind time.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                onSubmitClick(NewSlotFragment.this, it);
            }


        });

    }

    @Override
    protected void onLayoutReady() {
    }

}
