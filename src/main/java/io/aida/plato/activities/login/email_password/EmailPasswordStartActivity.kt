/*
 * Serves as an entry screen from which the user can skip login, sign up or log in with email and
 * password. Which options appear is set by the cached organisation's app config. initViews shows
 * the skip button only when skipping is allowed. When signup is disabled, it forwards straight to
 * the login screen and finishes itself. Signup opens on top of this screen, while the login button
 * opens login marked as a child. A Facebook CallbackManager is created in initViews and is given
 * every activity result.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import app.base.SplashActivity
import app.config.AppConfig
import app.util.IntentExtrasBuilder
import com.facebook.CallbackManager
import io.aida.plato.app.R

class EmailPasswordStartActivity : SplashActivity()
{
    private lateinit var skipButton : Button
    private lateinit var loginButton : Button
    private lateinit var signupButton: Button

    private lateinit var callbackManager: CallbackManager

    private lateinit var overlay : View

    private lateinit var loginContainer : View

    private lateinit var overlayText : TextView

    override fun initViews()
    {
        setContentView(R.layout.email_password_start)

        callbackManager = CallbackManager.Factory.create()

        skipButton = findViewById(R.id.skip_login)
        signupButton = findViewById(R.id.signup)
        loginButton = findViewById(R.id.login)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text)
        loginContainer = findViewById(R.id.login_container)

        val org = level.openCache(this).cachedOrganisation
        // Skip is shown only when the cached organisation's app config allows skipping login.
        skipButton.visibility = if (org.appConfig.isCanSkipLogin) View.VISIBLE else View.GONE

        // When signup is disabled this screen is bypassed: login opens with isChild false and this
        // activity finishes.
        if (!org.appConfig.isCanSignup)
        {
            openLogin(false)
            finish()
        }
    }

    override fun bindViews()
    {
        // The overlay text is overwritten with the skipping label before the overlay is shown.
        // This replaces the logging-in label that applyTheme set.
        skipButton.setOnClickListener{
            overlayText.text = localiser.getString("login.labels.skipping_login")
            overlay.visibility = View.VISIBLE
            exitToHome()
        }

        signupButton.setOnClickListener{
            // Signup is started without finishing this screen, so pressing back returns here.
            val intent = Intent(this,EmailPasswordSignupActivity::class.java)
            IntentExtrasBuilder(intent).putLevel(level).applyExtras()
            startActivity(intent)
        }

        loginButton.setOnClickListener{
            openLogin(true)
        }
    }

    private fun openLogin(isChild : Boolean)
    {
        val intent = Intent(this, EmailPasswordLoginActivity::class.java)
        IntentExtrasBuilder(intent).putLevel(level).putBoolean("isChild",isChild).applyExtras()
        startActivity(intent)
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

        skipButton.typeface = regularTypeface
        themer.styleSecondaryButtons(listOf(signupButton, loginButton))
        themer.styleCardWithAccentText(loginContainer,listOf(skipButton), arrayListOf<TextView>())

        skipButton.text = localiser.getString("login.labels.skip")
        signupButton.hint = localiser.getString("login.labels.create_account")
        loginButton.hint = localiser.getString("login.labels.login")

        overlayText.text = localiser.getString("login.labels.logging_in")
    }


    /**
     * Results are forwarded to callbackManager after the superclass has handled them.
     * callbackManager is created in initViews, so that must have run first.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
