/*
 * Completes a password reset: the user enters the emailed code, their email and a new password,
 * and a successful reset calls exitToHome. initViews reads the optional "email" extra into the
 * nullable email property and fills the lateinit view fields. bindViews and applyTheme use those
 * fields, so initViews must run first. bindViews prefills the email field and routes both the
 * confirm button and the password field's Done action to submitReset. submitReset validates all
 * three inputs, shows the overlay and calls UserService.resetPassword.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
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
import app.util.StringUtils
import app.util.ToastUtils
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.HttpURLConnection.HTTP_FORBIDDEN
import java.util.Arrays

class EmailResetPasswordActivity: SplashActivity() {

    private lateinit var codeField: EditText
    private lateinit var emailField: EditText
    private lateinit var passwordField: EditText
    private lateinit var confirmButton: Button
    private lateinit var loginContainer: View
    private lateinit var overlay: View
    /**
     * Null when the intent has no "email" key. It is only used to prefill emailField; after that,
     * the field's text is what gets submitted.
     */
    private var email: String? = null

    private lateinit var resetController: UserService

    override fun initViews() {
        setContentView(R.layout.email_reset_password)

        // Throws when the activity is launched with no extras at all.
        val bundle = intent.extras!!
        email = bundle.getString("email")

        resetController = UserService(this, level)

        confirmButton = findViewById<Button>(R.id.confirm)
        codeField = findViewById<EditText>(R.id.code)
        emailField = findViewById<EditText>(R.id.email)
        passwordField = findViewById<EditText>(R.id.password)
        overlay = findViewById<View>(R.id.overlay)
        val overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById<View>(R.id.login_container)
    }

    override fun bindViews() {
        // Prefills only when a non-empty address was passed and otherwise leaves the field
        // untouched.
        if (StringUtils.isNotEmpty(email)) {
            emailField.setText(email)
        }

        confirmButton.setOnClickListener {
            submitReset()
        }

        passwordField.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId:Int, event: KeyEvent?): Boolean {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitReset()
                }
                // Returning false lets the keyboard's default Done handling continue after
                // submitReset.
                return false
            }
        })
    }

    private fun submitReset() {

        val code = codeField.text.toString()
        // This local email shadows the property, so the submitted address is the field's current
        // text.
        val email = emailField.text.toString()
        val password = passwordField.text.toString()

        // All three fields must be non-blank and the trimmed email valid. For example, a valid
        // email and code with a blank password shows the validation toast and sends nothing.
        if (code.trim().isEmpty() || password.trim().isEmpty() || email.trim().isEmpty()
            || !StringUtils.isValidEmail(email.trim())) {
            ToastUtils.showErrorToast(this, localiser.getString("reset_password.message.validation"))
            return
        }

        overlay.visibility = View.VISIBLE

        resetController.resetPassword(code, email, password, object: ItemCallback<User2>() {
            override fun onSuccess(code: Int, data: User2) {
                exitToHome()
            }
            override fun onFailure(code: Int, messages: List<String>?) {

                // Hiding the overlay hands the form back to the user. A 403 then shows the locked
                // message, and any other code shows the generic reset error.
                overlay.visibility = View.GONE

                if (code == HTTP_FORBIDDEN) {
                    ToastUtils.showToast(this@EmailResetPasswordActivity, localiser.getString("reset_password.message.locked"))
                } else {
                    ToastUtils.showToast(this@EmailResetPasswordActivity, localiser.getString("reset_password.message.error"))
                }
            }
        })
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {

        // Same Lollipop-only status bar colouring as the request screen: draw bar backgrounds,
        // clear translucency, then apply the primary colour.
        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }

        themer.styleSecondaryButtons(Arrays.asList(confirmButton))
        themer.styleCardWithAccentText(loginContainer, Arrays.asList<TextView>(codeField, emailField, passwordField), ArrayList())

        // Hints and the button label come from localiser keys, replacing whatever the layout
        // holds.
        emailField.hint = localiser.getString("reset_password.labels.email")
        codeField.hint = localiser.getString("reset_password.labels.code")
        passwordField.hint = localiser.getString("reset_password.labels.new_password")
        confirmButton.text = localiser.getString("reset_password.labels.reset")

    }
}
