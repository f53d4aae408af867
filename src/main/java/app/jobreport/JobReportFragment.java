/*
 * Shows a job report for one chosen day in a list, with a calendar overlay for picking that day.
 * onCreate reads the arguments and the job config. The base-class hooks initViews, applyTheme and
 * onLayoutReady find, theme and wire the views, and bindViews starts loading. bindViews relies on
 * the views already being found, because updateCalendar writes to them. loadReport either uses the
 * GroupRule it already has or fetches the config remotely and takes the first rule matching the
 * current user; updateCalendar then syncs the widgets to fromDate and, if logged in, fetchReport
 * fills the RecyclerView.
 */
package app.jobreport;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.anim.FadeInAnimator;
import app.anim.FadeOutAnimator;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.JobReportFeature;
import app.feature.JobsConfigFeed;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.util.AuthGuard;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import io.aida.plato.models.GroupRule;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.JobReport;
import io.aida.plato.models.User2;
import io.aida.plato.app.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class JobReportFragment extends BaseStarterFragment {

    private String featureId;
    private JobModel feature;
    private JobReportItemAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * The applied day: the report is always fetched for this date, and the label and calendar show
     * it.
     */
    private Date fromDate = new Date();
    /**
     * The pending pick in the calendar overlay; it only becomes fromDate when Apply is pressed.
     */
    private Date toDate = new Date();
    private View mask, monthContainer, calendarContainer;
    private TextView monthText;
    private Button cancelButton, applyButton;
    private ImageView prevMonthButton, nextMonthButton;
    private MaterialCalendarView calendarView;
    /**
     * The most recent report request; fetchReport compares against it to drop replies from older
     * requests.
     */
    private JobReportFeature reportFetcher;
    private SimpleDateFormat dateFormat;
    /**
     * The rule passed with each report request, either parsed from the arguments or chosen by
     * loadReport.
     */
    private GroupRule jobReport;
    /**
     * Only tested for null in loadReport, to decide whether a rule must be fetched.
     */
    private String reportId;

    /**
     * Only records the pick; nothing is fetched until Apply.
     */
    private static final void onDateSelected(final JobReportFragment fragment, final MaterialCalendarView widget, final CalendarDay date, final boolean selected) {
        final Date selectedDate = date.getDate();
        fragment.toDate = selectedDate;
    }

    /**
     * Paging the calendar also overwrites the pending pick with the CalendarDay given for the new
     * month, so Apply after paging applies that date.
     */
    private static final void onMonthChanged(final JobReportFragment fragment, final MaterialCalendarView widget, final CalendarDay date) {
        final Date monthDate = date.getDate();
        fragment.toDate = monthDate;
    }

    private static final void onApplyClicked(final JobReportFragment fragment, final View view) {
        fragment.fromDate = fragment.toDate;
        new FadeOutAnimator(fragment.calendarContainer).setDuration(150L).start();
        // Re-syncs the widgets to the new fromDate and starts a new report fetch.
        fragment.updateCalendar();
        final View mask = fragment.mask;
        mask.setVisibility(View.GONE);
    }

    /**
     * fromDate is left as it was and nothing is refetched; toDate keeps any pick until the next
     * updateCalendar resets it.
     */
    private static final void onCancelClicked(final JobReportFragment fragment, final View view) {
        new FadeOutAnimator(fragment.calendarContainer).setDuration(150L).start();
        fragment.mask.setVisibility(View.GONE);
    }

    /**
     * The mask is shown together with the overlay, and Apply and Cancel both hide it again.
     */
    private static final void onMonthTextClicked(final JobReportFragment fragment, final View view) {
        new FadeInAnimator(fragment.calendarContainer).setDuration(150L).start();
        final View mask = fragment.mask;
        mask.setVisibility(View.VISIBLE);
    }

    // Moves the selected date one day back.
    private static final void onPrevMonthClicked(final JobReportFragment fragment, final View view) {
        final Calendar calendar = CalendarDay.from(fragment.fromDate).getCalendar();
        // Field 5 is Calendar.DAY_OF_MONTH. add rolls the month and year over, so a step back from
        // the 1st lands on the last day of the previous month. updateCalendar syncs toDate.
        calendar.add(5, -1);
        final Date date = CalendarDay.from(calendar).getDate();
        fragment.fromDate = date;
        fragment.updateCalendar();
    }

    // Moves the selected date one day forward.
    private static final void onNextMonthClicked(final JobReportFragment fragment, final View view) {
        final Calendar calendar = CalendarDay.from(fragment.fromDate).getCalendar();
        // The same rollover holds forward: a step from the last day of a month lands on the 1st of
        // the next.
        calendar.add(5, 1);
        final Date date = CalendarDay.from(calendar).getDate();
        fragment.fromDate = date;
        fragment.updateCalendar();
    }

    /**
     * Resets the view to today and makes sure a rule is known before any report is fetched.
     */
    private final void loadReport() {
        this.fromDate = new Date();
        // With a rule from the arguments, or no id to look one up by, it goes straight to the
        // calendar and fetch; otherwise the rule comes from the remote config first.
        if (this.jobReport != null || this.reportId == null) {
            this.updateCalendar();
        }
        else {
            this.getUserService().currentUser();
            final FragmentActivity requireActivity = this.requireActivity();
            final String featureId = this.featureId;
            final OrganisationLevel level = this.getLevel();
            // Errors from the config fetch leave the list empty and are shown as a toast.
            new JobsConfigFeed(requireActivity, featureId, level).fetchRemote(new ResultCallback<JobModel>() {
                @Override
                public void onError(final List<String> list) {
                    if (JobReportFragment.this.isReady()) {
                        ToastUtils.showToast(JobReportFragment.this.getActivity(), "Report fetch failed");
                    }
                }

                @Override
                public void onSuccess(final JobModel jobModel) {
                    // The reply can arrive after the fragment has gone, so it is ignored unless
                    // the fragment is still ready.
                    if (JobReportFragment.this.isReady()) {
                        final User2 currentUser = JobReportFragment.this.getUserService().currentUser();
                        final ArrayList<GroupRule> filterByUser = jobModel.getBelviVex().filterByUser(currentUser);
                        // When no rule matches the user, nothing is fetched and the list stays
                        // empty.
                        if (!filterByUser.isEmpty()) {
                            JobReportFragment.this.jobReport = filterByUser.get(0);
                            JobReportFragment.this.updateCalendar();
                        }
                    }
                }
            });
        }
    }

    /**
     * Makes fromDate the single source for the calendar, the label and the report request.
     */
    private final void updateCalendar() {
        this.calendarView.setSelectedDate(this.fromDate);
        this.calendarView.setCurrentDate(this.fromDate);
        // Drops any pending pick so the overlay reopens on the applied day.
        this.toDate = this.fromDate;
        final TextView monthText = this.monthText;
        monthText.setText(this.dateFormat.format(this.fromDate));
        // The report is only requested when the guard finds the user logged in.
        AuthGuard.ifLoggedIn(this.getActivity(), this.getLevel(), () -> fetchReport(this));
    }

    private static final void fetchReport(final JobReportFragment fragment) {
        final FragmentActivity requireActivity = fragment.requireActivity();
        final String featureId = fragment.featureId;
        final OrganisationLevel level = fragment.getLevel();
        // Each call creates a fresh fetcher and stores it, so the field always marks the latest
        // request.
        fragment.reportFetcher = new JobReportFeature(requireActivity, featureId, level);
        final JobReportFeature reportFetcher = fragment.reportFetcher;
        final Date fromDate = fragment.fromDate;
        reportFetcher.fetchReport(fromDate, fragment.jobReport, new ResultCallback<JobReport>() {
            @Override
            public void onError(final List<String> list) {
                ToastUtils.showToast(fragment.getActivity(), "Report fetch failed");
            }

            @Override
            public void onSuccess(final JobReport report) {
                // Example: two quick taps on next start requests A then B; when A replies, the
                // field already holds B's fetcher, so A's result is dropped and only B fills the
                // list.
                if (fragment.isReady() && fragment.reportFetcher == reportFetcher) {
                    // Each successful reply builds a new layout manager and adapter rather than
                    // updating the old ones.
                    fragment.layoutManager = new LinearLayoutManager(fragment.getActivity());
                    final FragmentActivity requireActivity = fragment.requireActivity();
                    final GroupRule selectedReport = fragment.jobReport;
                    final OrganisationLevel level = fragment.getLevel();
                    final String featureId = fragment.featureId;
                    fragment.adapter = new JobReportItemAdapter(requireActivity, report, selectedReport, level, featureId, fragment.feature);
                    fragment.recyclerView.setLayoutManager(fragment.layoutManager);
                    fragment.recyclerView.setHasFixedSize(true);
                    fragment.recyclerView.setAdapter(fragment.wrapAdapter(fragment.adapter));
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        this.loadReport();
        this.showTooltipIfNeeded();
    }

    @Override
    public void refresh(final RefreshAction action) {
        this.reload();
    }

    public void reload() {
    }

    @Override
    public void onLayoutReady() {
        // All calendar edits go through toDate or fromDate; only Apply and the day arrows change
        // fromDate and refetch.
        this.calendarView.setOnDateChangedListener((widget, date, selected) -> onDateSelected(this, widget, date, selected));
        this.calendarView.setOnMonthChangedListener((widget, date) -> onMonthChanged(this, widget, date));
        this.applyButton.setOnClickListener(view -> onApplyClicked(this, view));
        this.cancelButton.setOnClickListener(view -> onCancelClicked(this, view));
        this.monthText.setOnClickListener(view -> onMonthTextClicked(this, view));
        this.prevMonthButton.setOnClickListener(view -> onPrevMonthClicked(this, view));
        this.nextMonthButton.setOnClickListener(view -> onNextMonthClicked(this, view));
    }

    @Override
    public void initViews() {
        // Every view used by updateCalendar and applyTheme is looked up here, so these lookups
        // must run before either.
        this.recyclerView = (RecyclerView)this.requireView().findViewById(R.id.list);
        final ThemeHelper themer = this.getThemer();
        final View requireView = this.requireView();
        themer.applyCardGradient(requireView);
        this.mask = this.requireView().findViewById(R.id.mask);
        this.monthContainer = this.requireView().findViewById(R.id.month_container);
        this.monthText = (TextView)this.requireView().findViewById(R.id.month_text);
        this.calendarView = (MaterialCalendarView)this.requireView().findViewById(R.id.calendar);
        this.calendarContainer = this.requireView().findViewById(R.id.calendar_container);
        this.cancelButton = (Button)this.requireView().findViewById(R.id.calendar_cancel);
        this.applyButton = (Button)this.requireView().findViewById(R.id.calendar_apply);
        this.prevMonthButton = (ImageView)this.requireView().findViewById(R.id.prev_month);
        this.nextMonthButton = (ImageView)this.requireView().findViewById(R.id.next_month);
        RecyclerUtils.disableChangeAnimations(this.recyclerView);
    }

    @Override
    public void applyTheme() {
        final ThemeHelper themer = this.getThemer();
        themer.setCardSurface(this.monthContainer);
        this.monthText.setTextColor(this.getThemer().getSecondaryColor());
        this.calendarContainer.setBackgroundColor(this.getThemer().getWhiteColor());
        this.applyButton.setBackgroundColor(this.getThemer().getWhiteColor());
        this.cancelButton.setBackgroundColor(this.getThemer().getWhiteColor());
        this.applyButton.setTextColor(this.getThemer().getSecondaryColor());
        this.cancelButton.setTextColor(this.getThemer().getAccentTextColor());
        final MaterialCalendarView calendarView = this.calendarView;
        final MaterialCalendarView calendarView2 = this.calendarView;
        // The selection highlight is the calendar's own arrow colour at 30% opacity.
        calendarView.setSelectionColor(UiUtils.withAlpha(calendarView2.getArrowColor(), 0.3f));
        this.prevMonthButton.setImageBitmap(UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.previous_black, this.getThemer().getAccentTextColor()));
        this.nextMonthButton.setImageBitmap(UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.next_black, this.getThemer().getAccentTextColor()));
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final Bundle arguments = this.getArguments();
        // The fragment must be created with arguments; a null bundle would throw here.
        this.featureId = arguments.getString("feature_id");
        // Day, short month name and year separated by " - ", in the default locale; shown in the
        // label as the chosen day.
        this.dateFormat = new SimpleDateFormat("dd - MMM - y");
        final String string = arguments.getString("job_report");
        // May be null, in which case loadReport never fetches a rule remotely.
        this.reportId = arguments.getString("job_report_id");
        final FragmentActivity requireActivity = this.requireActivity();
        final String featureId = this.featureId;
        final OrganisationLevel level = this.getLevel();
        // Read once and handed to every adapter built in fetchReport.
        this.feature = new JobsConfigFeed(requireActivity, featureId, level).readAll();
        // A missing or empty string leaves jobReport null, so loadReport may fetch the rule
        // instead.
        if (StringUtils.isNotEmpty(string)) {
            this.jobReport = new GroupRule(JsonHelper.INSTANCE.parseObject(string));
        }
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.job_report;
    }
}
