/*
 * Drives the app's start and sign-in screens end to end under Robolectric, against a StubServer
 * seeded from a temporary copy of stubs/stubserver/seed.json with login texts, the terms switch
 * and the language list set. Before each test, startServer publishes the server's base URL in
 * plato.base_url and resets the install; tests that need another seed stop that server and start
 * their own. The flow moves from screen to screen through waitForStartedActivity, which idles the
 * main looper and takes the next started intent, and launch, which builds the activity that intent
 * names. assertStarts checks each hop.
 */
package io.aida.plato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.feature.OrganisationRepository;
import app.feature.UserService;
import app.feature2.FeatureTabHost;
import app.ui.base.StringResolver;
import app.util.StorageFiles;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.activities.login.email_password.EmailRequestResetPasswordActivity;
import io.aida.plato.activities.login.email_password.EmailResetPasswordActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordStartActivity;
import io.aida.plato.activities.navigation.BottomNavigationActivity;
import io.aida.plato.activities.splash.FirstTimeDownloadActivity;
import io.aida.plato.activities.splash.ImageRotationActivity;
import io.aida.plato.activities.splash.SplashActivity;
import io.aida.plato.models.Network;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import stubserver.StubServer;

/**
 * The app's start under Robolectric against the stand-in server (stubs/stubserver): each screen is created from the
 * intent the previous one started, as the system would, with the main looper idled and Ion's and the
 * AsyncTasks' background threads waited for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartChainTest {
    /**
     * Upper bound in milliseconds for each wait in this class; a wait that runs out fails the
     * test.
     */
    private static final long TIMEOUT_MS = 20_000;

    /**
     * Replaced by tests that need another seed; stopServer stops whichever server is current.
     */
    private StubServer server;
    private Context context;

    /** The login screens' texts come from the organisation's "resources" (flat keys, read by StringResolver). */
    static final String LOGIN_ERROR = "Wrong email or password. Please try again.";

    @Before
    public void startServer() throws Exception {
        // The default seed turns terms off and sets an empty language list (see the one-argument
        // overload).
        server = StubServer.start(0, seedWithLoginTexts(false));
        System.setProperty("plato.base_url", server.baseUrl());
        context = RuntimeEnvironment.getApplication();
        // Each test is a fresh install (EditionDownloadTask2 downloads the splash images with Picasso).
        FeatureTabHost.freshInstall();
    }

    /** The stand-in's seed, with the login texts added to the organisation's resources when the seed has none. */
    private static Path seedWithLoginTexts(boolean termsEnabled) throws Exception {
        // An empty array, not null, so app_config.langs is overwritten with no languages instead
        // of being kept from seed.json.
        return seedWithLoginTexts(termsEnabled, new com.google.gson.JsonArray());
    }

    /** As above; langs (when not null) becomes the organisation's app_config.langs (the languages offered besides the default). */
    private static Path seedWithLoginTexts(boolean termsEnabled, com.google.gson.JsonArray langs) throws Exception {
        // Read relative to the working directory, so the tests must run from the directory that
        // contains stubs.
        Path seed = Paths.get("stubs/stubserver/seed.json");
        JsonObject json = JsonParser.parseString(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject organisation = json.getAsJsonObject("organisation");
        // An existing resources object is reused and added to, so the seed's own keys stay; the
        // two login keys are written only when missing.
        JsonObject resources = organisation.has("resources") ? organisation.getAsJsonObject("resources") : new JsonObject();
        if (!resources.has("login.message.error")) resources.addProperty("login.message.error", LOGIN_ERROR);
        if (!resources.has("login.message.locked")) resources.addProperty("login.message.locked", "Your account is locked.");
        organisation.add("resources", resources);
        // Written on every call, so each seed sets the terms switch explicitly; seed.json must
        // have organisation.app_config, or getAsJsonObject returns null and this line throws.
        organisation.getAsJsonObject("app_config").addProperty("force_accept_terms", termsEnabled);
        // With null, the seed's own langs, if any, are kept unchanged.
        if (langs != null) organisation.getAsJsonObject("app_config").add("langs", langs);
        // Each call writes a new temp file that is deleted when the JVM exits, so seed.json itself
        // is never changed.
        Path file = Files.createTempFile("start-seed", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, json.toString().getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @After
    public void stopServer() {
        // The null check covers a StubServer.start failure in startServer that happens before
        // server is assigned.
        System.clearProperty("plato.base_url");
        if (server != null) server.stop();
    }

    /** Idles the main looper until the condition holds, letting background threads (Ion, AsyncTask) run meanwhile. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The main looper's clock goes on with real time, so delayed posts (the fragments' content inflate, the
        // profile save's one-second wait) run too.
        if (!FeatureTabHost.waitFor(condition, TIMEOUT_MS)) throw new AssertionError("timed out waiting for " + what
                + " (latest toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /**
     * A field rather than a local, because the condition lambda assigns it.
     */
    private Intent nextStarted;

    /** Waits for the app to start an activity (from any screen) and returns its intent. */
    private Intent waitForStartedActivity(String what) throws InterruptedException {
        // Reset so an intent left over from an earlier wait is never returned.
        nextStarted = null;
        waitFor(what, () -> {
            // The paused looper also holds delayed posts (the splash delay, the image rotation): run them as time passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Takes the oldest start not yet consumed, so consecutive waits see the app's starts
            // in order; a start made while an earlier screen ran is returned at once.
            nextStarted = shadowOf((android.app.Application) context).getNextStartedActivity();
            return nextStarted != null;
        });
        // Never null here, because waitFor throws if no start appears within TIMEOUT_MS.
        return nextStarted;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component; the caller's variable type must match it,
        // or the assignment fails with a ClassCastException.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, as the system would on
        // launch.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        // Checked first so that a missing start fails with this message instead of a
        // NullPointerException on getComponent.
        assertNotNull("no activity was started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    /** Launcher -> first download -> splash rotation -> the login screen of the organisation's auth mode. */
    private EmailPasswordStartActivity runToLoginScreen() throws Exception {
        // Built without an intent, as from the launcher; every later screen is reached only
        // through the intents this one and its successors start.
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent download = waitForStartedActivity("the first download screen");
        assertStarts(FirstTimeDownloadActivity.class, download);
        launch(download);
        Intent rotation = waitForStartedActivity("the splash rotation");
        assertStarts(ImageRotationActivity.class, rotation);
        // The rotation's delayed posts run while waitForStartedActivity idles the looper in 100 ms
        // steps, until the login screen starts.
        launch(rotation);
        Intent login = waitForStartedActivity("the login screen");
        assertStarts(EmailPasswordStartActivity.class, login);
        return launch(login);
    }

    /**
     * Clicks the start screen's login button and builds the email and password screen that this
     * starts.
     */
    private EmailPasswordLoginActivity openEmailLogin(EmailPasswordStartActivity start) throws Exception {
        ((Button) start.findViewById(R.id.login)).performClick();
        Intent loginIntent = waitForStartedActivity("the email + password login");
        assertStarts(EmailPasswordLoginActivity.class, loginIntent);
        return launch(loginIntent);
    }

    /**
     * Fills both fields and clicks login without waiting; callers then wait for the next screen or
     * a toast.
     */
    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((Button) login.findViewById(R.id.login)).performClick();
    }

    @Test
    public void launcherReachesTheLoginScreenWithTheOrganisationStored() throws Exception {
        EmailPasswordStartActivity start = runToLoginScreen();

        OrganisationLevel level = AppConfig.getDefaultLevel();
        OrganisationRepository repository = new OrganisationRepository(context, level);
        // The first download must have stored the organisation for the default level.
        assertTrue("the organisation is stored", repository.hasCachedOrganisations());
        Network organisation = repository.getCachedOrganisation();
        assertEquals("Stand-in Organisation", organisation.getName());
        assertTrue(organisation.getFeatures().size() > 0);
        assertEquals(android.view.View.VISIBLE, start.findViewById(R.id.login).getVisibility());

        // EditionDownloadTask2 saved the organisation's splash images for the rotation.
        File splashDir = StorageFiles.getSplashDir(context, level);
        // list() returns null when the directory is missing, hence the not-null check before the
        // count comparison.
        String[] saved = splashDir.list();
        assertNotNull(saved);
        // One saved file per splash image in the organisation.
        assertEquals(organisation.getSplashImages().size(), saved.length);
        // EditionDownloadTask saved the main splash that the login screens show.
        File mainSplash = new File(StorageFiles.getMainSplashDir(context, level), organisation.getStoreConfig().getSplashName());
        // Waited for rather than asserted, because the main splash may still be saving after the
        // login screen has opened.
        waitFor("the main splash", mainSplash::exists);
    }

    @Test
    public void emailPasswordLoginReachesTheHomeTabs() throws Exception {
        EmailPasswordLoginActivity login = openEmailLogin(runToLoginScreen());
        logIn(login, "ada@example.com", "secret123");

        // After a login the router asks for the profile (app.base.SplashActivity.exitToHome marks it to complete).
        Intent profile = waitForStartedActivity("the profile check after login");
        assertEquals("io.aida.plato.activities.profile.EditProfileModalActivity", profile.getComponent().getClassName());
        // The post_login extra marks the editor as opened straight after the sign-in.
        assertTrue(profile.getExtras().getBoolean("post_login"));
        OrganisationLevel level = AppConfig.getDefaultLevel();
        // A stored attendee identity is how these tests tell that the user is signed in.
        assertNotNull("the user is signed in", PreferenceStore.getAttendeeIdentity(context, level));

        // The profile editor: the user's mandatory fields are filled, so saving goes on to the home screen.
        Activity editor = launch(profile);
        // next_container exists only once the editor's content has been inflated, which can happen
        // in a delayed post.
        waitFor("the profile form", () -> editor.findViewById(R.id.next_container) != null);
        editor.findViewById(R.id.next_container).performClick();
        Intent home = waitForStartedActivity("the home screen");
        assertStarts(BottomNavigationActivity.class, home);
        // Saving the profile cleared the should-complete mark that the login set.
        assertEquals(false, PreferenceStore.getShouldCompleteProfile(context, level));
        BottomNavigationActivity navigation = launch(home);
        // The pager's adapter is set only once the tabs are built, so reading it before this wait
        // could find none.
        waitFor("the home tabs", () -> {
            androidx.viewpager.widget.ViewPager pager = navigation.findViewById(R.id.viewPager);
            return pager.getAdapter() != null && pager.getAdapter().getCount() > 0;
        });
        androidx.viewpager.widget.ViewPager pager = navigation.findViewById(R.id.viewPager);
        Network organisation = new OrganisationRepository(context, level).getCachedOrganisation();
        // The pager has exactly one page per tab that getTabs yields for the stored organisation.
        assertEquals(organisation.getTabs(new StringResolver(context, level)).size(), pager.getAdapter().getCount());

        // The build's organisation (its package's) is one the rating prompt is for, and the install is older than
        // three days: the home asks; enjoying it leads to the rating, which opens the store and is not asked again.
        android.view.View prompt = navigation.findViewById(R.id.rating_prompt);
        assertEquals(android.view.View.VISIBLE, prompt.getVisibility());
        navigation.findViewById(R.id.positive_enjoying).performClick();
        assertEquals(android.view.View.VISIBLE, navigation.findViewById(R.id.rateContainer).getVisibility());
        navigation.findViewById(R.id.positive_rate).performClick();
        // Read from the activity's own shadow, which records the start of the store page for this
        // package.
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(navigation).getNextStartedActivity().getDataString());
        assertEquals(android.view.View.GONE, prompt.getVisibility());
        // This stored flag is what stops the prompt from being asked again.
        assertTrue(PreferenceStore.isRatingDone(context, level));
    }

    @Test
    public void wrongPasswordShowsTheLoginErrorMessage() throws Exception {
        EmailPasswordLoginActivity login = openEmailLogin(runToLoginScreen());
        logIn(login, "ada@example.com", "not-the-password");

        // Waits for any toast, then checks that its text is the seeded login error.
        waitFor("the login error toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(LOGIN_ERROR, ShadowToast.getTextOfLatestToast());
        // The loading overlay is hidden again once the failed login has returned.
        assertEquals(android.view.View.GONE, login.findViewById(R.id.loading_overlay).getVisibility());
    }

    /** After a login the router checks the profile: the editor opens (post_login) for the signed-in user. */
    private void assertSignedInAndProfileChecked(String what) throws Exception {
        // Shared by the flows that end in a sign-in: each must start the profile editor with
        // post_login and leave an attendee identity stored.
        Intent profile = waitForStartedActivity(what);
        assertEquals("io.aida.plato.activities.profile.EditProfileModalActivity", profile.getComponent().getClassName());
        assertTrue(profile.getExtras().getBoolean("post_login"));
        assertNotNull("the user is signed in", PreferenceStore.getAttendeeIdentity(context, AppConfig.getDefaultLevel()));
    }

    @Test
    public void signUpThenConfirmTheEmailSignsIn() throws Exception {
        EmailPasswordStartActivity start = runToLoginScreen();
        ((Button) start.findViewById(R.id.signup)).performClick();
        Intent signupIntent = waitForStartedActivity("the sign-up screen");
        assertStarts(EmailPasswordSignupActivity.class, signupIntent);
        EmailPasswordSignupActivity signup = launch(signupIntent);
        ((EditText) signup.findViewById(R.id.name)).setText("Margaret Hamilton");
        ((EditText) signup.findViewById(R.id.email)).setText("new.attendee@example.com");
        ((EditText) signup.findViewById(R.id.password)).setText("cobol1959");
        ((Button) signup.findViewById(R.id.sign_up)).performClick();

        // The organisation validates emails: the new account waits for the code the server sent.
        Intent confirmIntent = waitForStartedActivity("the email confirmation screen");
        assertStarts(EmailConfirmActivity.class, confirmIntent);
        // The email typed at sign-up reaches the confirmation screen in the email extra.
        assertEquals("new.attendee@example.com", confirmIntent.getExtras().getString("email"));
        // Sign-up alone stores no identity; only confirming the code signs the user in.
        assertNull("not signed in before the email is confirmed",
                PreferenceStore.getAttendeeIdentity(context, AppConfig.getDefaultLevel()));
        // The code StubServer recorded as last sent to this address.
        String code = server.lastCodeSentTo("new.attendee@example.com");
        assertNotNull("the server sent a confirmation code", code);
        EmailConfirmActivity confirm = launch(confirmIntent);
        ((EditText) confirm.findViewById(R.id.code)).setText(code);
        ((Button) confirm.findViewById(R.id.reset)).performClick();

        assertSignedInAndProfileChecked("the profile check after confirming the email");
    }

    @Test
    public void requestAndResetThePasswordSignsInWithTheNewOne() throws Exception {
        EmailPasswordLoginActivity login = openEmailLogin(runToLoginScreen());
        ((EditText) login.findViewById(R.id.email)).setText("ada@example.com");
        ((Button) login.findViewById(R.id.reset)).performClick();
        Intent requestIntent = waitForStartedActivity("the reset request screen");
        assertStarts(EmailRequestResetPasswordActivity.class, requestIntent);
        EmailRequestResetPasswordActivity request = launch(requestIntent);
        // The request screen comes prefilled with the email typed on the login screen.
        assertEquals("ada@example.com", ((EditText) request.findViewById(R.id.email)).getText().toString());
        ((Button) request.findViewById(R.id.reset)).performClick();

        Intent resetIntent = waitForStartedActivity("the reset screen");
        assertStarts(EmailResetPasswordActivity.class, resetIntent);
        String code = server.lastCodeSentTo("ada@example.com");
        assertNotNull("the server sent a reset code", code);
        EmailResetPasswordActivity reset = launch(resetIntent);
        assertEquals("ada@example.com", ((EditText) reset.findViewById(R.id.email)).getText().toString());
        ((EditText) reset.findViewById(R.id.code)).setText(code);
        ((EditText) reset.findViewById(R.id.password)).setText("engine1843");
        ((Button) reset.findViewById(R.id.confirm)).performClick();
        assertSignedInAndProfileChecked("the profile check after the reset");

        // The old password no longer works; the new one does.
        new UserService(context, AppConfig.getDefaultLevel()).clearSessionData();
        assertNull(PreferenceStore.getAttendeeIdentity(context, AppConfig.getDefaultLevel()));
        // The start chain runs again from the launcher, through the same three hops as before the
        // sign-in.
        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(waitForStartedActivity("the download screen"));
        launch(waitForStartedActivity("the splash rotation"));
        EmailPasswordLoginActivity again = openEmailLogin(launch(waitForStartedActivity("the login screen")));
        // Reset so that the wait below sees a toast from this login, not one left from earlier in
        // the test.
        ShadowToast.reset();
        logIn(again, "ada@example.com", "secret123");
        waitFor("the login error toast", () -> ShadowToast.getLatestToast() != null);
        // The old password is now rejected with the seeded login error.
        assertEquals(LOGIN_ERROR, ShadowToast.getTextOfLatestToast());
        // The same login screen is reused for a second attempt, this time with the new password.
        logIn(again, "ada@example.com", "engine1843");
        assertSignedInAndProfileChecked("the profile check after a login with the new password");
    }

    @Test
    public void termsComeAfterTheLoginWhenTheOrganisationEnablesThem() throws Exception {
        // Replaces the server from startServer with one whose seed turns force_accept_terms on;
        // the property must point at the new URL before the start begins.
        server.stop();
        server = StubServer.start(0, seedWithLoginTexts(true));
        System.setProperty("plato.base_url", server.baseUrl());

        EmailPasswordLoginActivity login = openEmailLogin(runToLoginScreen());
        logIn(login, "ada@example.com", "secret123");
        // With terms on, the login leads to TOSActivity before the profile check.
        Intent terms = waitForStartedActivity("the terms screen");
        assertStarts(io.aida.plato.activities.splash.TOSActivity.class, terms);
        Activity tos = launch(terms);
        OrganisationLevel level = AppConfig.getDefaultLevel();
        // Nothing has been accepted yet for this level.
        assertEquals(false, PreferenceStore.getAcceptPolicy(context, level));
        ((Button) tos.findViewById(R.id.accept_button)).performClick();
        // The click stores the acceptance at once, before the next screen is awaited.
        assertTrue("the acceptance is stored", PreferenceStore.getAcceptPolicy(context, level));
        assertSignedInAndProfileChecked("the profile check after accepting the terms");
    }

    @Test
    public void aSignedInUsersNextStartGoesToTheHomeTabs() throws Exception {
        EmailPasswordLoginActivity login = openEmailLogin(runToLoginScreen());
        logIn(login, "ada@example.com", "secret123");
        // Completes the first sign-in and the profile save, as in
        // emailPasswordLoginReachesTheHomeTabs.
        Activity editor = launch(waitForStartedActivity("the profile check after login"));
        waitFor("the profile form", () -> editor.findViewById(R.id.next_container) != null);
        editor.findViewById(R.id.next_container).performClick();
        waitForStartedActivity("the home screen");

        // The app is opened again: the launcher, the download screen (organisation cached), the rotation, then home.
        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(waitForStartedActivity("the download screen"));
        launch(waitForStartedActivity("the splash rotation"));
        // No login screen this time: with an identity stored and the profile complete, the start
        // goes straight home.
        Intent home = waitForStartedActivity("the home screen");
        assertStarts(BottomNavigationActivity.class, home);
        BottomNavigationActivity navigation = launch(home);
        androidx.viewpager.widget.ViewPager pager = navigation.findViewById(R.id.viewPager);
        assertTrue(pager.getAdapter().getCount() > 1);
    }

    @Test
    public void featureItemModalShowsAPollAndClosesForATypeWithoutItemScreens() throws Exception {
        // Run only so the organisation is downloaded and stored; the returned login screen is not
        // used.
        runToLoginScreen();
        OrganisationLevel level = AppConfig.getDefaultLevel();

        // The factory builds the modal's intent from a feature type and an item id.
        Intent poll = app.feature2.FeatureItemFactory.instance.createItemIntent(context, level, "polls", "polls-1");
        io.aida.plato.activities.navigation.FeatureItemModalActivity pollModal = launch(poll);
        assertTrue(pollModal.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.polls2.PollFragment);
        // A type that has an item screen leaves the modal open.
        assertEquals(false, pollModal.isFinishing());

        // A pictionary game has no item screen (its games open in their own modal): the factory gives no fragment and the modal closes.
        Intent survey = app.feature2.FeatureItemFactory.instance.createItemIntent(context, level, "dranenex", "dranenex-1");
        // (An activity that finishes in onCreate is not resumed by Android, so only onCreate is run here.)
        io.aida.plato.activities.navigation.FeatureItemModalActivity surveyModal = Robolectric.buildActivity(
                io.aida.plato.activities.navigation.FeatureItemModalActivity.class, survey).create().get();
        // The modal finishes during onCreate when the factory gives no fragment for the type.
        assertTrue(surveyModal.isFinishing());
    }

    /** The organisation offers languages and the stored one (none yet) is not among them: the language choice opens
     *  (app.base.LevelHolder -> Plato); choosing one stores it and the start goes on (reload download -> rotation -> login). */
    @Test
    public void anUnsupportedStoredLanguageLeadsToTheLanguageChoice() throws Exception {
        server.stop();
        // A new server whose langs offers only French besides the default language, while no
        // language is stored yet.
        server = StubServer.start(0, seedWithLoginTexts(false,
                JsonParser.parseString("[{\"name\":\"Fran\u00e7ais\",\"code\":\"fr\"}]").getAsJsonArray()));
        System.setProperty("plato.base_url", server.baseUrl());
        OrganisationLevel level = AppConfig.getDefaultLevel();

        Robolectric.buildActivity(SplashActivity.class).setup();
        launch(waitForStartedActivity("the first download screen"));
        launch(waitForStartedActivity("the splash rotation"));
        // After the rotation, the stored language (none) is not among those offered, so the
        // language choice opens instead of the login.
        Intent choice = waitForStartedActivity("the language choice");
        assertStarts(io.aida.plato.activities.splash.LanguageSelectionModalActivity.class, choice);
        Activity modal = launch(choice);

        // The list offers the default language first, then the organisation's others.
        waitFor("the language list", () -> {
            androidx.recyclerview.widget.RecyclerView list = modal.findViewById(io.aida.plato.app.R.id.language_list);
            // Two rows are expected: the default language first, then the one from langs.
            return list != null && list.getChildCount() == 2;
        });
        androidx.recyclerview.widget.RecyclerView list = modal.findViewById(io.aida.plato.app.R.id.language_list);
        // Row 1 is the organisation's language, French, given the order above.
        android.view.View french = list.getChildAt(1);
        assertEquals("Fran\u00e7ais", ((android.widget.TextView) french.findViewById(R.id.title)).getText().toString());
        french.performClick();
        ((Button) modal.findViewById(io.aida.plato.app.R.id.apply_button)).performClick();

        // The language code is stored, not its display name.
        assertEquals("fr", PreferenceStore.getLanguage(context, level));
        assertTrue("the choice closes", modal.isFinishing());
        Intent reload = waitForStartedActivity("the reload download");
        assertStarts(FirstTimeDownloadActivity.class, reload);
        // The reload extra marks this download as a rerun after the choice, not a first start.
        assertTrue(reload.getExtras().getBoolean("reload"));
        launch(reload);
        launch(waitForStartedActivity("the splash rotation after the choice"));
        // Now that a supported language is stored, the chain ends at the login as on a first
        // start.
        assertStarts(EmailPasswordStartActivity.class, waitForStartedActivity("the login screen"));
    }

    /** Forced logout: the server ends the user's sessions (a logout from another device); the app's next request with the
     *  old token gets 401 "revoked" (app.base.LevelCarrier -> Plato): the session is cleared and the start runs again to the login. */
    @Test
    public void aRevokedSessionLogsOutAndReturnsToTheLogin() throws Exception {
        EmailPasswordLoginActivity login = openEmailLogin(runToLoginScreen());
        logIn(login, "ada@example.com", "secret123");
        assertSignedInAndProfileChecked("the profile check after login");
        OrganisationLevel level = AppConfig.getDefaultLevel();
        String userId = PreferenceStore.getAttendeeIdentity(context, level);

        // The logout is sent straight to the server, outside the app, so the app's stored token
        // becomes revoked without the app's involvement.
        java.net.HttpURLConnection logout = (java.net.HttpURLConnection)
                new java.net.URL(level.jsonUrl("users/" + userId + "/logout")).openConnection();
        logout.setRequestMethod("POST");
        // The stored token is sent as it is in the Authorization header.
        logout.setRequestProperty("Authorization", PreferenceStore.getAttendeeToken(context, level));
        assertEquals(200, logout.getResponseCode());

        // The callbacks are empty because the test only looks at the start that the 401 causes.
        new UserService(context, level).fetchCurrentUser(new app.feature.ResultCallback<io.aida.plato.models.User2>() {
            @Override public void onSuccess(io.aida.plato.models.User2 user) { }
            @Override public void onError(java.util.List<String> errors) { }
        });
        Intent launcher = waitForStartedActivity("the launch after the revoked session");
        // The revoked session sends the app back to its launcher screen.
        assertStarts(SplashActivity.class, launcher);
        assertNull("the user is logged out", PreferenceStore.getAttendeeIdentity(context, level));
        // Both the stored identity and the current user are gone.
        assertNull(new UserService(context, level).currentUser());

        // The splash is built from the launcher intent the app itself started, and the chain runs
        // to the login again.
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        launch(waitForStartedActivity("the download screen"));
        launch(waitForStartedActivity("the splash rotation"));
        assertStarts(EmailPasswordStartActivity.class, waitForStartedActivity("the login screen"));
    }
}
