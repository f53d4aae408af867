/*
 * Collects an email address and asks UserService to send a PIN-reset code to it, then hands over
 * to EmailResetPinActivity. initViews prefills the email field from the "email" extra. The request
 * button and the keyboard done action both run requestResetPin. After a successful request, or
 * straight away via the enter-code button, openResetPin forwards the current email text and
 * finishes this screen.
 */
package io.aida.plato.activities.login.email_pin;

import app.base.SplashActivity;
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
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.WindowManager;

public final class EmailRequestResetPinActivity extends SplashActivity {
    /**
     * Created in initViews; requestResetPin depends on it.
     */
    private UserService userService;

    private static final void onRequestClick(EmailRequestResetPinActivity activity, View view) {
        activity.requestResetPin();
    }

    /**
     * Lets a user who already holds a code go to the reset screen without sending a new request.
     */
    private static final void onEnterCodeClick(EmailRequestResetPinActivity activity, View view) {
        activity.openResetPin();
    }

    /**
     * The email must be a valid address after trimming but is sent as typed. Other input only shows
     * the validation toast.
     */
    private final void requestResetPin() {
        String email = ((EditText) findViewById(ViewIds.EMAIL)).getText().toString();
        if (email.trim().length() != 0) {
            if (StringUtils.isValidEmail(email.trim())) {
                ((RelativeLayout) findViewById(ViewIds.PROGRESS)).setVisibility(View.VISIBLE);
                // On failure the overlay is hidden and the same error toast shows for every error
                // code; on success the overlay stays up because openResetPin finishes the screen.
                this.userService.requestPasswordReset(email, new ItemCallback<Boolean>() {
                    @Override
                    public void onFailure(int errorCode, List<String> errorMessages) {
                        ((RelativeLayout) EmailRequestResetPinActivity.this.findViewById(ViewIds.PROGRESS)).setVisibility(View.GONE);
                        ToastUtils.showToast(EmailRequestResetPinActivity.this, EmailRequestResetPinActivity.this.getLocaliser().resolve("forgot_pin.message.error"));
                    }

                    @Override
                    public void onSuccess(int code, Boolean bool) {
                        // The boolean is unboxed and passed on, but onResetRequested acts the same
                        // for true and false: it confirms the token was sent and opens the reset
                        // screen.
                        onResetRequested(code, bool.booleanValue());
                    }

                    public void onResetRequested(final int successCode, final boolean data) {
                        ToastUtils.showInfoToast(EmailRequestResetPinActivity.this, EmailRequestResetPinActivity.this.getLocaliser().resolve("forgot_pin.message.token_sent"));
                        EmailRequestResetPinActivity.this.openResetPin();
                    }
                });
                return;
            }
        }
        ToastUtils.showErrorToast(this, getLocaliser().resolve("forgot_pin.message.validation"));
    }

    /**
     * Same done-key rule as the login screen: other actions return false untouched, and done
     * starts the request yet still returns false.
     */
    private static final boolean onEmailEditorAction(EmailRequestResetPinActivity activity, TextView v, int i, KeyEvent keyEvent) {
        // 6 is EditorInfo.IME_ACTION_DONE
        if (i != 6) {
            return false;
        }
        activity.requestResetPin();
        return false;
    }

    private final void openResetPin() {
        // Passes the field's current text, not necessarily what was validated or sent, as the
        // "email" extra along with the level; finish() removes this screen so going back from the
        // reset screen skips it.
        Intent intent = new Intent(this, EmailResetPinActivity.class);
        new IntentExtrasBuilder(intent).withLevel(getLevel()).putString("email", ((EditText) findViewById(ViewIds.EMAIL)).getText().toString()).build();
        startActivity(intent);
        finish();
    }

    @Override
    public void bindViews() {
        ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailRequestResetPinActivity.onRequestClick(EmailRequestResetPinActivity.this, view);
            }
        });
        ((EditText) findViewById(ViewIds.EMAIL)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean handled;
                handled = EmailRequestResetPinActivity.onEmailEditorAction(EmailRequestResetPinActivity.this, textView, i, keyEvent);
                return handled;
            }
        });
        ((Button) findViewById(ViewIds.ENTER_CODE_BUTTON)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EmailRequestResetPinActivity.onEnterCodeClick(EmailRequestResetPinActivity.this, view);
            }
        });
    }

    @Override
    public void initViews() {
        setContentView(R.layout.email_request_reset_pin);
        setTitle("Request Pin Reset");
        this.userService = new UserService(this, getLevel());
        // getString defaults to an empty string when the "email" extra is absent, so the field is
        // never set to null; getExtras() itself must return a bundle.
        Bundle extras = getIntent().getExtras();
        ((EditText) findViewById(ViewIds.EMAIL)).setText(extras.getString("email", ""));
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // Same status-bar handling as the login screen: the API 21 window calls run only on SDK 21
        // or later.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }
        // The request button takes the secondary style; the email field and enter-code button are
        // styled on the card, then hints and labels are set from the localiser.
        getThemer().styleSecondaryButtons(Arrays.asList((Button) findViewById(ViewIds.RESET_PIN_BUTTON)));
        ThemeHelper themer = getThemer();
        LinearLayout login_container = (LinearLayout) findViewById(ViewIds.LOGIN_CONTAINER);
        themer.styleCardWithAccentText(login_container, Arrays.asList((EditText) findViewById(ViewIds.EMAIL), (Button) findViewById(ViewIds.ENTER_CODE_BUTTON)), new ArrayList());
        ((EditText) findViewById(ViewIds.EMAIL)).setHint(getLocaliser().resolve("login.labels.email"));
        ((Button) findViewById(ViewIds.ENTER_CODE_BUTTON)).setText(getLocaliser().resolve("forgot_pin.labels.enter_code"));
        ((Button) findViewById(ViewIds.RESET_PIN_BUTTON)).setText(getLocaliser().resolve("forgot_pin.labels.request"));
    }
}
