/*
 * A login screen for email and password. doLogin rejects a blank email or password, shows a
 * loading overlay and calls the user service. A confirmed user goes home. An unconfirmed user is
 * sent to the confirmation screen with the email. initViews needs the launching intent to carry
 * extras: it reads an isChild flag and the organisation config to decide whether skipping is
 * offered. A reset link opens the password-reset request screen, carrying the current email text.
 * The skip path exits to home with no login.
 */
package io.aida.plato.activities.login.email_password;
import views.ViewIds;

import app.base.SplashActivity;
import app.base.SupportDialog;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import kotlin.jvm.internal.Intrinsics;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.models.Organisation;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public final class EmailPasswordLoginActivity extends SplashActivity {

    /**
     * Created in initViews. doLogin throws an uninitialized-property exception if it is still
     * null.
     */
    private UserService userService;

    /**
     * Wires submit, the keyboard done action, reset, support and skip. It also sets support
     * visibility from the organisation's config.
     */
    @Override
    public void bindViews() {
        ((Button) findViewById(ViewIds.login)).setOnClickListener(view -> doLogin());
        ((EditText) findViewById(ViewIds.password)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doLogin();
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs after doLogin starts.
                return false;
            }
        });
        ((Button) findViewById(ViewIds.reset)).setOnClickListener(view -> {
            // Carries the level and the current email text, trimmed or not, into the reset screen.
            // finish() then closes this login screen.
            Intent intent = new Intent(this, EmailRequestResetPasswordActivity.class);
            new IntentExtrasBuilder(intent).putLevel(getLevel()).putString("email", ((EditText) findViewById(ViewIds.email)).getText().toString()).applyExtras();
            startActivity(intent);
            finish();
        });
        ((Button) findViewById(R.id.have_trouble)).setOnClickListener(view -> SupportDialog.INSTANCE.showHelpDialog(this, getLevel()));
        // The listener above stays attached either way. Only the button's visibility follows
        // hasSupportContact().
        if (!getOrganisation().getAppConfig().hasSupportContact()) {
            Button supportButton = (Button) findViewById(ViewIds.have_trouble);
            Intrinsics.checkNotNull(supportButton);
            supportButton.setVisibility(View.GONE);
        } else {
            Button supportButton = (Button) findViewById(ViewIds.have_trouble);
            Intrinsics.checkNotNull(supportButton);
            supportButton.setVisibility(View.VISIBLE);
        }
        ((Button) findViewById(ViewIds.skip_login)).setOnClickListener(view -> {
            ((TextView) findViewById(ViewIds.loading_text)).setText(getLocaliser().getString("login.labels.skipping_login"));
            ((RelativeLayout) findViewById(ViewIds.loading_overlay)).setVisibility(View.VISIBLE);
            // Shows the overlay with the skipping label, replacing the logging-in text set in
            // applyTheme, and goes home without a login call.
            exitToHome();
        });
    }

    @Override
    public void initViews() {
        setContentView(R.layout.email_password_login);
        this.userService = new UserService(this, getLevel());
        // Read from the cache, while bindViews uses getOrganisation() for the support button.
        Organisation organisation = getLevel().openCache(this).getCachedOrganisation();
        Bundle extras = getIntent().getExtras();
        // Launching this screen with no extras at all stops here with an exception, even though
        // isChild itself defaults to false.
        Intrinsics.checkNotNull(extras);
        // Skip is hidden when the caller marks this as a child launch or the config disallows
        // skipping. In that case the reset button is re-centred.
        if (extras.getBoolean("isChild", false) || !organisation.getAppConfig().isCanSkipLogin()) {
            ((Button) findViewById(ViewIds.skip_login)).setVisibility(View.GONE);
            ((Button) findViewById(ViewIds.reset)).setGravity(Gravity.CENTER);
        }
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // Colouring the status bar needs API 21, so older devices skip this step.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
        ThemeHelper themer = getThemer();
        Button button = (Button) findViewById(ViewIds.login);
        themer.styleSecondaryButtons(Arrays.asList(new Button[]{button}));
        ThemeHelper themer2 = getThemer();
        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.login_container);
        // All text views on the card, including both fields and the reset, skip and support
        // buttons, get accent-coloured text. The login button is styled separately above.
        List styledViews = Arrays.asList(new TextView[]{(EditText) findViewById(ViewIds.email), (EditText) findViewById(ViewIds.password), (Button) findViewById(ViewIds.reset), (Button) findViewById(ViewIds.skip_login), (Button) findViewById(ViewIds.have_trouble)});
        themer2.styleCardWithAccentText(linearLayout, styledViews, new ArrayList<>());
        ((EditText) findViewById(ViewIds.email)).setHint(getLocaliser().getString("login.labels.email"));
        ((EditText) findViewById(ViewIds.password)).setHint(getLocaliser().getString("login.labels.password"));
        ((Button) findViewById(ViewIds.login)).setText(getLocaliser().getString("login.labels.login"));
        ((Button) findViewById(ViewIds.skip_login)).setText(getLocaliser().getString("login.labels.skip"));
        ((Button) findViewById(ViewIds.reset)).setText(getLocaliser().getString("login.labels.forgot_password"));
        ((TextView) findViewById(ViewIds.loading_text)).setText(getLocaliser().getString("login.labels.logging_in"));
        ((Button) findViewById(ViewIds.have_trouble)).setText(getLocaliser().getString("login.labels.contact_support"));
    }

    /**
     * Validates both fields, then logs in. The outcome either hides the overlay with an error or
     * leaves this screen.
     */
    private final void doLogin() {
        boolean emailEmpty = false;
        String email = ((EditText) findViewById(ViewIds.email)).getText().toString();
        String password = ((EditText) findViewById(ViewIds.password)).getText().toString();
        // Trims whitespace (chars <= ' ') from both ends
        boolean startFound = false;
        // Hand-written trim. For example, " a@b " gives start=1 and end=3, so the result is "a@b".
        // For an all-blank or empty string, start passes end and the result is empty.
        int end = email.length() - 1;
        int start = 0;
        while (start <= end) {
            boolean isWhitespace = Intrinsics.compare((int) email.charAt(!startFound ? start : end), 32) <= 0;
            if (!startFound) {
                if (!isWhitespace) {
                    startFound = true;
                } else {
                    start++;
                }
            } else if (!isWhitespace) {
                break;
            } else {
                end--;
            }
        }
        // An email that is empty after trimming stops here with the validation toast.
        if (email.subSequence(start, end + 1).toString().length() == 0) {
            emailEmpty = true;
        }
        if (emailEmpty) {
            ToastUtils.showErrorToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }
        boolean passwordEmpty = false;
        boolean startFound2 = false;
        // The password is trimmed only for this check, so a password of "   " is rejected. The
        // untrimmed password is what gets sent.
        int end2 = password.length() - 1;
        int start2 = 0;
        while (start2 <= end2) {
            boolean isWhitespace2 = Intrinsics.compare((int) password.charAt(!startFound2 ? start2 : end2), 32) <= 0;
            if (!startFound2) {
                if (!isWhitespace2) {
                    startFound2 = true;
                } else {
                    start2++;
                }
            } else if (!isWhitespace2) {
                break;
            } else {
                end2--;
            }
        }
        if (password.subSequence(start2, end2 + 1).toString().length() == 0) {
            passwordEmpty = true;
        }
        if (passwordEmpty) {
            ToastUtils.showErrorToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }
        // A third trim of the email feeds the isNotBlank gate. When that gate fails, the else
        // branch shows the same validation toast.
        boolean startFound3 = false;
        int end3 = email.length() - 1;
        int start3 = 0;
        while (start3 <= end3) {
            boolean isWhitespace3 = Intrinsics.compare((int) email.charAt(!startFound3 ? start3 : end3), 32) <= 0;
            if (!startFound3) {
                if (!isWhitespace3) {
                    startFound3 = true;
                } else {
                    start3++;
                }
            } else if (!isWhitespace3) {
                break;
            } else {
                end3--;
            }
        }
        if (StringUtils.isNotBlank(email.subSequence(start3, end3 + 1).toString())) {
            ((RelativeLayout) findViewById(ViewIds.loading_overlay)).setVisibility(View.VISIBLE);
            UserService service = this.userService;
            if (service != null) {
                // Sends email and password exactly as typed. The email captured here is also what
                // the confirmation screen receives.
                service.loginWithEmail(email, password, new ItemCallback<User2>() {
                    @Override
                    public void onFailure(int statusCode, List<String> errors) {
                        ((RelativeLayout) findViewById(ViewIds.loading_overlay)).setVisibility(View.GONE);
                        // The errors list is not used here. Only the status code goes to
                        // showLoginError.
                        showLoginError(statusCode);
                    }

                    @Override
                    public void onSuccess(int statusCode, User2 data) {
                        // The overlay is not hidden on success, because both branches leave the
                        // screen. An unconfirmed account gets a code-sent toast and goes to
                        // confirmation, and finish() drops this screen.
                        if (data.getConfirmed()) {
                            exitToHome();
                        } else {
                            ToastUtils.showToast(EmailPasswordLoginActivity.this, getLocaliser().getString("login.message.code_sent"));
                            Intent intent = new Intent(EmailPasswordLoginActivity.this, EmailConfirmActivity.class);
                            new IntentExtrasBuilder(intent).putLevel(getLevel()).putString("email", email).applyExtras();
                            startActivity(intent);
                            finish();
                        }
                    }
                });
            } else {
                // Reached only if the service field was never set by initViews.
                Intrinsics.throwUninitializedPropertyAccessException("userService");
            }
        } else {
            ToastUtils.showErrorToast(this, getLocaliser().getString("login.message.validation"));
        }
    }
}
