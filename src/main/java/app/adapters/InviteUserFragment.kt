/*
 * Shows a dialog that collects a name, country code, mobile number and optional email, and sends
 * them as an invitation through UserService. onCreate must run first. It parses the "level"
 * argument into an OrganisationLevel and builds the service, theme helper and string resolver that
 * later steps use. Once the activity exists, onActivityCreated wires the invite and pick-contact
 * buttons and applies the theme. Picking a contact asks for the contacts-read permission and
 * launches the system picker. onActivityResult then copies the chosen contact's name, phone and
 * email into the form, where the user can review and submit them.
 */
package app.adapters
import app.views.ViewIds

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.config.OrganisationLevel
import app.feature.ItemCallback
import app.feature.UserService
import app.json.JsonHelper
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.StringUtils
import app.util.ToastUtils
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.hbb20.CountryCodePicker
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry

class InviteUserFragment : DialogFragment() {
    /**
     * Set once in onCreate from the "level" argument. userService, themer and localiser are all
     * built from this same level, so any handler reached before onCreate would find these lateinit
     * fields unset.
     */
    private lateinit var level: OrganisationLevel
    private lateinit var userService: UserService
    private lateinit var themer: ThemeHelper
    private lateinit var localiser: StringResolver

    private fun bindButtons(view: View) {
        // Views are looked up through requireView, so this must run after onCreateView has
        // returned the inflated layout.
        requireView().findViewById<Button>(ViewIds.invite_button).setOnClickListener { submitInvite(it) }
        requireView().findViewById<ImageView>(ViewIds.pick_contact).setOnClickListener { pickContact(it) }
    }

    private fun submitInvite(view: View) {
        // All four fields are read again on each tap and trimmed. The country code keeps its plus
        // sign, so "+44" joined with mobile "7700900123" gives "+447700900123" as the number
        // passed to inviteUser.
        val countryCode = requireView().findViewById<CountryCodePicker>(ViewIds.country_code).selectedCountryCodeWithPlus.trim()
        val mobile = requireView().findViewById<EditText>(ViewIds.mobile).text.toString().trim()
        val name = requireView().findViewById<EditText>(ViewIds.name).text.toString().trim()
        val email = requireView().findViewById<EditText>(ViewIds.email).text.toString().trim()

        // Name, country code and mobile are required. If any one is blank, the validation toast is
        // shown and no request is sent.
        if (mobile.isBlank() || countryCode.isBlank() || name.isBlank()) {
            ToastUtils.showErrorToast(activity, localiser.getString("login.message.validation"))
        } else {
            // The email is optional, but must be valid when given
            if (StringUtils.isNotEmpty(email) && !StringUtils.isValidEmail(email.trim { it <= ' ' })) {
                ToastUtils.showErrorToast(activity, localiser.getString("sign_up.message.validation"))
            } else {
                // The request is asynchronous. The dialog is dismissed only in onSuccess, so after
                // a failure the form stays filled for another try.
                userService.inviteUser(name, email, countryCode + mobile, object : ItemCallback<Boolean>() {
                    override fun onFailure(code: Int, errors: MutableList<String>?) {
                        ToastUtils.showToast(activity, "Error Inviting user")
                    }

                    override fun onSuccess(code: Int, result: Boolean) {
                        ToastUtils.showInfoToast(activity, "Succesfully invited user")
                        dismiss()
                    }

                })
            }
        }
    }

