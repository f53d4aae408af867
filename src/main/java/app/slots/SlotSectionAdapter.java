/*
 * Lays out a list of slots as a sticky-header grid with one section per day, and turns a tap on a
 * slot into an invitation or a confirm-meeting screen. The constructor groups the slots by day
 * into a sorted map and collects the slot ids that already have requests. Section indices map to
 * days through the dates list, and both item binding and clicks check the requested ids. Each slot
 * row keeps the slot last bound to it, and onClick uses that slot to choose between inviting the
 * other user, opening a new meeting and opening an existing request.
 */
package app.slots;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;

import app.config.OrganisationLevel;

import app.feature.ItemCallback;
import app.feature.ResultCallback;
import app.feature.SlotRepository;

import org.threeten.bp.LocalDate;

import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity;
import io.aida.plato.models.Appointment;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.TimeOff;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

import kotlin.Unit;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.ConfirmDialogs;
import app.util.DateUtils;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

public final class SlotSectionAdapter
    extends StickyHeaderGridAdapter {
    /**
     * When this is non-null, tapping a slot with no status asks to invite this user instead of
     * opening the confirm screen.
     */
    private final User2 otherUser;

    /**
     * Slot ids taken from the slot requests. A slot whose id appears here is drawn dimmed, and if
     * it has a status, a tap opens its request.
     */
    private final List<String> requestedSlotIds;

    /**
     * Slots keyed by day. TreeMap keeps the days in ascending order, and that order becomes the
     * section order.
     */
    private final TreeMap<LocalDate, SlotList> groupedSlots;

    /**
     * Index-ordered copy of the map's keys, so section n maps directly to the n-th day.
     */
    private final List<LocalDate> dates;

    private final AppointmentList slotRequests;

    private final LayoutInflater inflater;

    private final Activity activity;

    private final OrganisationLevel level;

    private final User2 user;

    private final ThemeHelper layoutHelper;

    private StringResolver strings;

    public SlotSectionAdapter(Activity activity, OrganisationLevel level,
                              User2 user, SlotList slots,
                              AppointmentList slotRequests, User2 otherUser) {
        super();
        this.activity = activity;
        this.level = level;
        this.user = user;
        this.slotRequests = slotRequests;
        this.otherUser = otherUser;
        groupedSlots = slots.groupByDay();
        dates = new ArrayList<>(groupedSlots.keySet());
        requestedSlotIds = new ArrayList<>();
        Iterator<Appointment> iterator = slotRequests.iterator();
        while (iterator.hasNext()) {
            String slotId = iterator.next()
                .getSlotId();
            // A request with no slot id stops construction with an exception rather than adding
            // null to the list.
            Objects.requireNonNull(slotId);
            requestedSlotIds.add(slotId);
        }
        LayoutInflater layoutInflater =
            LayoutInflater.from(activity);
        inflater = layoutInflater;
        layoutHelper = new ThemeHelper(activity, level);
        strings = new StringResolver(activity, level);
    }

    @Override
    public StickyHeaderGridAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup,
                                                int viewType) {
        View view = inflater.inflate(R.layout.slot, viewGroup, false);
        return new SlotViewHolder(view);
    }

    protected final StringResolver getStrings() {
        return strings;
    }

    public final User2 getOtherUser() {
        return otherUser;
    }

    @Override
    public int getSectionCount() {
        return dates.size();
    }

    @Override
    public int getSectionItemCount(int section) {
        // dates holds exactly the map's keys, so every valid section index finds a list here.
        SlotList sectionSlots = groupedSlots.get(dates.get(section));
        Objects.requireNonNull(sectionSlots);
        return sectionSlots.size();
    }

    @Override
    public void onBindHeaderViewHolder(StickyHeaderGridAdapter.HeaderViewHolder holder, int section) {
        DateHeaderViewHolder viewHolder =
            (DateHeaderViewHolder) holder;
        String dateText = DateUtils.formatLongDate(dates.get(section));
        viewHolder.getTitleView().setText(dateText);
        // Today is found by comparing formatted text, so the label shows whenever the section's
        // day and today format to the same string under formatLongDate.
        if (Objects.equals(dateText, DateUtils.formatLongDate(LocalDate.now()))) {
            viewHolder.getTodayView().setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.getTodayView().setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItemViewHolder(StickyHeaderGridAdapter.ItemViewHolder holder, int section,
                                 int offset) {
        SlotViewHolder viewHolder =
            (SlotViewHolder) holder;
        SlotList sectionSlots = groupedSlots.get(dates.get(section));
        Objects.requireNonNull(sectionSlots);
        TimeOff slot = sectionSlots.get(offset);
        viewHolder.setSlot(slot);
        viewHolder.getTitleView().setText(DateUtils.formatAmPmDateTime(slot.getDuration()));
        TimeOff timeOff = viewHolder.getSlot();
        Objects.requireNonNull(timeOff);
        if (!timeOff.hasStatus()) {
            List<String> list = requestedSlotIds;
            TimeOff boundSlot = viewHolder.getSlot();
            Objects.requireNonNull(boundSlot);
            if (!list.contains(boundSlot.getId())) {
                viewHolder.getItemView().setAlpha(1.0f);
                viewHolder.getTitleView().setAlpha(1.0f);
                return;
            }
        }
        viewHolder.getItemView().setAlpha(0.5f);
        viewHolder.getTitleView().setAlpha(0.5f);
    }

    @Override
    public StickyHeaderGridAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflater.inflate(R.layout.event_date_item, viewGroup, false);
        return new DateHeaderViewHolder(view);
    }

    public final class SlotViewHolder
        extends StickyHeaderGridAdapter.ItemViewHolder
        implements View.OnClickListener {
        private TextView titleView;

        private View itemView;

        private final View container;

        private TimeOff slot;

        public SlotViewHolder(View view) {
            super(view);
            itemView = view;
            View titleLabel = view.findViewById(R.id.title);
            titleView = (TextView) titleLabel;
            View containerView = itemView.findViewById(R.id.container);
            this.container = containerView;
            // The whole row takes the click. onClick works on whatever slot was last bound, so onBindItemViewHolder
            // must have run before any click.
            itemView.setOnClickListener(this);
            applyStickyDecoration();
        }

        public final TimeOff getSlot() {
            return slot;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final View getItemView() {
            return itemView;
        }

        public final void setSlot(TimeOff slot) {
            this.slot = slot;
        }

        /**
         * Styles the container as a card with the title as accent text. It runs once per holder,
         * from the constructor, not on each bind.
         */
        public final void applyStickyDecoration() {
            ThemeHelper themeHelper = layoutHelper;
            View view = container;
            TextView[] accentViews = {titleView};
            List accentList = Arrays.asList(accentViews);
            themeHelper.styleCardWithAccentText(view, accentList, new ArrayList<>());
        }

        @Override
        public void onClick(View view) {
            TimeOff timeOff = slot;
            Objects.requireNonNull(timeOff);
            if (!timeOff.hasStatus()) {
                User2 otherUser = SlotSectionAdapter.this.getOtherUser();
                // Non-null once the invite dialog has been shown
                Object dialogShown;
                if (otherUser == null) {
                    dialogShown = null;
                }
                else {
                    SlotSectionAdapter slotSectionAdapter = SlotSectionAdapter.this;
                    String title = slotSectionAdapter.getStrings().getString("appointment.labels.invite");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(slotSectionAdapter.getStrings().getString("appointment.message.confirm_invite"));
                    stringBuilder.append(" ");
                    stringBuilder.append(otherUser.getFullName());
                    stringBuilder.append('?');
                    String message = stringBuilder.toString();
                    ResultCallback<Boolean> resultCallback = new ResultCallback<Boolean>() {
                        public void invite(boolean confirmed) {
                            Activity inviteActivity = SlotSectionAdapter.this.activity;
                            Objects.requireNonNull(inviteActivity);
                            OrganisationLevel organisationLevel = SlotSectionAdapter.this.level;
                            // A new repository is built for each invite from the adapter's
                            // activity and level, and it sends the bound slot with the other
                            // user's id.
                            SlotRepository repository = new SlotRepository(inviteActivity, organisationLevel);
                            TimeOff invitedSlot = SlotViewHolder.this.getSlot();
                            Objects.requireNonNull(invitedSlot);
                            String id = otherUser.getId();
                            repository.inviteUser(invitedSlot, id, null, new ItemCallback<Appointment>() {
                                @Override
                                public void onFailure(int statusCode, List<String> list) {
                                    OrganisationLevel failureLevel = SlotSectionAdapter.this.level;
                                    Activity failureActivity = SlotSectionAdapter.this.activity;
                                    Objects.requireNonNull(failureActivity);
                                    Organisation organisation = failureLevel.openCache(failureActivity).getOrganisation();
                                    // A 400 response shows the validation message only when the
                                    // organisation enables invite validation; any other failure
                                    // shows the generic error.
                                    if (statusCode == 400 && organisation.getAppConfig().isInviteValidationEnabled()) {
                                        ToastUtils.showToast(SlotSectionAdapter.this.activity, SlotSectionAdapter.this.getStrings().getString("appointment.message.validation_error_invite"));
                                    }
                                    else {
                                        ToastUtils.showToast(SlotSectionAdapter.this.activity, SlotSectionAdapter.this.getStrings().getString("appointment.message.error"));
                                    }
                                }

                                @Override
                                public void onSuccess(int statusCode, Appointment appointment) {
                                    ToastUtils.showInfoToast(SlotSectionAdapter.this.activity, SlotSectionAdapter.this.getStrings().getString("appointment.message.invite_success"));
                                    // A successful invite closes the host activity after the info
                                    // toast.
                                    SlotSectionAdapter.this.activity.finish();
                                }
                            });
                        }

                        @Override
                        public void onError(List<String> list) {
                        }

                        @Override
                        public void onSuccess(Boolean result) {
                            invite(result);
                        }
                    };
                    ConfirmDialogs.showConfirmDialog(slotSectionAdapter.activity, slotSectionAdapter.level, title, message, resultCallback);
                    dialogShown = Unit.INSTANCE;
                }
                // No other user: the confirm screen gets the level, the current user and the slot
                // as strings, and the host activity closes right after starting it.
                if (dialogShown == null) {
                    SlotSectionAdapter slotSectionAdapter = SlotSectionAdapter.this;
                    Intent intent = new Intent(slotSectionAdapter.activity, ConfirmMeetingModalActivity.class);
                    IntentExtrasBuilder intentExtrasBuilder = new IntentExtrasBuilder(intent).putLevel(slotSectionAdapter.level).putString("user", slotSectionAdapter.user.toString());
                    JsonModel baseModel = getSlot();
                    Objects.requireNonNull(baseModel);
                    intentExtrasBuilder.putString("slot", baseModel.toString()).applyExtras();
                    slotSectionAdapter.activity.startActivity(intent);
                    slotSectionAdapter.activity.finish();
                }
            }
            else {
                List<String> requestedIds = requestedSlotIds;
                TimeOff currentSlot = slot;
                Objects.requireNonNull(currentSlot);
                if (requestedIds.contains(currentSlot.getId())) {
                    SlotSectionAdapter slotSectionAdapter = SlotSectionAdapter.this;
                    Intent intent = new Intent(slotSectionAdapter.activity, ConfirmMeetingModalActivity.class);
                    IntentExtrasBuilder intentExtrasBuilder = new IntentExtrasBuilder(intent).putLevel(slotSectionAdapter.level).putString("user", slotSectionAdapter.user.toString());
                    AppointmentList appointmentList = slotSectionAdapter.slotRequests;
                    TimeOff requestedSlot = slot;
                    Objects.requireNonNull(requestedSlot);
                    // The id came from slotRequests when requestedSlotIds was built, so the lookup
                    // is expected to succeed; a null result throws before the screen opens.
                    JsonModel baseModel = appointmentList.findBySlotId(requestedSlot.getId());
                    Objects.requireNonNull(baseModel);
                    intentExtrasBuilder.putString("slot_request", baseModel.toString()).applyExtras();
                    slotSectionAdapter.activity.startActivity(intent);
                    slotSectionAdapter.activity.finish();
                }
            }
        }
    }

    /**
     * Header for one day. The title gets the long date, and onBindHeaderViewHolder toggles the
     * today label.
     */
    public final class DateHeaderViewHolder
        extends StickyHeaderGridAdapter.HeaderViewHolder {
        private LinearLayout card;

        private TextView title;

        private TextView today;

        public DateHeaderViewHolder(View view) {
            super(view);
            View titleLabel = view.findViewById(R.id.title);
            TextView textView = (TextView) titleLabel;
            this.title = textView;
            View cardView = view.findViewById(R.id.card_layout);
            this.card = (LinearLayout) cardView;
            View todayView = view.findViewById(R.id.today);
            this.today = (TextView) todayView;
            styleCard();
        }

        public final TextView getTitleView() {
            return title;
        }

        public final TextView getTodayView() {
            return today;
        }

        /**
         * setBackgroundColor runs after styleCard, so this surface colour with 0.95 alpha replaces
         * whatever background styleCard set on the card.
         */
        public final void styleCard() {
            ThemeHelper themeHelper = layoutHelper;
            LinearLayout linearLayout = card;
            TextView[] textViewArray = {title, today};
            List list = Arrays.asList(textViewArray);
            themeHelper.styleCard(linearLayout, list, new ArrayList<>());
            card.setBackgroundColor(UiUtils.withAlpha(layoutHelper.getSurfaceColor(), 0.95f));
        }
    }
}
