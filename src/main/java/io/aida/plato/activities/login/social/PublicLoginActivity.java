/*
 * Login screen offering Facebook, Twitter and Google sign-in, skipping login, and email sign-up or
 * login. initViews registers the social providers, making a provider's button visible only when
 * the organisation config enables it, and registers handleLoginResult as the receiver of
 * RxSocialLogin results. A provider click shows the loader and starts RxSocialLogin.login. The
 * provider's answer comes back through onActivityResult into RxSocialLogin.activityResult, which
 * feeds handleLoginResult. That method signs the user up through UserService.startSignUp and then
 * either exits to home or logs the provider out and shows a failure toast. The loader view is
 * shared state: each path that starts work shows it, and every failure path hides it.
 */
package io.aida.plato.activities.login.social;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.SplashActivity;
import app.feature.ItemCallback;
import app.feature.UserService;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.ToastUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.github.windsekirun.rxsociallogin.ConfigDSLBuilder;
import com.github.windsekirun.rxsociallogin.ConfigDSLKt;
import com.github.windsekirun.rxsociallogin.RxSocialLogin;
import com.github.windsekirun.rxsociallogin.intenal.exception.LoginFailedException;
import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem;
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;
import com.shaishavgandhi.loginbuttons.FacebookButton;
import com.shaishavgandhi.loginbuttons.GoogleButton;
import com.shaishavgandhi.loginbuttons.TwitterButton;

import io.aida.plato.activities.login.email_password.EmailPasswordLoginActivity;
import io.aida.plato.activities.login.email_password.EmailPasswordSignupActivity;
import io.aida.plato.models.User2;
import io.aida.plato.app.R;
import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.config.AppConfig;
import views.ViewIds;

public final class PublicLoginActivity extends SplashActivity {

    /**
     * Created in onCreate after super.onCreate; handleLoginResult calls startSignUp on it with no
     * null check.
     */
    private UserService userService;
    private CallbackManager callbackManager;

    @Override
    public void bindViews() {
        ((FacebookButton)findViewById(ViewIds.facebook_login)).setOnClickListener(view -> this.onFacebookClick(view));
        ((TwitterButton)findViewById(ViewIds.twitter_login)).setOnClickListener(view -> this.onTwitterClick(view));
        ((GoogleButton)findViewById(ViewIds.google_login)).setOnClickListener(view -> this.onGoogleClick(view));
        ((Button)findViewById(ViewIds.skip_login)).setOnClickListener(view -> this.onSkipClick(view));
        ((Button)findViewById(ViewIds.signup)).setOnClickListener(view -> this.onSignupClick(view));
        ((Button)findViewById(ViewIds.login)).setOnClickListener(view -> this.onLoginClick(view));
    }

    @Override
    public void initViews() {
        setContentView(R.layout.public_login);

        // Social login setup
        ConfigDSLKt.initSocialLogin(this.getApplication(), new Function1() {
            @Override
            public Object invoke(Object o) {
                configureSocialLogin((ConfigDSLBuilder) o);
                return Unit.INSTANCE;
            }
        });
        // Initialisation runs after the config callback is registered, and the result callback is
        // registered next, so results from logins started later reach handleLoginResult.
        RxSocialLogin.initialize(this);

        // Social login result handling
        RxSocialLogin.INSTANCE.result(new Function1() {
            @Override
            public Object invoke(Object o) {
                handleLoginResult((LoginResultItem) o);
                return Unit.INSTANCE;
            }
        }, this);

        // Toggle skip
        ((Button)findViewById(ViewIds.skip_login)).setVisibility(
                getOrganisation().getAppConfig().isSkipLoginEnabled() ? View.VISIBLE : View.GONE);
        ((TextView)findViewById(ViewIds.fb_disclaimer)).setVisibility(
                !getOrganisation().getAppConfig().isFacebookDisclaimerVisible() ? View.GONE : View.VISIBLE);
    }

