/*
 * Runs the phone-number-and-PIN login screen. initViews builds the UserService and sets skip-login
 * visibility from the cached organisation settings, and applyTheme styles and labels every
 * control. onResume replays the container's entry animation each time the screen returns.
 * bindViews wires the login button and the PIN field's Done key to submitPhoneLogin. It also wires
 * the reset button to PhoneRequestResetPinActivity, passing the typed phone, the skip button to
 * the home screen, and the support button to a help dialog. submitPhoneLogin checks that both
 * fields are non-blank, then calls loginWithPhonePin. Confirmed users go home, while unconfirmed
 * ones are sent to PhoneConfirmActivity with the same phone.
 */
package io.aida.plato.activities.login.phone_pin;

import app.base.SplashActivity;
import app.base.SupportDialog;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import io.aida.plato.activities.login.phone_otp.PhoneConfirmActivity;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import views.ViewIds;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public final class PhonePinLoginActivity extends SplashActivity {
    private UserService userService;

    @Override
    public void initViews() {
        this.setContentView(R.layout.phone_pin_login);
        // Created in initViews and used only by submitPhoneLogin, so a login cannot be submitted
        // before initViews has run.
        this.userService = new UserService(this, this.getLevel());
        // The skip setting is read from the organisation cached for this level; when it is off,
        // the skip button is hidden and the reset button's text is centered within the button.
        if (this.getLevel().openCache(this).getCachedOrganisation().getSettings().isSkipLoginEnabled()) {
            ((Button) this.findViewById(ViewIds.skip_login)).setVisibility(View.VISIBLE);
        } else {
            ((Button) this.findViewById(ViewIds.reset)).setGravity(Gravity.CENTER);
            ((Button) this.findViewById(ViewIds.skip_login)).setVisibility(View.GONE);
        }

    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The SDK check guards the status-bar calls on older platforms; clearing translucent
        // status is what lets setStatusBarColor take effect.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            // Draw the system bar background ourselves instead of a translucent status bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().setStatusBarColor(this.getThemeHelper().getPrimaryColor());
        }

        ((EditText) this.findViewById(ViewIds.phone)).setTypeface(this.getTypeface());
        ((EditText) this.findViewById(ViewIds.pin)).setTypeface(this.getTypeface());
        ThemeHelper theme = this.getThemeHelper();
        // Only the login button gets the secondary button style; the other buttons are styled
        // through the card below.
        List buttons = Arrays.asList(new Button[]{(Button) this.findViewById(ViewIds.login)});
        theme.styleSecondaryButtons(buttons);
        theme = this.getThemeHelper();
        LinearLayout layout = (LinearLayout) this.findViewById(ViewIds.login_container);
        // Five views get accent text: the two input fields and the skip, reset and support
        // buttons. The hint list is passed empty, so no views are given as hint views.
        TextView[] views = new TextView[5];
        views[0] = (EditText) this.findViewById(ViewIds.phone);
        views[1] = (EditText) this.findViewById(ViewIds.pin);
        views[2] = (Button) this.findViewById(ViewIds.skip_login);
        views[3] = (Button) this.findViewById(ViewIds.reset);
        views[4] = (Button) this.findViewById(ViewIds.have_trouble);
        List accentsChildViews = Arrays.asList(views);
        ArrayList hintsChildViews = new ArrayList();
        theme.styleCardWithAccentText(layout, accentsChildViews, hintsChildViews);
        ((EditText) this.findViewById(ViewIds.phone)).setHint(this.getStrings().getString("login.labels.phone"));
        ((EditText) this.findViewById(ViewIds.pin)).setHint(this.getStrings().getString("login.labels.pin"));
        ((Button) this.findViewById(ViewIds.login)).setText(this.getStrings().getString("login.labels.login"));
        ((Button) this.findViewById(ViewIds.skip_login)).setText(this.getStrings().getString("login.labels.skip"));
        ((Button) this.findViewById(ViewIds.reset)).setText(this.getStrings().getString("login.labels.request_pin"));
        ((TextView) this.findViewById(ViewIds.loader_text)).setText(this.getStrings().getString("login.labels.logging_in"));
        ((Button) this.findViewById(ViewIds.have_trouble)).setText(this.getStrings().getString("login.labels.contact_support"));
    }

    @Override
    protected void onResume() {
        // Hiding the container, starting the animation and then showing it again makes the
        // bottom-to-top entry replay on every resume, not only on first launch.
        super.onResume();
        ((LinearLayout) this.findViewById(ViewIds.login_container)).setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_to_top_entry);
        ((LinearLayout) this.findViewById(ViewIds.login_container)).startAnimation(anim);
        ((LinearLayout) this.findViewById(ViewIds.login_container)).setVisibility(View.VISIBLE);
    }

    @Override
    public void bindViews() {
        ((Button) this.findViewById(ViewIds.login)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhonePinLoginActivity.this.submitPhoneLogin();
            }
        });
        ((EditText) this.findViewById(ViewIds.pin)).setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 == EditorInfo.IME_ACTION_DONE
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PhonePinLoginActivity.this.submitPhoneLogin();
                }

                // Returning false leaves the action unconsumed, so the editor's default Done
                // handling still runs after the submit.
                return false;
            }
        });
        ((Button) this.findViewById(ViewIds.reset)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Whatever is in the phone field is passed, even an empty string; the reset screen
                // then shows it as prefilled text.
                Intent intent = new Intent(PhonePinLoginActivity.this, PhoneRequestResetPinActivity.class);
                (new IntentExtrasBuilder(intent)).putLevel(PhonePinLoginActivity.this.getLevel()).putString("phone", ((EditText) PhonePinLoginActivity.this.findViewById(ViewIds.phone)).getText().toString()).applyExtras();
                PhonePinLoginActivity.this.startActivity(intent);
                // Finishing removes the login screen from the back stack, so backing out of the
                // reset flow does not return here.
                PhonePinLoginActivity.this.finish();
            }
        });
        ((Button) this.findViewById(ViewIds.skip_login)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The loader's text is switched to the "skipping" label before it is shown, so it
                // does not read "logging in".
                TextView loaderText = (TextView) PhonePinLoginActivity.this.findViewById(ViewIds.loader_text);
                loaderText.setText(PhonePinLoginActivity.this.getStrings().getString("login.labels.skipping_login"));
                RelativeLayout loader = (RelativeLayout) PhonePinLoginActivity.this.findViewById(ViewIds.loader);
                loader.setVisibility(View.VISIBLE);
                PhonePinLoginActivity.this.exitToHome();
            }
        });
        ((Button) this.findViewById(ViewIds.have_trouble)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                SupportDialog.INSTANCE.showHelpDialog(PhonePinLoginActivity.this, PhonePinLoginActivity.this.getLevel());
            }
        });
        // Support visibility is set on every bindViews call from getOrganisation's settings, so
        // the button is hidden only when contact support is disabled.
        if (!this.getOrganisation().getSettings().isContactSupportEnabled()) {
            Button supportButton = (Button) this.findViewById(ViewIds.have_trouble);
            supportButton.setVisibility(View.GONE);
        } else {
            Button supportButton = (Button) this.findViewById(ViewIds.have_trouble);
            supportButton.setVisibility(View.VISIBLE);
        }

    }

    private final void submitPhoneLogin() {
        // phone is final because the success callback reads it to pass on to PhoneConfirmActivity.
        final String phone = ((EditText) this.findViewById(ViewIds.phone)).getText().toString();
        String pin = ((EditText) this.findViewById(ViewIds.pin)).getText().toString();
        // trim is used only for the check; the raw text is what gets sent. For example, a phone of
        // "   " fails the check, while " 555" passes and is sent with its space.
        if (phone.trim().length() != 0) {
            if (pin.trim().length() != 0) {
                RelativeLayout loader = (RelativeLayout) this.findViewById(ViewIds.loader);
                loader.setVisibility(View.VISIBLE);
                UserService service = this.userService;
                service.loginWithPhonePin(phone, pin, new ItemCallback<User2>() {

                    @Override
                    public void onFailure(int statusCode, List<String> errors) {
                        RelativeLayout loader = (RelativeLayout) PhonePinLoginActivity.this.findViewById(ViewIds.loader);
                        loader.setVisibility(View.GONE);
                        // The loader is hidden before showError so the error display is not
                        // covered by the overlay.
                        PhonePinLoginActivity.this.showError(statusCode);
                    }

                    @Override
                    public void onSuccess(int code, User2 data) {
                        // A confirmed account goes straight home. An unconfirmed one gets a "code
                        // sent" toast and is handed to PhoneConfirmActivity with the phone typed
                        // here, and this screen is finished.
                        if (data.getConfirmed()) {
                            PhonePinLoginActivity.this.exitToHome();
                        } else {
                            PhonePinLoginActivity activity = PhonePinLoginActivity.this;
                            ToastUtils.showToast(activity, activity.getStrings().getString("login.message.code_sent_phone"));
                            Intent intent = new Intent(PhonePinLoginActivity.this, PhoneConfirmActivity.class);
                            (new IntentExtrasBuilder(intent)).putLevel(PhonePinLoginActivity.this.getLevel()).putString("phone", phone).applyExtras();
                            PhonePinLoginActivity.this.startActivity(intent);
                            PhonePinLoginActivity.this.finish();
                        }

                    }
                });
                // The return skips the validation toast below, which is reached only when either
                // field is blank.
                return;
            }
        }

        ToastUtils.showErrorToast(this, this.getStrings().getString("login.message.validation"));
    }


}
