/*
 * Drives an email-and-PIN sign-in screen. initViews inflates the layout, creates the UserService
 * and sets the skip button's visibility; bindViews wires the buttons and the PIN keyboard action;
 * applyTheme styles and labels the views. The login button and the PIN done key both go through
 * attemptLogin, which validates the fields and hands them to UserService, and the result goes to
 * the base class's onLoginSuccess or onLoginError. The reset button opens
 * EmailRequestResetPinActivity with the typed email, and skip calls onLoginSuccess without any
 * server call.
 */
package io.aida.plato.activities.login.email_pin;

import app.base.SplashActivity;
import app.base.SupportDialog;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import ids.ViewIds;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.aida.plato.models.User2;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.Gravity;
import android.view.WindowManager;

public final class EmailPinLoginActivity extends SplashActivity {
    /**
     * Created in initViews with this activity and its level; attemptLogin uses it, so a login
     * attempt needs initViews to have run.
     */
    private UserService userService;

    private static final void onLoginClick(EmailPinLoginActivity activity, View view) {
        activity.attemptLogin();
    }

    private static final void onResetPinClick(EmailPinLoginActivity activity, View view) {
        Intent intent = new Intent(activity, EmailRequestResetPinActivity.class);
        // Passes the email field's current text, which may be empty or invalid, as the "email"
        // extra so the request screen can prefill it; the level is carried over too.
        new IntentExtrasBuilder(intent).withLevel(activity.getLevel()).putString("email", ((EditText) activity.findViewById(ViewIds.EMAIL)).getText().toString()).build();
        activity.startActivity(intent);
    }

    /**
     * Skipping bypasses validation and UserService: the overlay shows the skipping label in place
     * of the logging-in text set in applyTheme, and the base class's success path runs directly.
     */
    private static final void onSkipLoginClick(EmailPinLoginActivity activity, View view) {
        ((TextView) activity.findViewById(ViewIds.LOGGING_IN_TEXT)).setText(activity.getLocaliser().resolve("login.labels.skipping_login"));
        ((RelativeLayout) activity.findViewById(ViewIds.PROGRESS)).setVisibility(View.VISIBLE);
        activity.onLoginSuccess();
    }

    private static final void onContactSupportClick(EmailPinLoginActivity activity, View view) {
        // Reachable only while the button is visible, which bindViews ties to the contact-support
        // setting.
        SupportDialog.INSTANCE.showHelpDialog(activity, activity.getLevel());
    }

    /**
     * Email and PIN must be non-blank and the email valid after trimming, yet both are sent as
     * typed, so an email with surrounding spaces is checked trimmed and sent with the spaces. Any
     * failed check falls through to the one validation toast.
     */
    private final void attemptLogin() {
        String email = ((EditText) findViewById(ViewIds.EMAIL)).getText().toString();
        String pin = ((EditText) findViewById(ViewIds.PIN)).getText().toString();
        if (email.trim().length() != 0) {
            if (pin.trim().length() != 0) {
                if (StringUtils.isValidEmail(email.trim())) {
                    ((RelativeLayout) findViewById(ViewIds.PROGRESS)).setVisibility(View.VISIBLE);
                    // The progress overlay stays up on success; only the failure callback hides it
                    // before passing the code to onLoginError.
                    this.userService.loginWithEmailPin(email, pin, new ItemCallback<User2>() {
                        @Override
                        public void onFailure(int errorCode, List<String> errorMessages) {
                            ((RelativeLayout) EmailPinLoginActivity.this.findViewById(ViewIds.PROGRESS)).setVisibility(View.GONE);
                            EmailPinLoginActivity.this.onLoginError(errorCode);
                        }

                        @Override
                        public void onSuccess(int successCode, User2 data) {
                            EmailPinLoginActivity.this.onLoginSuccess();
                        }
                    });
                    // Returning here skips the validation toast, which is reached only when a
                    // check above fails.
                    return;
                }
            }
        }
        ToastUtils.showErrorToast(this, getLocaliser().resolve("login.message.validation"));
    }

