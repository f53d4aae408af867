/*
 * Mounts a PresentationsFragment, given its arguments by FeatureTabHost, in a host activity and
 * checks the cards against the signed-in stub server. The test then reads the stored likes back
 * through serverGet. private helpers poll the server and find the list, and each returns an empty
 * value while the data is not there yet, so waitFor keeps polling instead of failing early.
 */
package app.presentation;

import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import io.aida.plato.app.R;

/**
 * The "Presentations" feature lists the server's presentations (slideshow title, author, slide count);
 * tapping like on a card sends the like to the server (features/presentations/presentations/{identity}/like).
 */
@RunWith(RobolectricTestRunner.class)
public class PresentationsFragmentTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    private final Application app = RuntimeEnvironment.getApplication();
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    @Test
    public void thePresentationsTabShowsTheServersSlideshowsAndALikeReachesTheServer() throws Exception {
        PresentationsFragment presentations = new PresentationsFragment();
        // The fragment is created directly rather than as a home tab, so it needs the feature id
        // and title passed as arguments before it is shown.
        presentations.setArguments(FeatureTabHost.arguments("presentations", "Presentations"));
        FeatureTabHost.show(presentations);
        assertTrue("two presentation cards show", FeatureTabHost.waitFor(() -> list(presentations) != null
                && list(presentations).getChildCount() == 2, 20000));
        RecyclerView list = list(presentations);
        View card = null;
        // The card is found by its title rather than by position, so the order of the two cards
        // does not matter. card stays null if no title matches, which the next assertion reports.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.title).equals("Opening keynote deck")) card = list.getChildAt(i);
        }
        assertTrue("the keynote deck is listed", card != null);
        assertEquals("Ada Lovelace", text(card, R.id.author_name));
        assertTrue(text(card, R.id.slide_count), text(card, R.id.slide_count).startsWith("3 "));

        card.findViewById(R.id.like).performClick();

        assertTrue("the server keeps the like", FeatureTabHost.waitFor(() -> likes("presentations-1") == 1, 20000));
        // The stored like must carry user_id "1", taken from the first entry of the likes array on
        // the server.
        assertEquals("1", new JSONArray(get("features/presentations/presentations/presentations-1/likes")).getJSONObject(0).getString("user_id"));
        // The card shows the new count from the server's answer (it stayed).
        assertTrue("the card counts the like", FeatureTabHost.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // like_count is trimmed before the check, and only its leading "1" is compared, so
                // any suffix after the number is allowed.
                if (text(list.getChildAt(i), R.id.title).equals("Opening keynote deck")) return text(list.getChildAt(i), R.id.like_count).trim().startsWith("1");
            }
            return false;
        }, 10000));
    }

    private int likes(String id) {
        try {
            // Any failure, such as a missing path or malformed JSON, counts as 0 likes, so the
            // waitFor above keeps polling instead of throwing.
            return new JSONArray(get("features/presentations/presentations/" + id + "/likes")).length();
        } catch (Throwable e) {
            return 0;
        }
    }

    private static RecyclerView list(PresentationsFragment fragment) {
        // This is null until the fragment's view exists, which the waitFor conditions rely on
        // before they touch the list.
        return fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.list);
    }

    private String get(String path) throws Exception {
        return FeatureTabHost.serverGet(level, path);
    }
}
