/*
 * Robolectric tests for the two job report screens and the customer's report picker. Each screen
 * is built from an intent that carries the level, the feature id and the report JSON under
 * "job_report", or from an intent made from a deep link. The tests then poll the rendered views
 * for expected texts with FeatureTabHost.waitFor. The texts helper flattens a window's view tree
 * into its visible strings, so each check is a simple contains test. The customer flow follows two
 * taps: the Workforce tab's reports button, then a row on the selection screen. It checks which
 * activity each tap starts.
 */
package app.jobreport;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.feature2.FeatureTabHost;

/**
 * A job report (report-daily of the workforce feature) opens in the basic view (its calendar and one card per
 * job of the server's report, then the summary) and in the Excel view (a table: the jobs as rows); a customer with
 * several reports picks one on the selection screen (CustomerReportSelectionModalActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class JobReportTest {
    /**
     * The report description sent as the "job_report" extra. anUnknownReportFailsToFetch replaces
     * its id to point at a report that does not exist.
     */
    private static final String REPORT = "{\"id\":\"report-daily\",\"title_template\":\"Daily jobs\",\"from_group_id\":\"g-attendees\",\"to_group_id\":\"g-attendees\"}";
    /**
     * Each test starts against a fresh server with an account signed in.
     * aDayWithoutJobsShowsAnEmptyExcelTable restarts it with other data.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void theBasicReportListsTheJobs() throws Exception {
        Activity report = open(io.aida.plato.activities.workforce.reports.basic.JobReportModalActivity.class);
        // Passes once any TextView in the window shows "JOB-1001", or fails after 20 seconds.
        assertTrue("the jobs show", FeatureTabHost.waitFor(() -> texts(report.getWindow().getDecorView()).contains("JOB-1001"), 20000));
    }

    @Test
    public void theDeepLinkOpensTheExcelReport() throws Exception {
        // Builds the intent from the deep link alone, so the Excel screen below gets its extras
        // from the link handling rather than from open().
        Intent intent = io.aida.plato.models.Notification2.NotificationHelper.createTargetIntent(RuntimeEnvironment.getApplication(),
                new io.aida.plato.models.DeepLink("j://workforce/report-daily"), FeatureTabHost.LEVEL, null, false);
        Activity report = Robolectric.buildActivity(io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity.class, intent).setup().get();
        assertTrue("the table shows the jobs", FeatureTabHost.waitFor(() -> {
            List<String> texts = texts(report.getWindow().getDecorView());
            return texts.contains("Customer") && texts.contains("JOB-1001") && texts.contains("Grace Hopper");
        }, 20000));
    }

    @Test
    public void aDayWithoutJobsShowsAnEmptyExcelTable() throws Exception {
        // Reseeds the jobs collection with an empty array, then signs the account in again against
        // the restarted server before the screen opens.
        server.restart(FeatureTabHost.seedWith("features/workforce/jobs", "[]"));
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        Activity report = open(io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity.class);
        // The content container appearing is the sign that the table has been laid out.
        assertTrue("the empty table shows", FeatureTabHost.waitFor(() -> report.findViewById(io.aida.plato.app.R.id.content_container) != null, 20000));
        // A condition that never holds just lets 500 ms pass, giving late rows time to appear
        // before their absence is asserted.
        FeatureTabHost.waitFor(() -> false, 500);
        assertTrue(!texts(report.getWindow().getDecorView()).contains("JOB-1001"));
    }

    @Test
    public void anUnknownReportFailsToFetch() throws Exception {
        // Only the id field contains "report-daily", so the replace changes just the id to
        // "report-gone".
        open(io.aida.plato.activities.workforce.reports.basic.JobReportModalActivity.class, REPORT.replace("report-daily", "report-gone"));
        assertTrue(FeatureTabHost.waitFor(() -> "Report fetch failed".equals(ShadowToast.getTextOfLatestToast()), 20000));
    }

    @Test
    public void aCustomerPicksAReportFromTheirWorkforceTab() throws Exception {
        // Switches to the customer account, whose Workforce tab offers the reports button.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        app.ui.base.BaseStarterFragment tab = FeatureTabHost.homeTab("workforce");
        androidx.appcompat.app.AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(io.aida.plato.app.R.id.show_reports_btn) != null
                && tab.getView().findViewById(io.aida.plato.app.R.id.show_reports_btn).getVisibility() == View.VISIBLE, 20000));
        tab.getView().findViewById(io.aida.plato.app.R.id.show_reports_btn).performClick();
        // Robolectric records the started intent without launching it, so the selection screen is
        // built from it by hand.
        Intent selection = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        Activity reports = Robolectric.buildActivity(io.aida.plato.activities.workforce.reports.CustomerReportSelectionModalActivity.class, selection).setup().get();
        // The customer's data yields exactly two report rows.
        assertTrue("the customer's reports show", FeatureTabHost.waitFor(() -> reports.findViewById(io.aida.plato.app.R.id.list) != null
                && ((androidx.recyclerview.widget.RecyclerView) reports.findViewById(io.aida.plato.app.R.id.list)).getChildCount() == 2, 20000));
        ((androidx.recyclerview.widget.RecyclerView) reports.findViewById(io.aida.plato.app.R.id.list)).getChildAt(0).performClick();
        Intent report = org.robolectric.Shadows.shadowOf(reports).getNextStartedActivity();
        // Tapping the first row must start the Excel view with the chosen report's JSON, which
        // contains "report-daily".
        assertTrue(report.getComponent().getClassName().endsWith("reports.excel.JobReportModalActivity"));
        assertTrue(report.getStringExtra("job_report").contains("report-daily"));
    }

    private static Activity open(Class<? extends Activity> screen) {
        return open(screen, REPORT);
    }

    /**
     * setup() runs the activity through create, start and resume, so loading has begun when it
     * returns.
     */
    private static Activity open(Class<? extends Activity> screen, String report) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "workforce");
        intent.putExtra("job_report", report);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Collects texts depth-first in pre-order. Buttons and edit fields count too, being TextViews.
     * For example, a layout with "Customer" followed by a child layout holding "JOB-1001" yields
     * [Customer, JOB-1001].
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
