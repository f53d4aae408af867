/*
 * Robolectric tests drive each kind of challenge task end to end against the server supplied by
 * the FeatureTabHost.Server rule. Each test builds an activity, waits for its list or views to
 * bind, and taps through them. Robolectric records started intents instead of launching them, so
 * the tests take each intent and build the next activity from it. A test passes once the task's
 * challenge_task_answers collection holds exactly one record, and that record is read back for its
 * fields. The helpers all poll with waitFor and write what they find into a one-element array,
 * because a lambda can only change a captured local through an effectively final reference.
 */
package app.challenge;

import static app.feature2.FeatureTabHost.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.OrganisationLevel;
import app.feature2.FeatureTabHost;
import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.challenges.ChallengeModalActivity;
import io.aida.plato.activities.challenges.ChallengeTaskModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.app.R;

/**
 * From the Challenges tab, a challenge's open quiz task opens (ChallengeTaskModalActivity), its start
 * button opens the quiz (ChallengeTaskQuizModalActivity); the answers of each question, once finished, reach the
 * server as the task's answer (challenges/{c}/challenge_tasks/{t}/challenge_task_answers). The photo, GPS check-in,
 * QR and puzzle tasks below start from the same task screen and send their answers there too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeQuizTaskTest {
    /**
     * The rule gives each test a signed-in session and the server that count and serverGet read.
     * After server.restart, a test must sign in and pick the organisation again before it opens
     * any screen.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.signedIn();
    /**
     * Every serverGet and the intent extras built in startTask use this one level, so the screens
     * and the checks address the same organisation.
     */
    private final OrganisationLevel level = FeatureTabHost.LEVEL;

    /**
     * The quiz of challenges-2 has two seeded questions. Each is answered by tapping an option and
     * then next. On the last question, next brings up an AlertDialog whose positive button submits
     * the answers.
     */
    @Test
    public void aQuizTasksAnswersReachTheServer() throws Exception {
        AppCompatActivity host = FeatureTabHost.show(FeatureTabHost.homeTab("challenges"));
        BaseStarterFragment tab = (BaseStarterFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The seed holds three challenges, and awaitList waits until exactly three rows are bound
        // before the test taps one.
        RecyclerView challenges = awaitList(host, 3);
        challenges.getChildAt(1).performClick(); // "Challenges item 2": the quiz, then a check-in
        // The row click only records an intent; started(host) takes it so the test can build the
        // challenge screen itself.
        ChallengeModalActivity challenge = Robolectric.buildActivity(ChallengeModalActivity.class, started(host)).setup().get();
        ChallengeTaskQuizModalActivity quiz = quiz(challenge);

        ViewPager pager = quiz.findViewById(R.id.assessment_questions_pager);
        option(pager, "Monday").performClick();
        quiz.findViewById(R.id.next_container).performClick();
        // Waiting for page 1 makes the next option lookup search the second question rather than
        // the first.
        assertTrue(FeatureTabHost.waitFor(() -> pager.getCurrentItem() == 1, 5000));
        option(pager, "On the roof").performClick();
        quiz.findViewById(R.id.next_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The quiz finishing does not mean the upload is done, so the server check below polls on
        // its own and for longer.
        assertTrue("the quiz closes", FeatureTabHost.waitFor(quiz::isFinishing, 5000));

        // challenges-2 is the row tapped at index 1, and task-3 is the quiz opened from its first
        // task row.
        String answers = "features/challenges/challenges/challenges-2/challenge_tasks/task-3/challenge_task_answers";
        assertTrue("the answer reaches the server", FeatureTabHost.waitFor(() -> count(answers) == 1, 20000));
        // The single stored record nests the choices under challenge_task_answers, keyed by
        // question id, with an options array of chosen option ids. Monday is stored as c2-q1-a and
        // On the roof as c2-q2-b.
        JSONObject sent = new JSONArray(FeatureTabHost.serverGet(level, answers)).getJSONObject(0);
        JSONObject chosen = sent.getJSONObject("challenge_task_answers");
        assertEquals("c2-q1-a", chosen.getJSONObject("c2-q1").getJSONArray("options").getString(0));
        assertEquals("c2-q2-b", chosen.getJSONObject("c2-q2").getJSONArray("options").getString(0));
        assertEquals("task-3", sent.getString("challenge_task_id"));
    }

    /** The quiz with a text question left blank: finished, the challenge lists the task with its points (1 of 3 right). */
    @Test
    public void aQuizFinishedWithItsTextQuestionBlankShowsItsPoints() throws Exception {
        // The seed is edited so that the quiz of the second challenge gets a third question,
        // c2-q3, at position 2, after the other two. Its single option is marked as the correct
        // answer. The server then restarts with this data, which ends the rule's session.
        server.restart(FeatureTabHost.seedEdited(seed -> seed.getAsJsonObject("collections").getAsJsonArray("features/challenges/challenges")
                .get(1).getAsJsonObject().getAsJsonArray("challenge_tasks").get(0).getAsJsonObject().getAsJsonObject("question_bank")
                .getAsJsonArray("questions").add(com.google.gson.JsonParser.parseString("{\"id\": \"c2-q3\", \"question\": \"Which city hosts it?\","
                        + " \"question_type\": 2, \"position\": 2, \"options\": [{\"id\": \"c2-q3-a\", \"option\": \"Berlin\", \"is_correct_answer\": true}]}"))));
        // Signing in and selecting the organisation again are needed because the restart dropped
        // the session the rule set up.
        FeatureTabHost.signIn(level, "ada@example.com", "secret123");
        FeatureTabHost.organisation(level);
        AppCompatActivity host = FeatureTabHost.show(FeatureTabHost.homeTab("challenges"));
        awaitList(host, 3).getChildAt(1).performClick();
        // The intent is kept so that the same challenge screen can be rebuilt after the quiz
        // closes.
        Intent opened = started(host);
        ChallengeModalActivity challenge = Robolectric.buildActivity(ChallengeModalActivity.class, opened).setup().get();
        ChallengeTaskQuizModalActivity quiz = quiz(challenge);
        ViewPager pager = quiz.findViewById(R.id.assessment_questions_pager);
        option(pager, "Monday").performClick();
        quiz.findViewById(R.id.next_container).performClick();
        // No page wait is needed here: option() polls the current page, and On the roof appears
        // only once the pager has moved to the second question.
        option(pager, "On the roof").performClick();
        quiz.findViewById(R.id.next_container).performClick();
        // The text page is a fragment whose view stays null until it is created, so every lookup
        // checks page() and answer_edit for null before asking isShown.
        assertTrue("the text question shows", FeatureTabHost.waitFor(() -> pager.getCurrentItem() == 2 && page(pager) != null
                && page(pager).findViewById(R.id.answer_edit) != null && page(pager).findViewById(R.id.answer_edit).isShown(), 20000));
        quiz.findViewById(R.id.next_container).performClick(); // its answer left blank
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the quiz closes", FeatureTabHost.waitFor(quiz::isFinishing, 5000));

        // Rebuilt from the same intent, the challenge screen loads its tasks again. Its two rows
        // are the quiz and then the check-in.
        ChallengeModalActivity again = Robolectric.buildActivity(ChallengeModalActivity.class, opened).setup().get();
        View done = awaitList(again, 2).getChildAt(0);
        // The rendered text doubles as the failure message. The trailing space in "3 " keeps a
        // value such as 30 from passing.
        assertTrue(FeatureTabHost.text(done, R.id.task_points), FeatureTabHost.text(done, R.id.task_points).startsWith("3 "));
    }

    /** The photo task: the camera's picture, cropped, is sent as the task's answer (multipart photo). */
    @Test
    public void aPhotoTasksPictureReachesTheServer() throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // The camera permission is granted first, so the photo screen starts the camera directly.
        // Without it, the next test shows that Dexter's permission activity is started instead.
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        Activity photo = photoTask();

        // The first intent the photo screen starts must be the image capture action.
        Intent camera = started(photo);
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The photo screen has already created the capture file in the internal temp dir, and the
        // test takes the first file listed there. The test then writes a 40 by 20 PNG into that
        // file, as the camera app would. If the directory were empty, indexing [0] would throw.
        java.io.File shot = app.util.StorageFiles.getInternalTempDir(application, level).listFiles()[0];
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 20, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        androidx.fragment.app.Fragment fragment = ((AppCompatActivity) photo).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A successful result with a null data intent goes straight to the fragment in
        // fragment_container. The screen must therefore read the picture from the file, and it
        // goes on to start the crop screen.
        fragment.onActivityResult(1000, Activity.RESULT_OK, null);
        Intent crop = shadowOf(application).getNextStartedActivity();
        // The crop activity's class is read from the intent's component and loaded by name, so the
        // test builds whatever crop screen was requested.
        Robolectric.buildActivity(Class.forName(crop.getComponent().getClassName()).asSubclass(Activity.class), crop).setup();
        // (the crop screen writes the square picture back into the same file; its preview is not needed here)
        photo.findViewById(R.id.submit).performClick();

        String answers = "features/challenges/challenges/challenges-1/challenge_tasks/task-2/challenge_task_answers";
        assertTrue("the photo reaches the server", FeatureTabHost.waitFor(() -> count(answers) == 1, 20000));
        // The stored record carries a photo_url under /uploads/, which shows the picture arrived
        // as an uploaded file.
        String url = new JSONArray(FeatureTabHost.serverGet(level, answers)).getJSONObject(0).getString("photo_url");
        assertTrue(url, url.contains("/uploads/"));
    }

    /** The photo task when the person refuses the camera: tapping submit sends nothing and the screen stays. */
    @Test
    public void aPhotoTaskSubmittedAfterTheCameraIsRefusedSendsNothing() throws Exception {
        Activity photo = photoTask();

        // The camera permission is asked for; the person refuses it.
        Intent asked = started(photo);
        // With no permission granted, the first activity the photo screen starts is Dexter's
        // permission activity.
        assertEquals(com.karumi.dexter.DexterActivity.class.getName(), asked.getComponent().getClassName());
        Activity dexter = Robolectric.buildActivity(com.karumi.dexter.DexterActivity.class, asked).setup().get();
        // The permission request Dexter recorded is answered through onRequestPermissionsResult
        // with a denial, as the system would deliver it.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(dexter).getLastRequestedPermission();
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { android.content.pm.PackageManager.PERMISSION_DENIED });

        // The submit button must be visible again before it is tapped, or the click would prove
        // nothing.
        assertTrue(FeatureTabHost.waitFor(() -> photo.findViewById(R.id.submit) != null && photo.findViewById(R.id.submit).isShown(), 20000));
        photo.findViewById(R.id.submit).performClick();

        String answers = "features/challenges/challenges/challenges-1/challenge_tasks/task-2/challenge_task_answers";
        // A condition that is always false makes waitFor simply let one second of work run. The
        // absence of an upload cannot be polled for, only checked after a delay.
        FeatureTabHost.waitFor(() -> false, 1000);
        assertEquals(0, count(answers));
        // The screen must stay open as well as send nothing.
        assertFalse(photo.isFinishing());
    }

    /** The GPS check-in: far from the venue the check-in stays off; at the venue it is on and reaches the server. */
    @Test
    public void aCheckInIsTakenOnlyAtTheVenue() throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        // Both location permissions are granted and the GPS provider is enabled on the shadow
        // LocationManager, so the check-in screen can receive updates.
        shadowOf(application).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager locations = (android.location.LocationManager) application.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        // The check-in is the task at index 1 of challenges-2. The intent its start button fires
        // is used to build the GPS screen.
        Activity checkIn = Robolectric.buildActivity(io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity.class, startTask("challenges-2", 1)).setup().get();
        FeatureTabHost.waitFor(() -> false, 1500); // the location request starts a second after the screen

        // The first fix is far away. The distance text fills in, but check_in must stay disabled.
        shadowOf(locations).simulateLocation(at(48.8566, 2.3522)); // Paris
        assertTrue(FeatureTabHost.waitFor(() -> ((TextView) checkIn.findViewById(R.id.distance)).getText().length() > 0, 5000));
        assertTrue(!checkIn.findViewById(R.id.check_in).isEnabled());
        FeatureTabHost.waitFor(() -> false, 1200); // updates come at most once a second
        shadowOf(locations).simulateLocation(at(52.52001, 13.40501)); // the main hall
        // The distance text serves as the failure message, so a failure shows how far the screen
        // still thought it was.
        assertTrue(((TextView) checkIn.findViewById(R.id.distance)).getText().toString(), FeatureTabHost.waitFor(() -> checkIn.findViewById(R.id.check_in).isEnabled(), 5000));
        checkIn.findViewById(R.id.check_in).performClick();

        // task-4 is the check-in's task; a single stored record counts as success.
        String answers = "features/challenges/challenges/challenges-2/challenge_tasks/task-4/challenge_task_answers";
        assertTrue("the check-in reaches the server", FeatureTabHost.waitFor(() -> count(answers) == 1, 20000));
        // The screen finishes once the check-in is sent.
        assertTrue(checkIn.isFinishing());
    }

    /** The QR task: a wrong code is refused with a message; the task's code, shown to the camera, reaches the server. */
    @Test
    public void aQrTasksCodeReachesTheServer() throws Exception {
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(android.Manifest.permission.CAMERA);
        // The QR task is the first task, at index 0, of challenges-1.
        Activity scan = Robolectric.buildActivity(io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity.class, startTask("challenges-1", 0)).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> scan.findViewById(R.id.barcode_scanner) != null, 20000));
        // The half-second pause lets the camera permission request run before the scanner's
        // callback is read.
        FeatureTabHost.waitFor(() -> false, 500); // the camera permission is asked for first
        com.journeyapps.barcodescanner.BarcodeView camera = ((com.journeyapps.barcodescanner.DecoratedBarcodeView) scan.findViewById(R.id.barcode_scanner)).getBarcodeView();
        // BarcodeView keeps its decode callback in a private field named callback. Reading it
        // through reflection lets the test hand results straight to the screen without any camera
        // frame. If the library renames the field, getDeclaredField throws NoSuchFieldException.
        java.lang.reflect.Field field = com.journeyapps.barcodescanner.BarcodeView.class.getDeclaredField("callback");
        field.setAccessible(true);
        com.journeyapps.barcodescanner.BarcodeCallback decoded = (com.journeyapps.barcodescanner.BarcodeCallback) field.get(camera);

        // A code that differs from the task's shows the toast, and the test then carries on
        // scanning.
        decoded.barcodeResult(read("SOMEWHERE-ELSE"));
        assertEquals("Not the correct code", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        decoded.barcodeResult(read("WELCOME-DESK"));
        // isFinishing is true at once, so the matching code finishes the screen within the
        // barcodeResult call itself.
        assertTrue(scan.isFinishing());
        String answers = "features/challenges/challenges/challenges-1/challenge_tasks/task-1/challenge_task_answers";
        assertTrue("the scan reaches the server", FeatureTabHost.waitFor(() -> count(answers) == 1, 20000));
        assertEquals("task-1", new JSONArray(FeatureTabHost.serverGet(level, answers)).getJSONObject(0).getString("challenge_task_id"));
    }

    /** The puzzle task: from the Challenges tab, a swap that solves the puzzle shows the win and reaches the server; reopened, the solved puzzle takes no more swaps. */
    @Test
    public void aSolvedPuzzleTaskReachesTheServer() throws Exception {
        AppCompatActivity host = FeatureTabHost.show(FeatureTabHost.homeTab("challenges"));
        // The third challenge row holds the puzzle, and its single task row is tapped next.
        awaitList(host, 3).getChildAt(2).performClick(); // "Challenges item 3": the puzzle
        ChallengeModalActivity challenge = Robolectric.buildActivity(ChallengeModalActivity.class, started(host)).setup().get();
        awaitList(challenge, 1).getChildAt(0).performClick();
        ChallengeTaskModalActivity task = Robolectric.buildActivity(ChallengeTaskModalActivity.class, started(challenge)).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> task.findViewById(R.id.start) != null && task.findViewById(R.id.start).isShown(), 20000));
        task.findViewById(R.id.start).performClick();
        Intent opened = started(task);
        ChallengeTaskPuzzleModalActivity puzzle = Robolectric.buildActivity(ChallengeTaskPuzzleModalActivity.class, opened).setup().get();
        // awaitGrid waits for exactly two pieces, which makes the tap of piece 0 and then piece 1
        // one swap.
        RecyclerView grid = awaitGrid(puzzle);
        assertTrue(!puzzle.findViewById(R.id.win_text).isShown());
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        assertTrue("the win text shows", FeatureTabHost.waitFor(() -> puzzle.findViewById(R.id.win_text).isShown(), 5000));

        String answers = "features/challenges/challenges/challenges-3/challenge_tasks/task-5/challenge_task_answers";
        assertTrue("the result reaches the server", FeatureTabHost.waitFor(() -> count(answers) == 1, 20000));
        JSONObject sent = new JSONArray(FeatureTabHost.serverGet(level, answers)).getJSONObject(0);
        assertEquals("task-5", sent.getString("challenge_task_id"));
        // A single swap solves the two-piece puzzle, so the stored moves value is exactly 1.
        assertEquals(1, sent.getInt("moves"));

        // Rebuilding from the same start intent shows that the solved state survives reopening.
        ChallengeTaskPuzzleModalActivity again = Robolectric.buildActivity(ChallengeTaskPuzzleModalActivity.class, opened).setup().get();
        RecyclerView solved = awaitGrid(again);
        assertTrue("it opens solved", again.findViewById(R.id.win_text).isShown());
        solved.getChildAt(0).performClick();
        // An alpha of exactly 1, with zero tolerance, is the check that the tap did not pick up
        // the piece.
        assertEquals("a piece of the solved puzzle is not picked up", 1f, solved.getChildAt(0).getAlpha(), 0f);
    }

    /** The photo task of challenges-1 (task-2), opened and started: its photo screen. */
    private Activity photoTask() throws Exception {
        // The photo task is the task at index 1 of challenges-1, stored as task-2.
        return Robolectric.buildActivity(io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity.class, startTask("challenges-1", 1)).setup().get();
    }

    /** Opens the challenge's task at this index on its task screen and taps start: the screen the task starts. */
    private Intent startTask(String challengeId, int index) throws Exception {
        // The challenge JSON comes from the server, so the task extras match what the screens
        // would receive. The task at the given index is passed as its own JSON string, alongside
        // the whole challenge. Tapping start then yields the intent for the task-specific screen,
        // which callers build.
        android.app.Application application = org.robolectric.RuntimeEnvironment.getApplication();
        JSONObject challenge = new JSONObject(FeatureTabHost.serverGet(level, "features/challenges/challenges/" + challengeId));
        Intent open = new Intent(application, ChallengeTaskModalActivity.class);
        new app.util.IntentExtrasBuilder(open).putLevel(level).putString("feature_id", "challenges")
                .putString("challenge_task", challenge.getJSONArray("challenge_tasks").getJSONObject(index).toString())
                .putString("challenge", challenge.toString()).applyExtras();
        ChallengeTaskModalActivity task = Robolectric.buildActivity(ChallengeTaskModalActivity.class, open).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> task.findViewById(R.id.start) != null && task.findViewById(R.id.start).isShown(), 20000));
        task.findViewById(R.id.start).performClick();
        return started(task);
    }

    /**
     * The grid must be bound with exactly two pieces; a grid of any other size keeps waiting until
     * the 20 second timeout fails the assertion.
     */
    private static RecyclerView awaitGrid(Activity activity) throws InterruptedException {
        RecyclerView[] grid = new RecyclerView[1];
        assertTrue("the pieces show", FeatureTabHost.waitFor(() -> (grid[0] = activity.findViewById(R.id.grid)) != null
                && grid[0].getChildCount() == 2, 20000));
        return grid[0];
    }

    /** What the camera decodes from a QR code with this text. */
    private static com.journeyapps.barcodescanner.BarcodeResult read(String text) {
        // Only the text and the QR_CODE format are set. The raw bytes, result points and source
        // data are null, because only the decoded text is compared.
        return new com.journeyapps.barcodescanner.BarcodeResult(new com.google.zxing.Result(text, null, null, com.google.zxing.BarcodeFormat.QR_CODE), null);
    }

    /**
     * Both time fields are set to now. Android treats a Location without time or elapsed-realtime
     * nanos as incomplete.
     */
    private static android.location.Location at(double latitude, double longitude) {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** The challenge's first task, the quiz, tapped and started: the quiz once its questions show. */
    private static ChallengeTaskQuizModalActivity quiz(ChallengeModalActivity challenge) throws InterruptedException {
        // The quiz is the first of the challenge's two task rows.
        awaitList(challenge, 2).getChildAt(0).performClick();
        ChallengeTaskModalActivity task = Robolectric.buildActivity(ChallengeTaskModalActivity.class, started(challenge)).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> task.findViewById(R.id.start) != null && task.findViewById(R.id.start).isShown(), 20000));
        task.findViewById(R.id.start).performClick();
        // The pager is awaited because the questions are bound after setup, and option() and
        // page() read it.
        ChallengeTaskQuizModalActivity quiz = Robolectric.buildActivity(ChallengeTaskQuizModalActivity.class, started(task)).setup().get();
        assertTrue(FeatureTabHost.waitFor(() -> quiz.findViewById(R.id.assessment_questions_pager) != null, 20000));
        return quiz;
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue. Each call therefore
     * returns a newly started intent, or fails after 5 seconds.
     */
    private static Intent started(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        assertTrue(FeatureTabHost.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 5000));
        return next[0];
    }

    /**
     * The count must match exactly: a list still binding, or one with extra rows, keeps waiting
     * until the timeout fails the assertion.
     */
    private static RecyclerView awaitList(Activity activity, int count) throws InterruptedException {
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(FeatureTabHost.waitFor(() -> (list[0] = activity.findViewById(R.id.list)) != null
                && list[0].getChildCount() == count, 20000));
        return list[0];
    }

    /** The view of the pager's current question. */
    private static View page(ViewPager pager) {
        // instantiateItem returns the adapter's fragment for the current position. Its view can be
        // null while the fragment is being created, so callers check for null.
        return ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /**
     * Each poll scans the current page's option rows and compares each title to text with
     * contentEquals. The last matching row wins, and the row is returned for clicking.
     */
    private static View option(ViewPager pager, String text) throws InterruptedException {
        View[] found = new View[1];
        assertTrue("option " + text + " shows", FeatureTabHost.waitFor(() -> {
            View page = ((androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
            RecyclerView options = page == null ? null : page.findViewById(R.id.options);
            for (int i = 0; options != null && i < options.getChildCount(); i++) {
                if (text.contentEquals(((TextView) options.getChildAt(i).findViewById(R.id.title)).getText())) found[0] = options.getChildAt(i);
            }
            return found[0] != null;
        }, 20000));
        return found[0];
    }
}
