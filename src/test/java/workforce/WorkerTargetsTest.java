/*
 * Drives the worker's targets screen from the targets home tab, with a signed-in server rule. The
 * container fragment puts WorkerTargetsFragment in its fragment container, and each test reaches
 * it through targets(), waiting until its view exists. The first test reads the month's figures
 * and opens two screens, a subordinate's detail and set-targets, building each activity from the
 * intent the host recorded. It then reads the saved record back from the server. The second test
 * picks a different period in the month/year dialog and checks that the figures follow it.
 */
package workforce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.YearMonth;

import app.feature2.FeatureTabHost;
import app.jobs.WorkforceContainerFragment;
import io.aida.plato.activities.workforce.target_ach_focus.WorkerSetTargetsModalActivity;
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetAchWorkforceModalActivity;
import io.aida.plato.app.R;

/**
 * A worker's Workforce tab of the target layout (WorkforceContainerFragment gives WorkerTargetsFragment) shows
 * the month's targets and achievements (the highlighted field, a star per target met), the incentives earned and the
 * subordinates; a subordinate without targets shows none; the targets set for a subordinate reach the server. A period
 * chosen in the picker shows that period's targets (none) and incentives.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkerTargetsTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aWorkerSeesTargetsIncentivesAndSetsTargetsForTheTeam() throws Exception {
        WorkforceContainerFragment tab = (WorkforceContainerFragment) FeatureTabHost.homeTab("targets");
        AppCompatActivity host = FeatureTabHost.show(tab);
        // The field name reading Visits shows that the server's targets have been bound, not just
        // that the layout exists. The wait allows 30000 because the child fragment must also be
        // attached first.
        assertTrue("the month's targets show", FeatureTabHost.waitFor(() -> targets(tab) != null
                && targets(tab).getView().findViewById(R.id.target_ach_field_name) != null
                && "Visits".equals(FeatureTabHost.text(targets(tab).getView(), R.id.target_ach_field_name)), 30000));
        View screen = targets(tab).getView();
        // The rating counts the targets met, and a delta of 0 demands exactly one star.
        assertEquals("one target met", 1f, ((RatingBar) screen.findViewById(R.id.target_ach_rating)).getRating(), 0f);
        assertTrue("the incentives show", FeatureTabHost.waitFor(() -> "2 / 3".equals(FeatureTabHost.text(screen, R.id.finalAmountView)), 20000));
        assertEquals("2,250.5 \u20b9", FeatureTabHost.text(screen, R.id.finalTotalView));
        RecyclerView team = screen.findViewById(R.id.subordinates_target_ach_list);
        assertTrue("the subordinates show", FeatureTabHost.waitFor(() -> team.getChildCount() == 2, 20000));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subordinates_set_target_container).getVisibility());

        // Tapping the second row only records an intent, so the detail activity is built from that
        // intent by hand on the next line.
        team.getChildAt(1).performClick();
        WorkerTargetAchWorkforceModalActivity katherine = Robolectric.buildActivity(WorkerTargetAchWorkforceModalActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue("a subordinate without targets has none", FeatureTabHost.waitFor(() -> katherine.findViewById(R.id.target_ach_no_targets) != null
                && katherine.findViewById(R.id.target_ach_no_targets).getVisibility() == View.VISIBLE
                && "Katherine Johnson".equals(((TextView) katherine.findViewById(R.id.worker_name)).getText().toString()), 20000));
        // With no targets, the summary block is GONE and takes no space, not merely INVISIBLE.
        assertEquals(View.GONE, katherine.findViewById(R.id.target_ach_summary).getVisibility());
        katherine.finish();

        screen.findViewById(R.id.subordinates_set_target_container).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        // The intent recorded for the set-targets container becomes a real activity here; without
        // it, the modal would never be created under Robolectric.
        WorkerSetTargetsModalActivity setTargets = Robolectric.buildActivity(WorkerSetTargetsModalActivity.class, opened).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> setTargets.findViewById(R.id.set_targets_list) != null
                && ((android.view.ViewGroup) setTargets.findViewById(R.id.set_targets_list)).getChildCount() == 2
                && "Visits".equals(((TextView) setTargets.findViewById(R.id.set_targets_field)).getText().toString()), 20000));
        ((EditText) ((android.view.ViewGroup) setTargets.findViewById(R.id.set_targets_list)).getChildAt(1)
                .findViewById(R.id.set_target_value)).setText("8");
        // Row 1's value was set to 8 just above. The save is then checked three ways: the activity
        // finishing, the toast text, and the stored record.
        setTargets.findViewById(R.id.set_targets_save).performClick();
        assertTrue(FeatureTabHost.waitFor(setTargets::isFinishing, 20000));
        assertEquals("Targets saved", ShadowToast.getTextOfLatestToast());
        JSONArray records = new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/targets/worker_job_targets"));
        // The newest record is the last element of the array, so any records listed before it are
        // ignored.
        JSONObject record = records.getJSONObject(records.length() - 1);
        assertEquals("4", record.getString("user_id"));
        // The period is the current month in the year-dash-month form that YearMonth.toString
        // gives.
        assertEquals(YearMonth.now().toString(), record.getString("period"));
        assertEquals(8.0, record.getJSONObject("targets").getDouble("tf-visits"), 0.0);
    }

    @Test
    public void aChosenPeriodShowsItsOwnTargetsAndIncentives() throws Exception {
        WorkforceContainerFragment tab = (WorkforceContainerFragment) FeatureTabHost.homeTab("targets");
        FeatureTabHost.show(tab);
        // Waits for this month's incentives, 2 / 3, so that the later change to 1 / 3 can be
        // credited to the chosen period.
        assertTrue(FeatureTabHost.waitFor(() -> targets(tab) != null && targets(tab).getView().findViewById(R.id.finalAmountView) != null
                && "2 / 3".equals(FeatureTabHost.text(targets(tab).getView(), R.id.finalAmountView)), 30000));
        View screen = targets(tab).getView();
        screen.findViewById(R.id.workforce_period_selector).performClick();
        // A condition that is never true makes this a pause of 300, its result ignored, so the
        // dialog opened by the click exists before ShadowDialog is asked for it.
        FeatureTabHost.waitFor(() -> false, 300);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.List<android.widget.NumberPicker> pickers = numberPickers(picker.getWindow().getDecorView());
        // minusMonths also steps the year back when the current month is January.
        YearMonth last = YearMonth.now().minusMonths(1);
        // The month picker counts from zero: month 3 is set as 2. The year picker takes the plain
        // year.
        pickers.get(0).setValue(last.getMonthValue() - 1);
        pickers.get(1).setValue(last.getYear());
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("last month's incentives show", FeatureTabHost.waitFor(() -> "1 / 3".equals(FeatureTabHost.text(screen, R.id.finalAmountView)), 20000));
        // The selector shows the English short month name and the year in upper case, so month 3
        // appears as MAR followed by the year.
        assertEquals(last.format(java.time.format.DateTimeFormatter.ofPattern("MMM y", java.util.Locale.ENGLISH)).toUpperCase(),
                FeatureTabHost.text(screen, R.id.workforce_period_selector));
        assertEquals("no targets were set for it", View.VISIBLE, screen.findViewById(R.id.target_ach_no_targets).getVisibility());
    }

    /** The month and year pickers of the period dialog, in order. */
    private static java.util.List<android.widget.NumberPicker> numberPickers(View view) {
        java.util.List<android.widget.NumberPicker> found = new java.util.ArrayList<>();
        // Searches depth first, so the pickers come back in layout order. A NumberPicker's own
        // children are not searched, and nothing else in the view tree is collected.
        if (view instanceof android.widget.NumberPicker) found.add((android.widget.NumberPicker) view);
        else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) found.addAll(numberPickers(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    /**
     * Returns null until the container has a view and has put a WorkerTargetsFragment that has a
     * view into fragment_container. Callers poll this inside waitFor until it is ready.
     */
    private static WorkerTargetsFragment targets(WorkforceContainerFragment tab) {
        Fragment child = tab.getView() == null ? null : tab.getChildFragmentManager().findFragmentById(R.id.fragment_container);
        return child instanceof WorkerTargetsFragment && child.getView() != null ? (WorkerTargetsFragment) child : null;
    }
}
