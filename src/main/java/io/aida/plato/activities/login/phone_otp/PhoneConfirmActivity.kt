/*
 * Confirms a phone number by sending the code the user typed together with the number passed in
 * the "phone" extra. initViews reads that extra and caches the views in fields, which applyTheme
 * and bindViews then dereference with !!, so initViews has to run before both. submitCode rejects
 * a blank code, shows the overlay and calls confirmPhone. Success exits to home, and failure hides
 * the overlay and shows an error toast.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.base.SplashActivity
import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.UserService
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.HttpURLConnection
import java.util.Arrays
import app.util.ToastUtils

class PhoneConfirmActivity : SplashActivity() {
    private var confirmButton: Button? = null
    private lateinit var userService: UserService
    private var overlay: View? = null
    private var loginContainer: View? = null
    private var codeField: EditText? = null
    private var phone: String? = null


    override fun bindViews() {
        confirmButton!!.setOnClickListener { submitCode() }
    }

    override fun initViews() {
        setContentView(R.layout.email_confirm)
        val extras = this.intent.extras
        // The extras bundle is expected to be present, since a missing one throws here. A missing
        // "phone" entry leaves the field null, and that makes phone!! in submitCode throw.
        phone = extras!!.getString("phone")

        userService = UserService(this, level)
        confirmButton = findViewById<View>(R.id.reset) as Button
        codeField = findViewById<View>(R.id.code) as EditText
        overlay = findViewById(R.id.overlay)
        val overlayText = findViewById<View>(R.id.overlay_text) as TextView
        loginContainer = findViewById(R.id.login_container)
    }

    @TargetApi(21)
    override fun applyTheme() {

        if (AppConfig.instance.sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getPrimaryColor()
        }

        themer.styleSecondaryButtons(Arrays.asList(confirmButton!!))
        val inputFields = Arrays.asList<TextView>(codeField!!)
        themer.styleCardWithAccentText(loginContainer!!, inputFields, ArrayList())

        codeField!!.setHint(getStrings().getString("confirm_email.labels.code"))
        confirmButton!!.text = getStrings().getString("confirm_email.labels.confirm")
    }


    private fun submitCode() {


        val code = codeField!!.text.toString()
        // The trim drops every character up to and including a space, so a code made only of
        // spaces or control characters counts as empty. The untrimmed text is what gets sent.
        if (code.trim { it <= ' ' }.isEmpty()) {
            ToastUtils.showErrorToast(this, getStrings().getString("confirm_email.message.validation"))
            return
        }

        overlay!!.visibility = View.VISIBLE

        val callback: ItemCallback<User2> = object : ItemCallback<User2>() {
            override fun onSuccess(status: Int, data: User2) {
                exitToHome()
            }

            // The overlay is hidden first so the code can be retyped. A 403 then shows the locked
            // message, and any other status shows the generic error.
            override fun onFailure(status: Int, errMsgs: List<String>?) {
                overlay!!.visibility = View.GONE
                if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                    ToastUtils.showToast(this@PhoneConfirmActivity, getStrings().getString("confirm_email.message.locked"))
                } else {
                    ToastUtils.showToast(this@PhoneConfirmActivity, getStrings().getString("confirm_email.message.error"))

                }
            }
        }

        userService.confirmPhone(code, phone!!, callback)
    }

}
