/*
 * Registers a new account from name, email and password, checking the input locally before calling
 * the user service. signUp is reached from the sign-up button or from the keyboard's Done action
 * on the password field. It checks that the fields are non-blank, that the email is well formed
 * and that its domain is allowed by the organisation. On failure the overlay and button are
 * restored. On success a confirmed user goes home, while an unconfirmed user is sent to
 * EmailConfirmActivity with the email. The login button replaces this screen with the login
 * screen.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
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
import io.aida.plato.models.User2
import io.aida.plato.app.R

class EmailPasswordSignupActivity : SplashActivity() {

    private lateinit var signUpButton : Button
    private lateinit var loginButton : Button

    private lateinit var authService : UserService

    private lateinit var emailInput : EditText
    private lateinit var passwordInput : EditText
    private lateinit var nameInput : EditText

    private lateinit var overlay : View

    private lateinit var loginContainer : View

    override fun initViews()
    {
        setContentView(R.layout.email_password_signup)

        authService = UserService(this,level)

        signUpButton = findViewById(R.id.sign_up)
        loginButton = findViewById(R.id.login)
        emailInput = findViewById(R.id.email)
        nameInput = findViewById(R.id.name)
        passwordInput = findViewById(R.id.password)
        overlay = findViewById(R.id.overlay)
        val overlayText : TextView = findViewById(R.id.overlay_text)
        loginContainer = findViewById(R.id.login_container)
    }

    override fun bindViews()
    {
        signUpButton.setOnClickListener {

            signUp()
        }

        // Returning false leaves the editor action unconsumed, so the keyboard's default handling
        // still runs; only IME_ACTION_DONE calls signUp, and other actions do nothing here.
        passwordInput.setOnEditorActionListener(TextView.OnEditorActionListener { v, actionId, event ->

            if (actionId == EditorInfo.IME_ACTION_DONE){
                signUp()
            }
            false
        })

        loginButton.setOnClickListener {
            val intent = Intent(this,EmailPasswordLoginActivity::class.java)
            // The login screen is opened with isChild true and this screen is finished, so
            // pressing back from login does not return to signup.
            IntentExtrasBuilder(intent).putLevel(level).putBoolean("isChild",true).applyExtras()
            startActivity(intent)
            finish()
        }
    }

    private fun signUp()
    {
        // All three fields, the password included, lose leading and trailing characters at or
        // below a space before they are validated and sent.
        val name = nameInput.text.toString().trim { it <= ' ' }
        val email = emailInput.text.toString().trim { it <= ' ' }
        val password = passwordInput.text.toString().trim { it <= ' ' }

        // Every field must be non-blank and the email must pass StringUtils.isValidEmail. If any
        // check fails, the generic validation toast below is shown and no request is made.
        if (!StringUtils.isBlank(email)
            && !StringUtils.isBlank(password)
            && !StringUtils.isBlank(name)
            && StringUtils.isValidEmail(email.trim { it <= ' ' })
        )
        {
            // an empty list of allowed domains accepts every domain
            val domain = email.substring(email.indexOf('@') + 1)
            // organisation!! throws if no organisation is loaded.
            val allowedDomains = organisation!!.appConfig.acceptableEmailDomains
            if (!allowedDomains.isEmpty() && allowedDomains.none { it.equals(domain, ignoreCase = true) })
            {
                ToastUtils.showErrorToast(this, localiser.getString("sign_up.message.validation_domain"))
            }
            else
            {
                // While the request is pending the overlay is shown and the sign-up button is
                // dimmed to half opacity and disabled; onFailure restores all three.
                overlay.visibility = View.VISIBLE
                signUpButton.alpha = 0.5f
                signUpButton.isEnabled = false
                authService.signUpWithEmail(name,email, password, object : ItemCallback<User2>() {
                    override fun onFailure(httpStatus : Int, errorMessages : List<String>?) {
                        overlay.visibility = View.GONE
                        signUpButton.isEnabled = true
                        signUpButton.alpha = 1.0f
                        ToastUtils.showToast(this@EmailPasswordSignupActivity, localiser.getString("sign_up.message.error"))
                    }

                    // onSuccess restores the button but leaves the overlay visible. The confirmed
                    // branch calls exitToHome and the other branch finishes this screen.
                    override fun onSuccess(httpStatus: Int, user: User2) {

                        signUpButton.isEnabled = true
                        signUpButton.alpha = 1.0f

                        // A confirmed user goes straight home. Otherwise EmailConfirmActivity is
                        // started with the trimmed email under the "email" key it reads, and this
                        // screen is finished.
                        if (user.confirmed)
                        {
                            exitToHome()
                        }
                        else
                        {
                            ToastUtils.showInfoToast(this@EmailPasswordSignupActivity, localiser.getString("sign_up.message.code_sent"))
                            val i = Intent(this@EmailPasswordSignupActivity, EmailConfirmActivity::class.java)
                            IntentExtrasBuilder(i).putLevel(level).putString("email",email).applyExtras()
                            startActivity(i)
                            finish()
                        }
                    }
                })
            }
        }
        else
        {
            ToastUtils.showErrorToast(this, localiser.getString("sign_up.message.validation"))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme()
    {

        if (AppConfig.sdkVersion >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }

        themer.styleSecondaryButtons(listOf(signUpButton))
        themer.styleCardWithAccentText(loginContainer,listOf(emailInput,passwordInput,nameInput,loginButton), arrayListOf<TextView>())

        emailInput.hint = localiser.getString("sign_up.labels.email")
        passwordInput.hint = localiser.getString("sign_up.labels.password")
        loginButton.text = localiser.getString("login.labels.login")
        signUpButton.hint = localiser.getString("sign_up.labels.sign_up")
        nameInput.hint = localiser.getString("sign_up.labels.name")
    }
}
