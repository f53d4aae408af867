/*
 * Opens the puzzle home tab against a signed-in stub server, solves the first puzzle by tapping
 * pieces in the modal, and reads the posted result back through serverGet on the RESULTS path. The
 * modal is built from the intent the list click recorded on the host. awaitGrid and results each
 * hold their waiting or failure handling in one place: the first asserts the four-piece grid
 * shows, and the second turns any read failure into an empty array so a polled length check stays
 * false.
 */
package app.puzzle2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureItemFactory;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.FeatureItemModalActivity;
import io.aida.plato.app.R;

/**
 * The Puzzles tab (ChallengesFragment) lists the feature's puzzles; a tap opens one (FeatureItemModalActivity,
 * PuzzleListFragment); two taps swap two pieces, and once every piece is in place the win text shows and the result
 * reaches the server (puzzles/{id}/puzzle_results). A puzzle the server does not know shows the retry overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    /**
     * Server path of the results for puzzle-1, the first listed puzzle that the first test opens.
     */
    private static final String RESULTS = "features/puzzle/puzzles/puzzle-1/puzzle_results";
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aSolvedPuzzlesResultReachesTheServer() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("puzzle");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue("the puzzles show", FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.list)).getChildCount() == 2, 20000));
        RecyclerView list = tab.getView().findViewById(R.id.list);
        // Statuses come from the server: the first puzzle is Open and the second Closed before any
        // play.
        assertEquals("Puzzles item 1", FeatureTabHost.text(list.getChildAt(0), R.id.puzzle_title));
        assertEquals("Open", FeatureTabHost.text(list.getChildAt(0), R.id.status));
        assertEquals("Closed", FeatureTabHost.text(list.getChildAt(1), R.id.status));
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, opened).setup().get();
        RecyclerView grid = awaitGrid(modal);

        // Tapping pieces 0 and 1 swaps them. The test expects this single swap to solve puzzle-1,
        // so the result below records moves as "1".
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();

        assertTrue("the win text shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.win_text).isShown(), 5000));
        // A one-element array lets the lambda keep the last fetched results, so the assertions
        // below read the same array that satisfied the wait.
        JSONArray[] sent = new JSONArray[1];
        assertTrue("the result reaches the server", FeatureTabHost.waitFor(() -> (sent[0] = results()).length() == 1, 20000));
        JSONObject result = sent[0].getJSONObject(0);
        assertEquals("puzzle-1", result.getString("puzzle_id"));
        assertEquals("1", result.getString("moves"));
        // Back in the list, the first row's status changes from Open to Completed once the result
        // is sent.
        assertTrue("the list marks it completed", FeatureTabHost.waitFor(() -> "Completed".equals(FeatureTabHost.text(list.getChildAt(0), R.id.status)), 5000));
    }

    @Test
    public void anUnknownPuzzleShowsTheRetryOverlay() throws Exception {
        // The forced item intent names a puzzle id, puzzle-9, that the server does not know, so
        // loading fails.
        Intent intent = FeatureItemFactory.instance.createForcedItemIntent(org.robolectric.RuntimeEnvironment.getApplication(),
                FeatureTabHost.LEVEL, "puzzle", "puzzle-9", "Puzzle");
        FeatureItemModalActivity modal = Robolectric.buildActivity(FeatureItemModalActivity.class, intent).setup().get();

        assertTrue("the retry overlay shows", FeatureTabHost.waitFor(() -> modal.findViewById(R.id.retry_overlay) != null
                && modal.findViewById(R.id.retry_overlay).isShown(), 20000));
        // Besides the overlay, the failure shows a toast whose text is exactly "Error.".
        assertEquals("Error.", ShadowToast.getTextOfLatestToast());
    }

    private static RecyclerView awaitGrid(FeatureItemModalActivity modal) throws InterruptedException {
        assertTrue("the pieces show", FeatureTabHost.waitFor(() -> {
            View grid = modal.findViewById(R.id.recycler_view);
            // The grid must be visible and have four laid-out pieces before any tap, otherwise
            // performClick could hit a missing child.
            return grid != null && grid.isShown() && ((RecyclerView) grid).getChildCount() == 4;
        }, 20000));
        return modal.findViewById(R.id.recycler_view);
    }

    private static JSONArray results() {
        try {
            return new JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, RESULTS));
        } catch (Throwable e) {
            // An empty array keeps length() == 1 false, so waitFor retries while the server has no
            // results or the read fails.
            return new JSONArray();
        }
    }
}
