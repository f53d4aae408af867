/*
 * Collects a phone number for an OTP signup, sends it to the server and, on success, hands it to
 * the PIN entry screen. initViews inflates the layout and creates the UserService. applyTheme
 * colours and labels the views, and bindViews wires the submit button and loads the logo.
 * submitPhone validates the two inputs, joins them into one number, shows the overlay and calls
 * phoneOtpSignup. Its callback either opens HiveMonkPhoneEnterPinActivity with the number and
 * level, or hides the overlay and shows an error toast.
 */
package io.aida.plato.activities.login.phone_otp

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import app.base.SplashActivity
import com.hbb20.CountryCodePicker
import com.squareup.picasso.Picasso
import app.config.AppConfig
import app.feature.ItemCallback
import app.feature.UserService
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.HttpURLConnection
import app.util.IntentExtrasBuilder
import app.util.ToastUtils
import app.util.UiUtils

class HiveMonkPhoneOtpSignupActivity : SplashActivity() {
    /**
     * Created in initViews from this activity and the current level; submitPhone relies on it, and
     * a lateinit read before initViews runs would throw.
     */
    lateinit var userService: UserService


    override fun initViews() {
        setContentView(R.layout.hm_phone_otp_login)
        userService = UserService(this, level)
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun applyTheme() {
        // The status bar is recoloured only when AppConfig reports Lollipop or later; on older
        // versions the window flags are left as they are.
        if (AppConfig.instance.sdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = themer.getPrimaryColor()
        }


        themer.applyCardGradient(findViewById<View>(R.id.container) as RelativeLayout)
        themer.styleSecondaryButtons(listOf(findViewById<View>(R.id.login) as Button))

        themer.styleBodyText(
            listOf(findViewById<View>(R.id.phone) as EditText),
            emptyList()
        )

        (findViewById<View>(R.id.phone) as EditText).setBackgroundColor(themer.getClearColor())


        (findViewById<View>(R.id.phone) as EditText).typeface = getRegularTypeface()
        (findViewById<View>(R.id.login) as Button).typeface = getBoldTypeface()

        // All three divider bars use the body text colour at 40% alpha, so they follow the theme
        // but stay fainter than the text.
        findViewById<View>(R.id.bar1).setBackgroundColor(
            UiUtils.withAlpha(
                themer.getBodyTextColor(),
                0.4f
            )
        )
        findViewById<View>(R.id.bar2).setBackgroundColor(
            UiUtils.withAlpha(
                themer.getBodyTextColor(),
                0.4f
            )
        )
        findViewById<View>(R.id.bar3).setBackgroundColor(
            UiUtils.withAlpha(
                themer.getBodyTextColor(),
                0.4f
            )
        )

        (findViewById<View>(R.id.country_code) as CountryCodePicker).setContentColor(themer.getBodyTextColor())

        (findViewById<View>(R.id.phone) as EditText).setHint(getStrings().getString("login.labels.phone"))
        (findViewById<View>(R.id.login) as Button).setText(getStrings().getString("login.labels.continue"))
        (findViewById<View>(R.id.phone) as EditText).requestFocus()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun bindViews() {

        val submitButton = findViewById<View>(R.id.login) as Button?
        submitButton!!.setOnClickListener { submitPhone() }

        // A null or blank icon URL falls back to the bundled launcher icon; otherwise Picasso
        // loads the URL into the logo view.
        val wmObj = getOrganisation().getStoreConfig().iconUrl
        if (wmObj == null || wmObj.isBlank()) {
            Picasso.get().load(R.mipmap.ic_launcher).into(findViewById<View>(R.id.app_logo) as ImageView?)
        } else {
            Picasso.get().load(wmObj).into(findViewById<View>(R.id.app_logo) as ImageView?)
        }

    }

    private fun submitPhone() {
        // Both values are trimmed, so input made only of spaces counts as blank and is rejected by
        // the check below.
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

        // The picker value already carries the plus sign, so "+91" and "9876543210" give
        // "+919876543210", which is both sent to the server and passed to the PIN screen.
        val phone = countryCode + phoneWithoutCountryCode

        // onSuccess moves on whatever Boolean it receives. onFailure first hides the overlay so
        // the form can be used again, then shows the full_locked message for a 403 and the
        // phone_error message for any other status.
        val apiCallback = object : ItemCallback<Boolean>() {
            override fun onSuccess(status: Int, success: Boolean) {
                openEnterPin(phone)
            }

            override fun onFailure(status: Int, errMsgs: List<String>?) {
                (findViewById<View>(R.id.overlay) as RelativeLayout).visibility = View.GONE
                if (status == HttpURLConnection.HTTP_FORBIDDEN) {
                    ToastUtils.showToast(
                        this@HiveMonkPhoneOtpSignupActivity,
                        getStrings().getString("login.message.full_locked")
                    )
                } else {
                    ToastUtils.showToast(
                        this@HiveMonkPhoneOtpSignupActivity,
                        getStrings().getString("login.message.phone_error")
                    )
                }


            }
        }
        userService.phoneOtpSignup(phone, apiCallback)
    }

    private fun openEnterPin(phone: String) {
        // The number and level travel as extras, and finish closes this form so going back does
        // not return to it.
        val intent = Intent(this, HiveMonkPhoneEnterPinActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("phone", phone)
            .applyExtras()
        startActivity(intent)
        finish()
    }
}
