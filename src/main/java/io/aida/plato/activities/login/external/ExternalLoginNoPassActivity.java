/*
 * Runs a one-field login screen: the user enters an external id and signs in with no password, and
 * can also skip login or contact support. initViews inflates the layout, creates the UserService
 * and shows the skip button only when the cached organisation's config enables it. bindViews wires
 * the login button, the keyboard Done action, skip and support to static helpers that take the
 * activity, and applyTheme styles the status bar, fonts and labels. Both login triggers end in
 * attemptLogin, which rejects a blank id with an error toast or else shows the progress overlay
 * and calls loginExternal. Success leaves through exitToHome; failure hides the overlay and shows
 * a toast. The userService field is the only state, and initViews must set it before any login is
 * attempted.
 */
package io.aida.plato.activities.login.external;

import app.base.SplashActivity;
import app.base.SupportDialog;
import kotlin.jvm.internal.Intrinsics;
import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.UserService;
import ids.ViewIds;
import app.ui.base.StringResolver;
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

import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public final class ExternalLoginNoPassActivity extends SplashActivity {
    private UserService userService;

    /**
     * The support button's visibility is set on both branches, so it always matches the live
     * organisation config rather than the layout default.
     */
    @Override
    public void bindViews() {
        ((Button)this.findViewById(ViewIds.login)).setOnClickListener(new View.OnClickListener() {


            @Override
            public final void onClick(final View view) {
                ExternalLoginNoPassActivity.onLoginClicked(ExternalLoginNoPassActivity.this, view);
            }


        });
        ((EditText)this.findViewById(ViewIds.external_id)).setOnEditorActionListener(new TextView.OnEditorActionListener() {


            // Returning false leaves the editor action unconsumed, so the keyboard's own handling
            // of the action still runs after the login attempt.
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                Intrinsics.checkNotNullParameter(v, "v");
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ExternalLoginNoPassActivity.submitInput(ExternalLoginNoPassActivity.this);
                }
                return false;
            }
        });
        ((Button)this.findViewById(ViewIds.skip_login)).setOnClickListener(new View.OnClickListener() {


            @Override
            public final void onClick(final View view) {
                ExternalLoginNoPassActivity.onSkipClicked(ExternalLoginNoPassActivity.this, view);
            }


        });
        ((Button)this.findViewById(ViewIds.have_trouble)).setOnClickListener(new View.OnClickListener() {


            @Override
            public final void onClick(final View view) {
                ExternalLoginNoPassActivity.onContactSupportClicked(ExternalLoginNoPassActivity.this, view);
            }


        });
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
        this.setContentView(R.layout.external_login_no_pin);
        // attemptLogin reads this field and throws if it is still null, so login must not be
        // reachable before this line runs.
        this.userService = new UserService(this, this.getLevel());
        // Skip visibility comes from the organisation cached at this level, while bindViews reads
        // getOrganisation() for the support button.
        final Network network = this.getLevel().openCache(this).getCachedOrganisation();
        ((Button)this.findViewById(ViewIds.skip_login)).setVisibility(network.getAppConfig().isSkipLoginEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * The SDK check is needed because setStatusBarColor exists only from API 21. The system-bar
     * flag must be added and the translucent-status flag cleared, or the colour is not drawn.
     */
    @TargetApi(21)
    @Override
    public void applyTheme() {
        if (AppConfig.instance.getSdkVersion() >= 21) {
            final Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(this.getThemeHelper().getPrimaryColor());
        }
        ((Button)this.findViewById(ViewIds.skip_login)).setTypeface(this.getTypeface());
        ((EditText)this.findViewById(ViewIds.external_id)).setTypeface(this.getTypeface());
        this.getThemeHelper().styleSecondaryButtons((List)Arrays.asList((Button)this.findViewById(ViewIds.login)));
        // The same login_container card is styled twice, first with the id field and then with the
        // skip and support buttons, each time with an empty third list.
        this.getThemeHelper().styleCardWithAccentText((LinearLayout)this.findViewById(ViewIds.login_container), (List)Arrays.asList((EditText)this.findViewById(ViewIds.external_id)), new ArrayList<>());
        this.getThemeHelper().styleCardWithAccentText((LinearLayout)this.findViewById(ViewIds.login_container), (List)Arrays.<TextView>asList((Button)this.findViewById(ViewIds.skip_login), (Button)this.findViewById(ViewIds.have_trouble)), new ArrayList<>());
        ((EditText)this.findViewById(ViewIds.external_id)).setHint(this.getStringResolver().getString("login.labels.external_id"));
        ((Button)this.findViewById(ViewIds.login)).setText(this.getStringResolver().getString("login.labels.login"));
        ((Button)this.findViewById(ViewIds.skip_login)).setText(this.getStringResolver().getString("login.labels.skip"));
        ((Button)this.findViewById(ViewIds.have_trouble)).setText(this.getStringResolver().getString("login.labels.contact_support"));
    }

    /**
     * Trims the id only to test it for content; the untrimmed text is what gets sent. Example: "
     * ab " gives start 2 and end 3, so the trimmed length is 2 and the login goes ahead with "  ab
     * ".
     */
    private final void attemptLogin() {
        final String text = ((EditText)this.findViewById(ViewIds.external_id)).getText().toString();
        // Skip characters <= ' ' at both ends to check whether anything was entered
        int start = 0;
        // On an empty field end starts at -1, so the loop never runs and subSequence(0, 0) yields
        // length 0, which leads to the validation toast.
        int end = text.length() - 1;
        boolean startFound = false;
        while (start <= end) {
            // Before the first non-blank character is found, the front index is tested and
            // advanced. After that, the back index is tested and stepped down until a non-blank
            // character stops the loop.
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
        // The overlay is shown before the request and is hidden only by onFailure. On success it
        // stays up while exitToHome runs.
        if (text.subSequence(start, end + 1).toString().length() != 0) {
            ((RelativeLayout)this.findViewById(ViewIds.progressbar)).setVisibility(View.VISIBLE);
            final UserService userService = this.userService;
            if (userService != null) {
                userService.loginExternal(text, new ItemCallback<User2>() {
                    @Override
                    public void onFailure(final int statusCode, final List<String> errors) {
                        ((RelativeLayout)ExternalLoginNoPassActivity.this.findViewById(ViewIds.progressbar)).setVisibility(View.GONE);
                        ToastUtils.showToast(ExternalLoginNoPassActivity.this, ExternalLoginNoPassActivity.getLocalizer(ExternalLoginNoPassActivity.this).getString("login.external.message_error"));
                    }

                    @Override
                    public void onSuccess(final int statusCode, final User2 data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        ExternalLoginNoPassActivity.onLoginSucceeded(ExternalLoginNoPassActivity.this);
                    }
                });
                // Returning here skips the uninitialised-property throw below, which is reached
                // only when initViews has not yet created the service.
                return;
            }
            Intrinsics.throwUninitializedPropertyAccessException("userService");
        }
        else {
            ToastUtils.showErrorToast(this, this.getStringResolver().getString("login.external.message_validation"));
        }
    }

    /**
     * Public static bridges let the anonymous listeners and callbacks reach private members of the
     * outer activity.
     */
    public static final void submitInput(final ExternalLoginNoPassActivity activity) {
        activity.attemptLogin();
    }

    public static final StringResolver getLocalizer(final ExternalLoginNoPassActivity activity) {
        return activity.getStringResolver();
    }

    public static final void onLoginSucceeded(final ExternalLoginNoPassActivity activity) {
        activity.exitToHome();
    }

    private static final void onLoginClicked(final ExternalLoginNoPassActivity externalLoginNoPassActivity, final View view) {
        Intrinsics.checkNotNullParameter(externalLoginNoPassActivity, "this$0");
        externalLoginNoPassActivity.attemptLogin();
    }

    /**
     * The caption is replaced with the skipping text and the overlay is shown before leaving, so
     * the user sees progress rather than the login form.
     */
    private static final void onSkipClicked(final ExternalLoginNoPassActivity externalLoginNoPassActivity, final View view) {
        Intrinsics.checkNotNullParameter(externalLoginNoPassActivity, "this$0");
        ((TextView)externalLoginNoPassActivity.findViewById(ViewIds.loading_caption)).setText(externalLoginNoPassActivity.getStringResolver().getString("login.labels.skipping_login"));
        ((RelativeLayout)externalLoginNoPassActivity.findViewById(ViewIds.progressbar)).setVisibility(View.VISIBLE);
        externalLoginNoPassActivity.exitToHome();
    }

    /**
     * Passes the activity and its level to the shared support dialog. No local state changes.
     */
    private static final void onContactSupportClicked(final ExternalLoginNoPassActivity externalLoginNoPassActivity, final View view) {
        Intrinsics.checkNotNullParameter(externalLoginNoPassActivity, "this$0");
        SupportDialog.INSTANCE.showHelpDialog(externalLoginNoPassActivity, externalLoginNoPassActivity.getLevel());
    }
}
