/*
 * Robolectric tests for the workforce feature as a worker and as a customer. The worker side runs
 * from the home tab's state pages to a job screen, its transition buttons, the confirmation dialog
 * and the job form. The customer side runs from their job list to the store search, the request
 * form and the rating entry point. Started screens are never launched by Robolectric, so each test
 * takes the intent from the host or screen and builds the next activity itself. Results are
 * checked by polling the server's copy of the job with FeatureTabHost.serverGet. pages() and
 * state() return null on a missing view or failed fetch, so a waitFor keeps polling instead of
 * throwing.
 */
package app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import app.feature2.FeatureTabHost;
import app.feature2.FragmentTabAdapter;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.workforce.WorkerJobModalActivity;
import io.aida.plato.app.R;

/**
 * The Workforce tab (WorkforceContainerFragment) shows a worker one tab per job state (JobTabsFragment), the
 * Assigned tab, tapped, lists the assigned jobs; a card opens the job (WorkerJobModalActivity), whose notes card opens the notes
 * (JobNotesTest) and whose transition button, once confirmed, moves the job to the Done state on the server (back on the tab, it has left the Assigned list); a job already finished elsewhere is refused by the server
 * and its log stays on the device; a transition with fields opens the job form (EditAdditionalJobFieldsActivity), which
 * refuses an empty required field, uploads a photo taken for its photo field to S3 (the stand-in) and sends the filled
 * ones, the photo's URL too, with the transition. A customer's Workforce tab (CustomerWorkforceFragment)
 * lists the customer's own jobs and offers the create transition, whose form first finds the store by its code (an unknown
 * code is refused) and then sends the request as the customer's job at that store (back on the tab, it is listed); a done job opens (CustomerJobModalActivity) with
 * its rating button, which opens the rating screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkforceTest {
    /**
     * The worker account is signed in for every test; the customer tests sign in as the customer
     * on top of it.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();

    @Test
    public void aWorkerSeesTheAssignedJobsAndFinishesOne() throws Exception {
        // The home tab configured for the "workforce" feature. It must be the worker's container
        // fragment for this account.
        BaseStarterFragment tab = FeatureTabHost.homeTab("workforce");
        assertTrue(tab instanceof WorkforceContainerFragment);
        AppCompatActivity host = FeatureTabHost.show(tab);
        // pages() is null until the tab's view and pager exist, so the wait also covers the tab
        // still being built. Three pages means one per job state.
        assertTrue("a tab per job state", FeatureTabHost.waitFor(() -> pages(tab) != null && pages(tab).getCount() == 3, 20000));
        assertEquals("Assigned", pages(tab).getPageTitle(1));
        // Takes the Assigned page's fragment before the tab tap so its view can be inspected once
        // it loads.
        BaseStarterFragment assigned = pages(tab).getItem(1);
        ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        assertTrue("the assigned jobs show", FeatureTabHost.waitFor(() -> assigned.getView() != null
                && assigned.getView().findViewById(R.id.jobs_list) != null
                && ((RecyclerView) assigned.getView().findViewById(R.id.jobs_list)).getChildCount() == 2, 20000));
        RecyclerView jobs = assigned.getView().findViewById(R.id.jobs_list);
        assertEquals("JOB-1001", ((TextView) jobs.getChildAt(0).findViewById(R.id.job_id)).getText().toString());

        // The first row is JOB-1001. Its tap must start the worker's job screen, which is then
        // built from the recorded intent.
        jobs.getChildAt(0).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(WorkerJobModalActivity.class.getName(), opened.getComponent().getClassName());
        WorkerJobModalActivity job = Robolectric.buildActivity(WorkerJobModalActivity.class, opened).setup().get();
        assertTrue("the job's transition shows", FeatureTabHost.waitFor(() -> job.findViewById(R.id.act1) != null
                && job.findViewById(R.id.act1).getVisibility() == View.VISIBLE, 20000));
        // act1 carries the first transition offered for this job's state.
        assertEquals("Finish", ((Button) job.findViewById(R.id.act1)).getText().toString());
        // The notes card only starts the notes screen here; JobNotesTest covers that screen
        // itself.
        job.findViewById(R.id.notes_card).performClick();
        assertEquals(io.aida.plato.activities.workforce.JobNotesModalActivity.class.getName(),
                shadowOf(job).getNextStartedActivity().getComponent().getClassName());
        // The transition asks for confirmation; only the dialog's positive button sends it.
        job.findViewById(R.id.act1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // state() returns null while the fetch fails, so polling simply continues until the server
        // shows the Done state.
        assertTrue("the job is done on the server", FeatureTabHost.waitFor(() -> "state-done".equals(state()), 20000));
        // Returning to the tab must refresh the same RecyclerView, which drops from two rows to
        // one.
        FeatureTabHost.comeBack();
        assertTrue("back on the Assigned tab, the done job has left it", FeatureTabHost.waitFor(() -> jobs.getChildCount() == 1, 20000));
    }

    @Test
    public void aJobFinishedElsewhereIsRefusedAndKeptOnTheDevice() throws Exception {
        FeatureTabHost.homeTab("workforce");
        // workforce-3 is already Done on the server.
        JSONObject job = new JSONObject(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-3"));
        JSONObject config = new JSONObject(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/configuration"));
        // The local copy is given the second configured state so the screen offers a transition
        // the server will refuse.
        job.put("job_state", config.getJSONArray("job_states").getJSONObject(1));
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WorkerJobModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "workforce");
        intent.putExtra("item", job.toString());
        WorkerJobModalActivity screen = Robolectric.buildActivity(WorkerJobModalActivity.class, intent).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.act1) != null
                && screen.findViewById(R.id.act1).getVisibility() == View.VISIBLE, 20000));
        screen.findViewById(R.id.act1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue("the refusal shows", FeatureTabHost.waitFor(() -> "Finish Failed to Sync, It is saved locally!"
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 20000));
        // The refused transition is kept as one entry in the device's job log for this feature.
        assertEquals(1, new app.feature.JobLogsFeed(screen, "workforce", FeatureTabHost.LEVEL, true).getItems().size());
        // The server's state of workforce-3 is untouched by the refused call.
        assertEquals("state-done", new JSONObject(FeatureTabHost.serverGet(FeatureTabHost.LEVEL,
                "features/workforce/jobs/workforce-3")).getJSONObject("job_state").getString("id"));
    }

    @Test
    public void aTransitionWithFieldsIsFilledInTheJobFormAndAnEmptyRequiredFieldIsRefused() throws Exception {
        WorkerJobModalActivity screen = secondAssignedJob();
        // The second assigned job's second button is a transition with extra fields, so it opens
        // the form instead of a dialog.
        assertEquals("Report", ((Button) screen.findViewById(R.id.act2)).getText().toString());
        screen.findViewById(R.id.act2).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class.getName(), opened.getComponent().getClassName());
        AppCompatActivity form = Robolectric.buildActivity(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class, opened).setup().get();
        // The form lists the transition's three fields: meter reading first, the photo field
        // third.
        assertTrue("the transition's fields show", FeatureTabHost.waitFor(() -> form.findViewById(R.id.recycler) != null
                && ((RecyclerView) form.findViewById(R.id.recycler)).getChildCount() == 3, 20000));
        RecyclerView fields = form.findViewById(R.id.recycler);
        assertEquals("Meter reading", FeatureTabHost.text(fields.getChildAt(0), R.id.label));

        // Next with the required meter reading empty must give a toast naming the field, and no
        // confirmation dialog.
        form.findViewById(R.id.next_container).performClick();
        assertEquals("a required field left empty is refused", "Meter reading cannot be empty", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((android.widget.EditText) fields.getChildAt(0).findViewById(R.id.label_edit)).setText("4711");
        // The photo field: the host's camera writes its picture where the form asks; it is uploaded to S3 (the stand-in).
        shadowOf(form.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Tapping the photo row's input starts either the permission screen or the camera intent.
        fields.getChildAt(2).findViewById(R.id.label_edit).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        // An intent with a component is the permission library's screen; building it lets the
        // permission request complete, after which the camera intent follows.
        if (camera.getComponent() != null) { // Dexter's permission screen, when it shows
            Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, camera).setup();
            camera = shadowOf(form).getNextStartedActivity();
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The FileProvider is created so the content URI in EXTRA_OUTPUT can be opened for
        // writing.
        Robolectric.buildContentProvider(FileProvider.class).create(form.getPackageManager().resolveContentProvider(form.getPackageName(), 0));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        // A 40 by 20 PNG stands for the camera's picture; its bytes are later compared with what
        // the server received.
        Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        // Writes the picture to the URI the form asked the camera to fill, as a real camera app
        // would.
        try (OutputStream out = form.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(picture.toByteArray());
        }
        // Delivers the camera result straight to the form's fragment with request code 1000. The
        // data is null because the picture is already at the output URI.
        form.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onActivityResult(1000, android.app.Activity.RESULT_OK, null);
        // The field shows the uploaded file's name once the upload finishes; the upload gets 30
        // seconds.
        assertTrue("the photo is uploaded", FeatureTabHost.waitFor(() -> FeatureTabHost.text(fields.getChildAt(2), R.id.label_edit).endsWith(".png"), 30000));

        form.findViewById(R.id.next_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A one-element array lets the lambda hand the fetched job out to the asserts below.
        JSONObject[] job = {null};
        // Polls until the job is Done with the typed meter reading. Fetch or JSON errors just
        // count as not yet.
        assertTrue("the job is done on the server with the fields", FeatureTabHost.waitFor(() -> {
            try {
                job[0] = new JSONObject(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-2"));
                return "state-done".equals(job[0].getJSONObject("job_state").getString("id"))
                        && "4711".equals(job[0].getJSONObject("additional_fields").optString("af-meter"));
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        String photo = job[0].getJSONObject("additional_fields").getString("af-photo");
        // The stored photo value is the upload URL under the users' documents path.
        assertTrue(photo, photo.startsWith("https://standin-uploads/users/documents/"));
        // The uploaded bytes must equal the PNG written for the camera.
        org.junit.Assert.assertArrayEquals(picture.toByteArray(), server.uploaded(photo));
    }

    @Test
    public void aNumberWithinTheFieldsRangeIsTaken() throws Exception {
        // Restarts the server with the first additional field turned into a number field limited
        // to 1 through 9999.
        server.restart(FeatureTabHost.seedEdited(seed -> {
            com.google.gson.JsonObject meter = seed.getAsJsonObject("objects").getAsJsonObject("features/workforce/jobs/configuration")
                    .getAsJsonArray("additional_job_fields").get(0).getAsJsonObject();
            meter.addProperty("data_type", 4); // a number
            meter.add("config", com.google.gson.JsonParser.parseString("{\"min\": 1, \"max\": 9999}"));
        }));
        // The restarted server needs the sign-in and organisation set again before the tab loads.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "ada@example.com", "secret123");
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        WorkerJobModalActivity screen = secondAssignedJob();
        screen.findViewById(R.id.act2).performClick();
        AppCompatActivity form = Robolectric.buildActivity(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> form.findViewById(R.id.recycler) != null
                && ((RecyclerView) form.findViewById(R.id.recycler)).getChildCount() == 3, 20000));
        android.view.View meter = ((RecyclerView) form.findViewById(R.id.recycler)).getChildAt(0);
        // The hint built from the config ends with a space.
        assertEquals("Min 1 Max 9999 ", FeatureTabHost.text(meter, R.id.hint_label));
        ((android.widget.EditText) meter.findViewById(R.id.label_edit)).setText("4711");
        // 4711 lies inside 1..9999, so Next must reach the confirmation dialog instead of a range
        // toast.
        form.findViewById(R.id.next_container).performClick();
        assertTrue("the number is taken: the confirmation shows", ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void aCustomerSeesTheirJobs() throws Exception {
        // As the customer, the Workforce tab lists only the customer's own jobs.
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        BaseStarterFragment tab = FeatureTabHost.homeTab("workforce");
        FeatureTabHost.show(tab);
        assertTrue("the customer's jobs show", FeatureTabHost.waitFor(() -> tab.getView() != null
                && tab.getView().findViewById(R.id.jobs_list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.jobs_list)).getChildCount() == 2, 20000));
        RecyclerView jobs = tab.getView().findViewById(R.id.jobs_list);
        // Rows are gathered into a set because their order is not asserted.
        java.util.Set<String> shown = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) jobs.getChildAt(i).findViewById(R.id.job_id)).getText().toString());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("JOB-1001", "JOB-1003")), shown);
        // The create transition shows as the Request button.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.request_new_job).getVisibility());
        assertEquals("Request", ((Button) tab.getView().findViewById(R.id.request_new_job)).getText().toString());
    }

    @Test
    public void aCustomerRequestsAJobAtTheStoreTheirCodeFinds() throws Exception {
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        BaseStarterFragment tab = FeatureTabHost.homeTab("workforce");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.request_new_job) != null
                && "Request".equals(FeatureTabHost.text(tab.getView(), R.id.request_new_job)), 20000));
        tab.getView().findViewById(R.id.request_new_job).performClick();
        AppCompatActivity form = Robolectric.buildActivity(io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // The field list stays hidden until a store is chosen.
        assertTrue("the store search shows first", FeatureTabHost.waitFor(() -> form.findViewById(R.id.recycler) != null
                && form.findViewById(R.id.recycler).getVisibility() == View.GONE, 20000));
        // An unknown code is refused by a dialog and the fields stay hidden.
        assertEquals("No store has this code.", storeSearch(form, "ST-9"));
        assertEquals(View.GONE, form.findViewById(R.id.recycler).getVisibility());
        // A known code selects the store, and confirming that dialog reveals the request's one
        // field.
        assertEquals("The store is selected.", storeSearch(form, "ST-2"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView fields = form.findViewById(R.id.recycler);
        assertTrue(FeatureTabHost.waitFor(() -> fields.getVisibility() == View.VISIBLE && fields.getChildCount() == 1, 20000));
        ((android.widget.EditText) fields.getChildAt(0).findViewById(R.id.label_edit)).setText("The door sticks");
        form.findViewById(R.id.next_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request must reach the published jobs at store-2 for customer id 2, with the typed
        // remarks.
        assertTrue("the request reaches the server as the customer's job at the store", FeatureTabHost.waitFor(() -> {
            try {
                JSONObject job = new org.json.JSONArray(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/published")).getJSONObject(0);
                return "store-2".equals(job.optString("workforce_store_id")) && "2".equals(job.optString("customer_id"))
                        && "The door sticks".equals(job.getJSONObject("additional_fields").optString("af-remarks"));
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        // Back on the Jobs tab, it lists the request first (it crashed on it).
        FeatureTabHost.comeBack();
        // Three items in the adapter with JOB-1004 in the first row means the new request was
        // added at the top.
        assertTrue("back on the Workforce tab, the request is listed first", FeatureTabHost.waitFor(() ->
                ((RecyclerView) tab.getView().findViewById(R.id.jobs_list)).getAdapter().getItemCount() == 3
                && "JOB-1004".equals(FeatureTabHost.text(((RecyclerView) tab.getView().findViewById(R.id.jobs_list)).getChildAt(0), R.id.job_id)), 20000));
    }

    /** Looks the store code up on the job form; the message of the dialog that answers. */
    private static String storeSearch(AppCompatActivity form, String code) throws InterruptedException {
        // Keeps the current dialog so the wait can tell when the search answers with a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) form.findViewById(R.id.store_name)).setText(code);
        form.findViewById(R.id.workforce_store_search).performClick();
        assertTrue(FeatureTabHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // The answer is read from the dialog's standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void aCustomerOpensTheirDoneJobAndRatesIt() throws Exception {
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        BaseStarterFragment tab = FeatureTabHost.homeTab("workforce");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> tab.getView() != null && tab.getView().findViewById(R.id.jobs_list) != null
                && ((RecyclerView) tab.getView().findViewById(R.id.jobs_list)).getChildCount() == 2, 20000));
        RecyclerView jobs = tab.getView().findViewById(R.id.jobs_list);
        // Picks the row showing JOB-1003, whichever position it has.
        View done = "JOB-1003".equals(FeatureTabHost.text(jobs.getChildAt(0), R.id.job_id)) ? jobs.getChildAt(0) : jobs.getChildAt(1);
        done.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(io.aida.plato.activities.workforce.CustomerJobModalActivity.class.getName(), opened.getComponent().getClassName());
        AppCompatActivity job = Robolectric.buildActivity(io.aida.plato.activities.workforce.CustomerJobModalActivity.class, opened).setup().get();
        // Waits for the Done status and the rating button to appear together.
        assertTrue("the done job shows with its rating button", FeatureTabHost.waitFor(() -> job.findViewById(R.id.rate) != null
                && "Done".equals(FeatureTabHost.text(job.getWindow().getDecorView(), R.id.status))
                && job.findViewById(R.id.rate).getVisibility() == View.VISIBLE, 20000));
        assertEquals("JOB-1003", FeatureTabHost.text(job.getWindow().getDecorView(), R.id.job_id));

        job.findViewById(R.id.rate).performClick();
        Intent rating = shadowOf(job).getNextStartedActivity();
        assertEquals(io.aida.plato.activities.workforce.CustomerJobRatingModalActivity.class.getName(), rating.getComponent().getClassName());
        // The rating intent carries the whole job as JSON under "job"; its id is workforce-3.
        assertEquals("workforce-3", new JSONObject(rating.getStringExtra("job")).getString("id"));
    }

    @Test
    public void aJobOpenedAsAFeatureItemIsFetchedAndShown() throws Exception {
        FeatureTabHost.signIn(FeatureTabHost.LEVEL, "grace@example.com", "secret123");
        FeatureTabHost.homeTab("workforce");
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), io.aida.plato.activities.navigation.FeatureItemModalActivity.class);
        intent.putExtra("level", FeatureTabHost.LEVEL.toJson());
        intent.putExtra("feature_id", "workforce");
        intent.putExtra("item_id", "workforce-1");
        // Only the item id is passed, so the screen has to fetch the job before showing it.
        AppCompatActivity item = Robolectric.buildActivity(io.aida.plato.activities.navigation.FeatureItemModalActivity.class, intent).setup().get();
        assertTrue("the job is fetched and shown", FeatureTabHost.waitFor(() -> item.findViewById(R.id.job_id) != null
                && "JOB-1001".equals(FeatureTabHost.text(item.getWindow().getDecorView(), R.id.job_id)), 20000));
    }

    /** The second job of the Assigned tab, tapped: its screen once the transition button shows. */
    private static WorkerJobModalActivity secondAssignedJob() throws Exception {
        // Same path as the first worker test, but taps the second Assigned row and waits for its
        // second transition button.
        BaseStarterFragment tab = FeatureTabHost.homeTab("workforce");
        AppCompatActivity host = FeatureTabHost.show(tab);
        assertTrue(FeatureTabHost.waitFor(() -> pages(tab) != null && pages(tab).getCount() == 3, 20000));
        BaseStarterFragment assigned = pages(tab).getItem(1);
        ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        assertTrue(FeatureTabHost.waitFor(() -> assigned.getView() != null && assigned.getView().findViewById(R.id.jobs_list) != null
                && ((RecyclerView) assigned.getView().findViewById(R.id.jobs_list)).getChildCount() == 2, 20000));
        ((RecyclerView) assigned.getView().findViewById(R.id.jobs_list)).getChildAt(1).performClick();
        WorkerJobModalActivity screen = Robolectric.buildActivity(WorkerJobModalActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> screen.findViewById(R.id.act2) != null
                && screen.findViewById(R.id.act2).getVisibility() == View.VISIBLE, 20000));
        return screen;
    }

    private static FragmentTabAdapter pages(BaseStarterFragment tab) {
        // Returns null rather than throwing while the tab's view or pager is not yet built.
        View pager = tab.getView() == null ? null : tab.getView().findViewById(R.id.pager);
        return pager == null ? null : (FragmentTabAdapter) ((ViewPager) pager).getAdapter();
    }

    private static String state() {
        // The state id of workforce-1 on the server, or null if the fetch or JSON reading fails.
        try {
            return new JSONObject(FeatureTabHost.serverGet(FeatureTabHost.LEVEL, "features/workforce/jobs/workforce-1"))
                    .getJSONObject("job_state").getString("id");
        } catch (Exception e) {
            return null;
        }
    }
}
