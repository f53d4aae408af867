/*
 * Shows the current user's job report for one selected date as a scrollable table, with a calendar
 * overlay for picking the date. On bind, loadReport finds the report definition, either from the
 * fragment arguments or from the remote jobs config, and then calls updateCalendar. updateCalendar
 * fetches the report for selectedDate and flattens its header, sections and footer into a corner
 * label, column headers, row headers and rows of cells. Those lists go to JobReportTableAdapter
 * and ReportTableListener. Each date change (apply, previous, next) replaces selectedDate and
 * calls updateCalendar again, so responses for older dates are dropped.
 */
package jobreport;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.anim.FadeInAnimator;
import app.anim.FadeOutAnimator;
import app.feature.JobReportFeature;
import app.feature.JobsConfigFeed;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.evrencoskun.tableview.TableView;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import io.aida.plato.models.CommentList2;
import io.aida.plato.models.ColumnSection;
import io.aida.plato.models.GroupRule;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.JobReport;
import io.aida.plato.models.Label;
import io.aida.plato.models.SectionGroup;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.events2.RefreshAction;

import app.json.JsonObjectBuilder;

/**
 * The view fields are null until initViews runs, and onLayoutReady, applyTheme and updateCalendar
 * all dereference them.
 */
public final class JobReportFragment extends BaseStarterFragment {
    private String featureId;
    private JobReportFeature reportLoader;
    private String jobReportId;
    /**
     * The date whose report is shown. Each change assigns a new Date object, and the reference
     * check in updateCalendar's callback relies on that.
     */
    private Date selectedDate = new Date();
    /**
     * The date last touched in the calendar overlay. It only becomes selectedDate when Apply is
     * pressed, and a cancelled pick stays here for the next Apply.
     */
    private Date pickedDate = new Date();
    private MaterialCalendarView calendarView;
    private View maskView;
    private View monthContainer;
    private TextView monthText;
    private SimpleDateFormat dateFormat;
    private View calendarContainer;
    private Button calendarCancelButton;
    private Button calendarApplyButton;
    /**
     * The report definition passed to fetchReport. It comes from the "job_report" argument or from
     * the user's first matching report in the jobs config.
     */
    private GroupRule jobReport;
    private LinearLayout tableViewContainer;
    private JobReportTableAdapter tableAdapter;
    private ImageView nextMonthView;
    private ImageView prevMonthView;

    // Lets the table listener reach the inherited string resolver
    static StringResolver stringResolverOf(JobReportFragment fragment) {
        return fragment.getLocaliser();
    }

    /**
     * The remote config is fetched only when no definition came in the arguments but an id did.
     * Otherwise the table is loaded straight away with the existing jobReport.
     */
    private void loadReport() {
        // Each load starts from today's date and drops any date picked earlier.
        selectedDate = new Date();
        //load this users config report
        if (jobReport == null && jobReportId != null) {
            getUserService().currentUser();
            FragmentActivity activity = requireActivity();
            new JobsConfigFeed(activity, Objects.requireNonNull(this.featureId), getLevel()).fetchRemote(new ResultCallback<JobModel>() {
                @Override
                public void onSuccess(@NonNull JobModel data) {
                    if (isReady()) {
                        User2 user = getUserService().currentUser();
                        // Keeps only the reports that belong to the current user. If there are
                        // none, no table is built and no message is shown.
                        CommentList2 reports = data.getBelviVex();
                        ArrayList<GroupRule> userReports = reports.filterByUser(Objects.requireNonNull(user));
                        if (!userReports.isEmpty()) {
                            //only deal with the first filledReport
                            GroupRule filledReport = userReports.get(0);
                            // Cached, so later calls to loadReport skip the config fetch.
                            jobReport = filledReport;
                            updateCalendar();
                        }
                    }
                }

                @Override
                public void onError(@NonNull List<String> errors) {
                    ToastUtils.showToast(getActivity(), "Jobs config fetch failed");
                }
            });

        } else {
            updateCalendar();
        }
    }


