/*
 * Shows one user's appointment slots in a month-by-month grid, optionally on behalf of a requestor
 * whose profile is then shown instead. onCreate parses both users from JSON arguments.
 * onLayoutReady fetches the slots, then the user's slot requests, which become slotFilter, and
 * bindProfile then picks a starting day and renders. renderSlots narrows the slots with
 * selectedDate and slotFilter, toggles the empty and emergency rows, and rebuilds the grid
 * adapter. The month arrows shift selectedDate and re-render, and the request button opens the
 * new-slot modal, whose OK result closes the host activity when a requestor is set.
 */
package app.slots;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import services.Callback;
import app.feature.SlotRequestRepository;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import app.util.DateUtils;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.activities.my_calendar.NewSlotModalActivity;
import io.aida.plato.models.AppointmentList;
import io.aida.plato.models.SlotList;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.threeten.bp.format.DateTimeFormatter;

import app.ui.base.BaseStarterFragment;
import collections.CollectionUtils2;
import app.events2.RefreshAction;
import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.recycler.SpacingItemDecoration;
import org.threeten.bp.LocalDate;

import views.ViewIds;

public final class SelectSlotsFragment extends BaseStarterFragment {
    private User2 user;
    /**
     * Null unless a "requestor" argument is given. When set, it changes the profile shown, the
     * button label, and whether the modal is started for a result.
     */
    private User2 requestor;
    /**
     * Starts empty, so any render before the fetch returns shows the no-slots state. It is
     * replaced wholesale by each successful fetch.
     */
    private SlotList slots = new SlotList();
    /**
     * Holds the user's fetched slot requests and is passed both to availableSlots and to the
     * adapter. If that request fails, the previous value stays in place.
     */
    private AppointmentList slotFilter = new AppointmentList();
    /**
     * Starts as the first day of the current month, but bindProfile overwrites it before the first
     * render, with either the first distinct slot day or today.
     */
    private LocalDate selectedDate = LocalDate.of(LocalDate.now().getYear(), LocalDate.now().getMonthValue(), 1);
    private SlotRequestRepository slotRequestsService;

    @Override
    protected int contentLayoutId() {
        return R.layout.select_slots;
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
        getThemer().styleCard(getView().findViewById(ViewIds.profile_card),
                Arrays.asList((TextView) getView().findViewById(ViewIds.profile_name)),
                new ArrayList<>()
        );

        getThemer().styleCard(
                getView().findViewById(ViewIds.loading_container),
                Arrays.asList((TextView) getView().findViewById(ViewIds.loading_text)),
                new ArrayList<>()
        );
        getThemer().styleCard(
                getView().findViewById(ViewIds.bottom_bar),
                Arrays.asList((TextView) getView().findViewById(ViewIds.emergency_text)),
                new ArrayList<>()
        );

        getThemer().styleHeader(getView().findViewById(ViewIds.date_container));
        getThemer().styleButtons(CollectionUtils2.listOf(getView().findViewById(ViewIds.request_slot_button)));
        ((TextView) getView().findViewById(ViewIds.date_text))
                .setTextColor(getThemer().getPrimaryColor());
        getThemer().styleBodyText(
                Arrays.asList(((TextView) getView().findViewById(ViewIds.no_slots_available))),
                new ArrayList<>()
        );

        ((ImageView) getView().findViewById(ViewIds.previous_month))
                .setImageBitmap(UiUtils.getTintedBitmap(getActivity(), R.drawable.previous_black, getThemer().getSecondaryColor()));
        ((ImageView) getView().findViewById(ViewIds.next_month))
                .setImageBitmap(UiUtils.getTintedBitmap(getActivity(), R.drawable.next_black, getThemer().getSecondaryColor()));
        ((ImageView) getView().findViewById(ViewIds.emergency_icon))
                .setImageBitmap(UiUtils.getTintedBitmap(getActivity(), R.drawable.phone_black_filled, getThemer().getPrimaryColor()));

        ((ProgressWheel) getView().findViewById(ViewIds.progress_wheel))
                .setBarColor(getThemer().getSecondaryColor());

        ((TextView) getView().findViewById(ViewIds.no_slots_available))
                .setText(getLocaliser().getString("appointment.message.no_free_slots"));
        ((TextView) getView().findViewById(ViewIds.emergency_text))
                .setText(getLocaliser().getString("appointment.labels.emergency"));

        // The label follows requestor: with one, the button offers a new slot; without one, it
        // requests a slot.
        if (requestor != null) {
            ((Button) getView().findViewById(ViewIds.request_slot_button)).setText(getLocaliser().getString("appointment.labels.offer_new_slot"));
        } else {
            ((Button) getView().findViewById(ViewIds.request_slot_button)).setText(getLocaliser().getString("appointment.labels.request_slot"));
        }
    }

