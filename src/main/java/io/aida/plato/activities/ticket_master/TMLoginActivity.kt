/*
 * Shows an email-and-PIN login form, checks that both fields are non-blank and submits them to
 * AuthorRepository. On success it opens TMHomeActivity with the current level and finishes itself.
 * On error it hides the overlay and shows a toast. bindViews must run before bindListeners and
 * applyTheme, because those methods use the lateinit views it assigns. The sign-up button opens an
 * external web page through an ACTION_VIEW intent.
 */
package io.aida.plato.activities.ticket_master

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import app.feature.AuthorRepository
import app.feature.ResultCallback
import app.util.IntentExtrasBuilder
import app.util.ToastUtils
import io.aida.plato.models.Account
import io.aida.plato.app.R
import ticketing.ThemedActivity

class TMLoginActivity : ThemedActivity() {
    private lateinit var loginContainer: View
    private lateinit var emailField: EditText
    private lateinit var pinField: EditText
    private lateinit var loginButton: Button
    private lateinit var signUpButton: Button
    private lateinit var overlay: View
    /**
     * Built in bindViews with the screen's level(); attemptLogin uses it for the login request.
     */
    private lateinit var loginPresenter: AuthorRepository

    override fun bindViews() {
        setContentView(R.layout.tm_login)
        loginPresenter = AuthorRepository(this, level())
        loginButton = findViewById(R.id.login)
        signUpButton = findViewById(R.id.sign_up)
        emailField = findViewById(R.id.email)
        pinField = findViewById(R.id.pin)
        overlay = findViewById(R.id.overlay)
        loginContainer = findViewById(R.id.login_container)
    }

    override fun bindListeners() {
        loginButton.setOnClickListener { onLoginClick(it) }
        // Pressing Done on the PIN keyboard takes the same path as the login button. Returning
        // false leaves the action unconsumed, so the system's default handling of the editor
        // action still runs.
        pinField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                attemptLogin()
            }
            false
        }
        signUpButton.setOnClickListener { onSignUpClick(it)}
    }

    private fun onLoginClick(view: View) {
        attemptLogin()
    }

    private fun onSignUpClick(view: View) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.service.example/authors/sign_up")))
    }

    /**
     * Blank means empty once leading and trailing characters at or below a space are stripped. For
     * example, "  " counts as blank and stops the request with a validation toast before the
     * overlay appears.
     */
    private fun attemptLogin() {
        val email = emailField.text.toString()
        val accessCode= pinField.text.toString()

        // Only the emptiness check uses the trimmed values; the raw input is sent
        if (email.trim { it <= ' ' }.isEmpty() || accessCode.trim { it <= ' ' }.isEmpty()) {
            ToastUtils.showErrorToast(this, labels().getString("login.message.validation"))
            return
        }

        // The overlay stays up for the whole request. Only onError hides it, because a successful
        // login leaves the screen through navigateToHome.
        overlay.visibility = View.VISIBLE

        loginPresenter.login(email, accessCode, object: ResultCallback<Account>() {
            override fun onError(messages: List<String>?) {
                overlay.visibility = View.GONE
                ToastUtils.showToast(this@TMLoginActivity, labels().getString("login.message.error"))
            }

            override fun onSuccess(result: Account) {
                navigateToHome()
            }
        })
    }

    /**
     * The level is passed on so the home screen keeps the same context. Calling finish() removes
     * the login screen from the back stack.
     */
    private fun navigateToHome() {
        val intent = Intent(this@TMLoginActivity, TMHomeActivity::class.java)
        val intentExtrasBuilder = IntentExtrasBuilder(intent)
        intentExtrasBuilder.putLevel(level()).applyExtras()
        startActivity(intent)
        finish()
    }

    /**
     * This reads the lateinit fields, so it has to run after bindViews.
     */
    override fun applyTheme() {
        super.applyTheme()
        emailField.typeface = loadRobotoTypeface()
        pinField.typeface = loadRobotoTypeface()

        uiTheme().styleSecondaryButtons(listOf(loginButton))
        uiTheme().styleCardWithAccentText(loginContainer, listOf(emailField, pinField, signUpButton), mutableListOf())
    }
}
