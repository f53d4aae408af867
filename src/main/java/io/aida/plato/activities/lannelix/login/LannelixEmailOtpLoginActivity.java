/*
 * Runs a two-step email login. In step 0 the user types an email, and the button asks UserService
 * to send a one-time code. When that succeeds, the email field is swapped for a PIN input, the
 * address is remembered and step becomes 1. In step 1 the code and the remembered email go to
 * confirmEmail, and success leaves through exitToHome. While a request is pending the button is
 * dimmed and disabled, and either outcome restores it. initViews sets the layout and service,
 * bindViews wires the clicks, and applyTheme styles and labels the views to match the current
 * step.
 */
package io.aida.plato.activities.lannelix.login;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import app.base.SplashActivity;
import app.feature.ItemCallback;
import app.feature.UserService;

import com.chaos.view.PinView;

import app.util.StringUtils;
import app.util.ToastUtils;

import io.aida.plato.models.User2;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.AppConfig;

import app.collections.CollectionUtils2;

import app.views.ViewIds;
import android.view.WindowManager;

public final class LannelixEmailOtpLoginActivity extends SplashActivity {
    /**
     * Created in initViews. The send and confirm methods throw if they run before that.
     */
    private UserService userService;
    /**
     * The address the code was sent to. It is set only when sending succeeds and is what
     * confirmEmailOtp submits.
     */
    private String email = "";
    /**
     * 0 means asking for a code and 1 means confirming it. Only a successful send changes it, to
     * 1; nothing here sets it back.
     */
    private int step;

    /**
     * Lets the anonymous callbacks below reach the activity's string resolver.
     */
    public static final StringResolver getLocalizer(LannelixEmailOtpLoginActivity activity) {
        return activity.getStringResolver();
    }

    /**
     * Reached from the confirm callback's success path.
     */
    public static final void onEmailConfirmed(LannelixEmailOtpLoginActivity activity) {
        activity.exitToHome();
    }

    private final void sendEmailOtp() {
        String email = ((EditText)this.findViewById(ViewIds.email)).getText().toString();

        // Empty, whitespace-only or malformed input shows an error toast and sends no request.
        if (email.trim().length() != 0 && StringUtils.isValidEmail(email.trim())) {
            Button btn = (Button)this.findViewById(ViewIds.login_button);
            // Dimmed and disabled so a second tap cannot start another request while this one is
            // pending; both callbacks restore it.
            btn.setAlpha(0.5F);
            btn.setEnabled(false);
            UserService service = this.userService;
            if (service != null) {
                service.requestEmailConfirmation(email, new ItemCallback() {
                    // The boolean payload is not inspected. Any success moves the screen to the
                    // code step.
                    public void handleSuccess(int responseCode, boolean data) {
                        // Setting step first means the next button tap goes to confirmEmailOtp.
                        LannelixEmailOtpLoginActivity.this.step = 1;
                        Button btn = (Button)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.login_button);
                        btn.setAlpha(1.0F);
                        btn.setEnabled(true);
                        TextView emailLabel = (TextView)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.email_label);
                        // The email label and input are hidden, and the code label and PIN input
                        // are shown in their place.
                        emailLabel.setVisibility(View.GONE);
                        EditText emailInput = (EditText)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.email);
                        emailInput.setVisibility(View.GONE);
                        TextView otpLabel = (TextView)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.otp_label);
                        otpLabel.setVisibility(View.VISIBLE);
                        PinView pinInput = (PinView)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.otp_input);
                        pinInput.setVisibility(View.VISIBLE);
                        // The same label applyTheme uses when step is 1.
                        btn.setText(LannelixEmailOtpLoginActivity.getLocalizer(LannelixEmailOtpLoginActivity.this).getString("login.action"));
                        // Saves the address that was actually sent, for use with confirmEmail.
                        LannelixEmailOtpLoginActivity.this.email = email;
                        pinInput.requestFocus();
                    }

                    @Override
                    public void onSuccess(int responseCode, Object data) {
                        // The data is unboxed into handleSuccess's boolean parameter, so a null
                        // value would throw here.
                        this.handleSuccess(responseCode, (Boolean)data);
                    }

