/*
 * Requests an OTP for a phone number and, once the server accepts, moves to PhoneConfirmActivity
 * with the full number. initViews inflates the layout, shows or hides the skip button from the
 * cached organisation config and slides the form in. applyTheme styles and labels the views.
 * bindViews wires the request, skip and support buttons, and hides support when the organisation
 * disables it. requestOtp validates and joins the country code and number, shows the overlay and
 * calls requestPhoneConfirmation. Its callback either toasts and opens the confirm screen, or
 * hides the overlay and reports the error.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.content.Intent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.base.SplashActivity
import app.base.SupportDialog
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.hbb20.CountryCodePicker
import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.UserService
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.HttpURLConnection
import java.util.Arrays
import app.util.IntentExtrasBuilder
import app.util.ToastUtils

class PhoneOtpLoginActivity : SplashActivity() {
    private lateinit var userService: UserService


    override fun initViews() {
        setContentView(R.layout.phone_otp_login)
        setTitle("Login with Phone and OTP")
        userService = UserService(this, level)

        // The skip button is shown only when the organisation allows skipping the login.
        val sessionFor = level.openCache(this);
        // The skip setting comes from the organisation cached for this level, whereas bindViews
        // reads the support setting through getOrganisation.
        val user = sessionFor.getCachedOrganisation();
        val features = user.getAppConfig()
        if (features.isSkipLoginEnabled()) {
            (findViewById<View>(R.id.skip_login) as Button).visibility = View.VISIBLE
        } else {
            (findViewById<View>(R.id.skip_login) as Button).visibility = View.GONE
        }

        // The slide-in plays for 1000 ms on the login container each time initViews runs.
        YoYo.with(Techniques.SlideInUp)
            .duration(1000)
            .playOn(findViewById<View>(R.id.login_container) as LinearLayout?)
    }

    @TargetApi(21)
    override fun applyTheme() {
        if (AppConfig.instance.sdkVersion >= 21) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getPrimaryColor()
        }

        (findViewById<View>(R.id.phone) as EditText).typeface = getRegularTypeface()

        themer.styleSecondaryButtons(Arrays.asList<Button>(findViewById<View>(R.id.login) as Button?))
        // The skip and support buttons are passed in with the phone field so they also take the
        // card's accent text styling.
        val inputFields = Arrays.asList(
            findViewById<View>(R.id.phone) as EditText?,
            findViewById<View>(R.id.skip_login) as Button?, findViewById<View>(R.id.have_trouble) as Button?
        )
        themer.styleCardWithAccentText(
            findViewById<View>(R.id.login_container) as LinearLayout,
            inputFields, ArrayList()
        )

        (findViewById<View>(R.id.country_code) as CountryCodePicker).setContentColor(themer.getAccentTextColor())
        (findViewById<View>(R.id.phone) as EditText).setHint(getStrings().getString("login.labels.phone"))
        (findViewById<View>(R.id.login) as Button).setText(getStrings().getString("email_otp.labels.request"))
        (findViewById<View>(R.id.have_trouble) as Button).setText(getStrings().getString("login.labels.contact_support"))
        (findViewById<View>(R.id.skip_login) as Button).setText(getStrings().getString("login.labels.skip"))
        (findViewById<View>(R.id.overlay_text) as TextView).setText(getStrings().getString("email_otp.labels.requesting_otp"))

    }

    override fun bindViews() {
        (findViewById<View>(R.id.login) as Button).setOnClickListener { requestOtp() }

        (findViewById<View>(R.id.skip_login) as Button).setOnClickListener {
            (findViewById<View>(R.id.overlay_text) as TextView).setText(getStrings().getString("login.labels.skipping_login"))
            (findViewById<View>(R.id.overlay) as RelativeLayout).visibility = View.VISIBLE
            // The overlay text is switched to the skipping message before the overlay appears, so
            // one overlay serves both requesting and skipping.
            exitToHome()
        }

        (findViewById<View>(R.id.have_trouble) as Button).setOnClickListener {
            SupportDialog.INSTANCE.showHelpDialog(
                this,
                level
            )
        }
        // Visibility is set after the listener is attached, so the listener exists even while the
        // button is hidden.
        if (!getOrganisation().getAppConfig().isContactSupportEnabled()) {
            (findViewById<View>(R.id.have_trouble) as Button).visibility = View.GONE
        } else {
            (findViewById<View>(R.id.have_trouble) as Button).visibility = View.VISIBLE
        }
    }

    private fun requestOtp() {
        val countryCode =
            (findViewById<View>(R.id.country_code) as CountryCodePicker).selectedCountryCodeWithPlus.trim()
                .toString()
        val phoneWithoutCountryCode =
            (findViewById<View>(R.id.phone) as EditText).text.toString().trim().toString()

        if (phoneWithoutCountryCode.isBlank() || countryCode.isBlank()) {
            ToastUtils.showErrorToast(this, getStrings().getString("login.message.validation"))
            return
        }

        (findViewById<View>(R.id.overlay) as RelativeLayout).visibility = View.VISIBLE

        // With "+44" selected and " 7700900123 " typed, trimming gives "+447700900123", the number
        // sent to requestPhoneConfirmation.
        val phone = countryCode + phoneWithoutCountryCode

        val apiCallback = object : ItemCallback<Boolean>() {

            // The info toast is shown before the screen changes, whatever Boolean is received.
            override fun onSuccess(status: Int, success: Boolean) {
                ToastUtils.showInfoToast(
                    this@PhoneOtpLoginActivity,
                    getStrings().getString("email_otp.message.otp_sent")
                )
                openConfirmScreen()
            }

            override fun onFailure(status: Int, errMsgs: List<String>?) {
                (findViewById<View>(R.id.overlay) as RelativeLayout).visibility = View.GONE
                // The overlay is already hidden at this point, so another request can be made. A
                // 403 shows full_locked, and any other status shows the OTP error.
                if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                    ToastUtils.showToast(this@PhoneOtpLoginActivity, getStrings().getString("login.message.full_locked"))
                } else {
                    ToastUtils.showToast(this@PhoneOtpLoginActivity, getStrings().getString("email_otp.message.error"))

                }
            }
        }
        userService.requestPhoneConfirmation(phone, apiCallback)
    }

    private fun openConfirmScreen() {
        // The number is rebuilt from the current picker and field values, which gives the same
        // string as requestOtp as long as neither input changed in between.
        val countryCode =
            (findViewById<View>(R.id.country_code) as CountryCodePicker).selectedCountryCodeWithPlus.trim()
                .toString()
        val phoneWithoutCountryCode =
            (findViewById<View>(R.id.phone) as EditText).text.toString().trim().toString()
        val intent = Intent(this, PhoneConfirmActivity::class.java)
        // The level and number go as extras that PhoneConfirmActivity reads in its initViews, and
        // finish closes this form so going back does not return to it.
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("phone", countryCode + phoneWithoutCountryCode)
            .applyExtras()
        startActivity(intent)
        finish()
    }
}
