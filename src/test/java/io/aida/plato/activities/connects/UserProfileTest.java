/*
 * Robolectric tests drive the Connect home tab against the signed-in server rule and check a
 * user's profile screen. openProfile shows the tab, waits for the named user's row, clicks it,
 * then builds the UserModalActivity from the intent that click queued and waits until its name
 * field holds that name. The badge test taps the assign card, picks the second badge, types a
 * comment in the dialog and confirms, then polls the server and the profile until both show the
 * badge. row searches the view tree for the list row holding a text, and get turns any server
 * error into an empty string so polling just keeps waiting.
 */
package io.aida.plato.activities.connects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.adapters.UsersConnectFragment;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * A tap on a user in the Connect tab opens UserModalActivity with the user's profile; an attendee may
 * give a speaker a badge (the organisation's user badge rules), which reaches the server and shows on the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    /** The profile screen the Connect tab opens for the user of that name. */
    public static UserModalActivity openProfile(String name) throws Exception {
        BaseStarterFragment connect = FeatureTabHost.homeTab("connect");
        assertTrue(connect instanceof UsersConnectFragment);
        // The fragment must be shown before row can match anything, because row skips every view
        // that is not shown.
        FeatureTabHost.show(connect);
        // The list fills after a server response, so row stays null for a while; the 30 s limit
        // covers that load.
        assertTrue("the user is listed", FeatureTabHost.waitFor(() -> row(connect.getView(), name) != null, 30000));
        row(connect.getView(), name).performClick();
        // Robolectric records the click's startActivity call without launching anything; this pops
        // that intent, or gives null if the click started nothing.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(UserModalActivity.class.getName(), opened.getComponent().getClassName());
        // The recorded intent is launched by hand, so the profile gets the same extras the click
        // put in.
        UserModalActivity profile = Robolectric.buildActivity(UserModalActivity.class, opened).setup().get();
        assertTrue("the profile shows", FeatureTabHost.waitFor(() -> profile.findViewById(R.id.profile_name) != null
                && name.equals(FeatureTabHost.text(profile.findViewById(R.id.profile_name), R.id.profile_name)), 20000));
        return profile;
    }

    @Test
    public void anAttendeeGivesASpeakerABadgeFromTheProfile() throws Exception {
        UserModalActivity profile = openProfile("Alan Turing");
        // badge_card is gone because the speaker has no badge yet; it should show only after the
        // assignment.
        assertEquals(View.GONE, profile.findViewById(R.id.badge_card).getVisibility());
        View assign = profile.findViewById(R.id.assign_badge_card);
        assertEquals(View.VISIBLE, assign.getVisibility());

        assign.performClick();
        RecyclerView badges = profile.findViewById(R.id.list);
        // Both conditions are needed: the list is present before the badge fetch ends, so the test
        // waits until it is shown and holds exactly two rows, the second being the one it picks.
        assertTrue("the organisation's badges show", FeatureTabHost.waitFor(() -> badges.isShown() && badges.getChildCount() == 2, 20000));
        View volunteer = badges.getChildAt(1);
        assertEquals("Volunteer", FeatureTabHost.text(volunteer, R.id.title));
        volunteer.performClick();
        // The dialog is taken as the most recent one Robolectric saw, so it must be the one opened
        // by the volunteer click just above.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.comment)).setText("Helped at the desk");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The server's user JSON is searched as plain text for the badge id; on an error get
        // returns "", so the check fails and polling goes on.
        assertTrue("the server holds the badge", FeatureTabHost.waitFor(
                () -> get("users/3").contains("badge-volunteer"), 20000));
        RecyclerView row = profile.findViewById(R.id.badge_list);
        // The profile's badge list is checked through its adapter count, which does not depend on
        // rows being laid out.
        assertTrue("the profile shows the badge", FeatureTabHost.waitFor(() -> profile.findViewById(R.id.badge_card).isShown()
                && row.getAdapter() != null && row.getAdapter().getItemCount() == 1, 20000));
    }

    /** The badge rules let attendees badge speakers only: another attendee's profile offers no badge. */
    @Test
    public void noBadgeIsOfferedForAUserTheRulesDoNotCover() throws Exception {
        UserModalActivity profile = openProfile("Grace Hopper");
        assertEquals(View.GONE, profile.findViewById(R.id.assign_badge_card).getVisibility());
        // The phone number is checked on this profile as well, so the page is known to have
        // loaded, not merely hidden the assign card.
        assertEquals("+15550101", FeatureTabHost.text(profile.findViewById(android.R.id.content), R.id.phone));
    }

    private String get(String path) {
        try {
            return FeatureTabHost.serverGet(FeatureTabHost.LEVEL, path);
        } catch (Exception e) {
            return "";
        }
    }

    /** The list row (a child of a RecyclerView) that shows the text, or null. */
    private static View row(View root, String text) {
        if (root == null || !root.isShown()) {
            return null;
        }
        // contentEquals compares the TextView's CharSequence directly, so text with spans still
        // matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View v = root;
            // The loop climbs until the parent is a RecyclerView; for a title inside a row layout
            // inside the list, v ends as that row layout, which is the view to click.
            while (v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView)) {
                v = (View) v.getParent();
            }
            // A matching text outside any RecyclerView gives null here, and the caller's loop
            // moves on to the next sibling.
            return v.getParent() instanceof RecyclerView ? v : null;
        }
        if (root instanceof ViewGroup) {
            // Depth-first in child order, so the first matching row from the top of the tree is
            // returned.
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