    private void configureSocialLogin(ConfigDSLBuilder $receiver) {
        // The Facebook app id is set before sdkInitialize, so the SDK starts with this
        // organisation's key; the same key is then given to the social-login builder along with
        // FacebookConfigurer's options.
        if (getOrganisation().getAppConfig().getFacebook().isEnabled()) {
            FacebookSdk.setApplicationId(getOrganisation().getAppConfig().getFacebook().getKey());
            FacebookSdk.sdkInitialize(PublicLoginActivity.this);
            $receiver.facebook(getOrganisation().getAppConfig().getFacebook().getKey(),
                    io.aida.plato.activities.login.social.FacebookConfigurer.INSTANCE);
            ((FacebookButton)findViewById(ViewIds.facebook_login)).setVisibility(View.VISIBLE);
        }
        // Twitter needs both key and secret from the config; Google, like Facebook, takes a key
        // plus a shared configurer.
        if (getOrganisation().getAppConfig().getTwitter().isEnabled()) {
            $receiver.twitter(getOrganisation().getAppConfig().getTwitter().getKey(),
                    getOrganisation().getAppConfig().getTwitter().getSecret());
            ((TwitterButton)findViewById(ViewIds.twitter_login)).setVisibility(View.VISIBLE);
        }
        if (getOrganisation().getAppConfig().getGoogle().isEnabled()) {
            $receiver.google(getOrganisation().getAppConfig().getGoogle().getKey(),
                    io.aida.plato.activities.login.social.GoogleConfigurer.INSTANCE);
            ((GoogleButton)findViewById(ViewIds.google_login)).setVisibility(View.VISIBLE);
        }
    }

    private void handleLoginResult(LoginResultItem result) {
        // A false result skips sign-up entirely and goes to the else branch, which hides the
        // loader and shows the failure toast.
        if(result.getResult()) {
            // Only the pair for the result's platform is filled; the other provider id and token
            // pairs stay null when passed to startSignUp.
            String fbId = null;
            String fbToken = null;
            String validationTokenSocial = null;

            String twId = null;
            String twToken = null;

            String gId = null;
            String gToken = null;

            // These are separate ifs, but getPlatform() is a single value, so at most one branch fills its
            // fields.
            if(result.getPlatform() == PlatformType.FACEBOOK) {
                fbId = result.getId();
                fbToken = result.getAccessToken();
                // validationTokenSocial is filled from getProfilePicture for each provider, not
                // from a token getter.
                validationTokenSocial = result.getProfilePicture();
            }
            if(result.getPlatform() == PlatformType.TWITTER) {
                twId = result.getId();
                twToken = result.getAccessToken();
                validationTokenSocial = result.getProfilePicture();
                // A Twitter result with a blank getEmail() stops here with no sign-up; the loader is
                // hidden and the failure message shown.
                if(StringUtils.isBlank(result.getEmail())) {
                    ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
                    ToastUtils.showToast(PublicLoginActivity.this,
                            getLocaliser().getString("login.message.login_failed"));
                    return;
                }
            }
            if(result.getPlatform() == PlatformType.GOOGLE) {
                gId = result.getId();
                gToken = result.getAccessToken();
                validationTokenSocial = result.getProfilePicture();
            }

            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.VISIBLE);

            // Signup the user using the social information

            userService.startSignUp(result.getName(), "", result.getEmail(), result.getGender(), fbId, fbToken, twId, twToken,
                    gId, gToken, validationTokenSocial, new ItemCallback<User2>() {
                        @Override
                        public void onSuccess(int statusCode, User2 response) {
                            exitToHome();
                        }

                        @Override
                        public void onFailure(int statusCode, List<String> errors){
                            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
                            // On a failed sign-up, the provider session for the same platform is
                            // logged out with false, so the next click starts a fresh provider
                            // login.
                            RxSocialLogin.logout(result.getPlatform(), false);
                            ToastUtils.showToast(PublicLoginActivity.this,
                                    getLocaliser().getString("login.message.login_failed"));

                        }
                    });


        } else {
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
            ToastUtils.showToast(PublicLoginActivity.this,
                    getLocaliser().getString("login.message.login_failed"));
        }
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {

        // Same Lollipop (API 21) check as @TargetApi(21); below that level, the window flags and
        // status bar colour are left unchanged.
        if(AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }

        ((TextView)findViewById(ViewIds.fb_disclaimer)).setTypeface(getThinTypeface());
        ((Button)findViewById(ViewIds.skip_login)).setTypeface(getRegularTypeface());

        final ThemeHelper themer = getThemer();
        final List<Button> buttons = Arrays.<Button>asList(
                (Button)findViewById(ViewIds.signup),
                (Button)findViewById(ViewIds.login));
        themer.styleSecondaryButtons(buttons);

        final ThemeHelper themer2 = getThemer();
        // The disclaimer and skip button get accent styling; the EditText list is empty because
        // this screen has no input fields.
        final List<TextView> elements = Arrays.<TextView>asList(
                (TextView)findViewById(ViewIds.fb_disclaimer),
                (Button)findViewById(ViewIds.skip_login));
        final List<EditText> editText = new ArrayList<EditText>();
        themer2.styleCardWithAccentText((LinearLayout)findViewById(ViewIds.login_container), elements, editText);

        ((Button)findViewById(ViewIds.skip_login)).setText(getLocaliser().getString("login.labels.skip"));
        ((Button)findViewById(ViewIds.signup)).setHint(getLocaliser().getString("login.labels.create_account"));
        ((Button)findViewById(ViewIds.login)).setHint(getLocaliser().getString("login.labels.login"));

        ((TextView)findViewById(ViewIds.loader_text)).setText(getLocaliser().getString("login.labels.logging_in"));
        ((GoogleButton)findViewById(ViewIds.google_login)).setBackgroundColor(getThemer().parseColor("#CF4332"));

    }

