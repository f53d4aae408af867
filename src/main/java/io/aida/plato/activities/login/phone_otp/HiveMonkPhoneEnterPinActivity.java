/*
 * Confirms a phone number with a four-digit code: the number comes in through the launching
 * intent's "phone" extra, and the code is typed into a PIN view. Once the typed text reaches four
 * characters, it and the stored phone go to UserService.confirmPhone while a loader overlay covers
 * the screen. A successful reply leaves for the home screen. A failed reply hides the loader and
 * shows a toast chosen by status code. The phone and userService fields are set in initViews and
 * read later by the text watcher's callback, so initViews must run before any input is handled.
 */
package io.aida.plato.activities.login.phone_otp;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.SplashActivity;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import app.ui.base.ThemeHelper;
import app.util.ToastUtils;

import com.chaos.view.PinView;

import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;
import java.util.Objects;

import views.ViewIds;
import android.view.View;
import android.view.WindowManager;

public final class HiveMonkPhoneEnterPinActivity extends SplashActivity {
    public String phone;
    public UserService userService;

    public final String getPhone() {
        return this.phone;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }

    public final UserService getUserService() {
        return this.userService;
    }

    public final void setUserService(UserService userService) {
        this.userService = userService;
    }

    @Override
    public void initViews() {
        this.setContentView(R.layout.hm_phone_reset_pin);
        Bundle extras = this.getIntent().getExtras();
        String phone = extras.getString("phone");
        // Fails at once with a NullPointerException when the "phone" extra is absent, rather than
        // sending a null phone to confirmPhone later.
        Objects.requireNonNull(phone);
        this.setPhone(phone);
        // The service is built with this activity and the current level; every later confirmPhone
        // call goes through this one instance.
        this.setUserService(new UserService(this, this.getLevel()));
        ((PinView) this.findViewById(ViewIds.otp_pin)).requestFocus();
    }

    @Override
    @TargetApi(21)
    public void applyTheme() {
        // The runtime SDK check keeps the window status-bar calls off older platforms; @TargetApi
        // only silences the lint warning and does not guard anything.
        if (AppConfig.instance.getSdkVersion() >= 21) {
            // Draw the system bar background ourselves instead of a translucent status bar
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // setStatusBarColor only shows when the translucent-status flag is cleared and the
            // draws-system-bar-backgrounds flag is set, so all three calls are needed together.
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.getWindow().setStatusBarColor(this.getThemeHelper().getPrimaryColor());
        }

        // applyTheme looks up views from the layout set in initViews, so it has to run after
        // initViews.
        ThemeHelper theme = this.getThemeHelper();
        RelativeLayout container = (RelativeLayout) this.findViewById(ViewIds.container);
        theme.applyCardGradient(container);
        // The PIN view's line, text and cursor, and the message text, all take the theme's
        // background color, drawn over the card gradient applied to the container.
        theme = this.getThemeHelper();
        ((PinView) this.findViewById(ViewIds.otp_pin)).setLineColor(theme.getBackgroundColor());
        theme = this.getThemeHelper();
        ((PinView) this.findViewById(ViewIds.otp_pin)).setTextColor(theme.getBackgroundColor());
        theme = this.getThemeHelper();
        ((PinView) this.findViewById(ViewIds.otp_pin)).setCursorColor(theme.getBackgroundColor());
        ((TextView) this.findViewById(ViewIds.message)).setTextColor(this.getThemeHelper().getBackgroundColor());
        ((TextView) this.findViewById(ViewIds.message)).setText(this.getStrings().getString("login.message.otp_sent"));
    }

    @Override
    public void bindViews() {
        ((PinView) this.findViewById(ViewIds.otp_pin)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after each edit, so the length test below sees the full
                // current text, for example "123" and then "1234".
                String pin = String.valueOf(s);
                // Submit as soon as the 4-digit code is complete
                if (pin.length() == 4) {
                    // The loader stays visible until the failure callback hides it; on success the
                    // activity exits instead.
                    RelativeLayout loader = (RelativeLayout) HiveMonkPhoneEnterPinActivity.this.findViewById(ViewIds.loader);
                    loader.setVisibility(View.VISIBLE);
                    HiveMonkPhoneEnterPinActivity.this.getUserService().confirmPhone(pin, HiveMonkPhoneEnterPinActivity.this.getPhone(), new ItemCallback<User2>() {
                        @Override
                        public void onFailure(int statusCode, List<String> errors) {
                            RelativeLayout loader = (RelativeLayout) HiveMonkPhoneEnterPinActivity.this.findViewById(ViewIds.loader);
                            loader.setVisibility(View.GONE);
                            // A 403 status shows the "locked" message; any other status, including
                            // one with an empty error list, shows the generic error message.
                            if (statusCode == 403) {
                                HiveMonkPhoneEnterPinActivity activity = HiveMonkPhoneEnterPinActivity.this;
                                ToastUtils.showToast(activity, activity.getStrings().getString("confirm_email.message.locked"));
                            } else {
                                HiveMonkPhoneEnterPinActivity activity = HiveMonkPhoneEnterPinActivity.this;
                                ToastUtils.showToast(activity, activity.getStrings().getString("confirm_email.message.error"));
                            }

                        }

                        @Override
                        public void onSuccess(int code, User2 data) {
                            // No PIN or user data is kept here; the User2 result is not read
                            // before leaving.
                            HiveMonkPhoneEnterPinActivity.this.exitToHome();
                        }
                    });
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
    }


}
