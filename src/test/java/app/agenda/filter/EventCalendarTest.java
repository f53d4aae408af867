/*
 * One test shows the home tab configured as "event_calendar" and waits for its two events. It then
 * checks the month label and that the first card's title and time are visible inside the list's
 * bounds. Next it opens the filter panel, taps the "Music" row and applies, and checks that one
 * event remains with a start–end time written in the device's zone. list and count give null and
 * -1 until the view and adapter exist, so the polled conditions simply stay false until then.
 */
package app.agenda.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;

/**
 * The Events tab (an EventCalendar feature) fetches the events the stand-in server publishes and lists the month of
 * the next one, its first card's title and times within the list; the filter panel narrows the list to a chosen category. A card reads its event's start - end.
 */
@RunWith(RobolectricTestRunner.class)
public class EventCalendarTest {
    /**
     * A server with an organisation and no signed-in user.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();

    @Test
    public void theEventsTabListsTheMonthsEventsAndTheFilterNarrowsThem() throws Exception {
        BaseStarterFragment tab = FeatureTabHost.homeTab("event_calendar");
        // The tab type is checked first, so the remaining assertions are known to concern
        // EventCalendarFragment.
        assertTrue(tab instanceof EventCalendarFragment);
        FeatureTabHost.show(tab);
        // count reads the adapter's item count, which is the number of events. The wait at 199
        // instead needs laid-out child rows before a child can be read.
        assertTrue("both events of May 2031 are listed", FeatureTabHost.waitFor(() -> count(tab, R.id.event_list) == 2, 20000));
        assertEquals("May - 2031", ((TextView) tab.getView().findViewById(R.id.month_label)).getText().toString());
        RecyclerView events = list(tab, R.id.event_list);
        assertTrue(FeatureTabHost.waitFor(() -> events.getChildCount() > 0, 20000));
        // The list and each text are compared in window coordinates. For example, a list at y=100
        // with height 500 requires the text's bottom to be at most 600.
        int[] listAt = new int[2];
        events.getLocationInWindow(listAt);
        for (int id : new int[] {R.id.title, R.id.time}) {
            View text = events.getChildAt(0).findViewById(id);
            int[] at = new int[2];
            text.getLocationInWindow(at);
            assertTrue("the first card's title and times lie within the list", text.isShown() && at[1] + text.getHeight() <= listAt[1] + events.getHeight());
        }

        tab.getView().findViewById(R.id.filter_button).performClick();
        // The panel lists the two categories, then the two locations.
        assertTrue(FeatureTabHost.waitFor(() -> count(tab, R.id.list) == 4 && list(tab, R.id.list).getChildCount() == 4, 20000));
        RecyclerView filters = list(tab, R.id.list);
        // Clicks every laid-out row titled "Music"; the other categories and the locations stay
        // untouched.
        for (int i = 0; i < filters.getChildCount(); i++) {
            if ("Music".equals(((TextView) filters.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                filters.getChildAt(i).performClick();
            }
        }
        tab.getView().findViewById(R.id.apply).performClick();

        // Adapter and child counts must both fall to 1 before the remaining row's title is read.
        assertTrue("only the concert is left", FeatureTabHost.waitFor(() -> count(tab, R.id.event_list) == 1
                && list(tab, R.id.event_list).getChildCount() == 1, 20000));
        assertEquals("Evening concert", ((TextView) list(tab, R.id.event_list).getChildAt(0).findViewById(R.id.title)).getText().toString());
        // Its card reads start - end (19:00 to 21:00 UTC).
        String time = ((TextView) list(tab, R.id.event_list).getChildAt(0).findViewById(R.id.time)).getText().toString();
        // The expected strings are built in the system default zone, since the card shows local
        // time. In UTC the start reads "May 6, 7:00 PM" and the end "9:00 PM".
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        assertTrue(time, time.startsWith(java.time.format.DateTimeFormatter.ofPattern("MMM d, h:mm a", java.util.Locale.ENGLISH)
                .format(java.time.Instant.parse("2031-05-06T19:00:00Z").atZone(zone)) + " - ")
                && time.endsWith(java.time.format.DateTimeFormatter.ofPattern("h:mm a", java.util.Locale.ENGLISH)
                .format(java.time.Instant.parse("2031-05-06T21:00:00Z").atZone(zone))));
        // Applying closes the filter panel.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.filter_container).getVisibility());
    }

    /**
     * Null until the fragment has a view.
     */
    private static RecyclerView list(BaseStarterFragment tab, int id) {
        return tab.getView() == null ? null : tab.getView().findViewById(id);
    }

    /**
     * -1 stands for a list or adapter that does not exist yet, which no expected count matches.
     */
    private static int count(BaseStarterFragment tab, int id) {
        RecyclerView list = list(tab, id);
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
