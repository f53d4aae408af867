/*
 * Shows a live days, hours, minutes and seconds countdown to a banner's target date. onCreate
 * builds the repository from the "feature_id" argument, onLayoutReady loads stored data through
 * fetchCountdown, and onContentShown (also used by refresh) rebinds any held banner, then fetches
 * remote data and reloads only when it differs. bindCountdown colours and reveals the countdown
 * views, swaps in a fresh Handler, renders once and starts a one-second tick chain, which onPause
 * and every later bind cancel. applyTheme sets text colours and localized labels.
 */
package app.countdown;
import app.views.ViewIds;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feature.CountdownTimerFeature;
import app.feature.FragmentGuard;
import app.sync.SyncRepository;
import app.util.DateFormatter;
import app.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;
import app.events2.RefreshAction;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import androidx.fragment.app.FragmentActivity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import io.aida.plato.models.CountdownBanner;
import io.aida.plato.models.ItemList3;
import io.aida.plato.app.R;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;


import app.feature.Callback;

public final class CountdownFragment extends BaseStarterFragment {

    /**
     * Created in onCreate; fetchCountdown and onContentShown use it as a SyncRepository and throw
     * through checkNotNull if they run before onCreate.
     */
    private CountdownTimerFeature repository;

    /**
     * Starts as an empty list rather than null, so getSingleOrNull can be called before any load;
     * it is replaced by each loaded or remote result and compared with remote data to decide
     * whether to reload.
     */
    private ItemList3 countdownData = new ItemList3();

    /**
     * Null until the first bindCountdown; each bind clears the old handler's queue before
     * replacing it, so an earlier tick chain stops instead of running beside the new one.
     */
    private Handler handler;

