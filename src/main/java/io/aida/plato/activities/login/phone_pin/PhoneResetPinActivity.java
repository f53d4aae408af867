/*
 * Lets a user set a new PIN for a phone number with a code. initViews loads the layout, reads the
 * "phone" extra and creates the UserService. bindViews prefills the phone field and wires the
 * reset button and the keyboard Done action to submitResetPin. applyTheme styles and labels the
 * views. submitResetPin checks the fields, shows the loader and calls resetPhonePin; success
 * leaves through exitToHome, and failure hides the loader and shows a message chosen by HTTP
 * status. bindViews and submitResetPin read the fields set in initViews, so initViews has to run
 * first.
 */
package io.aida.plato.activities.login.phone_pin;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.SplashActivity;
import app.feature.ItemCallback;
import app.feature.UserService;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;
import app.util.ToastUtils;

import io.aida.plato.models.User2;
import io.aida.plato.app.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.config.AppConfig;
import views.ViewIds;

public final class PhoneResetPinActivity extends SplashActivity {

    /**
     * Value of the launching intent's "phone" extra; when null or blank, bindViews leaves the
     * phone field untouched.
     */
    private String phone;

    /**
     * Created in initViews with the current level; submitResetPin depends on it being set.
     */
    private UserService userService;

    @Override
    public void bindViews() {
        if(StringUtils.isNotBlank(this.phone)) {
            ((EditText) findViewById(ViewIds.phone)).setText(this.phone);
        }
        ((Button)findViewById(ViewIds.reset)).setOnClickListener(view -> this.onSubmitClicked(view));
        ((EditText)findViewById(ViewIds.pin)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; other IME actions, such as Next, do nothing here.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PhoneResetPinActivity.this.submitResetPin();
                }
                // Returning false marks the action as not consumed, so the editor's default
                // handling still runs after a Done submit.
                return false;
            }
        });
    }

    @Override
    public void initViews() {
        setContentView(R.layout.phone_reset_pin);
        Bundle extras = this.getIntent().getExtras();
        this.phone = extras.getString("phone");
        this.userService = new UserService(this, getLevel());
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {

        // Lollipop is API 21, matching @TargetApi(21); the status bar takes the theme's primary
        // colour only when AppConfig reports that level or later.
        if(AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getThemer().getPrimaryColor());
        }

        final ThemeHelper themer = getThemer();
        final List<Button> buttons = Arrays.asList((Button)findViewById(ViewIds.reset));
        themer.styleSecondaryButtons(buttons);

        final ThemeHelper themer2 = getThemer();
        final List<TextView> elements = Arrays.<TextView>asList(
                (EditText)findViewById(ViewIds.code),
                (EditText)findViewById(ViewIds.phone),
                (EditText)findViewById(ViewIds.pin));
        // Empty list, so the code, phone and PIN fields reach the card styler only through the
        // TextView list.
        final List<EditText> editText = new ArrayList<EditText>();
        themer2.styleCardWithAccentText((LinearLayout)findViewById(ViewIds.login_container), elements, editText);

        ((EditText)findViewById(ViewIds.phone)).setHint(getLocaliser().getString("reset_pin.labels.phone"));
        ((EditText)findViewById(ViewIds.code)).setHint(getLocaliser().getString("reset_pin.labels.code"));
        ((EditText)findViewById(ViewIds.pin)).setHint(getLocaliser().getString("reset_pin.labels.new_password"));
        ((Button)findViewById(ViewIds.reset)).setText(getLocaliser().getString("reset_pin.labels.reset"));
    }

    private void submitResetPin() {
        final String code = ((EditText)findViewById(ViewIds.code)).getText().toString();
        final String phone = ((EditText)findViewById(ViewIds.phone)).getText().toString();
        final String pin = ((EditText)findViewById(ViewIds.pin)).getText().toString();
        // Values are trimmed only for this check and sent untrimmed; a PIN of "  " fails here and
        // shows the validation toast before the loader appears.
        if (code.trim().isEmpty() || pin.trim().isEmpty() || phone.trim().isEmpty()) {
            ToastUtils.showErrorToast(PhoneResetPinActivity.this, getLocaliser().getString("reset_pin.message.validation_phone"));
            return;
        }
        ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.VISIBLE);
        // The loader stays visible on success because the activity leaves through exitToHome; only
        // onFailure hides it again.
        userService.resetPhonePin(code, phone, pin, new ItemCallback<User2>() {
            @Override
            public void onSuccess(int httpCode, User2 user) {
                exitToHome();
            }
            @Override
            public void onFailure(int httpCode, List<String> errors) {
                ((RelativeLayout)findViewById(ViewIds.loader)).setVisibility(View.GONE);
                // Status 403 (HTTP_FORBIDDEN) shows the locked message; any other failure status,
                // such as 400 or 500, shows the generic error.
                if(httpCode == HttpURLConnection.HTTP_FORBIDDEN) {
                    ToastUtils.showToast(PhoneResetPinActivity.this,
                            getLocaliser().getString("reset_pin.message.locked"));
                } else {
                    ToastUtils.showToast(PhoneResetPinActivity.this,
                            getLocaliser().getString("reset_pin.message.error"));
                }
            }
        });
    }

    /**
     * Target of the reset button's listener; it ignores the view and takes the same path as the
     * keyboard Done action.
     */
    private void onSubmitClicked(View button) {
        submitResetPin();
    }
}