    private void onFacebookClick(View button) {
        // The loader is shown before login starts, so a synchronous exception must hide it again;
        // asynchronous failures are handled in onActivityResult or handleLoginResult instead.
        try {
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.VISIBLE);
            RxSocialLogin.login(PlatformType.FACEBOOK);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
            ToastUtils.showToast(this,
                    getLocaliser().getString("login.message.login_failed"));
        }

    }

    private void onTwitterClick(View button) {
        try {
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.VISIBLE);
            RxSocialLogin.login(PlatformType.TWITTER);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
            ToastUtils.showToast(this,
                    getLocaliser().getString("login.message.login_failed"));
        }
    }

    private void onGoogleClick(View button) {
        try {
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.VISIBLE);
            RxSocialLogin.login(PlatformType.GOOGLE);
        } catch (Exception ex) {
            Sentry.captureException(ex);
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
            ToastUtils.showToast(this,
                    getLocaliser().getString("login.message.login_failed"));
        }
    }

    /**
     * Skipping signs no one in; it only relabels the loader text and exits to home.
     */
    private void onSkipClick(View button) {
        ((TextView)findViewById(ViewIds.loader_text)).setText(getLocaliser().getString("login.labels.skipping_login"));
        ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.VISIBLE);
        exitToHome();
    }

    /**
     * Only the level is passed on, so the sign-up screen keeps the same level as this screen.
     */
    private void onSignupClick(View button) {
        Intent intent = new Intent(PublicLoginActivity.this,
                EmailPasswordSignupActivity.class);
        new IntentExtrasBuilder(intent)
                .putLevel(getLevel())
                .applyExtras();
        startActivity(intent);
    }

    /**
     * Unlike sign-up, the login screen also receives isChild set to true along with the level.
     */
    private void onLoginClick(View button) {
        Intent intent = new Intent(PublicLoginActivity.this,
                EmailPasswordLoginActivity.class);
        new IntentExtrasBuilder(intent)
                .putLevel(getLevel())
                .putBoolean("isChild", true)
                .applyExtras();
        startActivity(intent);
    }

    /**
     * Provider sign-in results come back as activity results and are passed on to
     * RxSocialLogin.activityResult. A LoginFailedException thrown there is reported, hides the
     * loader and shows the failure toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LoginFailedException is caught; any other exception from activityResult propagates
        // to the caller.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            RxSocialLogin.activityResult(requestCode, resultCode, data);
        } catch (LoginFailedException ex) {
            Sentry.captureException(ex);
            ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
            ToastUtils.showToast(this,
                    getLocaliser().getString("login.message.login_failed"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        userService = new UserService(this, this.getLevel());
    }
}