    private fun pickContact(view: View) {
        // Dexter requests READ_CONTACTS at runtime if it is not already held. Only
        // onPermissionGranted is overridden, so a denial launches nothing.
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                        // 1016 is the request code that onActivityResult compares against to
                        // recognise this picker's reply.
                        startActivityForResult(intent, 1016)
                    }
                }).check()
    }

    private fun applyTheme(view: View) {
        // These five views go to styleCardWithAccentText as its text list, with picker_container
        // as the card and accent_view in the separate list.
        val viewsColoredAsPrimary = listOf(
                requireView().findViewById<TextView>(ViewIds.title),
                requireView().findViewById<TextView>(ViewIds.description),
                requireView().findViewById<TextView>(ViewIds.name),
                requireView().findViewById<TextView>(ViewIds.mobile),
                requireView().findViewById<TextView>(ViewIds.email)
        )
        themer.styleCardWithAccentText(requireView().findViewById<View>(R.id.picker_container), viewsColoredAsPrimary, listOf(requireView().findViewById<TextView>(R.id.accent_view)))
        themer.styleSecondaryButtons(listOf<Button>(requireView().findViewById(ViewIds.invite_button)))
    }

    /**
     * Runs after onCreateView, so requireView is valid here. initViews, bindButtons and applyTheme
     * all rely on that, in this order.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews(requireView())
        bindButtons(requireView())
        applyTheme(requireView())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are left to super. For this one, any result other than RESULT_OK
        // shows an error toast.
        if (requestCode == 1016) {
            if (resultCode == Activity.RESULT_OK) {
                // The form is cleared before filling, so fields the contact lacks don't keep
                // earlier input. The country picker is reset to phone code 91.
                requireView().findViewById<EditText>(ViewIds.name).setText("")
                requireView().findViewById<CountryCodePicker>(ViewIds.country_code).setCountryForPhoneCode(91)
                requireView().findViewById<EditText>(ViewIds.mobile).setText("")
                requireView().findViewById<EditText>(ViewIds.email).setText("")

                val contactData = data?.data!!
                // Queries the picked contact's URI. Only the first row is read, for its _ID and
                // DISPLAY_NAME.
                val c = requireActivity().contentResolver.query(contactData, null, null, null, null)
                if (c != null) {
                    if (c.moveToFirst()) {
                        val id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = c.getString(
                                c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                        requireView().findViewById<EditText>(ViewIds.name).setText(name)

                        val contentResolver = requireActivity().contentResolver
                        // Phone rows for this contact are selected by matching CONTACT_ID to the
                        // _ID read above.
                        val phones = contentResolver.query(
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null,
                                null)
                        if (phones != null) {
                            while (phones.moveToNext()) {
                                val number = phones.getString(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))

                                val type = phones.getInt(phones
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))

                                val phoneUtil = PhoneNumberUtil.getInstance()
                                try {
                                    // Each number is parsed with "IN" as the default region, which
                                    // applies only when the number has no leading plus. For
                                    // example, "+44 20 7946 0000" keeps country code 44. A parse
                                    // error is reported to Sentry and that row leaves the form
                                    // unchanged.
                                    val numberProto = phoneUtil.parse(number, "IN")
                                    // Every branch sets the same two fields, so the phone type
                                    // makes no difference. Each parseable row overwrites the one
                                    // before, and the last one in the cursor is what the form
                                    // shows.
                                    when (type) {
                                        ContactsContract.CommonDataKinds.Phone.TYPE_HOME -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code).setCountryForPhoneCode(numberProto.getCountryCode())
                                            // nationalNumber drops the country code, so +44 20
                                            // 7946 0000 becomes 2079460000, while the code itself
                                            // goes into the picker.
                                            requireView().findViewById<EditText>(ViewIds.mobile).setText(numberProto.nationalNumber.toString())
                                        }
                                        ContactsContract.CommonDataKinds.Phone.TYPE_WORK -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code).setCountryForPhoneCode(numberProto.getCountryCode())
                                            requireView().findViewById<EditText>(ViewIds.mobile).setText(numberProto.nationalNumber.toString())
                                        }
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code).setCountryForPhoneCode(numberProto.getCountryCode())
                                            requireView().findViewById<EditText>(ViewIds.mobile).setText(numberProto.nationalNumber.toString())
                                        }
                                        else -> {
                                            requireView().findViewById<CountryCodePicker>(ViewIds.country_code).setCountryForPhoneCode(numberProto.getCountryCode())
                                            requireView().findViewById<EditText>(ViewIds.mobile).setText(numberProto.nationalNumber.toString())
                                        }
                                    }
                                } catch (e: NumberParseException) {
                                    Sentry.captureException(e)
                                }
                            }
                            // Closed after the loop. The email query below reuses the same
                            // resolver and contact id.
                            phones.close()
                        }

                        // Email rows are matched to the contact by CONTACT_ID in the same way as
                        // the phone rows.
                        val emails = contentResolver.query(
                                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null,
                                null)
                        if (emails != null) {
                            while (emails.moveToNext()) {
                                val email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                                val emailType = emails.getInt(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE))
                                // As with phones, every email type writes the same field, so the
                                // last email row in the cursor is the one left in the form.
                                when (emailType) {
                                    ContactsContract.CommonDataKinds.BaseTypes.TYPE_CUSTOM -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email)
                                    }
                                    ContactsContract.CommonDataKinds.Email.TYPE_HOME -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email)
                                    }
                                    ContactsContract.CommonDataKinds.Email.TYPE_WORK -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email)
                                    }
                                    ContactsContract.CommonDataKinds.Email.TYPE_MOBILE -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email)
                                    }
                                    else -> {
                                        requireView().findViewById<EditText>(ViewIds.email).setText(email)
                                    }
                                }
                            }
                            emails.close()
                        }
                    }
                    // The contact cursor is closed whether or not it had a row.
                    c.close()
                }
            } else {
                ToastUtils.showErrorToast(activity, "Failed to pick contact")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The level must arrive in the fragment arguments as a JSON string under "level". Without
        // it the dialog throws during creation instead of failing later in a handler.
        val serialisedLevel = arguments?.getString("level") ?: throw RuntimeException("Level should not be null")
        level = OrganisationLevel.fromJson(JsonHelper.parseObject(serialisedLevel))
        // All three helpers take the host activity and the same level. They are kept in fields for
        // the click handlers and for onActivityResult.
        userService = UserService(requireActivity(), level)
        themer = ThemeHelper(requireActivity(), level)
        localiser = StringResolver(requireActivity(), level)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates the invite_user layout. Every view found later through requireView comes from
        // this layout.
        return inflater.inflate(R.layout.invite_user, container)
    }

    private fun initViews(view: View) {

    }
}
