/*
 * A login screen that collects an email address and asks the user service to send a one-time code
 * to it. On success it opens the confirmation screen, passing the email. initViews inflates the
 * layout and creates the userService field. bindViews and applyTheme then find views in that
 * layout. requestOtp validates the field, shows a loading overlay and makes the asynchronous
 * request. The overlay is hidden again only when the request fails. A skip path, shown only when
 * the cached organisation's config enables it, exits straight to home without any request.
 */
package io.aida.plato.activities.login.email_otp;

import app.base.SplashActivity;
import app.base.SupportDialog;
import collections.CollectionUtils2;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import kotlin.jvm.internal.Intrinsics;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;
import app.util.ToastUtils;
import views.ViewIds;

import android.annotation.TargetApi;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import io.aida.plato.activities.login.email_password.EmailConfirmActivity;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.View;
import android.view.WindowManager;

public final class EmailOtpLoginActivity extends SplashActivity {

    /**
     * Created in initViews. If requestOtp runs while this is still null, it throws an
     * uninitialized-property exception instead of making a request.
     */
    private UserService userService;

    /**
     * Wires the login, skip and support buttons, then sets the support button's visibility from
     * the organisation's config.
     */
    @Override
    public void bindViews() {
        Button loginButton = (Button) findViewById(ViewIds.login);
        Intrinsics.checkNotNull(loginButton);
        loginButton.setOnClickListener(view -> requestOtp());
        Button skipButton = (Button) findViewById(ViewIds.skip_login);
        Intrinsics.checkNotNull(skipButton);
        // Skipping shows the overlay with the skipping label, which replaces the requesting-OTP
        // label that applyTheme set, and then leaves through exitToHome without touching the email
        // field.
        skipButton.setOnClickListener(view -> {
            TextView loadingText = (TextView) findViewById(ViewIds.loading_text);
            Intrinsics.checkNotNull(loadingText);
            loadingText.setText(getLocaliser().getString("login.labels.skipping_login"));
            RelativeLayout loadingOverlay = (RelativeLayout) findViewById(ViewIds.loading_overlay);
            Intrinsics.checkNotNull(loadingOverlay);
            loadingOverlay.setVisibility(View.VISIBLE);
            exitToHome();
        });
        ((Button) findViewById(ViewIds.have_trouble)).setOnClickListener(view -> SupportDialog.INSTANCE.showHelpDialog(this, getLevel()));
        // The support listener is attached whatever the config says. The config only decides
        // whether the button is visible, and the early return simply ends the method after hiding
        // it.
        if (!getOrganisation().getAppConfig().hasSupportContact()) {
            Button supportButton = (Button) findViewById(ViewIds.have_trouble);
            Intrinsics.checkNotNull(supportButton);
            supportButton.setVisibility(View.GONE);
            return;
        }
        Button supportButton = (Button) findViewById(ViewIds.have_trouble);
        Intrinsics.checkNotNull(supportButton);
        supportButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViews() {
        // Must come before any findViewById call here or in the other callbacks, because those
        // views exist only once this layout is inflated.
        setContentView(R.layout.email_otp_login);
        setTitle("Login with Email and Pin");
        this.userService = new UserService(this, getLevel());
        // Skip visibility is read from the cached organisation, while bindViews reads
        // getOrganisation() for the support button.
        if (getLevel().openCache(this).getCachedOrganisation().getAppConfig().isSkipLoginEnabled()) {
            Button skipButton = (Button) findViewById(ViewIds.skip_login);
            Intrinsics.checkNotNull(skipButton);
            skipButton.setVisibility(View.VISIBLE);
        } else {
            Button skipButton = (Button) findViewById(ViewIds.skip_login);
            Intrinsics.checkNotNull(skipButton);
            skipButton.setVisibility(View.GONE);
        }
        // Slides the whole login card up into view over 1000 ms.
        YoYo.with(Techniques.SlideInUp).duration(1000L).playOn((LinearLayout) findViewById(ViewIds.login_container));
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The status bar colour can only be set on API 21 and above, so older devices keep their
        // default bar.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
        EditText editText = (EditText) findViewById(ViewIds.email);
        Intrinsics.checkNotNull(editText);
        editText.setTypeface(getRegularTypeface());
        ThemeHelper themer = getThemer();
        Button styledLoginButton = (Button) findViewById(ViewIds.login);
        Intrinsics.checkNotNull(styledLoginButton);
        themer.styleSecondaryButtons(Arrays.asList(new Button[]{styledLoginButton}));
        ThemeHelper themer2 = getThemer();
        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.login_container);
        // The email field, skip button and support button get accent-coloured text inside the
        // themed card. The login button was styled separately just above.
        List styledViews = Arrays.asList(new TextView[]{(EditText) findViewById(ViewIds.email), (Button) findViewById(ViewIds.skip_login), (Button) findViewById(ViewIds.have_trouble)});
        themer2.styleCardWithAccentText(linearLayout, styledViews, new ArrayList<>());
        EditText emailField = (EditText) findViewById(ViewIds.email);
        Intrinsics.checkNotNull(emailField);
        emailField.setHint(getLocaliser().getString("login.labels.email"));
        Button loginButton = (Button) findViewById(ViewIds.login);
        Intrinsics.checkNotNull(loginButton);
        loginButton.setText(getLocaliser().getString("email_otp.labels.request"));
        ((Button) findViewById(ViewIds.have_trouble)).setText(getLocaliser().getString("login.labels.contact_support"));
        Button skipButton = (Button) findViewById(ViewIds.skip_login);
        Intrinsics.checkNotNull(skipButton);
        skipButton.setText(getLocaliser().getString("login.labels.skip"));
        TextView textView = (TextView) findViewById(ViewIds.loading_text);
        Intrinsics.checkNotNull(textView);
        // Pre-sets the overlay text so that the overlay shown by requestOtp reads as requesting
        // the code.
        textView.setText(getLocaliser().getString("email_otp.labels.requesting_otp"));
    }

