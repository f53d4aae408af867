/*
 * Checks Showcase.findShowcaseItem, which picks the showcase item for a given LevelItem standing,
 * or for null when there is no user. Items are parsed from JSON built inline.
 */
package app.showcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import io.aida.plato.models.LevelItem;
import io.aida.plato.models.Showcase;

/**
 * The rule ShowcaseFragment rests on: which showcase image a user's standing gets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShowcaseChoiceTest {
    private static Showcase showcase(String items) throws Exception {
        // Wraps the item array in a showcase_items object, the shape the Showcase constructor is
        // given.
        return new Showcase(new JSONObject("{\"showcase_items\":" + items + "}"));
    }

    private static LevelItem standing(String id, int position) throws Exception {
        return new LevelItem(new JSONObject("{\"id\":\"" + id + "\",\"title\":\"" + id + "\",\"position\":" + position + "}"));
    }

    /**
     * One item has no standing and two are ranked at positions 2 and 5; the tests look up null, a
     * listed standing and an unlisted one.
     */
    private static final String ITEMS = "["
            + "{\"image_url\":\"default.png\"},"
            + "{\"image_url\":\"silver.png\",\"standing\":{\"id\":\"silver\",\"title\":\"Silver\",\"position\":2}},"
            + "{\"image_url\":\"gold.png\",\"standing\":{\"id\":\"gold\",\"title\":\"Gold\",\"position\":5}}]";

    @Test
    public void aVisitorGetsTheItemWithoutAStanding() throws Exception {
        assertEquals("default.png", showcase(ITEMS).findShowcaseItem(null).getImageUrl());
    }

    @Test
    public void aMatchingStandingGetsItsOwnItem() throws Exception {
        assertEquals("gold.png", showcase(ITEMS).findShowcaseItem(standing("gold", 5)).getImageUrl());
    }

    @Test
    public void anUnlistedStandingGetsTheLastItemRankedBelowIt() throws Exception {
        // Bronze is at position 3, between silver at 2 and gold at 5, so the test expects silver,
        // the item ranked just below it.
        assertEquals("silver.png", showcase(ITEMS).findShowcaseItem(standing("bronze", 3)).getImageUrl());
    }

    @Test
    public void noItemsOrNoneWithoutAStandingGiveNothing() throws Exception {
        // With an empty item list, even a standing gets null.
        assertNull(showcase("[]").findShowcaseItem(standing("gold", 5)));
        // With only a standing-bound item, a null standing gets null rather than that item.
        assertNull(showcase("[{\"image_url\":\"gold.png\",\"standing\":{\"id\":\"gold\",\"title\":\"Gold\"}}]").findShowcaseItem(null));
    }
}