    @Override
    protected void bindViews() {
        getView().findViewById(ViewIds.previous_month).setOnClickListener(v -> {
            // LocalDate.minusMonths keeps the day of month and clamps it to the month's length, so
            // the 31st of a month minus one month lands on the last day of the shorter month.
            selectedDate = selectedDate.minusMonths(1L);
            renderSlots();
        });
        getView().findViewById(ViewIds.next_month).setOnClickListener(v -> {
            selectedDate = selectedDate.plusMonths(1L);
            renderSlots();
        });
        getView().findViewById(ViewIds.emergency_call).setOnClickListener(v -> {
            // Without an assistant phone the tap does nothing. renderSlots also hides the row in
            // that case.
            if (StringUtils.hasText(user.getAssistantPhone())) {
                Uri number =
                        Uri.parse("tel:" + user.getAssistantPhone());
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent call = new Intent(Intent.ACTION_DIAL, number);
                Activity activity = getActivity();
                if (activity != null) {
                    activity.startActivity(call);
                }
            }
        });
        getView().findViewById(ViewIds.request_slot_button).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), NewSlotModalActivity.class);
            // Both users are passed as their toString output, and the requestor extra is null when
            // there is none. min_date is the currently selected date in the slash format.
            new IntentExtrasBuilder(intent)
                    .putLevel(getLevel())
                    .putString("user", user.toString())
                    .putString("requestor", requestor == null ? null : requestor.toString())
                    .putString("min_date", DateUtils.formatSlashDate(selectedDate))
                    .applyExtras();
            Activity activity = getActivity();
            if (activity != null) {
                // A result is awaited only in requestor mode, under request code 1019, which
                // onActivityResult matches.
                if (requestor != null) {
                    activity.startActivityForResult(intent, 1019);
                } else {
                    activity.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // requireNonNull throws at creation if the "user" argument is absent, because every later
        // step reads user.
        String userJson = Objects.requireNonNull(extras.getString("user"));
        user = new User2(jsonHelper.parseObject(userJson));
        String requestorJson = extras.getString("requestor");
        if (requestorJson != null) {
            requestor = new User2(jsonHelper.parseObject(requestorJson));
        }
        // requireActivity throws if the fragment is not attached. The repository is built once
        // here and reused on every refresh.
        slotRequestsService = new SlotRequestRepository(requireActivity(), getLevel());
    }

    @Override
    protected void onViewInflated() {
        // This first bindProfile runs with slots still empty, so the grid initially shows today's
        // date and the no-slots state until the fetch finishes.
        bindProfile();
        showTooltipIfNeeded();
    }

    private void bindProfile() {
        User2 profile = requestor != null ? requestor : user;

        if (StringUtils.hasText(profile.getPhotoUrl())) {
            Picasso.get().load(profile.getPhotoUrl()).into(((ImageView) getView().findViewById(ViewIds.profile_image)));
        } else {
            Picasso.get().load(R.drawable.profile_default)
                    .into(((ImageView) getView().findViewById(ViewIds.profile_image)));
        }

        ((TextView) getView().findViewById(ViewIds.profile_name)).setText(profile.getFullName());

        // Only the first entry is used, so the starting month depends on the order SlotList
        // returns.
        ArrayList<LocalDate> dates = slots.getDistinctDays();

        // With no slot days at all, today is used, and the header then shows the current month.
        if (dates.size() != 0)
            selectedDate = dates.get(0);
        else
            selectedDate = LocalDate.now();

        renderSlots();
    }

    private void renderSlots() {
        // Locale.ENGLISH fixes the month abbreviation regardless of device language. The header
        // reads as an abbreviated month, a dash and the year.
        DateTimeFormatter monthFormat = DateTimeFormatter.ofPattern("MMM - y", Locale.ENGLISH);
        SlotList filteredSlots = slots.availableSlots(selectedDate, slotFilter);
        ((TextView) getView().findViewById(ViewIds.date_text))
                .setText(monthFormat.format(selectedDate));

        // The emergency call row is shown only when the user has an assistant phone, and only when
        // nothing is listed or everything listed is booked. When free slots exist, it is hidden.
        if (filteredSlots.isEmpty()) {
            getView().findViewById(ViewIds.no_slots_container).setVisibility(View.VISIBLE);
            if (StringUtils.hasText(user.getAssistantPhone()))
                getView().findViewById(ViewIds.emergency_call).setVisibility(View.VISIBLE);
            else
                getView().findViewById(ViewIds.emergency_call).setVisibility(View.GONE);
        } else {
            getView().findViewById(ViewIds.no_slots_container).setVisibility(View.GONE);

            if (filteredSlots.getAllBooked()) {
                if (StringUtils.hasText(user.getAssistantPhone()))
                    getView().findViewById(ViewIds.emergency_call).setVisibility(View.VISIBLE);
                else
                    getView().findViewById(ViewIds.emergency_call).setVisibility(View.GONE);
            } else {
                getView().findViewById(ViewIds.emergency_call).setVisibility(View.GONE);
            }
        }

        getView().findViewById(ViewIds.bottom_bar).setVisibility(View.VISIBLE);
        // A new adapter is built on every render, including each month change, from the filtered
        // slots, the current filter and the requestor.
        RecyclerView.Adapter adapter = new SlotSectionAdapter(requireActivity(), getLevel(), user, filteredSlots, slotFilter, requestor);
        // The grid has three columns with sticky section headers.
        StickyHeaderGridLayoutManager layoutManager = new StickyHeaderGridLayoutManager(3);
        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).setLayoutManager(layoutManager);
        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).setHasFixedSize(false);
        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).setAdapter(adapter);
        RecyclerUtils.disableChangeAnimations(((RecyclerView) getView().findViewById(ViewIds.slots_grid)));

        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).removeAllViews();
        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).setLayoutManager(layoutManager);
        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).setHasFixedSize(true);
        ((RecyclerView) getView().findViewById(ViewIds.slots_grid)).setAdapter(adapter);

        RecyclerView gridList = getView().findViewById(ViewIds.slots_grid);
        // The 2dp spacing is converted to pixels for the device's screen density.
        int spacingInPixels = UiUtils.dpToPx(getContext(), 2);
        // the spacing is added once, not again on every month change
        if (gridList.getItemDecorationCount() == 0) {
            gridList.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void refresh(RefreshAction action) {
        // Every refresh action, whatever its kind, reloads both slots and requests from scratch.
        onLayoutReady();
    }

    @Override
    protected void onLayoutReady() {
        ((RelativeLayout) getView().findViewById(ViewIds.loading_overlay)).setVisibility(View.VISIBLE);
        ((ProgressWheel) getView().findViewById(ViewIds.progress_wheel)).spin();

        // The overlay is shown before the fetch and hidden on either outcome of this first call,
        // before the slot-request call finishes.
        getUserService().fetchSlots(user, new Callback<SlotList>() {
            @Override
            public void onSuccess(SlotList allSlots) {
                // A null view means the fragment's view is gone, so the result is dropped rather
                // than touching missing views.
                if (getView() == null) return;
                ((RelativeLayout) getView().findViewById(ViewIds.loading_overlay)).setVisibility(View.GONE);
                slots = allSlots;
                // The request list is fetched only after the slots succeed, so a slot-fetch error
                // never updates slotFilter.
                slotRequestsService.listUserSlotRequests(user.getId(), new Callback<AppointmentList>() {
                    @Override
                    public void onSuccess(AppointmentList data) {
                        // If the fragment is not ready, the requests are discarded, leaving
                        // slotFilter and the grid unchanged.
                        if (isReady()) {
                            slotFilter = data;
                            // bindProfile re-runs the date choice, so after any refresh the grid
                            // jumps back to the first slot day and any navigated month is lost.
                            bindProfile();
                        }
                    }

                    @Override
                    public void onError(List<String> errors) {
                        // the previous slot filter stays in place
                    }
                });
            }

            @Override
            public void onError(List<String> errors) {
                if (getView() == null) return;
                ((RelativeLayout) getView().findViewById(ViewIds.loading_overlay)).setVisibility(View.GONE);
                // On failure the earlier slots stay in place, and only a localised toast is shown.
                ToastUtils.showToast(getActivity(), getLocaliser().getString("appointment.message.loading_slots_error"));
            }
        });
    }

    @Override
    public void initViews() {
        RecyclerUtils.disableChangeAnimations(((RecyclerView) getView().findViewById(ViewIds.slots_grid)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1019 from requestor mode is handled here. RESULT_OK finishes the host
        // activity, and any other result leaves the screen open.
        if (requestCode == 1019) {
            if (resultCode == Activity.RESULT_OK) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