    /**
     * Validates the email, shows the overlay and asks the service to email a code. A toast reports
     * the outcome, and on success the confirmation screen opens.
     */
    private final void requestOtp() {
        EditText editText = (EditText) findViewById(ViewIds.email);
        Intrinsics.checkNotNull(editText);
        boolean isEmpty = false;
        String email = editText.getText().toString();
        // Trims whitespace (chars <= ' ') from both ends
        boolean startFound = false;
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
        // A blank or empty field stops here with the validation toast, before any view changes.
        if (email.subSequence(start, end + 1).toString().length() == 0) {
            isEmpty = true;
        }
        if (isEmpty) {
            ToastUtils.showErrorToast(this, getLocaliser().getString("login.message.validation"));
            return;
        }
        // The same trim runs again. Its result goes through StringUtils.isNotBlank as a second
        // gate, and failing that gate shows the same validation toast in the else branch.
        boolean startFound2 = false;
        int end2 = email.length() - 1;
        int start2 = 0;
        while (start2 <= end2) {
            boolean isWhitespace2 = Intrinsics.compare((int) email.charAt(!startFound2 ? start2 : end2), 32) <= 0;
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
        if (StringUtils.isNotBlank(email.subSequence(start2, end2 + 1).toString())) {
            // The overlay stays up until onFailure hides it. On success the activity finishes
            // instead.
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(ViewIds.loading_overlay);
            Intrinsics.checkNotNull(relativeLayout);
            relativeLayout.setVisibility(View.VISIBLE);
            UserService service = this.userService;
            if (service != null) {
                // Passes email exactly as read from the field, not the trimmed copy, so any
                // surrounding spaces go to the service.
                service.requestEmailConfirmation(email, new ItemCallback<Boolean>() {
                    @Override
                    public void onFailure(int statusCode, List<String> errors) {
                        ((RelativeLayout) findViewById(ViewIds.loading_overlay)).setVisibility(View.GONE);
                        // Checks run in order. Status 403 shows the locked message whatever errors
                        // holds. A null list shows the generic message. Otherwise the first entry
                        // is used as a localiser key, and an empty list shows no message at all.
                        if (statusCode == 403) {
                            ToastUtils.showError(EmailOtpLoginActivity.this, getLocaliser().getString("login.message.full_locked"));
                        } else if (errors == null) {
                            ToastUtils.showError(EmailOtpLoginActivity.this, getLocaliser().getString("email_otp.message.error"));
                        } else if (!errors.isEmpty()) {
                            String errorKey = (String) CollectionUtils2.first(errors);
                            ToastUtils.showError(EmailOtpLoginActivity.this, getLocaliser().getString(errorKey));
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Boolean sent) {
                        // The success toast comes first, then openEmailConfirm replaces this
                        // screen.
                        ToastUtils.showSuccessToast(EmailOtpLoginActivity.this, getLocaliser().getString("email_otp.message.otp_sent"));
                        openEmailConfirm();
                    }
                });
            } else {
                // Reached only if initViews has not created the service yet.
                Intrinsics.throwUninitializedPropertyAccessException("userService");
            }
        } else {
            ToastUtils.showErrorToast(this, getLocaliser().getString("login.message.validation"));
        }
    }

    /**
     * Reads the email field again at this moment, untrimmed, and passes it with the level as
     * extras. finish() removes the login screen, so Back does not return to it.
     */
    private final void openEmailConfirm() {
        Intent intent = new Intent(this, EmailConfirmActivity.class);
        new IntentExtrasBuilder(intent).putLevel(getLevel()).putString("email", ((EditText) findViewById(ViewIds.email)).getText().toString()).applyExtras();
        startActivity(intent);
        finish();
    }
}
