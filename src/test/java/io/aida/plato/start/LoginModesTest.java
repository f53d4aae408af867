/*
 * Robolectric tests of each non-password login mode. loginScreen sets the server's login type,
 * loads the organisation and language, then runs LaunchRouter's home action from a bare activity.
 * next runs an action, waits for the next started activity, checks its class and builds it from
 * that intent, so screens are chained step by step. Codes typed into confirm screens come from the
 * server's record of the last code it sent, and signedIn waits until an attendee token is stored.
 * Some tests restart the server with an edited seed or set a system property or static account,
 * resetting the latter in finally blocks.
 */
package io.aida.plato.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.config.PreferenceStore;
import app.feature2.FeatureTabHost;
import app.launch.LaunchRouter;
import io.aida.plato.activities.login.active_directory.OpenLoginActivity;
import io.aida.plato.activities.login.email_otp.EmailOtpLoginActivity;
import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.activities.login.email_pin.EmailPinLoginActivity;
import io.aida.plato.activities.login.email_pin.EmailRequestResetPinActivity;
import io.aida.plato.activities.login.email_pin.EmailResetPinActivity;
import io.aida.plato.activities.login.external.ExternalLoginNoPassActivity;
import io.aida.plato.activities.login.external.ExternalPinLoginActivity;
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneEnterPinActivity;
import io.aida.plato.activities.login.phone_otp.HiveMonkPhoneOtpSignupActivity;
import io.aida.plato.activities.login.phone_otp.PhoneConfirmActivity;
import io.aida.plato.activities.login.phone_otp.PhoneOtpLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhonePinLoginActivity;
import io.aida.plato.activities.login.phone_pin.PhoneRequestResetPinActivity;
import io.aida.plato.activities.login.phone_pin.PhoneResetPinActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;