    // Re-renders the countdown once per second until the handler is cleared.
    private final void scheduleTick(Date countdown) {
        // Reads the field on every tick, so each tick posts to whichever handler is current, and
        // throws if no handler was ever created.
        Handler handler = this.handler;
        Intrinsics.checkNotNull(handler);
        final CountdownFragment fragment = this;
        // The runnable captures the same target date, so each tick recomputes the remaining time
        // from scratch instead of counting down a stored value.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                tick(fragment, countdown);
            }
        }, 1000L);
    }

    /**
     * Rendering and then rescheduling forms an open-ended chain; it keeps ticking (showing zeros)
     * after the target passes and only ends when pending callbacks are removed in bindCountdown or
     * onPause.
     */
    private static final void tick(CountdownFragment this$0, Date $countdown) {
        Intrinsics.checkNotNullParameter((Object) this$0, "this$0");
        Intrinsics.checkNotNullParameter((Object) $countdown, "$countdown");
        this$0.updateCountdownViews($countdown);
        this$0.scheduleTick($countdown);
    }

    private final void updateCountdownViews(Date countdown) {
        // Both times are truncated to whole seconds before subtracting, so millisecond parts never
        // change the displayed values.
        long assume = 1000;
        long countdownInSeconds = countdown.getTime() / assume;
        long currentDateInSeconds = new Date().getTime() / assume;
        int days = 0;
        long hours = 0;
        long mins = 0;
        long secs = 0;
        // When the target is now or in the past, all four values stay 0.
        if (currentDateInSeconds < countdownInSeconds) {
            long diff = countdownInSeconds - currentDateInSeconds;
            // Each unit is the total in that unit minus what the larger unit already covers: diff
            // 90061 gives toDays 1, toHours 25 so hours 1, toMinutes 1501 so mins 1, and secs
            // 90061 minus 90060, which is 1.
            days = (int) TimeUnit.SECONDS.toDays(diff);
            hours = TimeUnit.SECONDS.toHours(diff) - (days * 24);
            mins = TimeUnit.SECONDS.toMinutes(diff) - (TimeUnit.SECONDS.toHours(diff) * 60);
            secs = TimeUnit.SECONDS.toSeconds(diff) - (TimeUnit.SECONDS.toMinutes(diff) * 60);
        }
        View view = getView();
        View secsView = null;
        // Every lookup re-reads getView(); checkNotNull throws if the view is gone or lacks the
        // id, so this must only run while the fragment's view exists.
        Intrinsics.checkNotNull(view == null ? null : view.findViewById(ViewIds.days_value));
        TextView daysText = (TextView) (view == null ? null : view.findViewById(ViewIds.days_value));
        daysText.setText(String.valueOf(days));
        View view2 = getView();
        Intrinsics.checkNotNull(view2 == null ? null : view2.findViewById(ViewIds.hrs_value));
        TextView hoursText = (TextView) (view2 == null ? null : view2.findViewById(ViewIds.hrs_value));
        hoursText.setText(String.valueOf(hours));
        View view3 = getView();
        Intrinsics.checkNotNull(view3 == null ? null : view3.findViewById(ViewIds.mins_value));
        TextView minsText = (TextView) (view3 == null ? null : view3.findViewById(ViewIds.mins_value));
        minsText.setText(String.valueOf(mins));
        View view4 = getView();
        if (view4 != null) secsView = view4.findViewById(ViewIds.secs_value);
        Intrinsics.checkNotNull(secsView);
        TextView secsText = (TextView) secsView;
        secsText.setText(String.valueOf(secs));
    }

    private final void fetchCountdown() {
        SyncRepository syncRepository = this.repository;
        Intrinsics.checkNotNull(syncRepository);
        // Results arrive in onFragmentReady, which stores them and draws the banner when the list
        // yields a single item.
        syncRepository.loadInBackground(new FragmentGuard<ItemList3>(this) {

            @Override
            public void onFragmentReady(boolean isFreshData, ItemList3 data) {
                Intrinsics.checkNotNullParameter((Object) data, "data");
                CountdownFragment.this.countdownData = data;
                final CountdownBanner bannerItem = data.getSingleOrNull();
                if (bannerItem != null) {
                    // The background is loaded only for a non-empty URL; Picasso fills the image
                    // view asynchronously.
                    if (StringUtils.isNotEmpty(bannerItem.getBackgroundUrl())) {
                        RequestCreator requestCreator = Picasso.get().load(bannerItem.getBackgroundUrl());
                        View view = CountdownFragment.this.getView();
                        requestCreator.into((ImageView) (view == null ? null : view.findViewById(ViewIds.background_image)));
                    }
                    // Starts the ticking display before the formatted target date is written below
                    // it.
                    CountdownFragment.this.bindCountdown(bannerItem);
                    View view2 = CountdownFragment.this.getView();
                    View findViewById = null;
                    if (view2 != null) findViewById = view2.findViewById(ViewIds.countdown_date);
                    Intrinsics.checkNotNull(findViewById);
                    TextView textView = (TextView) findViewById;
                    textView.setText(DateFormatter.format(bannerItem.getCountdown()));
                }
                // Runs whether or not a banner was found.
                CountdownFragment.this.showTooltipIfNeeded();
            }
        });
    }

    private final void bindCountdown(CountdownBanner bannerItem) {
        // A custom colour is applied only when the banner has a non-empty one; otherwise the
        // colours set by applyTheme stay.
        if (StringUtils.isNotEmpty(bannerItem.getCountdownColor())) {
            getThemer().applyOptionalTextColor(Arrays.asList((TextView) (getView() == null ? null : getView().findViewById(ViewIds.days_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.mins_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.secs_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.hrs_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.days_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.mins_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.secs_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.hrs_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.countdown_to)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.countdown_date))), bannerItem.getCountdownColor());
        }
        View view = getView();
        // The container is made visible here, so the countdown only appears once a banner is
        // bound.
        Intrinsics.checkNotNull(view == null ? null : view.findViewById(ViewIds.countdown_container));
        ((LinearLayout) (view == null ? null : view.findViewById(ViewIds.countdown_container))).setVisibility(View.VISIBLE);
        // Both onContentShown and fetchCountdown can bind, so pending ticks from the previous
        // handler are removed before it is replaced.
        Handler handler = this.handler;
        if (handler != null) {
            Intrinsics.checkNotNull(handler);
            handler.removeCallbacksAndMessages(null);
        }
        this.handler = new Handler();
        // Renders immediately so the display does not wait a second for the first tick.
        updateCountdownViews(bannerItem.getCountdown());
        scheduleTick(bannerItem.getCountdown());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.countdown_timer;
    }

    @Override
    protected void onLayoutReady() {
        // The first load starts once the layout exists, since fetchCountdown writes into its
        // views.
        fetchCountdown();
    }

    @Override
    public void onContentShown() {
        // Rebinding from held data restarts the ticks (for example after onPause stopped them)
        // before any network result arrives.
        if ((this.countdownData.getSingleOrNull() != null)) {
            CountdownBanner countdownBanner = this.countdownData.getSingleOrNull();
            Intrinsics.checkNotNull(countdownBanner);
            bindCountdown(countdownBanner);
        }
        SyncRepository syncRepository = this.repository;
        Intrinsics.checkNotNull(syncRepository);
        // onSuccess acts only while the fragment is ready and the remote list is not equal to the
        // held one; it stores the list and calls fetchCountdown, which reloads through
        // loadInBackground and replaces countdownData again.
        syncRepository.fetchRemote(new Callback<ItemList3>() {

            @Override
            public void onSuccess(ItemList3 data) {
                Intrinsics.checkNotNullParameter((Object) data, "data");
                if (CountdownFragment.this.isReady()) {
                    ItemList3 itemList3 = CountdownFragment.this.countdownData;
                    if ((!Intrinsics.areEqual((Object) itemList3, (Object) data))) {
                        CountdownFragment.this.countdownData = data;
                        CountdownFragment.this.fetchCountdown();
                    }
                }
            }

            // Errors are ignored; the held data and running display stay as they are.
            @Override
            public void onError(List<String> errors) {
            }
        });
    }

    @Override
    public void refresh(RefreshAction action) {
        // The refresh action is not inspected; every refresh repeats the rebind and remote fetch.
        onContentShown();
    }

    @Override
    public void applyTheme() {
        // The card gradient is applied first, then text colours, then the localized label texts.
        ThemeHelper themer = getThemer();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        themer.applyCardGradient(requireView);
        CountdownBanner bannerItem = this.countdownData.getSingleOrNull();
        // Uses the banner's colour when one is held and non-empty, otherwise the theme's body text
        // colour for the same ten views.
        if ((bannerItem != null) && StringUtils.isNotEmpty(bannerItem.getCountdownColor())) {
            getThemer().applyOptionalTextColor(Arrays.asList((TextView) (getView() == null ? null : getView().findViewById(ViewIds.days_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.mins_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.secs_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.hrs_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.days_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.mins_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.secs_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.hrs_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.countdown_to)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.countdown_date))), bannerItem.getCountdownColor());
        } else {
            getThemer().applyTextColor(Arrays.asList((TextView) (getView() == null ? null : getView().findViewById(ViewIds.days_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.mins_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.secs_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.hrs_value)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.days_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.mins_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.secs_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.hrs_label)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.countdown_to)), (TextView) (getView() == null ? null : getView().findViewById(ViewIds.countdown_date))), getThemer().getBodyTextColor());
        }
        // Labels are filled from the localiser keys, each lookup throwing if the view or id is
        // missing.
        View view = getView();
        Intrinsics.checkNotNull(view == null ? null : view.findViewById(ViewIds.days_label));
        ((TextView) (view == null ? null : view.findViewById(R.id.days_label))).setText(getLocaliser().getString("info.labels.days"));
        View view3 = getView();
        Intrinsics.checkNotNull(view3 == null ? null : view3.findViewById(ViewIds.hrs_label));
        ((TextView) (view3 == null ? null : view3.findViewById(R.id.hrs_label))).setText(getLocaliser().getString("info.labels.hours"));
        View view4 = getView();
        Intrinsics.checkNotNull(view4 == null ? null : view4.findViewById(ViewIds.mins_label));
        ((TextView) (view4 == null ? null : view4.findViewById(R.id.mins_label))).setText(getLocaliser().getString("info.labels.minutes"));
        View view5 = getView();
        Intrinsics.checkNotNull(view5 == null ? null : view5.findViewById(ViewIds.secs_label));
        ((TextView) (view5 == null ? null : view5.findViewById(R.id.secs_label))).setText(getLocaliser().getString("info.labels.seconds"));
        View view6 = getView();
        View countdownTo = null;
        if (view6 != null) countdownTo = view6.findViewById(ViewIds.countdown_to);
        Intrinsics.checkNotNull(countdownTo);
        ((TextView) countdownTo).setText(getLocaliser().getString("info.labels.countdown_to"));
    }

    @Override
    public void initViews() {
    }

    @Override
    public void bindViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // The fragment requires arguments carrying a non-null "feature_id"; either missing makes
        // checkNotNull throw during creation.
        Intrinsics.checkNotNull(arguments);
        String featureId = arguments.getString("feature_id");
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        Intrinsics.checkNotNull(featureId);
        // The repository is tied to the activity, the feature id and the level from getLevel.
        this.repository = new CountdownTimerFeature(requireActivity, featureId, getLevel());
    }

    @Override
    public void onPause() {
        // Removing pending callbacks stops the tick chain while paused; the next bindCountdown
        // starts a new one.
        Handler handler = this.handler;
        if (handler != null) {
            Intrinsics.checkNotNull(handler);
            handler.removeCallbacksAndMessages(null);
        }
        super.onPause();
    }
}