                    @Override
                    public void onFailure(int responseCode, List errors) {
                        Button btn = (Button)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.login_button);
                        btn.setAlpha(1.0F);
                        btn.setEnabled(true);
                        // A 403 shows the locked message, and any other code shows the generic
                        // send error. step stays 0, so the user can try again.
                        if (responseCode == 403) {
                            LannelixEmailOtpLoginActivity activity = LannelixEmailOtpLoginActivity.this;
                            ToastUtils.showToast(activity, LannelixEmailOtpLoginActivity.getLocalizer(activity).getString("login.message.full_locked"));
                        } else {
                            LannelixEmailOtpLoginActivity activity = LannelixEmailOtpLoginActivity.this;
                            ToastUtils.showToast(activity, LannelixEmailOtpLoginActivity.getLocalizer(activity).getString("email_otp.message.error"));
                        }

                    }
                });
            } else {
                // Reached only when initViews has not yet created the service.
                Intrinsics.throwUninitializedPropertyAccessException("userService");
                throw null;
            }
        } else {
            ToastUtils.showErrorToast(this, getLocalizer(this).getString("login.message.email_error"));
        }
    }

    private final void confirmEmailOtp() {
        String otp = String.valueOf(((PinView)this.findViewById(ViewIds.otp_input)).getText());

        // Only emptiness is checked here. The code's length and content are left to the service.
        if (otp.trim().length() == 0) {
            ToastUtils.showErrorToast(this, getLocalizer(this).getString("confirm_email.message.validation"));
        } else {
            Button btn = (Button)this.findViewById(ViewIds.login_button);
            btn.setAlpha(0.5F);
            btn.setEnabled(false);
            UserService service = this.userService;
            if (service != null) {
                // Pairs the entered code with the email saved when sending succeeded.
                service.confirmEmail(otp, this.email, new ItemCallback<User2>() {
                    @Override
                    public void onSuccess(int responseCode, User2 data) {
                        // A null user fails here before the screen is left.
                        Intrinsics.checkNotNullParameter(data, "data");
                        LannelixEmailOtpLoginActivity.onEmailConfirmed(LannelixEmailOtpLoginActivity.this);
                    }

                    @Override
                    public void onFailure(int responseCode, List<String> errors) {
                        Button btn = (Button)LannelixEmailOtpLoginActivity.this.findViewById(ViewIds.login_button);
                        btn.setAlpha(1.0F);
                        btn.setEnabled(true);
                        // 403 gets the locked message, and other failures get the generic confirm
                        // error. step stays 1, so another code can be entered.
                        if (responseCode == 403) {
                            LannelixEmailOtpLoginActivity activity = LannelixEmailOtpLoginActivity.this;
                            ToastUtils.showToast(activity, LannelixEmailOtpLoginActivity.getLocalizer(activity).getString("confirm_email.message.locked"));
                        } else {
                            LannelixEmailOtpLoginActivity activity = LannelixEmailOtpLoginActivity.this;
                            ToastUtils.showToast(activity, LannelixEmailOtpLoginActivity.getLocalizer(activity).getString("confirm_email.message.error"));
                        }

                    }
                });
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("userService");
                throw null;
            }
        }
    }

    private static final void onSubmitButtonClick(LannelixEmailOtpLoginActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // The single button's meaning depends on step.
        this$0.submitCurrentStep();
    }

    private final void submitCurrentStep() {
        // step 0 sends the code, and step 1 confirms it.
        if (this.step == 0) {
            this.sendEmailOtp();
        }

        if (this.step == 1) {
            this.confirmEmailOtp();
        }

    }

    private static final void onTermsClick(LannelixEmailOtpLoginActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Opens the organisation's terms of service URL with a VIEW intent, leaving the choice of
        // app to the system.
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(this$0.getOrganisation().getSettings().getTermsOfServiceUrl()));
        this$0.startActivity(i);
    }

    private static final void onPrivacyClick(LannelixEmailOtpLoginActivity this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        // Same as the terms link, but for the privacy policy URL.
        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(this$0.getOrganisation().getSettings().getPrivacyPolicyUrl()));
        this$0.startActivity(i);
    }

    @Override
    public void bindViews() {
        ((Button)this.findViewById(ViewIds.login_button)).setOnClickListener((view) -> {
            onSubmitButtonClick(this, view);
        });
        ((TextView)this.findViewById(ViewIds.terms)).setOnClickListener((view) -> {
            onTermsClick(this, view);
        });
        ((TextView)this.findViewById(ViewIds.privacy)).setOnClickListener((view) -> {
            onPrivacyClick(this, view);
        });

    }

    @Override
    public void initViews() {
        // bindViews and applyTheme look up their views in this layout.
        this.setContentView(R.layout.lannelix_email_otp_login);
        this.setTitle("Login with Email and OTP");
        // The service is bound to the current level, and both send and confirm use it.
        this.userService = new UserService(this, this.getLevel());
    }

    @Override
    @TargetApi(value = 21)
    public void applyTheme() {
        // Status bar colouring needs API 21 or higher; older versions skip straight to styling the
        // views.
        if (AppConfig.INSTANCE.getSdkVersion() >= 21) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().setStatusBarColor(this.getThemeHelper().getPrimaryColor());
        }

        ThemeHelper themer = this.getThemeHelper();
        RelativeLayout mainLayout = (RelativeLayout)this.findViewById(ViewIds.lannelix_email_otp_login_main);
        Intrinsics.checkNotNullExpressionValue(mainLayout, "lannelix_email_otp_login_main");
        // The terms and privacy texts are styled as card text with no extra views.
        themer.styleCardWithText(mainLayout, CollectionUtils2.asList(new TextView[]{(TextView)this.findViewById(ViewIds.terms), (TextView)this.findViewById(ViewIds.privacy)}), CollectionUtils2.emptyList());
        this.getThemeHelper().styleCardItems(CollectionUtils2.listOf((EditText)this.findViewById(ViewIds.email)));
        this.getThemeHelper().styleOutlinedButtons(CollectionUtils2.listOf((Button)this.findViewById(ViewIds.login_button)));
        ThemeHelper themeHelper = this.getThemeHelper();
        CardView container = (CardView)this.findViewById(ViewIds.container);
        Intrinsics.checkNotNullExpressionValue(container, "container");
        // Only the email input and its labels get accent styling. The PIN and code label are left
        // to the layout's own styling.
        List cardTexts = CollectionUtils2.asList(new TextView[]{(EditText)this.findViewById(ViewIds.email), (TextView)this.findViewById(ViewIds.email_label), (TextView)this.findViewById(ViewIds.login_label)});
        themeHelper.styleCardWithAccentText(container, cardTexts, new ArrayList<>());
        ((TextView)this.findViewById(ViewIds.terms)).setTextColor(this.getThemeHelper().getPrimaryTextColor());
        ((TextView)this.findViewById(ViewIds.privacy)).setTextColor(this.getThemeHelper().getPrimaryTextColor());
        this.findViewById(ViewIds.separator).setBackgroundColor(this.getThemeHelper().getPrimaryTextColor());
        // The button label follows step, so re-applying the theme after a send keeps the
        // "login.action" text.
        if (this.step == 0) {
            ((Button)this.findViewById(ViewIds.login_button)).setText(getLocalizer(this).getString("login.labels.send_otp"));
        } else {
            ((Button)this.findViewById(ViewIds.login_button)).setText(getLocalizer(this).getString("login.action"));
        }

        ((TextView)this.findViewById(ViewIds.login_label)).setText(getLocalizer(this).getString("login.action"));
        ((TextView)this.findViewById(ViewIds.email_label)).setText(getLocalizer(this).getString("login.labels.email"));
        ((TextView)this.findViewById(ViewIds.otp_label)).setText(getLocalizer(this).getString("email_otp.message.otp_sent"));
        ((TextView)this.findViewById(ViewIds.terms)).setText(getLocalizer(this).getString("login.labels.terms"));
        ((TextView)this.findViewById(ViewIds.privacy)).setText(getLocalizer(this).getString("login.labels.privacy"));
    }
}
