/*
 * Confirms an account by sending a typed code, together with the email passed in the launching
 * intent, to the user service. initViews reads the "email" extra and binds the views. bindViews
 * wires the confirm button to submitCode, and applyTheme styles and localises the views, so the
 * lateinit fields must be set by initViews before either of them touches them. While the request
 * runs a full overlay is shown. A failure hides it and shows a message picked by HTTP status, and
 * success leaves through exitToHome.
 */
package io.aida.plato.activities.login.email_password

import android.annotation.TargetApi
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.SplashActivity
import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.UserService
import app.util.ToastUtils
import io.aida.plato.models.User2
import io.aida.plato.app.R

class EmailConfirmActivity : SplashActivity() {

    private lateinit var resetButton : Button

    private lateinit var authService : UserService

    private lateinit var codeInput : EditText

    private lateinit var overlay : View

    private lateinit var overlayText : TextView

    private lateinit var loginContainer : View

    private var email : String? = null


    override fun initViews()
    {
        setContentView(R.layout.email_confirm)

        // extras!! throws if the activity was started without extras, and a missing "email" key
        // leaves email null, so submitCode's email!! then throws. EmailPasswordSignupActivity
        // supplies this key when it starts this screen.
        email = intent.extras!!.getString("email")

        authService = UserService(this,level)

        resetButton = findViewById(R.id.reset)
        codeInput = findViewById(R.id.code)
        overlay = findViewById(R.id.overlay)
        overlayText = findViewById(R.id.overlay_text)
        loginContainer = findViewById(R.id.login_container)
    }


    override fun bindViews()
    {
        resetButton.setOnClickListener {
            submitCode()
        }
    }

    private fun submitCode()
    {
        // the untrimmed code is sent; trimming only decides whether anything was entered
        val code  = codeInput.text.toString()

            // The predicate strips every character at or below a space, so input made only of
            // spaces or tabs becomes empty and is rejected before any request is made.
            if (code.trim { it <= ' ' }.isEmpty())
            {
                ToastUtils.showErrorToast(this, localiser.getString("confirm_email.message.validation"))
                return
            }

        // The overlay is hidden only in onFailure; on success it stays visible while exitToHome
        // runs.
        overlay.visibility = View.VISIBLE
        authService.confirmEmail(code,email!!, object : ItemCallback<User2>() {
            override fun onFailure(httpStatus : Int, errorMessages : List<String>?) {
                overlay.visibility = View.GONE
                // Status 403 gets the locked message; every other failure status gets the generic
                // error message.
                when (httpStatus) {
                    403 -> ToastUtils.showToast(this@EmailConfirmActivity, localiser.getString("confirm_email.message.locked"))
                    else -> ToastUtils.showToast(this@EmailConfirmActivity, localiser.getString("confirm_email.message.error"))
                }
            }

            override fun onSuccess(httpStatus: Int, user: User2) {
                exitToHome()
            }
        })
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme()
    {

        if (AppConfig.sdkVersion >= Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.primaryColor
        }

        themer.styleSecondaryButtons(listOf(resetButton))
        themer.styleCardWithAccentText(loginContainer,listOf(codeInput), arrayListOf<TextView>())

        codeInput.hint = localiser.getString("confirm_email.labels.code")
        resetButton.text = localiser.getString("confirm_email.labels.confirm")
        overlayText.text = localiser.getString("email_otp.labels.confirming_otp")
    }
}
