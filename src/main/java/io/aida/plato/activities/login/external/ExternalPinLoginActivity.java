/*
 * Runs a login screen that takes an external id plus a PIN, with optional skip and contact-support
 * buttons. initViews inflates the layout, sets the title, creates the UserService, shows skip only
 * when the cached organisation allows it and slides the login card up over one second. bindViews
 * wires the login button, the PIN field's Done action, skip and support to static helpers.
 * applyTheme styles the status bar, fonts, hints and labels, including the default loading
 * caption. attemptLogin requires both fields to be non-blank and then calls loginExternalPin.
 * Success leaves through exitToHome, and failure hides the overlay and hands the status code to
 * showLoginError.
 */
package io.aida.plato.activities.login.external;

import app.base.SplashActivity;
import app.base.SupportDialog;
import kotlin.jvm.internal.Intrinsics;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import ids.ViewIds;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public final class ExternalPinLoginActivity extends SplashActivity {
    private UserService userService;

    /**
     * The Done action is bound to the PIN field only, so pressing Done in the id field does not
     * submit.
     */
    @Override
    public void bindViews() {
        ((Button)this.findViewById(ViewIds.login)).setOnClickListener(new View.OnClickListener() {


            @Override
            public final void onClick(final View view) {
                ExternalPinLoginActivity.onLoginClicked(ExternalPinLoginActivity.this, view);
            }


        });
        ((EditText)this.findViewById(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {


            // Returning false leaves the editor action unconsumed, so the keyboard's own Done
            // handling still follows the login attempt.
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                Intrinsics.checkNotNullParameter(v, "v");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ExternalPinLoginActivity.submitInput(ExternalPinLoginActivity.this);
                }
                return false;
            }
        });
        ((Button)this.findViewById(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {


            @Override
            public final void onClick(final View view) {
                ExternalPinLoginActivity.onSkipClicked(ExternalPinLoginActivity.this, view);
            }


        });
        ((Button)this.findViewById(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {


            @Override
            public final void onClick(final View view) {
                ExternalPinLoginActivity.onContactSupportClicked(ExternalPinLoginActivity.this, view);
            }


        });
        // Visibility is set on both branches, so the support button always tracks the
        // organisation's current contact-support flag.
        if (!this.getOrganisation().getAppConfig().isContactSupportEnabled()) {
            final Button needHelp = (Button)this.findViewById(ViewIds.have_trouble);
            Intrinsics.checkNotNull(needHelp);
            needHelp.setVisibility(View.GONE);
        }
        else {
            final Button needHelp2 = (Button)this.findViewById(ViewIds.have_trouble);
            Intrinsics.checkNotNull(needHelp2);
            needHelp2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initViews() {
        this.setContentView(R.layout.external_pin_login);
        this.setTitle("Login with your Id and Pin");
        // attemptLogin depends on this field and throws if it is null, so initViews has to run
        // before the user can submit.
        this.userService = new UserService(this, this.getLevel());
        final Network network = this.getLevel().openCache(this).getCachedOrganisation();
        ((Button)this.findViewById(ViewIds.skip_login)).setVisibility(network.getAppConfig().isSkipLoginEnabled() ? View.VISIBLE : View.GONE);
        // YoYo plays the SlideInUp technique on the login container for 1000 ms each time
        // initViews runs.
        YoYo.with(Techniques.SlideInUp).duration(1000L).playOn((LinearLayout)this.findViewById(ViewIds.login_container));
    }

    @TargetApi(21)
    @Override
    public void applyTheme() {
        // setStatusBarColor needs API 21. Drawing system-bar backgrounds and clearing translucent
        // status are both required for the colour to show.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getThemeHelper().getPrimaryColor());
        }
        ((EditText)this.findViewById(ViewIds.external_id)).setTypeface(this.getTypeface());
        ((EditText)this.findViewById(ViewIds.pin)).setTypeface(this.getTypeface());
        this.getThemeHelper().styleSecondaryButtons((List)Arrays.asList((Button)this.findViewById(ViewIds.login)));
        // A single call styles the card's accent text for both inputs and both secondary buttons.
        // The third argument is an empty list.
        this.getThemeHelper().styleCardWithAccentText((LinearLayout)this.findViewById(ViewIds.login_container), (List)Arrays.<TextView>asList((EditText)this.findViewById(ViewIds.external_id), (EditText)this.findViewById(ViewIds.pin), (Button)this.findViewById(ViewIds.skip_login), (Button)this.findViewById(ViewIds.have_trouble)), new ArrayList<>());
        ((EditText)this.findViewById(ViewIds.external_id)).setHint(this.getStringResolver().getString("login.labels.external_id"));
        ((EditText)this.findViewById(ViewIds.pin)).setHint(this.getStringResolver().getString("login.labels.pin"));
        ((Button)this.findViewById(ViewIds.login)).setText(this.getStringResolver().getString("login.labels.login"));
        ((Button)this.findViewById(ViewIds.skip_login)).setText(this.getStringResolver().getString("login.labels.skip"));
        ((TextView)this.findViewById(ViewIds.loading_caption)).setText(this.getStringResolver().getString("login.labels.logging_in"));
        ((Button)this.findViewById(ViewIds.have_trouble)).setText(this.getStringResolver().getString("login.labels.contact_support"));
    }

    /**
     * Both values are trimmed only for the emptiness checks and are sent to loginExternalPin
     * untrimmed. Example: id "abc" and PIN "  " gives a PIN range of start 2 and end 1, so its
     * length is 0 and the validation toast appears.
     */
    private final void attemptLogin() {
        final String text = ((EditText)this.findViewById(ViewIds.external_id)).getText().toString();
        final String text2 = ((EditText)this.findViewById(ViewIds.pin)).getText().toString();
        // Skip characters <= ' ' at both ends to check whether anything was entered
        int start = 0;
        int end = text.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            // The front index advances over characters <= ' ' until one is non-blank, then the
            // back index steps down the same way. An empty string gives end -1, so the loop is
            // skipped.
            final boolean blank = Intrinsics.compare(text.charAt(startFound ? end : start), 32) <= 0;
            if (!startFound) {
                if (!blank) {
                    startFound = true;
                }
                else {
                    ++start;
                }
            }
            else {
                if (!blank) {
                    break;
                }
                --end;
            }
        }
        // A blank id skips the PIN check entirely and falls through to the validation toast at the
        // end of the method.
        if (text.subSequence(start, end + 1).toString().length() != 0) {
            // Same two-ended scan as above, applied to the PIN text.
            int pinStart = 0;
            int pinEnd = text2.length() - 1;
            boolean pinStartFound = false;
            while (pinStart <= pinEnd) {
                final boolean blank = Intrinsics.compare(text2.charAt(pinStartFound ? pinEnd : pinStart), 32) <= 0;
                if (!pinStartFound) {
                    if (!blank) {
                        pinStartFound = true;
                    }
                    else {
                        ++pinStart;
                    }
                }
                else {
                    if (!blank) {
                        break;
                    }
                    --pinEnd;
                }
            }
            // Only when both fields hold content does the method show the overlay and send the
            // request. Every other path reaches the shared toast below.
            if (text2.subSequence(pinStart, pinEnd + 1).toString().length() != 0) {
                ((RelativeLayout)this.findViewById(ViewIds.progressbar)).setVisibility(View.VISIBLE);
                final UserService userService = this.userService;
                if (userService != null) {
                    userService.loginExternalPin(text, text2, new ItemCallback<User2>() {
                        @Override
                        public void onFailure(final int statusCode, final List<String> errors) {
                            ((RelativeLayout)ExternalPinLoginActivity.this.findViewById(ViewIds.progressbar)).setVisibility(View.GONE);
                            // The status code is passed on to showLoginError, so the message shown
                            // can depend on the server's response code.
                            ExternalPinLoginActivity.onLoginError(ExternalPinLoginActivity.this, statusCode);
                        }

                        @Override
                        public void onSuccess(final int statusCode, final User2 data) {
                            Intrinsics.checkNotNullParameter(data, "data");
                            ExternalPinLoginActivity.onLoginSucceeded(ExternalPinLoginActivity.this);
                        }
                    });
                    // Returning here keeps a successful submission from reaching the validation
                    // toast that follows.
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("userService");
                throw null;
            }
        }
        // This toast is reached when either field is blank, and it uses a different string key
        // from the id-only screen.
        ToastUtils.showErrorToast(this, this.getStringResolver().getString("login.message.validation"));
    }

    /**
     * These public static bridges let the anonymous listener and callback objects call the
     * activity's private attemptLogin and inherited navigation.
     */
    public static final void submitInput(final ExternalPinLoginActivity activity) {
        activity.attemptLogin();
    }

    public static final void onLoginSucceeded(final ExternalPinLoginActivity activity) {
        activity.exitToHome();
    }

    public static final void onLoginError(final ExternalPinLoginActivity activity, final int statusCode) {
        activity.showLoginError(statusCode);
    }

    private static final void onLoginClicked(final ExternalPinLoginActivity externalPinLoginActivity, final View view) {
        Intrinsics.checkNotNullParameter(externalPinLoginActivity, "this$0");
        externalPinLoginActivity.attemptLogin();
    }

    /**
     * The overlay caption is switched to the skipping text and the overlay is shown before
     * exitToHome, replacing the logging-in caption set in applyTheme.
     */
    private static final void onSkipClicked(final ExternalPinLoginActivity externalPinLoginActivity, final View view) {
        Intrinsics.checkNotNullParameter(externalPinLoginActivity, "this$0");
        ((TextView)externalPinLoginActivity.findViewById(ViewIds.loading_caption)).setText(externalPinLoginActivity.getStringResolver().getString("login.labels.skipping_login"));
        ((RelativeLayout)externalPinLoginActivity.findViewById(ViewIds.progressbar)).setVisibility(View.VISIBLE);
        externalPinLoginActivity.exitToHome();
    }

    /**
     * Opens the shared help dialog with this activity and its level. The screen's own state is
     * left unchanged.
     */
    private static final void onContactSupportClicked(final ExternalPinLoginActivity externalPinLoginActivity, final View view) {
        Intrinsics.checkNotNullParameter(externalPinLoginActivity, "this$0");
        SupportDialog.INSTANCE.showHelpDialog(externalPinLoginActivity, externalPinLoginActivity.getLevel());
    }
}
