/*
 * Robolectric tests of UsersConnectFragment against the rule's stub server. The first test waits
 * for the first group's users to render and checks the two group tabs. It then opens search and
 * checks that the flat list holds the same three users and that typing narrows them. The second
 * test signs in, taps the add button and fills the invite child fragment, which it finds by its
 * "Invite User" tag. After the invite is sent, it waits for that fragment to be gone. findText
 * only searches shown views, so users on a page that is not displayed do not count.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.feature2.FeatureTabHost;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * The "Connect" feature's tab shows one tab per connect group of the server's connect item, and the first
 * group's page lists the users the server gives for that group (and only them). Opening search lists the same
 * group's users in one list, which typing narrows by name.
 */
@RunWith(RobolectricTestRunner.class)
public class UsersConnectFragmentTest {
    /**
     * Used by both tests. Only the second test also loads the organisation and signs in before
     * showing the fragment.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    @Test
    public void showsTheUsersOfTheFirstGroupAndSearchesThem() throws Exception {
        UsersConnectFragment fragment = new UsersConnectFragment();
        fragment.setArguments(FeatureTabHost.arguments("connect", "Connect"));
        AppCompatActivity activity = FeatureTabHost.show(fragment);
        View content = activity.findViewById(android.R.id.content);

        // Allows up to 30 s for the first group's page to load and render.
        assertTrue("the first group's users show", FeatureTabHost.waitFor(
                () -> findText(content, "Grace Hopper") != null, 30000));
        assertNotNull(findText(content, "Ada Lovelace"));
        assertNotNull(findText(content, "Alan Turing"));
        // This only holds because findText skips views that are not shown, so the other tab's page
        // cannot match.
        assertNull("a user of the other group only is not listed", findText(content, "Katherine Johnson"));

        // Exactly two groups, in this order: "Attendees" first, then "Speakers".
        TabLayout tabs = fragment.requireView().findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Attendees", tabs.getTabAt(0).getText().toString());
        assertEquals("Speakers", tabs.getTabAt(1).getText().toString());

        // Search: the flat list takes the selected group's users, and typing narrows them by name.
        fragment.requireView().findViewById(R.id.text).performClick();
        // The same list id serves the flat search list, which is only expected once it is shown
        // with an adapter.
        RecyclerView flat = fragment.requireView().findViewById(R.id.list);
        assertTrue("search lists the group's users", FeatureTabHost.waitFor(
                () -> flat.isShown() && flat.getAdapter() != null && flat.getAdapter().getItemCount() == 3, 20000));
        ((TextView) fragment.requireView().findViewById(R.id.text)).setText("gra");
        assertTrue("typing narrows the list", FeatureTabHost.waitFor(
                () -> flat.getAdapter().getItemCount() == 1 && findText(flat, "Grace Hopper") != null, 10000));
    }

    /** The add button opens the invite form (with its country code picker); an invite sent closes it. */
    @Test
    public void theInviteFormSendsAnInvite() throws Exception {
        // The invite form needs a signed-in user, unlike the listing test.
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        UsersConnectFragment fragment = new UsersConnectFragment();
        fragment.setArguments(FeatureTabHost.arguments("connect", "Connect"));
        FeatureTabHost.show(fragment);
        // Waits for the add button to exist before clicking it, because the view is built
        // asynchronously.
        assertTrue(FeatureTabHost.waitFor(() -> fragment.getView() != null && fragment.getView().findViewById(R.id.add_fab) != null, 20000));
        fragment.requireView().findViewById(R.id.add_fab).performClick();
        // The form is a child fragment of the connect fragment, looked up by its tag.
        assertTrue("the invite form shows", FeatureTabHost.waitFor(() -> invite(fragment) != null
                && invite(fragment).getView() != null, 10000));
        View form = invite(fragment).requireView();
        ((TextView) form.findViewById(R.id.name)).setText("Mary Somerville");
        ((TextView) form.findViewById(R.id.mobile)).setText("5550123");
        form.findViewById(R.id.invite_button).performClick();
        // The form counts as closed once its fragment is no longer found under the tag.
        assertTrue("the sent invite closes the form", FeatureTabHost.waitFor(() -> invite(fragment) == null, 10000));
    }

    /**
     * Returns null before the form is added and again after it is removed.
     */
    private static androidx.fragment.app.Fragment invite(UsersConnectFragment fragment) {
        return fragment.getChildFragmentManager().findFragmentByTag("Invite User");
    }

    /**
     * Depth-first search, in child order, for a TextView whose text equals the given string
     * exactly. It returns the first match, or null.
     */
    private static TextView findText(View root, String text) {
        // Hidden subtrees are skipped entirely, so a match means the text is actually on screen.
        if (root == null || !root.isShown()) {
            return null;
        }
        // contentEquals compares the characters of any CharSequence, so styled text still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