/**
 * The login modes other than email + password: the stand-in server's organisation is given a login type,
 * the start's home action (LaunchRouter, no user yet) opens that login screen, and the user signs in through it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginModesTest {
    /**
     * The tests start with no attendee token stored; the refusal tests assert it is still absent
     * afterwards, and signedIn waits for it to appear.
     */
    @Rule
    public final FeatureTabHost.Server server = FeatureTabHost.server();

    /** The login screen the start opens for the login type, created from the intent it started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T loginScreen(String loginType, Class<T> expected) throws Exception {
        // The login type is set on the server before the organisation is fetched on the next line,
        // so the fetched organisation can carry it.
        server.loginType(loginType);
        FeatureTabHost.organisation(FeatureTabHost.LEVEL);
        // English is set so that the toast and button texts compared later as English strings
        // match.
        PreferenceStore.setLanguage(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL, "en");
        // A bare Activity serves as the starting screen because only the intent it starts is used;
        // the unchecked cast follows next, which has already asserted that the started class is
        // the expected one.
        return (T) next(Robolectric.buildActivity(Activity.class).setup().get(), expected, a ->
                LaunchRouter.instance.navigate(LaunchRouter.instance.getHomeAction(), a, FeatureTabHost.LEVEL));
    }

    /** Runs the action on the screen and creates the screen of the given class that it starts. */
    private static Activity next(Activity from, Class<? extends Activity> expected, ActivityAction action) throws Exception {
        // The action runs before polling, so a screen it starts at once or after a server reply is
        // found by the wait.
        action.run(from);
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] started = new Intent[1];
        // The failure message includes the latest toast, to show any error the screen reported
        // instead of opening the next one.
        assertTrue("no " + expected.getSimpleName() + " (toast: " + ShadowToast.getTextOfLatestToast() + ")",
                FeatureTabHost.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, 20000));
        // Only the class name is compared, and the next screen is built from the very intent that
        // was started so its extras come through.
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    /**
     * Unlike Runnable, run may throw checked exceptions, so actions that throw them can be passed
     * to next.
     */
    interface ActivityAction {
        void run(Activity activity) throws Exception;
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void signedIn() throws InterruptedException {
        // Sign-in is judged only by an attendee token being stored for the level, polled for up to
        // 20 seconds; the toast in the message shows why it failed.
        assertTrue("not signed in (toast: " + ShadowToast.getTextOfLatestToast() + ")", FeatureTabHost.waitFor(() ->
                PreferenceStore.getAttendeeToken(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL) != null, 20000));
    }

    @Test
    public void emailOtpSendsACodeThatSignsIn() throws Exception {
        EmailOtpLoginActivity login = loginScreen("EmailOtpLogin", EmailOtpLoginActivity.class);
        type(login, R.id.email, "ada@example.com");
        // Clicking login sends the code and opens the confirm screen; lastCodeSentTo then reads
        // the code the server recorded for that address.
        Activity confirm = next(login, EmailConfirmActivity.class, a -> a.findViewById(R.id.login).performClick());
        type(confirm, R.id.code, server.lastCodeSentTo("ada@example.com"));
        // The confirm screen's submit button has the id reset.
        confirm.findViewById(R.id.reset).performClick();
        signedIn();
    }

    @Test
    public void emailOtpOnTheEventHomePlatformSignsInOnOneScreen() throws Exception {
        // The property is set before loginScreen so the router opens the single-screen login
        // activity; finally clears it so later tests get the usual screens.
        System.setProperty("plato.event_home_platform", "true");
        try {
            io.aida.plato.activities.lannelix.login.LannelixEmailOtpLoginActivity login = loginScreen("EmailOtpLogin",
                    io.aida.plato.activities.lannelix.login.LannelixEmailOtpLoginActivity.class);
            type(login, R.id.email, "ada@example.com");
            login.findViewById(R.id.login_button).performClick();
            // The first click sends the code and the same screen reveals its code field, so the
            // wait is for that field becoming visible, not for a new screen.
            assertTrue(FeatureTabHost.waitFor(() -> login.findViewById(R.id.otp_input).getVisibility() == android.view.View.VISIBLE, 20000));
            type(login, R.id.otp_input, server.lastCodeSentTo("ada@example.com"));
            login.findViewById(R.id.login_button).performClick();
            signedIn();
        } finally {
            System.clearProperty("plato.event_home_platform");
        }
    }

    /** An unknown email is told so (the server's error names a text of the strings); a wrong code is refused. */
    @Test
    public void anUnknownEmailOrAWrongEmailCodeIsRefused() throws Exception {
        EmailOtpLoginActivity login = loginScreen("EmailOtpLogin", EmailOtpLoginActivity.class);
        type(login, R.id.email, "nobody@example.com");
        login.findViewById(R.id.login).performClick();
        // The unknown address only produces a toast with this exact text and opens nothing, so the
        // same screen is reused for the known address.
        assertTrue(FeatureTabHost.waitFor(() -> "An account with this email address doesn't exist. Please try with a valid email address."
                .equals(ShadowToast.getTextOfLatestToast()), 20000));
        type(login, R.id.email, "ada@example.com");
        Activity confirm = next(login, EmailConfirmActivity.class, a -> a.findViewById(R.id.login).performClick());
        String code = server.lastCodeSentTo("ada@example.com");
        // Whatever code the server sent, a different six-digit value is typed: "000000" normally,
        // "111111" when the real code happens to be "000000".
        type(confirm, R.id.code, code.equals("000000") ? "111111" : "000000");
        confirm.findViewById(R.id.reset).performClick();
        // The overlay being hidden again marks the refused request as finished; the token must
        // still be absent and some toast must have been shown.
        assertTrue(FeatureTabHost.waitFor(() -> confirm.findViewById(R.id.overlay).getVisibility() != android.view.View.VISIBLE, 20000));
        assertNull(PreferenceStore.getAttendeeToken(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL));
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void emailPinSignsIn() throws Exception {
        EmailPinLoginActivity login = loginScreen("EmailPinLogin", EmailPinLoginActivity.class);
        // The email PIN screens use upper-case ids for their fields and buttons.
        type(login, R.id.EMAIL, "ada@example.com");
        type(login, R.id.PIN, "1234");
        login.findViewById(R.id.LOGIN_BUTTON).performClick();
        signedIn();
    }

    /** A malformed email is refused by the screen with the validation message, before any sign-in is tried. */
    @Test
    public void aMalformedEmailIsRefusedByTheEmailPinLogin() throws Exception {
        EmailPinLoginActivity login = loginScreen("EmailPinLogin", EmailPinLoginActivity.class);
        type(login, R.id.EMAIL, "ada.example.com");
        type(login, R.id.PIN, "1234");
        login.findViewById(R.id.LOGIN_BUTTON).performClick();
        // Checked without waiting: the progress view stays hidden because validation refuses the
        // email during the click itself.
        assertTrue(login.findViewById(R.id.PROGRESS).getVisibility() != android.view.View.VISIBLE);
        assertEquals("Please enter your email and password.", ShadowToast.getTextOfLatestToast());
    }

    /** A forgotten email PIN is reset with the mailed code; the server takes the new PIN. */
    @Test
    public void aResetEmailPinSignsIn() throws Exception {
        EmailPinLoginActivity login = loginScreen("EmailPinLogin", EmailPinLoginActivity.class);
        type(login, R.id.EMAIL, "ada@example.com");
        // Each reset step is started by a button with the same id, on a new activity each time.
        Activity request = next(login, EmailRequestResetPinActivity.class, a -> a.findViewById(R.id.RESET_PIN_BUTTON).performClick());
        Activity reset = next(request, EmailResetPinActivity.class, a -> a.findViewById(R.id.RESET_PIN_BUTTON).performClick());
        type(reset, R.id.CODE, server.lastCodeSentTo("ada@example.com"));
        type(reset, R.id.PIN, "4321");
        reset.findViewById(R.id.RESET_PIN_BUTTON).performClick();
        signedIn();
        // After signing in, a direct form post of the email and the new PIN to the server's email
        // auth endpoint must return 200, showing the server stored the new PIN; the @ is
        // form-encoded as %40 in the body.
        java.net.HttpURLConnection auth = (java.net.HttpURLConnection) new java.net.URL(FeatureTabHost.LEVEL.jsonUrl("users/email_auth")).openConnection();
        auth.setDoOutput(true);
        auth.getOutputStream().write("email=ada%40example.com&pin=4321".getBytes());
        assertEquals(200, auth.getResponseCode());
    }

    /** A forgotten phone PIN is reset with the texted code. */
    @Test
    public void aResetPhonePinSignsIn() throws Exception {
        PhonePinLoginActivity login = loginScreen("PhonePinLogin", PhonePinLoginActivity.class);
        type(login, R.id.phone, "+15550100");
        // The same three-screen reset chain as for email, with lower-case ids.
        Activity request = next(login, PhoneRequestResetPinActivity.class, a -> a.findViewById(R.id.reset).performClick());
        Activity reset = next(request, PhoneResetPinActivity.class, a -> a.findViewById(R.id.reset).performClick());
        type(reset, R.id.code, server.lastCodeSentTo("+15550100"));
        type(reset, R.id.pin, "4321");
        reset.findViewById(R.id.reset).performClick();
        signedIn();
    }

    @Test
    public void aWrongPinShowsTheLoginError() throws Exception {
        PhonePinLoginActivity login = loginScreen("PhonePinLogin", PhonePinLoginActivity.class);
        type(login, R.id.phone, "+15550100");
        type(login, R.id.pin, "9999");
        login.findViewById(R.id.login).performClick();
        // The loader being hidden marks the attempt as answered; the toast must match the screen's
        // own error string, looked up rather than hard-coded.
        assertTrue(FeatureTabHost.waitFor(() -> login.findViewById(R.id.loader).getVisibility() != android.view.View.VISIBLE, 20000));
        assertEquals(login.getStrings().getString("login.message.error"), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceStore.getAttendeeToken(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL));
    }

    @Test
    public void phonePinSignsIn() throws Exception {
        PhonePinLoginActivity login = loginScreen("PhonePinLogin", PhonePinLoginActivity.class);
        type(login, R.id.phone, "+15550100");
        type(login, R.id.pin, "1234");
        login.findViewById(R.id.login).performClick();
        signedIn();
    }

    @Test
    public void phoneOtpSendsACodeThatSignsIn() throws Exception {
        PhoneOtpLoginActivity login = loginScreen("PhoneOtpLogin", PhoneOtpLoginActivity.class);
        ((CountryCodePicker) login.findViewById(R.id.country_code)).setCountryForPhoneCode(1);
        type(login, R.id.phone, "5550100");
        Activity confirm = next(login, PhoneConfirmActivity.class, a -> a.findViewById(R.id.login).performClick());
        type(confirm, R.id.code, server.lastCodeSentTo("+15550100"));
        confirm.findViewById(R.id.reset).performClick();
        signedIn();
    }

    /** A new phone number signs up with the texted four-digit code, typed into the sign-up's PIN screen. */
    @Test
    public void phoneOtpSignupSendsACodeThatSignsIn() throws Exception {
        // The sign-up shows the organisation's icon with Picasso, whose context comes from its provider (manifest).
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        HiveMonkPhoneOtpSignupActivity signup = loginScreen("PhoneOtpSignup", HiveMonkPhoneOtpSignupActivity.class);
        ((CountryCodePicker) signup.findViewById(R.id.country_code)).setCountryForPhoneCode(1);
        type(signup, R.id.phone, "5550199");
        // The login button sends the code and opens the PIN screen; typing the code there is
        // enough, as no button is pressed before signedIn.
        Activity pin = next(signup, HiveMonkPhoneEnterPinActivity.class, a -> a.findViewById(R.id.login).performClick());
        type(pin, R.id.otp_pin, server.lastCodeSentTo("+15550199"));
        signedIn();
    }

    @Test
    public void externalIdSignsIn() throws Exception {
        ExternalLoginNoPassActivity login = loginScreen("ExternalLogin", ExternalLoginNoPassActivity.class);
        // Only an external id is typed, with no PIN or password.
        type(login, R.id.external_id, "EMP-1");
        login.findViewById(R.id.login).performClick();
        signedIn();
    }

    @Test
    public void openIdConnectSignsInThroughTheIdentityProvider() throws Exception {
        // The device trusts the stand-in IdP's certificate and has a browser for AppAuth's tab.
        javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(server.idpTrustingSocketFactory());
        // The browser is made both resolvable for a browsable http VIEW intent and installed as a
        // package with a signature; the test sets up both.
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browser";
        browser.filter = new android.content.IntentFilter(Intent.ACTION_VIEW);
        browser.filter.addCategory(Intent.CATEGORY_BROWSABLE);
        browser.filter.addDataScheme("http");
        browser.filter.addDataScheme("https");
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(android.net.Uri.fromParts("http", "", null)), browser);
        android.content.pm.PackageInfo browserPackage = new android.content.pm.PackageInfo();
        browserPackage.packageName = "org.example.browser";
        browserPackage.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature("00")};
        shadowOf(pm).installPackage(browserPackage);

        OpenLoginActivity login = loginScreen("OpenLogin", OpenLoginActivity.class);
        Button support = login.findViewById(R.id.btnLoginTab);
        // The support button must show with its English text before the OAuth flow begins.
        assertTrue("the support button shows", support.isShown());
        assertEquals("the support button has its word", "Having trouble? Contact support", support.getText().toString());
        login.findViewById(R.id.buttonOAuthLogin).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult tab = shadowOf(login).getNextStartedActivityForResult();
        // The request AppAuth built is read back from the tab intent's authRequest extra, so the
        // test can send it to the identity provider itself.
        AuthorizationRequest request = AuthorizationRequest.jsonDeserialize(tab.intent.getStringExtra("authRequest"));
        // The browser: the IdP signs Grace in and sends it back to the app's redirect URI with a code.
        java.net.HttpURLConnection idp = (java.net.HttpURLConnection) new java.net.URL(
                request.toUri().buildUpon().appendQueryParameter("login_hint", "grace@example.com").build().toString()).openConnection();
        // Redirects are not followed, so the Location header, the redirect URI carrying the code,
        // can be read and turned into an AuthorizationResponse.
        idp.setInstanceFollowRedirects(false);
        AuthorizationResponse response = new AuthorizationResponse.Builder(request)
                .fromUri(android.net.Uri.parse(idp.getHeaderField("Location"))).build();
        // Delivering the response as the tab's result lets the login screen finish sign-in, after
        // which the current user's email must be the login hint's.
        shadowOf(login).receiveResult(tab.intent, Activity.RESULT_OK, response.toIntent());
        signedIn();
        assertEquals("grace@example.com", new app.feature.UserService(login, FeatureTabHost.LEVEL).currentUser().getEmail());
    }

    @Test
    public void aSocialLoginSignsUpThePlatformsAccount() throws Exception {
        io.aida.plato.activities.login.social.PublicLoginActivity login =
                loginScreen("PublicLogin", io.aida.plato.activities.login.social.PublicLoginActivity.class);
        // The Google button must be visible; clicking it signs in the account the social login
        // library reports, whose email is checked afterwards.
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.google_login).getVisibility());
        login.findViewById(R.id.google_login).performClick();
        signedIn();
        assertEquals("social.user@example.com", new app.feature.UserService(login, FeatureTabHost.LEVEL).currentUser().getEmail());
    }

    /** The organisation enables Facebook (oauth_configs): the public login starts the Facebook SDK, shows the Facebook disclaimer, and its button signs in. */
    @Test
    public void aFacebookLoginSignsUpThePlatformsAccount() throws Exception {
        io.aida.plato.activities.login.social.PublicLoginActivity login =
                loginScreen("PublicLogin", io.aida.plato.activities.login.social.PublicLoginActivity.class);
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.facebook_login).getVisibility());
        android.widget.TextView disclaimer = login.findViewById(R.id.fb_disclaimer);
        assertTrue("the Facebook disclaimer shows", disclaimer.isShown());
        assertEquals("We never post to Facebook without your permission.", disclaimer.getText().toString());
        login.findViewById(R.id.facebook_login).performClick();
        signedIn();
        assertEquals("social.user@example.com", new app.feature.UserService(login, FeatureTabHost.LEVEL).currentUser().getEmail());
    }

    /** A Twitter account without an email is not signed up: the public login says so and takes taps again. */
    @Test
    public void aTwitterAccountWithoutAnEmailIsToldSo() throws Exception {
        // The seed is edited to add an enabled Twitter entry to oauth_configs and the server
        // restarted before loginScreen, so the organisation fetched has Twitter on.
        server.restart(FeatureTabHost.seedEdited(seed -> seed.getAsJsonObject("organisation").getAsJsonObject("app_config")
                .getAsJsonArray("oauth_configs").add(com.google.gson.JsonParser
                .parseString("{\"service_type\": \"Twitter\", \"enabled\": true, \"consumer_key\": \"tw-key\", \"consumer_secret\": \"tw-secret\"}"))));
        // The static account is set before the screen opens; finally puts back the account with an
        // email that the other social tests expect.
        com.github.windsekirun.rxsociallogin.RxSocialLogin.account("", "Twitter User"); // the device's Twitter account has no email
        try {
            io.aida.plato.activities.login.social.PublicLoginActivity login =
                    loginScreen("PublicLogin", io.aida.plato.activities.login.social.PublicLoginActivity.class);
            login.findViewById(R.id.twitter_login).performClick();
            // Checked right after the click: the hidden loader and the failure toast show the
            // screen is ready for taps again.
            assertTrue("the loader is hidden", login.findViewById(R.id.loader).getVisibility() != android.view.View.VISIBLE);
            assertEquals("The login failed. Please try again.", ShadowToast.getTextOfLatestToast());
        } finally {
            com.github.windsekirun.rxsociallogin.RxSocialLogin.account("social.user@example.com", "Social User");
        }
    }

    /** Where the organisation allows it (can_skip_login), a guest skips the public login and goes home (no terms here). */
    @Test
    public void aGuestSkipsThePublicLoginToTheHome() throws Exception {
        server.restart(FeatureTabHost.seedEdited(seed -> {
            // Both flags are set: skipping is allowed and terms are not forced, so skip opens the
            // home directly.
            seed.getAsJsonObject("organisation").getAsJsonObject("app_config").addProperty("can_skip_login", true);
            seed.getAsJsonObject("organisation").getAsJsonObject("app_config").addProperty("force_accept_terms", false);
        }));
        io.aida.plato.activities.login.social.PublicLoginActivity login =
                loginScreen("PublicLogin", io.aida.plato.activities.login.social.PublicLoginActivity.class);
        assertEquals(android.view.View.VISIBLE, login.findViewById(R.id.skip_login).getVisibility());
        login.findViewById(R.id.skip_login).performClick();
        Intent home = shadowOf(login).getNextStartedActivity();
        assertNotNull("nothing opened", home);
        // The expected home class comes from AppConfig for this level, and no token is stored
        // since the guest has not signed in.
        assertEquals(app.config.AppConfig.homeActivityFor(login, FeatureTabHost.LEVEL).getName(), home.getComponent().getClassName());
        assertNull(PreferenceStore.getAttendeeToken(RuntimeEnvironment.getApplication(), FeatureTabHost.LEVEL));

        // The guest likes a timeline post; the login prompt's confirm opens the public login, which signs in.
        Activity relogin = next(Robolectric.buildActivity(io.aida.plato.activities.navigation.BottomNavigationActivity.class, home)
                .setup().get(), io.aida.plato.activities.login.social.PublicLoginActivity.class, a -> {
            timelineLike(a).performClick();
            ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                    .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        });
        // Signed in, the start goes on through the profile editor to the home, and the like that asked for an account is stored.
        Activity editor = next(relogin, io.aida.plato.activities.profile.EditProfileModalActivity.class,
                a -> a.findViewById(R.id.google_login).performClick());
        // The editor's fields may appear only after loading, so the test waits for the company
        // field before typing.
        assertTrue(FeatureTabHost.waitFor(() -> editor.findViewById(R.id.company_edit) != null, 20000));
        type(editor, R.id.company_edit, "Analytical Engines");
        // Continuing from the editor opens the bottom navigation home, where the like is tapped
        // again, now as a signed-in user.
        timelineLike(next(editor, io.aida.plato.activities.navigation.BottomNavigationActivity.class,
                a -> a.findViewById(R.id.next_container).performClick())).performClick();
        // Exactly one like must be counted on the server under timeline-1.
        assertTrue("the like is stored", FeatureTabHost.waitFor(() -> FeatureTabHost.count("features/timeline/posts/timeline-1/likes") == 1, 20000));
    }

    /** The home's Timeline tab (the second) is tapped: the like of its first post, once shown. */
    private static android.view.View timelineLike(Activity home) throws InterruptedException {
        // The tab list must have at least two children with the second shown, since index 1 is the
        // tab that is clicked.
        androidx.recyclerview.widget.RecyclerView tabs = home.findViewById(R.id.recyclerView);
        assertTrue("the home tabs", FeatureTabHost.waitFor(() -> tabs.getChildCount() > 1 && tabs.getChildAt(1).isShown(), 20000));
        tabs.getChildAt(1).performClick();
        android.view.View[] like = new android.view.View[1];
        // The whole window is searched on each poll, since the post list fills in after the tab
        // switch.
        assertTrue("a post's like", FeatureTabHost.waitFor(() -> (like[0] = shown(home.getWindow().getDecorView(), R.id.like)) != null, 20000));
        return like[0];
    }

    /** The first view with the id under root that is shown. */
    private static android.view.View shown(android.view.View root, int id) {
        // Depth-first: the root is checked before its children, in child order, so the first match
        // in that order wins; a matching view that is not shown is passed over.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        // The instanceof check in the loop condition ends the loop at once for a plain View, which
        // then returns null.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            android.view.View found = shown(((android.view.ViewGroup) root).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void externalIdWithPinSignsIn() throws Exception {
        ExternalPinLoginActivity login = loginScreen("ExternalPinLogin", ExternalPinLoginActivity.class);
        // The same external id as the no-PIN test, now with a PIN typed as well.
        type(login, R.id.external_id, "EMP-1");
        type(login, R.id.pin, "1234");
        login.findViewById(R.id.login).performClick();
        signedIn();
    }
}