    /**
     * Resets the table, moves the calendar and the month label to selectedDate, and then fetches
     * that date's report. The fetch only runs if AuthGuard lets it through for a logged-in user.
     */
    private void updateCalendar() {
        // Clears the old table right away, so a stale report is not shown while the new one loads.
        tableViewContainer.removeAllViews();
        calendarView.setSelectedDate(selectedDate);
        calendarView.setCurrentDate(selectedDate);
        monthText.setText(dateFormat.format(selectedDate));

        JobReportFragment fragment = this;
        AuthGuard.ifLoggedIn(getActivity(), getLevel(), () -> {
            FragmentActivity activity = fragment.requireActivity();
            reportLoader = new JobReportFeature(activity, Objects.requireNonNull(this.featureId), getLevel());
            // Holds the date this request was made for. The callback compares it by reference with
            // selectedDate, so if a newer date was chosen in the meantime, this response is
            // ignored.
            Date requestedDate = selectedDate;
            reportLoader.fetchReport(requestedDate, Objects.requireNonNull(jobReport), new ResultCallback<JobReport>() {
                @Override
                public void onSuccess(@NonNull JobReport report) {
                    // No views are built once the fragment is no longer ready or another date is
                    // selected.
                    if (isReady() && requestedDate == selectedDate) {
                        tableViewContainer.removeAllViews();
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View tableContent = inflater.inflate(R.layout.job_report_excel_table_view, tableViewContainer);
                        TableView tableView = tableContent.findViewById(R.id.content_container);

                        // These lists stay null when the report has no header columns. The
                        // cornerColumn check below then stops before any adapter is set.
                        List<Label> cellHeaders = null;
                        List<List<Label>> cellValues = null;
                        Label cornerColumn = null;
                        List<Label> rowHeaders = null;

                        // Header example: headers [Job, Mon, Tue] give corner "Job" and column
                        // headers [Mon, Tue].
                        if (!report.getHeaderColumns().isEmpty()) {
                            rowHeaders = new ArrayList<>();
                            cellValues = new ArrayList<>();
                            List<Label> tableHeaders = report.getHeaderColumns();
                            cornerColumn = Objects.requireNonNull(tableHeaders).get(0);
                            cellHeaders = tableHeaders.subList(1, tableHeaders.size());

                            int rowLength = 0;
                            // Each section becomes one row. Its first column across all column
                            // sections becomes the row header, and the rest become the row's cells
                            // in order.
                            for (SectionGroup section : report.getSections()) {
                                // rowLength is reset for every section, so after the loop it holds
                                // the cell count of the last section only. The footer is sized to
                                // that count.
                                rowLength = 0;
                                boolean rowHeadersLoaded = false;
                                List<Label> sectionRow = new ArrayList<>();
                                for (ColumnSection columnSection : section.getColumnSections()) {
                                    for (Label jobReportColumn : columnSection.getColumns()) {
                                        if (!rowHeadersLoaded) {
                                            rowHeaders.add(jobReportColumn);
                                            rowHeadersLoaded = true;
                                        } else {
                                            sectionRow.add(jobReportColumn);
                                            rowLength += 1;
                                        }
                                    }
                                }
                                // A row is added even when the section has no columns. In that
                                // case no row header is added for it.
                                cellValues.add(sectionRow);
                            }

                            // The footer's columns are flattened in the same way. Its first label
                            // becomes the last row header, and the remaining labels form the last
                            // row.
                            SectionGroup footerSection = report.getFooter();
                            if (footerSection != null) {
                                List<Label> footerRow = new ArrayList<>();
                                for (ColumnSection columnSection : footerSection.getColumnSections()) {
                                    footerRow.addAll(columnSection.getColumns());
                                }

                                // An empty footer adds no row and no row header.
                                if (!footerRow.isEmpty()) {
                                    rowHeaders.add(footerRow.get(0));
                                    footerRow = footerRow.subList(1, footerRow.size());

                                    // pad the footer with empty cells, or cut it, to the row length
                                    if (footerRow.size() < rowLength) {
                                        // The loop below adds exactly start empty labels. For
                                        // example, rowLength 5 with 2 footer cells gives start 3,
                                        // and the loop adds labels at start 3, 2 and 1, then
                                        // breaks when i reaches 0, so the row ends with 5 cells.
                                        int start = rowLength - footerRow.size();
                                        if (start > 0) {
                                            while (true) {
                                                int i = start - 1;
                                                JsonObjectBuilder objBuilder = new JsonObjectBuilder();
                                                objBuilder.putString("name", "");
                                                objBuilder.putString("value", "");
                                                JSONObject jsonObject = objBuilder.build();
                                                footerRow.add(new Label(jsonObject));

                                                int ifIntRemains = i;
                                                if (ifIntRemains <= 0) {
                                                    break;
                                                } else {
                                                    start = ifIntRemains;
                                                }
                                            }
                                        }
                                    } else if (footerRow.size() > rowLength) {
                                        // A longer footer is cut down. For example, 7 cells with
                                        // rowLength 5 keep the first 5.
                                        footerRow = footerRow.subList(0, rowLength);
                                    }
                                    cellValues.add(footerRow);
                                }


                            }
                        }


                        // Without header columns the inflated table is left empty and nothing is
                        // bound.
                        if (cornerColumn == null) {
                            return;
                        }
                        tableAdapter = new JobReportTableAdapter(
                                requireActivity(), getLevel(), Objects.requireNonNull(cornerColumn)
                        );
                        tableView.setAdapter(tableAdapter);
                        Objects.requireNonNull(tableAdapter).setAllItems(cellHeaders, rowHeaders, cellValues);
                        // The listener gets the same list objects as the adapter, so its positions
                        // index the same data.
                        tableView.setTableViewListener(new ReportTableListener(cellValues, fragment, cellHeaders, rowHeaders));
                    }
                }

                @Override
                public void onError(@NonNull List<String> errors) {
                    ToastUtils.showToast(getActivity(), "Report fetch failed");
                }
            });
        });
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Throws if the fragment was created without arguments. feature_id is later required to be
        // non-null by both feature calls.
        featureId = Objects.requireNonNull(args).getString("feature_id");
        // Example month label: "05 - Mar - 2024".
        dateFormat = new SimpleDateFormat("dd - MMM - y");
        String reportString = args.getString("job_report");
        jobReportId = args.getString("job_report_id");
        // A non-empty "job_report" argument supplies the definition directly, so loadReport never
        // fetches the config.
        if (StringUtils.isNotEmpty(reportString)) {
            JSONObject reportJson = JsonHelper.INSTANCE.parseObject(reportString);
            jobReport = new GroupRule(reportJson);
        }

    }

