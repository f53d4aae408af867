/*
 * Robolectric tests that build CountdownFragment with arguments for the "countdown_timer" feature,
 * show it and wait until its date label equals the target date formatted by DateFormatter. The
 * first test checks that the day, hour, minute and second fields split up the time left, as
 * measured by the system clock. The second restarts the server with a single published timer whose
 * date has passed and expects every field to read "0".
 */
package app.countdown;

import static app.feature2.FeatureTabHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import app.util.DateFormatter;
import io.aida.plato.app.R;

/**
 * The "CountdownTimer" feature's tab shows the published banner's target date and the days, hours, minutes and
 * seconds left (stand-in server, features/countdown_timer: 2030-06-01T10:00Z).
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownFragmentTest {
    /**
     * JUnit applies this FeatureTabHost rule around each test; the countdown shown comes from the
     * published timer it serves.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void showsTheTimeLeftToThePublishedDate() throws Exception {
        CountdownFragment fragment = new CountdownFragment();
        // The fragment reads which feature to load from these arguments, so it must be given them
        // before it is shown.
        fragment.setArguments(FeatureTabHost.arguments("countdown_timer", "CountdownTimer"));
        FeatureTabHost.show(fragment);

        // The expected label is formatted with the same DateFormatter the fragment uses, so the
        // comparison follows whatever format and time zone it applies.
        String target = DateFormatter.format(DateFormatter.parseDateTime("2030-06-01T10:00:00+00:00"));
        assertTrue("the banner's date shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.countdown_date) != null
                        && target.equals(text(fragment.getView(), R.id.countdown_date)), 15000));
        View root = fragment.getView();
        // The container becomes visible once a published timer has been loaded.
        assertEquals(View.VISIBLE, root.findViewById(R.id.countdown_container).getVisibility());

        // Whole seconds left; the integer division drops leftover milliseconds.
        long secondsLeft = (DateFormatter.parseDateTime("2030-06-01T10:00:00+00:00").getTime() - System.currentTimeMillis()) / 1000;
        long days = Long.parseLong(text(root, R.id.days_value));
        long hours = Long.parseLong(text(root, R.id.hrs_value));
        long mins = Long.parseLong(text(root, R.id.mins_value));
        long secs = Long.parseLong(text(root, R.id.secs_value));
        // Days must match exactly. For example, 100000 s left gives 1 day, and the remaining 13600
        // s split into 3 h, 46 min and 40 s.
        assertEquals(secondsLeft / 86400, days);
        // The smaller fields must stay within range, so no field can carry over into the next.
        assertTrue(hours < 24 && mins < 60 && secs < 60);
        // The four fields add up to the time left (a few seconds pass while the test runs).
        long shown = days * 86400 + hours * 3600 + mins * 60 + secs;
        // A 30-second tolerance covers the time between reading the clock here and the fragment's
        // own computation.
        assertTrue("shown " + shown + " left " + secondsLeft, Math.abs(shown - secondsLeft) < 30);
    }

    @Test
    public void aDatePassedShowsNothingLeft() throws Exception {
        // seedWith replaces the countdown_timer collection with a single published timer whose
        // date has already passed.
        server.restart(FeatureTabHost.seedWith("features/countdown_timer/countdown_timers",
                "[{\"id\":\"past\",\"is_published\":true,\"countdown\":\"2020-01-01T00:00:00+00:00\"}]"));
        CountdownFragment fragment = new CountdownFragment();
        fragment.setArguments(FeatureTabHost.arguments("countdown_timer", "CountdownTimer"));
        FeatureTabHost.show(fragment);

        String target = DateFormatter.format(DateFormatter.parseDateTime("2020-01-01T00:00:00+00:00"));
        assertTrue("the banner's date shows", FeatureTabHost.waitFor(
                () -> fragment.getView() != null && fragment.getView().findViewById(R.id.countdown_date) != null
                        && target.equals(text(fragment.getView(), R.id.countdown_date)), 15000));
        // With no time left, each of the four fields shows "0", never a negative value.
        for (int id : new int[] {R.id.days_value, R.id.hrs_value, R.id.mins_value, R.id.secs_value}) {
            assertEquals("0", text(fragment.getView(), id));
        }
    }
}
