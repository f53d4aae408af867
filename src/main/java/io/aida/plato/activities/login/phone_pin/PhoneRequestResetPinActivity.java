/*
 * Asks the server to send a PIN-reset code to a phone number, then opens PhoneResetPinActivity.
 * initViews prefills the phone field from the "phone" extra and creates the UserService that
 * requestResetPin uses. The reset button and the field's Done key both call requestResetPin. It
 * rejects a blank number with a toast; otherwise it shows the loader and calls requestPhoneReset.
 * On an error reply it hides the loader and shows a toast. On success it shows a toast and calls
 * openResetScreen, which passes on whatever is currently in the phone field. The enter-code button
 * skips the request and calls openResetScreen directly.
 */
package io.aida.plato.activities.login.phone_pin;

import app.base.SplashActivity;
import app.config.AppConfig;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import views.ViewIds;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public final class PhoneRequestResetPinActivity extends SplashActivity {
    private UserService userService;

    @Override
    public void initViews() {
        this.setContentView(R.layout.phone_request_reset_pin);
        // The service is stored for requestResetPin, so initViews must run before either trigger
        // fires.
        this.userService = new UserService(this, this.getLevel());
        Bundle extras = this.getIntent().getExtras();
        // The default of "" means a missing extra leaves the field empty rather than setting null
        // text.
        String phone = extras.getString("phone", "");
        ((EditText) this.findViewById(ViewIds.phone)).setText(phone);
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The SDK check keeps the status-bar calls off older platforms; the flag changes are what
        // let the status-bar color show.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            // Draw the system bar background ourselves instead of a translucent status bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().setStatusBarColor(this.getThemeHelper().getPrimaryColor());
        }

        ThemeHelper theme = this.getThemeHelper();
        // Only the reset button gets the secondary style; the phone field and the enter-code
        // button get accent text through the card.
        List buttons = Arrays.asList(new Button[]{(Button) this.findViewById(ViewIds.reset)});
        theme.styleSecondaryButtons(buttons);
        theme = this.getThemeHelper();
        LinearLayout layout = (LinearLayout) this.findViewById(ViewIds.login_container);
        TextView[] views = new TextView[2];
        views[0] = (EditText) this.findViewById(ViewIds.phone);
        views[1] = (Button) this.findViewById(ViewIds.enter_code);
        List accentsChildViews = Arrays.asList(views);
        // Passed empty, so no views are given as hint views.
        ArrayList hintsChildViews = new ArrayList();
        theme.styleCardWithAccentText(layout, accentsChildViews, hintsChildViews);
        ((EditText) this.findViewById(ViewIds.phone)).setHint(this.getStrings().getString("login.labels.phone"));
        ((Button) this.findViewById(ViewIds.enter_code)).setHint(this.getStrings().getString("forgot_pin.labels.enter_code"));
        ((Button) this.findViewById(ViewIds.reset)).setText(this.getStrings().getString("forgot_pin.labels.request"));
    }

    @Override
    public void bindViews() {
        ((Button) this.findViewById(ViewIds.reset)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                PhoneRequestResetPinActivity.this.requestResetPin();
            }
        });
        ((EditText) this.findViewById(ViewIds.phone)).setOnEditorActionListener(new OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 == EditorInfo.IME_ACTION_DONE
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PhoneRequestResetPinActivity.this.requestResetPin();
                }

                // Returning false lets the editor's default Done handling run after the request
                // starts.
                return false;
            }
        });
        ((Button) this.findViewById(ViewIds.enter_code)).setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Goes to the reset screen without sending a request, for a user who already has a
                // code.
                PhoneRequestResetPinActivity.this.openResetScreen();
            }
        });
    }

    private final void requestResetPin() {
        String phone = ((EditText) this.findViewById(ViewIds.phone)).getText().toString();
        // A phone of only spaces, such as "  ", counts as blank and gets the validation toast; a
        // non-blank value is sent untrimmed.
        if (phone.trim().length() != 0) {
            RelativeLayout loader = (RelativeLayout) this.findViewById(ViewIds.loader);
            loader.setVisibility(View.VISIBLE);
            UserService service = this.userService;
            service.requestPhoneReset(phone, new ResultCallback() {
                @Override
                public void onError(List errors) {
                    // The loader is hidden only on error; on success the activity finishes, so it
                    // is not hidden there.
                    RelativeLayout loader = (RelativeLayout) PhoneRequestResetPinActivity.this.findViewById(ViewIds.loader);
                    loader.setVisibility(View.GONE);
                    PhoneRequestResetPinActivity activity = PhoneRequestResetPinActivity.this;
                    ToastUtils.showToast(activity, activity.getStrings().getString("forgot_pin.message.error_phone"));
                }

                @Override
                public void onSuccess(Object result) {
                    // The result is cast to Boolean and handed to onSent, which shows the success
                    // toast and opens the reset screen.
                    this.onSent((Boolean) result);
                }

                public void onSent(boolean sent) {
                    PhoneRequestResetPinActivity activity = PhoneRequestResetPinActivity.this;
                    ToastUtils.showSuccessToast(activity, activity.getStrings().getString("forgot_pin.message.token_sent_phone"));
                    PhoneRequestResetPinActivity.this.openResetScreen();
                }
            });
        } else {
            ToastUtils.showErrorToast(this, this.getStrings().getString("forgot_pin.message.validation_phone"));
        }

    }

    private final void openResetScreen() {
        Intent intent = new Intent(this, PhoneResetPinActivity.class);
        (new IntentExtrasBuilder(intent)).putLevel(this.getLevel()).putString("phone", ((EditText) this.findViewById(ViewIds.phone)).getText().toString()).applyExtras();
        this.startActivity(intent);
        // Finishing drops this screen from the back stack, so going back from the reset screen
        // does not return here.
        this.finish();
    }
}