    /**
     * Returns false even after starting login, so the action is not reported as consumed and the
     * TextView may still apply its default handling; other action ids return false without acting.
     */
    private static final boolean onPinEditorAction(EmailPinLoginActivity activity, TextView v, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i != 6) {
            return false;
        }
        activity.attemptLogin();
        return false;
    }

    @Override
    public void bindViews() {
        ((Button) findViewById(ViewIds.LOGIN_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailPinLoginActivity.onLoginClick(EmailPinLoginActivity.this, view);
            }
        });
        ((EditText) findViewById(ViewIds.PIN)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled;
                handled = EmailPinLoginActivity.onPinEditorAction(EmailPinLoginActivity.this, textView, i, keyEvent);
                return handled;
            }
        });
        ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailPinLoginActivity.onResetPinClick(EmailPinLoginActivity.this, view);
            }
        });
        ((Button) findViewById(ViewIds.SKIP_LOGIN_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailPinLoginActivity.onSkipLoginClick(EmailPinLoginActivity.this, view);
            }
        });
        ((Button) findViewById(ViewIds.CONTACT_SUPPORT_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailPinLoginActivity.onContactSupportClick(EmailPinLoginActivity.this, view);
            }
        });
        // Visibility is set both ways each time, so the layout's default does not matter.
        if (!getOrganisation().getAppConfig().isContactSupportEnabled()) {
            ((Button) findViewById(ViewIds.CONTACT_SUPPORT_BUTTON)).setVisibility(View.GONE);
        } else {
            ((Button) findViewById(ViewIds.CONTACT_SUPPORT_BUTTON)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        setContentView(R.layout.email_pin_login);
        setTitle("Login with Email and Pin");
        this.userService = new UserService(this, getLevel());
        // The skip button shows only when the organisation's skip-login setting is on. Otherwise
        // it is GONE, and the reset button is centred with gravity 17 (Gravity.CENTER) to fill the
        // space.
        if (getOrganisation().getAppConfig().isSkipLoginEnabled()) {
            ((Button) findViewById(ViewIds.SKIP_LOGIN_BUTTON)).setVisibility(View.VISIBLE);
        } else {
            ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setGravity(Gravity.CENTER);
            ((Button) findViewById(ViewIds.SKIP_LOGIN_BUTTON)).setVisibility(View.GONE);
        }
        // Slides the login card up into place over 1000 ms as the screen opens.
        YoYo.with(Techniques.SlideInUp).duration(1000).playOn((LinearLayout) findViewById(ViewIds.LOGIN_CONTAINER));
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The window flag calls and setStatusBarColor exist only from API 21, so they run only
        // when the reported SDK is at least 21; drawing system bar backgrounds without the
        // translucent-status flag lets the primary colour show in the status bar.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
        ((EditText) findViewById(ViewIds.EMAIL)).setTypeface(getRegularTypeface());
        ((EditText) findViewById(ViewIds.PIN)).setTypeface(getRegularTypeface());
        // Only the login button gets the secondary-button style; the other buttons are styled
        // through the card call below.
        getThemer().styleSecondaryButtons(Arrays.asList((Button) findViewById(ViewIds.LOGIN_BUTTON)));
        ThemeHelper themer = getThemer();
        LinearLayout login_container = (LinearLayout) findViewById(ViewIds.LOGIN_CONTAINER);
        // The fields and other buttons are styled as accent text on the card, then all hints and
        // labels come from the localiser; the logging-in label set last is the one the skip
        // handler overwrites.
        themer.styleCardWithAccentText(login_container, Arrays.asList((EditText) findViewById(ViewIds.EMAIL), (EditText) findViewById(ViewIds.PIN), (Button) findViewById(ViewIds.SKIP_LOGIN_BUTTON), (Button) findViewById(ViewIds.RESET_PIN_BUTTON), (Button) findViewById(ViewIds.CONTACT_SUPPORT_BUTTON)), new ArrayList());
        ((EditText) findViewById(ViewIds.EMAIL)).setHint(getLocaliser().resolve("login.labels.email"));
        ((EditText) findViewById(ViewIds.PIN)).setHint(getLocaliser().resolve("login.labels.pin"));
        ((Button) findViewById(ViewIds.LOGIN_BUTTON)).setText(getLocaliser().resolve("login.labels.login"));
        ((Button) findViewById(ViewIds.CONTACT_SUPPORT_BUTTON)).setText(getLocaliser().resolve("login.labels.contact_support"));
        ((Button) findViewById(ViewIds.SKIP_LOGIN_BUTTON)).setText(getLocaliser().resolve("login.labels.skip"));
        ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setText(getLocaliser().resolve("login.labels.request_pin"));
        ((TextView) findViewById(ViewIds.LOGGING_IN_TEXT)).setText(getLocaliser().resolve("login.labels.logging_in"));
    }
}
