/*
 * Robolectric tests that build the challenges feature's home tab through FeatureFragmentFactory,
 * attach it with FeatureTabHost and poll its RecyclerView until the rows the server returns have
 * been drawn. The second test follows a tapped challenge into ChallengeModalActivity and checks
 * that only the first task launches. It then saves that task's result through CheckInPresenter and
 * cycles the modal through pause and resume, expecting the second task to become open. The titles
 * helper reads each row's title and returns an empty list while the view or the list is not yet
 * built, so it can be polled without throwing.
 */
package app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.config.OrganisationLevel;
import app.feature2.FeatureFragmentFactory;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.app.R;
import io.aida.plato.models.Network;

/** The "Challenges" home tab (FeatureFragmentFactory -> ChallengeTasksFragment2) lists the server's challenges, newest first. */
@RunWith(RobolectricTestRunner.class)
public class ChallengesTabTest {
    /**
     * JUnit applies this FeatureTabHost rule around each test; the challenge titles, task titles
     * and task ids asserted below come from the data this server serves.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();
    private Application app;
    private final OrganisationLevel level = FeatureTabHost.LEVEL;
    private Network organisation;

    @Before
    public void setUp() throws Exception {
        // The Robolectric application context, which both the fragment factory and
        // CheckInPresenter take.
        app = RuntimeEnvironment.getApplication();
        // Loads the organisation for the level; its getFeatureById("challenges") supplies the
        // feature configuration that the factory turns into a tab.
        organisation = FeatureTabHost.organisation(level);
    }

    @Test
    public void theChallengesTabListsTheServersChallenges() throws Exception {
        BaseStarterFragment tab = (BaseStarterFragment) FeatureFragmentFactory.INSTANCE.createFragment(app, level, organisation.getFeatureById("challenges"));
        // Confirms that the factory maps this feature to ChallengeTasksFragment2 and not to some
        // other BaseStarterFragment.
        assertTrue(tab instanceof ChallengeTasksFragment2);
        FeatureTabHost.show(tab);
        // waitFor keeps evaluating the condition for up to 20000 ms, because the list fills only
        // after the server's answer arrives and the adapter binds its rows.
        assertTrue("the challenges show", FeatureTabHost.waitFor(() -> titles(tab).size() == 3, 20000));
        // List.toString renders as "[a, b, c]", so this one comparison checks the three titles and
        // their order together.
        assertEquals("[Challenges item 1, Challenges item 2, Challenges item 3]", titles(tab).toString());
    }

    /** A tap on a challenge opens ChallengeModalActivity with its tasks; only the next open task can be started. */
    @Test
    public void aChallengeOpensWithItsTasksAndOnlyTheNextOpenTaskStarts() throws Exception {
        // Signs in first, so the modal and the task result saved later belong to this session.
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        BaseStarterFragment tab = (BaseStarterFragment) FeatureFragmentFactory.INSTANCE.createFragment(app, level, organisation.getFeatureById("challenges"));
        // show returns the hosting activity; the tap on a row starts its activity from that host,
        // so the host's shadow records the intent.
        androidx.appcompat.app.AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> titles(tab).size() == 3, 20000));
        ((RecyclerView) tab.getView().findViewById(R.id.list)).getChildAt(0).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // would not see it again.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(io.aida.plato.activities.challenges.ChallengeModalActivity.class.getName(), opened.getComponent().getClassName());

        // The modal is built from the captured intent so it receives the extras the tab attached;
        // setup() runs create, start and resume.
        org.robolectric.android.controller.ActivityController<io.aida.plato.activities.challenges.ChallengeModalActivity> screen = org.robolectric.Robolectric
                .buildActivity(io.aida.plato.activities.challenges.ChallengeModalActivity.class, opened).setup();
        io.aida.plato.activities.challenges.ChallengeModalActivity modal = screen.get();
        // A one-element array lets the waitFor lambda store the found list, since a lambda can
        // only capture effectively final locals.
        RecyclerView[] tasks = new RecyclerView[1];
        assertTrue("the tasks show", FeatureTabHost.waitFor(() -> (tasks[0] = modal.findViewById(R.id.list)) != null
                && tasks[0].getChildCount() == 2, 20000));
        assertEquals("Scan the booth code", ((TextView) tasks[0].getChildAt(0).findViewById(R.id.task_title)).getText().toString());
        // The second task is locked until the first is done: no title, a lock icon.
        assertEquals("", ((TextView) tasks[0].getChildAt(1).findViewById(R.id.task_title)).getText().toString());
        // The lock icon on the second row is the visible sign that it cannot be started yet.
        assertEquals(android.view.View.VISIBLE, tasks[0].getChildAt(1).findViewById(R.id.status_icon).getVisibility());

        tasks[0].getChildAt(1).performClick(); // locked: the first task is not done yet
        // A null next-started activity means the tap on the locked row launched nothing.
        assertEquals(null, org.robolectric.Shadows.shadowOf(modal).getNextStartedActivity());
        tasks[0].getChildAt(0).performClick();
        android.content.Intent task = org.robolectric.Shadows.shadowOf(modal).getNextStartedActivity();
        assertEquals("io.aida.plato.activities.challenges.ChallengeTaskModalActivity", task.getComponent().getClassName());
        // The task travels as a JSON string in the "challenge_task" extra; parsing it and reading
        // "id" checks that the first task was the one passed on.
        assertEquals("task-1", new org.json.JSONObject(task.getStringExtra("challenge_task")).getString("id"));

        // The first task done (as its screen saves it), the list shows the second open when the challenge shows again.
        new app.feature.CheckInPresenter(app, "challenges", "challenges-1", level).saveItem(new io.aida.plato.models.ChallengeTaskResult(
                new org.json.JSONObject().put("challenge_task_id", "task-1").put("is_complete", true)));
        // Pause and resume make the modal refresh with the newly saved result; tasks[0] still
        // refers to the same RecyclerView, so its rows are read again below.
        screen.pause().resume();
        // A shorter 5000 ms wait than elsewhere, since the data is already loaded and only the
        // row's rebinding is awaited.
        assertTrue("the second task opens", FeatureTabHost.waitFor(() -> "Take a team photo".equals(FeatureTabHost.text(tasks[0].getChildAt(1), R.id.task_title)), 5000));
        tasks[0].getChildAt(1).performClick();
        task = org.robolectric.Shadows.shadowOf(modal).getNextStartedActivity();
        assertEquals("task-2", new org.json.JSONObject(task.getStringExtra("challenge_task")).getString("id"));
    }

    /**
     * Builds a list of the text in every visible row's R.id.title; the waits above compare its
     * size with 3 until the rows exist.
     */
    private static List<String> titles(BaseStarterFragment tab) {
        List<String> texts = new ArrayList<>();
        if (tab.getView() == null) return texts;
        RecyclerView list = tab.getView().findViewById(R.id.list);
        if (list == null) return texts;
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return texts;
    }
}
