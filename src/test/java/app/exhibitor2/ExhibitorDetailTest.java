/*
 * Runs with the event-home platform flag, which is set before each test and cleared after it, and
 * reaches the exhibitor screen through EventHomeTest.open instead of a home tab.
 * Screens.followStarted turns each recorded activity start into a running activity, so the tests
 * walk from the home to ExhibitorModalActivity to ImagesPagerModalActivity in that order. Each
 * screen's fragment is read through FeatureTabHost.modalContent. The first two tests share the
 * route to the gallery pager. The third starts the modal directly with exhibitor JSON the server
 * does not serve, and expects a toast and an empty title.
 */
package app.exhibitor2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.feature2.FeatureTabHost;
import app.pair.EventHomeTest;
import app.util.IntentExtrasBuilder;
import io.aida.plato.activities.lannelix.exhibitors.ExhibitorModalActivity;
import io.aida.plato.activities.lannelix.exhibitors.exhibitor_sections.exhibitor_gallery.ImagesPagerModalActivity;
import io.aida.plato.app.R;
import run.Screens;

/**
 * On the event-home platform: an exhibitor tapped on the event home opens ExhibitorModalActivity with
 * ExhibitorDetailFragment, which loads the exhibitor from the server: its card and website button, its contact cards,
 * its gallery (a tapped picture opens the gallery pager at it) and its contact people; an exhibitor the server does
 * not list is not shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {
    /**
     * withOrganisation starts a new server on a fresh install and fetches the organisation at
     * FeatureTabHost.LEVEL without signing anyone in.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.withOrganisation();
    /**
     * The application's shadow records activity starts from every screen, so intents are read from
     * it instead of from a single activity.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The flag is set before any screen is built, so every screen in the test can read it. It
        // is a JVM-wide system property.
        System.setProperty("plato.event_home_platform", "true");
        // Drains any starts that earlier tests left queued, so peekNextStartedActivity and
        // Screens.followStarted see only this test's intents.
        while (shadowOf(app).getNextStartedActivity() != null) { }
    }

    @After
    public void tearDown() {
        // Clearing the property keeps the flag from reaching later tests in the same JVM.
        System.clearProperty("plato.event_home_platform");
    }

    @Test
    public void anExhibitorOpensWithItsDetailsGalleryAndPeople() throws Exception {
        Activity home = EventHomeTest.open("DevCon 2031");
        // modalContent is null until the home's fragment is attached, and list() passes that null
        // through. The wait then needs both exhibitors laid out before index 1 is used.
        assertTrue(FeatureTabHost.waitFor(() -> list(FeatureTabHost.modalContent(home), R.id.exhibitors_list) != null
                && list(FeatureTabHost.modalContent(home), R.id.exhibitors_list).getChildCount() == 2, 20000));
        RecyclerView exhibitors = list(FeatureTabHost.modalContent(home), R.id.exhibitors_list);
        assertEquals("Kernel Works", FeatureTabHost.text(exhibitors.getChildAt(1), R.id.exhibitor_name));
        exhibitors.getChildAt(1).performClick();
        // peek leaves the intent queued, so Screens.followStarted can still consume it and build
        // the activity.
        assertEquals(ExhibitorModalActivity.class.getName(), shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        Activity modal = Screens.followStarted();

        // The title is compared with the exhibitor's name, which proves this modal bound the
        // exhibitor that was tapped, not just that some view exists.
        assertTrue("the exhibitor shows", FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(modal) != null
                && FeatureTabHost.modalContent(modal).findViewById(R.id.title) != null
                && FeatureTabHost.text(FeatureTabHost.modalContent(modal), R.id.title).equals("Kernel Works"), 20000));
        View detail = FeatureTabHost.modalContent(modal);
        assertEquals("Book a demo", FeatureTabHost.text(detail, R.id.website_button));
        assertEquals("+15550201", FeatureTabHost.text(detail, R.id.phoneText));
        assertEquals("hello@kernel.example", FeatureTabHost.text(detail, R.id.emailText));
        assertEquals("Operating systems for every machine.", FeatureTabHost.text(detail, R.id.aboutText));

        // The people button swaps the two containers at once, so their visibility is checked
        // without a wait. Only the people list loads later, and it is polled until two entries
        // show.
        detail.findViewById(R.id.exhibitor_people_button).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.exhibitor_people_container).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.exhibitor_info_container).getVisibility());
        assertTrue(FeatureTabHost.waitFor(() -> list(detail, R.id.contentList).getChildCount() == 2, 5000));

        detail.findViewById(R.id.exhibitor_gallery_button).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> list(detail, R.id.exhibitorAssetList).getChildCount() == 2, 5000));
        // Tapping the second picture (index 1) must pass the exhibitor's id to the pager. The
        // pager must then open on page 1 of 2, not on the first page.
        list(detail, R.id.exhibitorAssetList).getChildAt(1).performClick();
        Intent opened = shadowOf(app).peekNextStartedActivity();
        assertEquals(ImagesPagerModalActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("devcon-exhibitor-1", opened.getStringExtra("exhibitor_id"));
        Activity pager = Screens.followStarted();
        // The pager's ViewPager exists before its adapter is set, so the wait includes
        // getAdapter() being non-null before the page count and current page are read.
        assertTrue("the pager opens at the tapped picture", FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(pager) != null
                && FeatureTabHost.modalContent(pager).findViewById(R.id.list) != null
                && ((ViewPager) FeatureTabHost.modalContent(pager).findViewById(R.id.list)).getAdapter() != null, 20000));
        ViewPager pages = FeatureTabHost.modalContent(pager).findViewById(R.id.list);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void aGalleryPictureIsSharedThroughTheAppsFileProvider() throws Exception {
        // Follows the same route as the first test up to the open pager, without repeating that
        // test's assertions on the way.
        Activity home = EventHomeTest.open("DevCon 2031");
        assertTrue(FeatureTabHost.waitFor(() -> list(FeatureTabHost.modalContent(home), R.id.exhibitors_list) != null
                && list(FeatureTabHost.modalContent(home), R.id.exhibitors_list).getChildCount() == 2, 20000));
        list(FeatureTabHost.modalContent(home), R.id.exhibitors_list).getChildAt(1).performClick();
        Activity modal = Screens.followStarted();
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(modal) != null
                && FeatureTabHost.modalContent(modal).findViewById(R.id.title) != null
                && FeatureTabHost.text(FeatureTabHost.modalContent(modal), R.id.title).equals("Kernel Works"), 20000));
        View detail = FeatureTabHost.modalContent(modal);
        detail.findViewById(R.id.exhibitor_gallery_button).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> list(detail, R.id.exhibitorAssetList).getChildCount() == 2, 5000));
        list(detail, R.id.exhibitorAssetList).getChildAt(1).performClick();
        Activity pager = Screens.followStarted();
        assertTrue(FeatureTabHost.waitFor(() -> FeatureTabHost.modalContent(pager) != null
                && FeatureTabHost.modalContent(pager).findViewById(R.id.list) != null
                && ((ViewPager) FeatureTabHost.modalContent(pager).findViewById(R.id.list)).getAdapter() != null, 20000));

        // The action view is looked up on the pager activity itself, not in its fragment. The
        // chooser is started asynchronously, so the test polls until a start is queued before
        // taking it off the queue.
        pager.findViewById(R.id.action).performClick();
        assertTrue("the chooser opens", FeatureTabHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The picture is the EXTRA_STREAM of the intent wrapped in the chooser's EXTRA_INTENT.
        // assertSharedThroughProvider checks that it is a content Uri whose authority is the
        // package name and that it decodes as a bitmap.
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        FeatureTabHost.assertSharedThroughProvider(stream);
    }

    @Test
    public void anExhibitorTheServerDoesNotListIsNotShown() throws Exception {
        // The modal is started without the event home, so the organisation at the DEVCON level is
        // fetched first, as opening the home would have done.
        FeatureTabHost.organisation(EventHomeTest.DEVCON);
        Intent intent = new Intent(app, ExhibitorModalActivity.class);
        // The exhibitor is passed as JSON text with an id the server does not list, together with
        // the level and feature_id.
        new IntentExtrasBuilder(intent).putLevel(EventHomeTest.DEVCON).putString("feature_id", "exhibitors")
                .putString("exhibitor", "{\"id\":\"gone\",\"identity\":\"gone\",\"company\":{\"name\":\"Gone Ltd\"}}").applyExtras();
        Activity modal = Robolectric.buildActivity(ExhibitorModalActivity.class, intent).setup().get();
        // The toast text is the only signal that the lookup ended. It is polled for because the
        // answer comes from the network.
        assertTrue(FeatureTabHost.waitFor(() -> "Not implemented".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals("", FeatureTabHost.text(FeatureTabHost.modalContent(modal), R.id.title)); // nothing bound
    }

    /**
     * Passes a null root through as null, so the polls can call it before a fragment view exists.
     */
    private static RecyclerView list(View root, int id) {
        return root == null ? null : (RecyclerView) root.findViewById(id);
    }
}
