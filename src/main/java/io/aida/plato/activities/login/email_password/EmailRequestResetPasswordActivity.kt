/*
 * Lets a user ask for a password-reset code by email, then moves on to EmailResetPasswordActivity
 * to enter it. initViews inflates the layout, builds the UserService, fills the lateinit view
 * fields and prefills the email from the launching intent. bindViews and applyTheme read those
 * fields, so they must run only after initViews. The reset button and the keyboard Done action
 * both go through submitRequest, which validates, shows the overlay and calls
 * requestPasswordReset. On success it forwards to the code-entry screen; on failure it restores
 * the form. The enter-code button takes the same forward path without sending a request.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.SplashActivity
import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.UserService
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.util.Arrays

class EmailRequestResetPasswordActivity: SplashActivity() {

    private lateinit var resetButton: Button
    private lateinit var enterCodeButton: Button
    private lateinit var emailField: EditText
    private lateinit var loginContainer: View
    private lateinit var overlay: View
    private lateinit var resetController: UserService

    override fun initViews() {
        setContentView(R.layout.email_request_reset_password)

        resetController = UserService(this, level)

        resetButton = findViewById<Button>(R.id.reset)
        enterCodeButton = findViewById<Button>(R.id.enter_code)
        emailField = findViewById<EditText>(R.id.email)
        overlay = findViewById<View>(R.id.overlay)
        val overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById<View>(R.id.login_container)

        // The !! makes a launch with no extras at all throw here, while a missing "email" key just
        // leaves the field empty.
        val bundle = intent.extras!!
        val email = bundle.getString("email", "")
        emailField.setText(email)

    }

    override fun bindViews() {
        resetButton.setOnClickListener {
            submitRequest()
        }

        emailField.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId:Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitRequest()
                }
                // Returning false leaves the event unconsumed, so the keyboard's default Done
                // handling still runs after submitRequest.
                return false
            }
        })


        enterCodeButton.setOnClickListener {
            navigateToResetPassword()
        }
    }

    /**
     * Carries the level and the email field's current text rather than the original extra, so
     * edits made here reach the next screen. finish() drops this screen, so Back from code entry
     * does not return to it.
     */
    private fun navigateToResetPassword() {
        val intent = Intent(this, EmailResetPasswordActivity::class.java)

        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("email", emailField.text.toString())
            .applyExtras()

        startActivity(intent)
        finish()
    }

    private fun submitRequest() {

        val email = emailField.text.toString()

        // The trimmed text must be non-empty and pass isValidEmail. For example, "  " fails the
        // first check and shows the validation toast without any network call.
        if (email.trim().isEmpty() || !StringUtils.isValidEmail(email.trim())) {
            ToastUtils.showErrorToast(this, localiser.getString("forgot_password.message.validation"))
            return
        }

        // The overlay and the disabled button keep a second submit from starting while the request
        // is pending.
        overlay.visibility = View.VISIBLE
        resetButton.isEnabled = false

        resetController.requestPasswordReset(email, object: ItemCallback<Boolean>() {
            override fun onSuccess(code: Int, data: Boolean) {
                resetButton.isEnabled = true
                ToastUtils.showInfoToast(this@EmailRequestResetPasswordActivity,
                    localiser.getString("forgot_password.message.token_sent"))
                navigateToResetPassword()
            }
            override fun onFailure(code: Int, messages: List<String>?) {
                overlay.visibility = View.GONE
                resetButton.isEnabled = true

                // 403 (HTTP_FORBIDDEN) gets the locked-account message, and any other failure
                // code, such as 500, gets the generic error.
                if (code == HTTP_FORBIDDEN) {
                    ToastUtils.showToast(this@EmailRequestResetPasswordActivity,
                        localiser.getString("login.message.full_locked"))
                } else {
                    ToastUtils.showToast(this@EmailRequestResetPasswordActivity,
                        localiser.getString("forgot_password.message.error"))

                }
            }
        })
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {

        // statusBarColor exists only from Lollipop on and takes effect only with system bar
        // backgrounds drawn and translucent status cleared, so the flags change first. @TargetApi
        // covers these calls inside the runtime check.
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }

        themer.styleSecondaryButtons(Arrays.asList(resetButton))
        themer.styleCardWithAccentText(loginContainer, Arrays.asList<TextView>(emailField, enterCodeButton), ArrayList())

        // Texts come from the localiser here, replacing whatever the layout holds.
        emailField.hint = localiser.getString("login.labels.email")
        enterCodeButton.text = localiser.getString("forgot_password.labels.enter_code")
        resetButton.text = localiser.getString("forgot_password.labels.request")

    }
}