    @Override
    public void onLayoutReady() {
        JobReportFragment fragment = this;
        // Both the date and the month listeners only record a pending pick. Nothing reloads until
        // Apply is pressed.
        calendarView.setOnDateChangedListener((widget, date, selected) -> {
            Date tmp = date.getDate();
            fragment.pickedDate = tmp;
        });

        calendarView.setOnMonthChangedListener((widget, date) -> {
            Date tmp = date.getDate();
            fragment.pickedDate = tmp;
        });

        // Apply commits the pick, hides the overlay and mask, and reloads the table for the new
        // date.
        calendarApplyButton.setOnClickListener(v -> {
            fragment.selectedDate = fragment.pickedDate;
            new FadeOutAnimator(fragment.calendarContainer).setDuration(150).start();
            fragment.updateCalendar();
            maskView.setVisibility(View.GONE);
        });

        // Cancel only hides the overlay. selectedDate and the table stay as they were.
        calendarCancelButton.setOnClickListener(v -> {
            new FadeOutAnimator(fragment.calendarContainer).setDuration(150).start();
            maskView.setVisibility(View.GONE);
        });

        monthText.setOnClickListener(v -> {
            new FadeInAnimator(fragment.calendarContainer).setDuration(150).start();
            maskView.setVisibility(View.VISIBLE);
        });

        // The previous and next buttons step selectedDate back or forward by one calendar day, not
        // by one month, and reload right away without the overlay.
        prevMonthView.setOnClickListener(v -> {
            Calendar calendar = CalendarDay.from(fragment.selectedDate).getCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            CalendarDay newDate = CalendarDay.from(calendar);
            Date tmp = newDate.getDate();
            fragment.selectedDate = tmp;
            updateCalendar();
        });

        nextMonthView.setOnClickListener(v -> {
            Calendar calendar = CalendarDay.from(fragment.selectedDate).getCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            CalendarDay newDate = CalendarDay.from(calendar);
            Date tmp = newDate.getDate();
            fragment.selectedDate = tmp;
            updateCalendar();
        });
    }

    @Override
    public void initViews() {
        // Looks up every view from the inflated content layout. The other lifecycle methods depend
        // on these lookups.
        tableViewContainer = (LinearLayout) requireView().findViewById(R.id.table_view_container);
        ThemeHelper themeHelper = getThemer();
        View view = requireView();
        themeHelper.applyCardGradient(view);


        maskView = requireView().findViewById(R.id.mask);
        monthContainer = requireView().findViewById(R.id.month_container);
        monthText = (TextView) requireView().findViewById(R.id.month_text);
        calendarView = (MaterialCalendarView) requireView().findViewById(R.id.calendar);
        calendarContainer = requireView().findViewById(R.id.calendar_container);
        calendarCancelButton = (Button) requireView().findViewById(R.id.calendar_cancel);
        calendarApplyButton = (Button) requireView().findViewById(R.id.calendar_apply);
        prevMonthView = (ImageView) requireView().findViewById(R.id.prev_month);
        nextMonthView = (ImageView) requireView().findViewById(R.id.next_month);
    }

    @Override
    public void applyTheme() {
        getThemer().styleHeader(monthContainer);
        monthText.setTextColor(getThemer().getSecondaryColor());
        calendarContainer.setBackgroundColor(getThemer().getWhiteColor());
        calendarApplyButton.setBackgroundColor(getThemer().getWhiteColor());
        calendarCancelButton.setBackgroundColor(getThemer().getWhiteColor());
        calendarApplyButton.setTextColor(getThemer().getSecondaryColor());
        calendarCancelButton.setTextColor(getThemer().getAccentTextColor());
        // The selection highlight is the calendar's arrow color at 30% alpha.
        calendarView.setSelectionColor(UiUtils.withAlpha(calendarView.getArrowColor(), .3f));
        prevMonthView.setImageBitmap(
                UiUtils.getTintedBitmap(
                        requireActivity(),
                        R.drawable.previous_black,
                        getThemer().getAccentTextColor()
                )
        );
        nextMonthView.setImageBitmap(
                UiUtils.getTintedBitmap(
                        requireActivity(),
                        R.drawable.next_black,
                        getThemer().getAccentTextColor()
                )
        );
    }

    /**
     * Does nothing, so refresh has no effect on the shown report.
     */
    @Override
    public void reload() {

    }

    @Override
    protected void bindViews() {
        // Starts the config-or-report load chain each time the views are bound.
        loadReport();
        showTooltipIfNeeded();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.job_report_excel;
    }

    @Override
    public void refresh(@NonNull RefreshAction refreshAction) {
        reload();
    }
}
