/*
 * Completes a PIN reset: the user enters the emailed code, their email and a new PIN, and resetPin
 * sends them to UserService. initViews reads the "email" extra into a field that bindViews then
 * copies into the email input, so initViews must run first. On success the base class's
 * onLoginSuccess runs, so a reset also signs the user in. On failure a toast tells error code 403
 * apart from other errors.
 */
package io.aida.plato.activities.login.email_pin;

import app.base.SplashActivity;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import ids.ViewIds;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.models.User2;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.WindowManager;

public final class EmailResetPinActivity extends SplashActivity {
    /**
     * Email from the launching intent; null when the extra is missing, in which case bindViews
     * leaves the field as laid out.
     */
    private String email;
    private UserService userService;

    private static final void onResetClick(EmailResetPinActivity activity, View view) {
        activity.resetPin();
    }

    /**
     * Code and new PIN must be non-blank and email a valid address after trimming. They go to
     * resetEmailPin untrimmed in the order code, email, pin.
     */
    private final void resetPin() {
        String code = ((EditText) findViewById(ViewIds.CODE)).getText().toString();
        String email = ((EditText) findViewById(ViewIds.EMAIL)).getText().toString();
        String pin = ((EditText) findViewById(ViewIds.PIN)).getText().toString();
        // A blank code, blank PIN, blank email or an email rejected by isValidEmail each end at
        // the same validation toast, which does not say which field was wrong.
        if (code.trim().length() != 0) {
            if (pin.trim().length() != 0) {
                if (email.trim().length() != 0) {
                    if (StringUtils.isValidEmail(email.trim())) {
                        ((RelativeLayout) findViewById(ViewIds.PROGRESS)).setVisibility(View.VISIBLE);
                        // Progress stays visible on success; failure hides it before the toast.
                        this.userService.resetEmailPin(code, email, pin, new ItemCallback<User2>() {
                            @Override
                            public void onFailure(int errorCode, List<String> errorMessages) {
                                ((RelativeLayout) EmailResetPinActivity.this.findViewById(ViewIds.PROGRESS)).setVisibility(View.GONE);
                                // 403 selects the locked message; every other code gets the
                                // generic reset error, and errorMessages is not shown.
                                if (errorCode == 403) {
                                    ToastUtils.showToast(EmailResetPinActivity.this, EmailResetPinActivity.this.getLocaliser().resolve("reset_pin.message.locked"));
                                } else {
                                    ToastUtils.showToast(EmailResetPinActivity.this, EmailResetPinActivity.this.getLocaliser().resolve("reset_pin.message.error"));
                                }
                            }

                            @Override
                            public void onSuccess(int successCode, User2 data) {
                                EmailResetPinActivity.this.onLoginSuccess();
                            }
                        });
                        return;
                    }
                }
            }
        }
        ToastUtils.showErrorToast(this, getLocaliser().resolve("reset_pin.message.validation"));
    }

    /**
     * Done runs resetPin and still returns false; other actions return false without acting.
     */
    private static final boolean onPinEditorAction(EmailResetPinActivity activity, TextView v, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i != 6) {
            return false;
        }
        activity.resetPin();
        return false;
    }

    @Override
    public void bindViews() {
        // Prefills only when the extra had text, so a missing or empty email keeps the field's
        // layout content.
        if (StringUtils.hasText(this.email)) {
            ((EditText) findViewById(ViewIds.EMAIL)).setText(this.email);
        }
        ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailResetPinActivity.onResetClick(EmailResetPinActivity.this, view);
            }
        });
        ((EditText) findViewById(ViewIds.PIN)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled;
                handled = EmailResetPinActivity.onPinEditorAction(EmailResetPinActivity.this, textView, i, keyEvent);
                return handled;
            }
        });
    }

    @Override
    public void initViews() {
        setTitle("Reset Pin");
        setContentView(R.layout.email_reset_pin);
        Bundle extras = getIntent().getExtras();
        // getExtras() is dereferenced, so this screen needs extras in its intent; getString
        // returns null for a missing "email" key.
        this.email = extras.getString("email");
        this.userService = new UserService(this, getLevel());
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The API 21 window calls are again gated on the SDK check so the status bar takes the
        // primary colour.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
        getThemer().styleSecondaryButtons(Arrays.asList((Button) findViewById(ViewIds.RESET_PIN_BUTTON)));
        ThemeHelper themer = getThemer();
        LinearLayout login_container = (LinearLayout) findViewById(ViewIds.LOGIN_CONTAINER);
        // The code, email and PIN fields are styled on the card, while the reset button alone gets
        // the secondary style above; the PIN hint comes from the new_password key.
        themer.styleCardWithAccentText(login_container, Arrays.asList((EditText) findViewById(ViewIds.CODE), (EditText) findViewById(ViewIds.EMAIL), (EditText) findViewById(ViewIds.PIN)), new ArrayList());
        ((EditText) findViewById(ViewIds.EMAIL)).setHint(getLocaliser().resolve("reset_pin.labels.email"));
        ((EditText) findViewById(ViewIds.CODE)).setHint(getLocaliser().resolve("reset_pin.labels.code"));
        ((EditText) findViewById(ViewIds.PIN)).setHint(getLocaliser().resolve("reset_pin.labels.new_password"));
        ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setText(getLocaliser().resolve("reset_pin.labels.reset"));
    }
}
