/*
 * Runs a multi-step profile editor for the signed-in user, driven by the organisation cached in
 * onCreate. Step 0 holds the default fields, the profile image and the ungrouped additional
 * fields, and each later step shows one field group from sortedFieldGroups. All field views are
 * added once to a single layout, so moving between steps only switches visibility. initViews must
 * find the views before bindViews and populateViews run, since both dereference them with !!. On
 * the last step saveProfile validates every step, uploads pending files to S3 one at a time and
 * then calls updateProfile. Image and file picks go out under request codes and come back through
 * onActivityResult, using the pending* fields and pickingProfileImage to know which field a result
 * belongs to.
 */
package io.aida.plato.activities.profile

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView

import aws.CognitoIdentityContext

import app.image.BitmapUtils

import app.feature.ResultCallback

import app.ui.base.BaseStarterFragment

import app.json.JsonObjectBuilder

import app.util.DateFormatter
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.libraries.places.api.model.Place
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.squareup.picasso.Picasso
import com.yalantis.ucrop.UCrop

import io.aida.plato.components.dialogpinners.MultiSpinner
import io.aida.plato.components.dialogpinners.SingleSpinner
import io.aida.plato.components.slider.DiscreteSlider
import io.aida.plato.models.ItemList4
import io.aida.plato.models.ProfileField2
import io.aida.plato.models.Organisation
import io.aida.plato.models.ProfileField
import io.aida.plato.models.User2
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.Date
import java.util.UUID
import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

/**
 * Relies on the base fragment for themer, localiser, level and userService, all used here without
 * being declared.
 */
class ProfileEditFragment : BaseStarterFragment() {
    /**
     * Read from the "post_login" argument in onCreate and exposed through isPostLogin.
     */
    private var postLogin = false
    /**
     * Set in onCreate from userService.currentUser(). Stored values for every field are read from
     * it, and saveProfile passes it back to updateProfile.
     */
    private lateinit var currentUser: User2
    /**
     * Starts as the user's stored birth date. The date picker in bindViews replaces it, and
     * saveProfile sends whatever it holds, including null.
     */
    private var dateOfBirth: Date? = null
    /**
     * Local image file for the main profile picture, written by takePhoto or saveBitmapToFile when
     * pickingProfileImage is false. saveProfile passes it to updateProfile, so it stays null
     * unless a new picture was taken or picked.
     */
    private var cameraFile: File? = null
    /**
     * Local image file used when pickingProfileImage is true, that is, while a photo-type
     * additional field is being filled.
     */
    private var cropFile: File? = null
    private var previousButton: ImageView? = null
    private var nextButton: ImageView? = null
    private var previousContainer: RelativeLayout? = null
    private var nextContainer: RelativeLayout? = null
    private var finishButton: TextView? = null
    private var contentLayout: View? = null
    private var loginContainer: View? = null
    /**
     * True only while an image pick for a photo-type additional field is in progress. It routes
     * the capture into cropFile and the crop result into pendingUris rather than the profile
     * image. Every failure branch in onActivityResult resets it to false.
     */
    private var pickingProfileImage = false
    /**
     * Id of the file or photo field whose pick is in flight. The click handler in bindField sets
     * it, and onActivityResult reads it and clears it once the result is stored.
     */
    private var pendingFieldId: String? = null
    /**
     * Label of the field being picked for. onActivityResult replaces its text with the picked
     * file's name.
     */
    private var pendingFieldView: TextView? = null
    /**
     * Preview image of a photo field being picked for. Only the crop branch of onActivityResult
     * uses it, and it must be non-null there for the result to be accepted.
     */
    private var pendingImageView: ImageView? = null

    private var bottomSheet: BottomSheetLayout? = null
    /**
     * Shown while saveProfile uploads and saves, and hidden again by the upload error path.
     */
    var overlay: View? = null

    private var mapContainer: View? = null
    private var homeLocationCard: View? = null
    private var profileImage: ImageView? = null
    private var firstNameLabel: TextView? = null
    private var statusLabel: TextView? = null
    private var lastNameLabel: TextView? = null
    private var phoneLabel: TextView? = null
    private var companyLabel: TextView? = null
    private var cityLabel: TextView? = null
    private var linkedInLabel: TextView? = null
    private var twitterLabel: TextView? = null
    private var webLabel: TextView? = null
    private var designationLabel: TextView? = null
    private var aboutMeLabel: TextView? = null
    private var dobLabel: TextView? = null
    private var regionsLabel: TextView? = null
    private var homeLocationLabel: TextView? = null
    private var lastNameStar: TextView? = null
    private var phoneStar: TextView? = null
    private var companyStar: TextView? = null
    private var homeLocationStar: TextView? = null

    private var statusStar: TextView? = null

    private var designationStar: TextView? = null
    private var aboutMeStar: TextView? = null
    private var dobStar: TextView? = null
    private var regionsStar: TextView? = null

    private var firstNameEdit: EditText? = null
    private var lastNameEdit: EditText? = null
    private var phoneEdit: EditText? = null

    private var statusEdit: EditText? = null
    private var aboutMeEdit: EditText? = null
    private var companyEdit: EditText? = null
    private var cityEdit: EditText? = null
    private var linkedInEdit: EditText? = null
    private var twitterEdit: EditText? = null
    private var webEdit: EditText? = null
    private var designationEdit: EditText? = null
    private var dobEdit: TextView? = null

    private var regionsEdit: MultiSpinner? = null

    private var defaultFieldsLayout: LinearLayout? = null
    private var aboutMeContainer: View? = null
    private var statusContainer: View? = null
    private var statusDivider: View? = null

    private var profileCard: View? = null
    private var firstNameCard: View? = null
    private var lastNameCard: View? = null
    private var phoneCard: View? = null
    private var companyCard: View? = null
    private var cityCard: View? = null
    private var linkedInCard: View? = null
    private var twitterCard: View? = null
    private var webCard: View? = null
    private var aboutMeCard: View? = null
    private var regionsCard: View? = null

    // Views of additional fields that belong to no group, shown on the first step
    private val ungroupedFieldViews = HashMap<String, View>()
    /**
     * Holds every additional field view, grouped or not, keyed by field id. fieldsError,
     * updateDependentFields and showFieldsForStep look entries up with !!, so populateViews must
     * register each field of the model here first.
     */
    private val additionalFieldViews = HashMap<String, View>()
    /**
     * Maps a single-select field id to the id of its chosen option. Multi-select choices are not
     * recorded here. matchesValues reads this map to decide whether a conditional field is shown.
     */
    private val selectedOptionIds = HashMap<String, String>()
    /**
     * Lists the ungrouped fields first, then each group's fields in sorted order, as populateViews
     * adds them. The dependency passes scan this list.
     */
    private val allFields = ArrayList<ProfileField>()

    /**
     * Maps a group id to its field views in group order. showFieldsForStep hides all of them when
     * it switches steps.
     */
    private val groupFieldViews = HashMap<String, ArrayList<View>>()
    /**
     * Maps a group id to its header view. Only the header of the current step is made visible.
     */
    private val groupViews = HashMap<String, View>()
    private var dobCard: View? = null
    private var designationCard: View? = null
    private var statusCard: View? = null
    private var homeLocationAddress: EditText? = null
    private var homeLocationProgress: ProgressBar? = null
    private var homeLocationPlace: Place? = null
    private var mapFragment: SupportMapFragment? = null
    /**
     * Index of the step on screen. 0 is the default step, and an index i of 1 or more shows
     * sortedFieldGroups[i - 1], so the valid range is 0..sortedFieldGroups.size.
     */
    private var currentItemIndex: Int = 0

    /**
     * Set to true for each group when its header is added.
     */
    private val groupExpanded = HashMap<String, Boolean>()

    /**
     * Maps a field id to the URI the user picked for it, whether a document or a cropped image.
     * Entries stay after upload, and uploadFiles walks all keys on each save.
     */
    private val pendingUris = HashMap<String, Uri>()
    /**
     * Keeps the remote URL of a field's pending file once uploaded, so a later save only sends
     * files that have not finished yet and writes the URL of those that have.
     */
    private val uploadedFlags = HashMap<String, String>()

    /**
     * Cached organisation loaded in onCreate. It supplies the default field settings, the
     * additional fields and groups, the selectable locations and the S3 bucket and identity pool
     * used for uploads.
     */
    private var profileModel: Organisation? = null

    /**
     * Shown when the home location card is tapped. That is the only action the card has.
     */
    fun showPlacePickerUnavailable() {
        ToastUtils.showToast(activity, "Place picking is currently unavailable")
    }

    // Read by EditProfileCallback
    val localizer get() = localiser
    val appComponent get() = level
    val isPostLogin get() = postLogin
    /**
     * Throws if read before initViews has assigned profileImage.
     */
    val profileImageView get() = profileImage!!

    override fun contentLayoutId(): Int = R.layout.edit_profile

    /**
     * populateViews runs before the tooltip so that the field views the tooltip may point at
     * already exist.
     */
    override fun onLayoutReady() {
        populateViews()
        showTooltipIfNeeded()
    }

    override fun reload() {}

    /**
     * Validates the default fields, then the ungrouped fields, then each group in sorted order,
     * stopping at the first failure. It then uploads pending files and sends the profile.
     * callback.onError is called on a validation or upload failure, and on success the callback is
     * passed on inside EditProfileCallback.
     */
    fun saveProfile(callback: ResultCallback<Any>) {
        UiUtils.hideKeyboard(activity)
        // Starts from the user's stored additional values, so a key that no validator writes is
        // sent unchanged. The fieldsError calls below overwrite each field they read, and
        // uploadFiles overwrites file fields with their remote URLs.
        val additionalFields = JsonObjectBuilder(currentUser.additionalFields)
        val firstName = firstNameEdit!!.text.toString()
        val lastName = lastNameEdit!!.text.toString()
        val company = companyEdit!!.text.toString()
        val city = cityEdit!!.text.toString()
        val linkedIn = linkedInEdit!!.text.toString()
        val twitter = twitterEdit!!.text.toString()
        val web = webEdit!!.text.toString()
        val designation = designationEdit!!.text.toString()
        val status = statusEdit!!.text.toString()
        val aboutMe = aboutMeEdit!!.text.toString()
        val phone = phoneEdit!!.text.toString()
        val regions = JSONArray()
        // The selected flags are indexed in the same order as profileModel.locations, because
        // bindViews filled the spinner in that order. For example, locations [A, B, C] with flags
        // [true, false, true] give regions [A.id, C.id].
        val selectedRegions = regionsEdit!!.selected

        for (i in 0 until profileModel!!.locations.size) {
            if (selectedRegions[i]) regions.put(profileModel!!.locations[i].id)
        }

        // The address comes from the edit text, so text the user typed replaces the place's own
        // address. The latitude and longitude may be null if the place has no latLng.
        val locationAddress = homeLocationAddress!!.text.toString()
        val homeLocationData: JSONObject?
        if (homeLocationPlace != null) {
            homeLocationData = JsonObjectBuilder()
                .putDouble("lat", homeLocationPlace!!.latLng?.latitude)
                .putDouble("lng", homeLocationPlace!!.latLng?.longitude)
                .putString("address", locationAddress)
                .build()
        } else {
            homeLocationData = null
        }

        // Validate default fields
        if (defaultFieldsError()) {
            // The validator has already shown a toast and focused the field, so no error messages
            // are passed on.
            callback.onError(null)
            return
        }

        // Validate additional fields
        if (fieldsError(additionalFields)) {
            callback.onError(null)
            return
        }

        // Validate grouped fields
        val fieldGroups = profileModel!!.sortedFieldGroups
        if (fieldGroups.isNotEmpty()) {
            for (group in fieldGroups) {
                if (fieldsError(additionalFields, group)) {
                    callback.onError(null)
                    return
                }
            }
        }

        // Blocks input and dims Next so a second save cannot start while uploads run. Only the
        // upload error path below restores them.
        overlay!!.visibility = View.VISIBLE
        nextButton!!.isEnabled = false
        nextButton!!.alpha = 0.5f

        // uploadFiles writes each uploaded file's remote URL into additionalFields before it calls
        // onSuccess. That is why build() is only called inside onSuccess.
        uploadFiles(additionalFields, object : ResultCallback<Any>() {
            override fun onError(errors: List<String>?) {
                overlay!!.visibility = View.GONE
                nextButton!!.isEnabled = true
                nextButton!!.alpha = 1f
                Snackbar.make(requireView(), localiser.getString("edit_profile.message.error"), Snackbar.LENGTH_LONG).show()
                callback.onError(null)
            }

            override fun onSuccess(data: Any) {
                // The text values were captured at the top of saveProfile, before the uploads, so
                // edits made while the overlay is up are not sent. cameraFile is passed as the new
                // profile picture and is null when none was chosen.
                userService!!
                    .updateProfile(
                        currentUser, firstName, lastName, phone, status, company, designation, dateOfBirth, regions, homeLocationData, aboutMe, additionalFields.build(),
                        cameraFile, city, linkedIn, twitter, web, EditProfileCallback(this@ProfileEditFragment, callback))
            }
        })
    }

    /**
     * Wires the click handlers and the initial values of the date, regions and home location
     * widgets. It needs profileModel and currentUser from onCreate and the views from initViews.
     */
    override fun bindViews() {
        // Clears pickingProfileImage so the capture, crop and result all target the main profile
        // picture.
        profileImage!!.setOnClickListener { pickingProfileImage = false; showImagePickerSheet() }
        dobEdit!!.setOnClickListener {
            // The picker opens at the stored birth date, or at today when there is none, not at a
            // date chosen earlier in this session.
            var date: Date? = currentUser.dateOfBirth
            if (date == null) {
                date = Date()
            }
            DatePickerDialog(requireActivity(),
                { _, year, month, dayOfMonth ->
                    dateOfBirth = Date(year - 1900, month, dayOfMonth)
                    dobEdit!!.text = DateFormatter.formatDisplayDate(dateOfBirth)
                }, date.year + 1900, date.month, date.date).show()
        }
        // Shows the birth date loaded in onCreate, or the localised placeholder when there is
        // none.
        if (dateOfBirth != null) {
            dobEdit!!.text = DateFormatter.formatDisplayDate(dateOfBirth)
        } else {
            dobEdit!!.text = localiser.getString("edit_profile.labels.dob_placeholder")
        }
        val regionPickerAdapter = ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item)

        for (location in profileModel!!.locations) {
            regionPickerAdapter.add(location.title)
        }

        // A location starts checked when the user's own locations contain an equal entry, so the
        // flag array matches profileModel.locations index for index.
        val selectedRegions = BooleanArray(profileModel!!.locations.size)
        for (i in 0 until profileModel!!.locations.size) {
            selectedRegions[i] = currentUser.locations.contains(profileModel!!.locations[i])
        }
        // The selection listener does nothing. saveProfile and defaultFieldsError read the
        // selected flags directly.
        regionsEdit!!.setItems(regionPickerAdapter, false) { _ -> }
        regionsEdit!!.setSelected(selectedRegions)
        homeLocationCard!!.setOnClickListener {
            showPlacePickerUnavailable()
        }

        val homeLocation = currentUser.homeLocation
        // A stored location is shown only when both coordinates are present. Wrapping it in
        // ProfileLocationPlace makes homeLocationPlace non-null, which both the home location
        // check and saveProfile require.
        if (homeLocation != null && homeLocation.lat != null && homeLocation.lng != null) {
            homeLocationPlace = ProfileLocationPlace(homeLocation)

            homeLocationAddress!!.setText(homeLocation.address)
            showHomeLocation(homeLocationPlace!!)
            homeLocationAddress!!.visibility = View.VISIBLE
        }

        nextContainer!!.setOnClickListener {
            onNextClick()
        }
        previousContainer!!.setOnClickListener {
            onPreviousClick()
        }
    }

    /**
     * Validates only the current step, using a throwaway builder because only the pass or fail
     * result is needed. Then it either advances or, on the last step, saves. With 2 groups,
     * stepCount is 3: from index 1 it checks group 0 and moves to index 2, and at index 2 it
     * checks group 1 and saves.
     */
    private fun onNextClick() {
        val fieldGroups = profileModel!!.sortedFieldGroups
        val stepCount = fieldGroups.size + 1
        val isLastStep = currentItemIndex == stepCount - 1
        if (currentItemIndex == 0) {
            if (defaultFieldsError()) {
                return
            }
            if (fieldsError(JsonObjectBuilder())) {
                return
            }
        } else {
            if (fieldsError(JsonObjectBuilder(), fieldGroups[currentItemIndex - 1])) {
                return
            }
        }
        if (isLastStep) {
            // Does nothing with the result. saveProfile itself restores the UI on upload errors,
            // and the success path is handled by EditProfileCallback.
            saveProfile(object : ResultCallback<Any>() {
                override fun onError(errors: List<String>?) {}

                override fun onSuccess(data: Any) {}
            })
        } else {
            showStep(++currentItemIndex)
        }
    }

    /**
     * Going back skips validation, and at step 0 it does nothing.
     */
    private fun onPreviousClick() {
        if (currentItemIndex != 0) {
            currentItemIndex--
            showStep(currentItemIndex)
        }
    }

    /**
     * Fills one inflated field view from its stored string value. The type checks run in the same
     * order as in inflateFieldView, so the cast of label_edit matches the inflated layout. That
     * order is multi-select, single-select, range, date, time, file, photo, then free text, and
     * fieldsError reads the widgets back in the same order.
     */
    private fun bindField(fields: ItemList4, position: Int, view: View, value: String) {
        val field = fields[position]
        val label = view.findViewById<TextView>(R.id.label)
        themer.styleCardWithAccentText(view, Arrays.asList<TextView>(label), ArrayList())
        label.text = field.fieldName
        // INVISIBLE rather than GONE keeps the star's space, so labels stay aligned across fields.
        if (!field.isMandatory) {
            view.findViewById<View>(R.id.star).visibility = View.INVISIBLE
        }
        if (field.isMultiSelect) {
            val spinner = view.findViewById<MultiSpinner>(R.id.label_edit)
            val adapter = ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item)
            for (option in field.userFieldOptions) {
                adapter.add(option.name)
            }
            val selected = BooleanArray(field.userFieldOptions.size)
            // The stored value is a comma-separated list of option ids, and trailing empty pieces
            // are dropped. "a,c" gives [a, c], so options a, b and c get flags [true, false,
            // true]. An empty value splits to nothing, so no option is checked.
            val selectedIds = Arrays.asList(*value.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
            if (value.split(Pattern.quote(",").toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().isNotEmpty()) {
                for (i in 0 until field.userFieldOptions.size) {
                    selected[i] = selectedIds.contains(field.userFieldOptions[i].id)
                }
            }
            spinner.setItems(adapter, false) { _ -> field.isSingleSelect }
            spinner.setSelected(selected)
            themer.styleCardItems(Arrays.asList<TextView>(spinner))
        } else if (field.isSingleSelect) {
            val spinner = view.findViewById<SingleSpinner>(R.id.label_edit)
            val adapter = ArrayAdapter<String>(requireActivity(), android.R.layout.simple_spinner_item)
            for (option in field.userFieldOptions) {
                adapter.add(option.name)
            }
            // Choosing an option records its id and then re-evaluates every field that depends on
            // this one.
            spinner.setItems(adapter) { index ->
                selectedOptionIds[field.id] = field.userFieldOptions[index].id
                updateDependentFields(field)
            }
            // The first option whose id equals the stored value is selected and recorded. If no id
            // matches, the spinner stays unselected and nothing is recorded.
            if (StringUtils.isNotEmpty(value)) {
                for (i in 0 until field.userFieldOptions.size) {
                    val id = field.userFieldOptions[i].id
                    if (value == id) {
                        selectedOptionIds[field.id] = id
                        spinner.setSelected(i)
                        break
                    }
                }
            }
            themer.styleCardItems(Arrays.asList<TextView>(spinner))
        } else if (field.isRange) {
            val slider = view.findViewById<DiscreteSlider>(R.id.label_edit)
            slider.setBackdropFillColor(UiUtils.withAlpha(themer.accentTextColor, 1.0f))
            slider.setBackdropStrokeColor(UiUtils.withAlpha(themer.accentTextColor, 1.0f))
            slider.setThumb(BitmapDrawable(resources,
                UiUtils.tintBitmap(requireActivity(),
                    UiUtils.drawableToBitmap(resources, R.drawable.default_thumb),
                    themer.primaryColor)))
            if (StringUtils.isNotEmpty(value)) {
                // Stored values are offset by the field minimum, slider positions start at zero
                slider.setPosition((Math.round(value.toFloat()) - field.configEnd).toInt())
            }
            // Position p stands for the value configEnd + p. With configEnd 1 and configStart 10
            // there are 10 ticks, positions 0..9 map to values 1..10, and a stored "7" is placed
            // at position 6.
            slider.setTickMarkCount((field.configStart - field.configEnd + 1L).toInt())
            // Only moves the thumb. fieldsError reads the position when validating.
            slider.setOnDiscreteSliderChangeListener { sliderPosition -> slider.setPosition(sliderPosition) }
        } else if (field.isDate) {
            val textView = view.findViewById<TextView>(R.id.label_edit)
            themer.styleCardItems(Arrays.asList<TextView>(textView))
            if (StringUtils.isNotEmpty(value)) {
                // Tries the display format first and then the stored date format, reporting each
                // failure to Sentry. When the second parse succeeds, its result replaces the
                // first.
                var date: Date? = null
                try {
                    date = DateFormatter.parseDisplayDate(value)
                } catch (e: Exception) {
                    Sentry.captureException(e)
                }
                try {
                    date = DateFormatter.parseDate(value)
                } catch (e: Exception) {
                    Sentry.captureException(e)
                }
                if (date != null) {
                    textView.text = DateFormatter.formatDisplayDate(date)
                } else {
                    // fieldsError and the click below compare against this exact text to detect an
                    // unset date, so they must change together.
                    textView.text = "Select Date"
                }
            } else {
                textView.text = "Select Date"
            }
            textView.setOnClickListener {
                // Opens at today while the placeholder is shown, and otherwise at the date
                // currently displayed.
                var date = Date()
                if (textView.text.toString() != "Select Date") {
                    date = DateFormatter.parseDisplayDate(textView.text.toString())
                }
                DatePickerDialog(requireActivity(), { _, year, month, dayOfMonth ->
                    textView.text = DateFormatter.formatDisplayDate(Date(year - 1900, month, dayOfMonth))
                }, date.year + 1900, date.month, date.date).show()
            }
        } else if (field.isTime) {
            val textView = view.findViewById<TextView>(R.id.label_edit)
            themer.styleCardItems(Arrays.asList<TextView>(textView))
            // A stored time is in 24-hour form and is shown in the display format.
            if (StringUtils.isNotEmpty(value)) {
                textView.text = DateFormatter.formatDisplayTime(DateFormatter.parseFrom24HrTime(value))
            } else {
                textView.text = "Select Time"
            }
            textView.setOnClickListener {
                // The picker opens at the time stored when the field was bound, not at a time
                // picked since, and falls back to now if that value is empty or will not parse.
                var date = Date()
                try {
                    if (StringUtils.isNotEmpty(value)) {
                        date = DateFormatter.parseFrom24HrTime(value)
                    }
                } catch (e: Exception) {
                    Sentry.captureException(e)
                }
                // Only the hour and minute of the built Date affect the displayed text. The false
                // argument opens the dialog in 12-hour mode.
                TimePickerDialog(activity, { _, hourOfDay, minute ->
                    textView.text = DateFormatter.formatDisplayTime(Date(2018, 10, 10, hourOfDay, minute))
                }, date.hours, date.minutes, false).show()
            }
        } else if (field.isFile) {
            val textView = view.findViewById<View>(R.id.label_edit) as TextView
            themer.styleCardWithAccentText(view, Arrays.asList<TextView>(textView), ArrayList())
            // A stored file shows only its last path segment, so ".../docs/cv.pdf" shows "cv.pdf".
            // fieldsError relies on this to tell a fresh pick from the stored URL.
            if (StringUtils.isEmpty(value)) {
                textView.text = "Tap to select file"
            } else {
                val parts = value.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                textView.text = parts[parts.size - 1]
            }
            // Removing the key listener and greying the card marks the field as read-only.
            if (!field.isUserEditable) {
                textView.keyListener = null
                textView.setBackgroundColor(themer.lightGrayColor)
                view.setBackgroundColor(themer.lightGrayColor)
            }
            // Records which field and label the result should update, then requests a file of any
            // type under code 1014, which onActivityResult handles.
            textView.setOnClickListener {
                pendingFieldId = field.id
                pendingFieldView = textView
                pickFile(1014, "*/*")
            }
        } else if (field.isPhoto) {
            val textView = view.findViewById<View>(R.id.label_edit) as TextView
            val imageView = view.findViewById<ImageView>(R.id.image)
            themer.styleCardWithAccentText(view, Arrays.asList<TextView>(textView), ArrayList())
            if (StringUtils.isEmpty(value)) {
                textView.text = "Tap to select image"
                imageView.visibility = View.INVISIBLE
            } else {
                val parts = value.split("/".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                textView.text = parts[parts.size - 1]
                imageView.visibility = View.VISIBLE
                // The stored value is loaded as an image URL for the preview.
                Picasso.get().load(value).into(imageView)
            }
            if (!field.isUserEditable) {
                textView.keyListener = null
                textView.setBackgroundColor(themer.lightGrayColor)
                view.setBackgroundColor(themer.lightGrayColor)
            }
            // Setting pickingProfileImage makes the capture go into cropFile and the crop result
            // land in pendingUris under this field's id.
            textView.setOnClickListener {
                pendingFieldId = field.id
                pendingFieldView = textView
                pendingImageView = imageView
                pickingProfileImage = true
                showImagePickerSheet()
            }
        } else {
            // Free text covers every field that matches none of the typed cases above.
            val editText = view.findViewById<View>(R.id.label_edit) as EditText
            themer.styleCardItems(Arrays.asList<TextView>(editText))
            editText.setText(value)
            if (!field.isUserEditable) {
                editText.keyListener = null
                editText.setBackgroundColor(themer.lightGrayColor)
                view.setBackgroundColor(themer.lightGrayColor)
            }
        }
    }

    /**
     * Adds the header to the shared layout before the group's fields, so it appears above them.
     * The star shows when the user's stored values leave a mandatory field of the group empty. The
     * expand icon and the filled count are hidden.
     */
    private fun addGroupHeader(inflater: LayoutInflater, group: ProfileField2) {
        val groupView = inflater.inflate(R.layout.user_field_group, null, false)
        groupViews[group.id] = groupView
        groupExpanded[group.id] = true
        val groupName = groupView.findViewById<TextView>(R.id.group_name)
        val groupFilled = groupView.findViewById<TextView>(R.id.group_filled)
        val star = groupView.findViewById<TextView>(R.id.star)
        star.visibility = View.GONE
        val expandCollapseIcon = groupView.findViewById<ImageView>(R.id.exapand_collapse_icon)
        groupName.setTextColor(themer.accentTextColor)
        groupFilled.setTextColor(themer.accentTextColor)
        groupName.text = group.name
        defaultFieldsLayout!!.addView(groupView)
        expandCollapseIcon.visibility = View.GONE
        groupFilled.visibility = View.GONE
        if (hasMissingRequiredField(group.additionalFields)) {
            star.visibility = View.VISIBLE
        }
    }

    /**
     * Converts each ungrouped field's widget into its stored string form, checks mandatory fields
     * and writes each value into builder. It returns true at the first empty mandatory field after
     * a toast and focus, leaving builder partly filled.
     */
    private fun fieldsError(builder: JsonObjectBuilder): Boolean {
        val additionalUserFields = profileModel!!.additionalUserFields
        if (additionalUserFields.isNotEmpty()) {
            for (i in 0 until additionalUserFields.size) {
                val field = additionalUserFields[i]
                val fieldView = additionalFieldViews[field.id]!!
                var value: String? = ""
                val editView = fieldView.findViewById<View>(R.id.label_edit)
                // Joins the checked option ids with commas in option order. With options a, b and
                // c and a and c checked, the value is "a,c".
                if (field.isMultiSelect) {
                    val selected = (editView as MultiSpinner).selected
                    for (j in 0 until field.userFieldOptions.size) {
                        if (selected[j]) {
                            if (StringUtils.isEmpty(value)) {
                                value = field.userFieldOptions[j].id
                            } else {
                                value = value + "," + field.userFieldOptions[j].id
                            }
                        }
                    }
                } else if (field.isSingleSelect) {
                    val selected = (editView as SingleSpinner).selected
                    if (selected != null) {
                        value = field.userFieldOptions[selected].id
                    }
                } else if (field.isRange) {
                    // Adds the field minimum back to the slider position, so position 6 with
                    // configEnd 1 gives "7".
                    val sliderPosition = (editView as DiscreteSlider).position
                    value = (field.configEnd + sliderPosition).toString()
                } else if (field.isDate) {
                    // An untouched date keeps the empty value so the mandatory check can catch it.
                    // A chosen date is stored as year-month-day.
                    val text = (editView as TextView).text.toString()
                    if (text != "Select Date") {
                        value = DateFormatter.toYearMonthDay(DateFormatter.parseDisplayDate(text))
                    }
                } else if (field.isTime) {
                    val text = (editView as TextView).text.toString()
                    if (text != "Select Time") {
                        value = DateFormatter.format24HrTime(DateFormatter.parseDisplayTime(text))
                    }
                } else if (field.isFile) {
                    // After a pick, the label holds the file name, so that becomes the value. The
                    // placeholder falls back to the pending URI's path, or null when nothing was
                    // picked. Without a pick, a stored file keeps its stored URL, as the label
                    // shows only its last path segment.
                    value = (editView as TextView).text.toString()
                    // With the placeholder shown, the value is the pending URI's path, or null
                    // when nothing was picked.
                    if (value == "Tap to select file") {
                        val uri = pendingUris[field.id]
                        value = uri?.path
                    } else if (pendingUris[field.id] == null) {
                        value = currentUser.getAdditionalField(field.id)
                    }
                } else if (!field.isPhoto) {
                    value = (editView as EditText).text.toString()
                } else {
                    value = (editView as TextView).text.toString()
                    if (value == "Tap to select image") {
                        val uri = pendingUris[field.id]
                        value = uri?.path
                    } else if (pendingUris[field.id] == null) {
                        value = currentUser.getAdditionalField(field.id)
                    }
                }
                // A mandatory field must be non-empty unless it has dependencies and its view is
                // not visible. A hidden conditional field is therefore never required.
                if (field.isMandatory && (!field.hasDependencies() || fieldView.visibility == View.VISIBLE) && StringUtils.isEmpty(value)) {
                    ToastUtils.showErrorToast(activity, field.fieldName + " " + localiser.getString("profile.message.empty"))
                    editView.requestFocus()
                    return true
                }
                builder.putString(field.id, value)
            }
        }
        return false
    }

    /**
     * First name is always required. Any other default field becomes required when a setting for
     * it appears in defaultUserFieldsCopy; the setting's isMandatory flag is not checked here.
     * Checks run in list order, and the first empty field gets a toast and focus, and true is
     * returned.
     */
    private fun defaultFieldsError(): Boolean {
        val firstName = firstNameEdit!!.text.toString()
        val lastName = lastNameEdit!!.text.toString()
        val company = companyEdit!!.text.toString()
        val designation = designationEdit!!.text.toString()
        val status = statusEdit!!.text.toString()
        val aboutMe = aboutMeEdit!!.text.toString()
        val phone = phoneEdit!!.text.toString()
        val regions = JSONArray()
        val selectedRegions = regionsEdit!!.selected
        for (i in 0 until profileModel!!.locations.size) {
            if (selectedRegions[i]) {
                regions.put(profileModel!!.locations[i].id)
            }
        }
        val locationAddress = homeLocationAddress!!.text.toString()
        // Default field settings whose presence here makes the matching field required.
        val mandatoryFields = profileModel!!.defaultUserFieldsCopy
        if (StringUtils.isEmpty(firstName)) {
            ToastUtils.showErrorToast(activity, localiser.getString("profile.message.first_name_empty"))
            firstNameEdit!!.requestFocus()
            return true
        }
        for (setting in mandatoryFields) {
            if (setting.isPhone && StringUtils.isEmpty(phone)) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.phone_empty"))
                phoneEdit!!.requestFocus()
                return true
            }
            if (setting.isDesignation && StringUtils.isEmpty(designation)) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.designation_empty"))
                designationEdit!!.requestFocus()
                return true
            }
            if (setting.isCompany && StringUtils.isEmpty(company)) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.company_empty"))
                companyEdit!!.requestFocus()
                return true
            }
            if (setting.isLastName && StringUtils.isEmpty(lastName)) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.last_name_empty"))
                lastNameEdit!!.requestFocus()
                return true
            }
            if (setting.isStatus && StringUtils.isEmpty(status)) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.status_empty"))
                statusEdit!!.requestFocus()
                return true
            }
            if (setting.isAbout && StringUtils.isEmpty(aboutMe)) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.about_empty"))
                aboutMeEdit!!.requestFocus()
                return true
            }
            // Regions are collected the same way as in saveProfile, so the error fires when no
            // location flag is checked.
            if (setting.isLocationIds && regions.length() == 0) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.locations_empty"))
                aboutMeEdit!!.requestFocus()
                return true
            }
            // The home location needs both a place and non-empty address text.
            if (setting.isHomeLocation && (homeLocationPlace == null || StringUtils.isEmpty(locationAddress))) {
                ToastUtils.showErrorToast(activity, localiser.getString("profile.message.home_location_empty"))
                aboutMeEdit!!.requestFocus()
                return true
            }
        }
        return false
    }

    /**
     * Does the same conversion and checks as the ungrouped fieldsError, but over one group's
     * fields. A change to how a field type is read must be made in both versions.
     */
    private fun fieldsError(builder: JsonObjectBuilder, group: ProfileField2): Boolean {
        val fields = group.additionalFields
        for (i in 0 until fields.size) {
            val field = fields[i]
            val fieldView = additionalFieldViews[field.id]!!
            var value: String? = ""
            val editView = fieldView.findViewById<View>(R.id.label_edit)
            if (field.isMultiSelect) {
                val selected = (editView as MultiSpinner).selected
                for (j in 0 until field.userFieldOptions.size) {
                    if (selected[j]) {
                        if (StringUtils.isEmpty(value)) {
                            value = field.userFieldOptions[j].id
                        } else {
                            value = value + "," + field.userFieldOptions[j].id
                        }
                    }
                }
            } else if (field.isSingleSelect) {
                val selected = (editView as SingleSpinner).selected
                if (selected != null) {
                    value = field.userFieldOptions[selected].id
                }
            } else if (field.isRange) {
                val sliderPosition = (editView as DiscreteSlider).position
                value = (field.configEnd + sliderPosition).toString()
            } else if (field.isDate) {
                val text = (editView as TextView).text.toString()
                if (text != "Select Date") {
                    value = DateFormatter.toYearMonthDay(DateFormatter.parseDisplayDate(text))
                }
            } else if (field.isTime) {
                val text = (editView as TextView).text.toString()
                if (text != "Select Time") {
                    value = DateFormatter.format24HrTime(DateFormatter.parseDisplayTime(text))
                }
            } else if (field.isFile) {
                value = (editView as TextView).text.toString()
                if (value == "Tap to select file") {
                    val uri = pendingUris[field.id]
                    value = uri?.path
                } else if (pendingUris[field.id] == null) {
                    value = currentUser.getAdditionalField(field.id)
                }
            } else if (!field.isPhoto) {
                value = (editView as EditText).text.toString()
            } else {
                value = (editView as TextView).text.toString()
                if (value == "Tap to select image") {
                    val uri = pendingUris[field.id]
                    value = uri?.path
                } else if (pendingUris[field.id] == null) {
                    value = currentUser.getAdditionalField(field.id)
                }
            }
            if (field.isMandatory && (!field.hasDependencies() || fieldView.visibility == View.VISIBLE) && StringUtils.isEmpty(value)) {
                ToastUtils.showErrorToast(activity, field.fieldName + " " + localiser.getString("profile.message.empty"))
                editView.requestFocus()
                return true
            }
            builder.putString(field.id, value)
        }
        return false
    }

    /**
     * Checks the user's stored values, not the widgets. The star set from it in addGroupHeader
     * therefore reflects the values at load time and does not change while editing.
     */
    private fun hasMissingRequiredField(fields: ItemList4): Boolean {
        for (field in fields) {
            if (!StringUtils.isNotEmpty(currentUser.getAdditionalField(field.id)) && field.isMandatory) {
                return true
            }
        }
        return false
    }

    /**
     * Chooses the layout by field type. Date and time share one layout, since both show a TextView
     * that opens a picker when clicked.
     */
    private fun inflateFieldView(inflater: LayoutInflater, field: ProfileField): View {
        if (field.isMultiSelect) {
            return inflater.inflate(R.layout.user_multi_select_field, null, false)
        }
        if (field.isSingleSelect) {
            return inflater.inflate(R.layout.user_single_select_field, null, false)
        }
        if (field.isRange) {
            return inflater.inflate(R.layout.user_range_field, null, false)
        }
        if (field.isDate) {
            return inflater.inflate(R.layout.user_date_field, null, false)
        }
        if (field.isTime) {
            return inflater.inflate(R.layout.user_date_field, null, false)
        }
        if (field.isFile) {
            return inflater.inflate(R.layout.user_file_field, null, false)
        }
        if (field.isPhoto) {
            return inflater.inflate(R.layout.user_photo_field, null, false)
        }
        return inflater.inflate(R.layout.user_free_text_field, null, false)
    }

    /**
     * Does nothing when the place has no coordinates. Otherwise it shows a fixed map: camera on
     * the point, zoom 16, gestures off and a single marker.
     */
    private fun showHomeLocation(place: Place) {
        val latLng = place.latLng
        if (latLng != null) {
            val latitude = latLng.latitude
            val longitude = latLng.longitude
            mapContainer!!.visibility = View.VISIBLE
            // Tapping the map opens a VIEW intent for a Google Maps directions URL to the same
            // coordinates.
            mapContainer!!.setOnClickListener {
                startActivity(Intent("android.intent.action.VIEW",
                    Uri.parse("https://maps.google.com/maps?daddr=" + latitude + "," + longitude)))
            }
            // The map is configured in the getMapAsync callback, which runs once the map is ready.
            mapFragment!!.getMapAsync { googleMap: GoogleMap ->
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(LatLng(latitude, longitude)))
                googleMap.moveCamera(CameraUpdateFactory.zoomTo(16.0f))
                googleMap.uiSettings.setAllGesturesEnabled(false)
                googleMap.addMarker(MarkerOptions().position(LatLng(latitude, longitude)))
            }
        }
    }

    /**
     * Asks for storage read permission through Dexter and hands the MIME type, the fragment and
     * the request code to FilePickerPermissionListener. onActivityResult switches on that code:
     * 1001 for a gallery image and 1014 for a document.
     */
    private fun pickFile(requestCode: Int, mimeType: String) {
        Dexter.withActivity(activity).withPermission("android.permission.READ_EXTERNAL_STORAGE")
            .withListener(FilePickerPermissionListener(mimeType, this, requestCode)).check()
    }

    /**
     * Calls updateDependentFields once for every known field, so each conditional field is shown
     * or hidden by the current selections.
     */
    private fun updateAllDependentFields() {
        for (field in allFields) {
            updateDependentFields(field)
        }
    }

    /**
     * For each field that depends on the given one, makes its view visible when its conditions
     * hold against selectedOptionIds, and GONE otherwise.
     */
    private fun updateDependentFields(field: ProfileField) {
        for (other in allFields) {
            if (other.dependsOn(field)) {
                val fieldView = additionalFieldViews[other.id]!!
                if (other.matchesValues(selectedOptionIds)) {
                    fieldView.visibility = View.VISIBLE
                    continue
                }
                fieldView.visibility = View.GONE
            }
        }
    }

    /**
     * Copies the user's values into the default edits, then hides every default card and shows
     * again only those whose setting is visible. It marks mandatory fields with a star and greys
     * non-editable ones. It then inflates and binds the ungrouped and grouped additional fields
     * and shows step 0.
     */
    private fun populateViews() {
        val user = currentUser
        firstNameEdit!!.setText(user.firstName)
        lastNameEdit!!.setText(user.lastName)
        statusEdit!!.setText(user.status)
        aboutMeEdit!!.setText(user.about)
        companyEdit!!.setText(user.company)
        cityEdit!!.setText(user.city)
        linkedInEdit!!.setText(user.linkedInUrl)
        twitterEdit!!.setText(user.twitterUrl)
        webEdit!!.setText(user.websiteUrl)
        phoneEdit!!.setText(user.phone)
        designationEdit!!.setText(user.designation)
        // Hiding every card first means that a default field with no setting in defaultUserFields
        // stays hidden.
        profileCard!!.visibility = View.GONE
        statusCard!!.visibility = View.GONE
        firstNameCard!!.visibility = View.GONE
        lastNameCard!!.visibility = View.GONE
        phoneCard!!.visibility = View.GONE
        companyCard!!.visibility = View.GONE
        cityCard!!.visibility = View.GONE
        linkedInCard!!.visibility = View.GONE
        twitterCard!!.visibility = View.GONE
        webCard!!.visibility = View.GONE
        designationCard!!.visibility = View.GONE
        aboutMeCard!!.visibility = View.GONE
        homeLocationCard!!.visibility = View.GONE
        regionsCard!!.visibility = View.GONE
        dobCard!!.visibility = View.GONE
        // For each setting, isMandatory shows the star, isVisible shows the card, and a
        // non-editable setting removes the key listener and greys the edit and its card.
        for (setting in profileModel!!.defaultUserFields) {
            if (setting.isPhone) {
                if (setting.isMandatory) {
                    phoneStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    phoneCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    phoneEdit!!.keyListener = null
                    phoneEdit!!.setBackgroundColor(themer.lightGrayColor)
                    phoneCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isDateOfBirth) {
                if (setting.isMandatory) {
                    dobStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    dobCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    dobEdit!!.keyListener = null
                    dobEdit!!.setBackgroundColor(themer.lightGrayColor)
                    dobCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isFirstName) {
                if (setting.isVisible) {
                    firstNameCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    firstNameEdit!!.keyListener = null
                    firstNameEdit!!.setBackgroundColor(themer.lightGrayColor)
                    firstNameCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isLastName) {
                if (setting.isMandatory) {
                    lastNameStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    lastNameCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    lastNameEdit!!.keyListener = null
                    lastNameEdit!!.setBackgroundColor(themer.lightGrayColor)
                    lastNameCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isCompany) {
                if (setting.isMandatory) {
                    companyStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    companyCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    companyEdit!!.keyListener = null
                    companyEdit!!.setBackgroundColor(themer.lightGrayColor)
                    companyCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            // City and social links are only shown for this one organisation
            if (profileModel?.id == "367473d9-d7d0-44fe-aa75-ef9ed364f4ab") {
                cityCard!!.visibility = View.VISIBLE
                linkedInCard!!.visibility = View.VISIBLE
                twitterCard!!.visibility = View.VISIBLE
                webCard!!.visibility = View.VISIBLE
            }
            if (setting.isDesignation) {
                if (setting.isMandatory) {
                    designationStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    designationCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    designationEdit!!.keyListener = null
                    designationEdit!!.setBackgroundColor(themer.lightGrayColor)
                    designationCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isStatus) {
                if (setting.isMandatory) {
                    statusStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    statusCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    statusEdit!!.keyListener = null
                    statusEdit!!.setBackgroundColor(themer.lightGrayColor)
                    statusCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isAbout) {
                if (setting.isMandatory) {
                    aboutMeStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    aboutMeCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    aboutMeEdit!!.keyListener = null
                    aboutMeEdit!!.setBackgroundColor(themer.lightGrayColor)
                    aboutMeCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isLocationIds) {
                if (setting.isMandatory) {
                    regionsStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    regionsCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    regionsEdit!!.keyListener = null
                    regionsEdit!!.setBackgroundColor(themer.lightGrayColor)
                    regionsCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            if (setting.isHomeLocation) {
                if (setting.isMandatory) {
                    homeLocationStar!!.visibility = View.VISIBLE
                }
                if (setting.isVisible) {
                    homeLocationCard!!.visibility = View.VISIBLE
                }
                if (!setting.isUserEditable) {
                    homeLocationLabel!!.keyListener = null
                    homeLocationCard!!.setBackgroundColor(themer.lightGrayColor)
                }
            }
            // Within this loop, the profile picture card is shown only for a visible image
            // setting.
            if (setting.isImage && setting.isVisible) {
                profileCard!!.visibility = View.VISIBLE
            }
        }
        // Uses the user's photo URL, or the placeholder drawable when it is empty.
        if (StringUtils.isNotEmpty(user.photoUrl)) {
            Picasso.get().load(user.photoUrl).into(profileImage)
        } else {
            Picasso.get().load(R.drawable.profile_with_camera).into(profileImage)
        }
        val additionalUserFields = profileModel!!.additionalUserFields
        val inflater = LayoutInflater.from(activity)
        // Ungrouped fields are added to both view maps. Grouped fields go only into
        // additionalFieldViews and groupFieldViews, so showFieldsForStep can tell the two kinds
        // apart.
        if (additionalUserFields.isNotEmpty()) {
            for (i in 0 until additionalUserFields.size) {
                val field = additionalUserFields[i]
                val fieldView = inflateFieldView(inflater, field)
                bindField(additionalUserFields, i, fieldView, user.getAdditionalField(field.id))
                ungroupedFieldViews[field.id] = fieldView
                additionalFieldViews[field.id] = fieldView
                defaultFieldsLayout!!.addView(fieldView)
                allFields.add(field)
            }
        }
        // Each group adds its header and then its fields to the same layout, keeping the fields in
        // group order.
        val fieldGroups = profileModel!!.sortedFieldGroups
        if (fieldGroups.isNotEmpty()) {
            for (group in fieldGroups) {
                addGroupHeader(inflater, group)
                val fields = group.additionalFields
                val fieldViews = ArrayList<View>()
                for (i in 0 until fields.size) {
                    val field = fields[i]
                    val fieldView = inflateFieldView(inflater, field)
                    bindField(fields, i, fieldView, user.getAdditionalField(field.id))
                    fieldViews.add(fieldView)
                    defaultFieldsLayout!!.addView(fieldView)
                    allFields.add(field)
                    additionalFieldViews[field.id] = fieldView
                }
                groupFieldViews[group.id] = fieldViews
            }
        }
        // showStep shows the step 0 fields whose conditions hold; the dependency pass after it
        // then shows or hides every conditional field by the current selections.
        showStep(0)
        updateAllDependentFields()
    }

    /**
     * Resets both buttons and the label, dims Previous on step 0, switches the label to Save on
     * the last step, and then shows that step's fields. With one group, stepCount is 2: index 0
     * shows Next with Previous dimmed, and index 1 shows Save.
     */
    private fun showStep(index: Int) {
        val stepCount = profileModel!!.sortedFieldGroups.size + 1
        nextContainer!!.alpha = 1.0f
        previousContainer!!.alpha = 1.0f
        finishButton!!.text = localiser.getString("edit_profile.labels.next")
        if (index == 0) {
            previousContainer!!.alpha = 0.5f
        }
        if (index == stepCount - 1) {
            finishButton!!.text = localiser.getString("edit_profile.labels.save")
        }
        showFieldsForStep(index)
    }

    /**
     * Builds the camera or gallery sheet with localised titles. Selecting an item calls
     * onImageSourceSelected.
     */
    private fun showImagePickerSheet() {
        val menuSheetView = MenuSheetView(requireActivity(),
            MenuSheetView.MenuType.LIST, localiser.getString("profile.labels.new_profile_pic")
        ) { item -> onImageSourceSelected(item) }
        menuSheetView.inflateMenu(R.menu.pick_image)
        val menu = menuSheetView.menu
        val fromGallery = menu.findItem(R.id.from_gallery)
        val takePhoto = menu.findItem(R.id.take_photo)
        fromGallery.title = localiser.getString("timeline.labels.from_gallery")
        takePhoto.title = localiser.getString("timeline.labels.take_photo")
        bottomSheet!!.showWithSheetView(menuSheetView)
    }

    /**
     * Dismisses the sheet, then either opens the gallery under code 1001 or, once camera
     * permission is granted, takes a photo. Returning true marks the item as handled.
     */
    private fun onImageSourceSelected(item: MenuItem): Boolean {
        if (bottomSheet!!.isSheetShowing()) {
            bottomSheet!!.dismissSheet()
        }
        if (item.itemId == R.id.from_gallery) {
            pickFile(1001, "image/*")
        } else if (item.itemId == R.id.take_photo) {
            Dexter.withActivity(activity).withPermission("android.permission.CAMERA")
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        takePhoto()
                    }
                }).check()
        }
        return true
    }

    /**
     * Hides the profile card, the default fields container and every additional field and header,
     * then shows only the given step's views. A field is shown only if its conditions hold against
     * selectedOptionIds.
     */
    private fun showFieldsForStep(index: Int) {
        profileCard!!.visibility = View.GONE
        loginContainer!!.visibility = View.GONE
        for (key in ungroupedFieldViews.keys) {
            ungroupedFieldViews[key]!!.visibility = View.GONE
        }
        for (key in groupViews.keys) {
            groupViews[key]!!.visibility = View.GONE
            for (fieldView in groupFieldViews[key]!!) {
                fieldView.visibility = View.GONE
            }
        }
        // Step 0 shows the profile card and the default fields container, plus the ungrouped
        // fields.
        if (index == 0) {
            profileCard!!.visibility = View.VISIBLE
            loginContainer!!.visibility = View.VISIBLE
            for (field in profileModel!!.additionalUserFields) {
                if (field.matchesValues(selectedOptionIds)) ungroupedFieldViews[field.id]!!.visibility = View.VISIBLE
            }
        } else {
            val group = profileModel!!.sortedFieldGroups[index - 1]
            groupViews[group.id]!!.visibility = View.VISIBLE
            for (field in group.additionalFields) {
                if (field.matchesValues(selectedOptionIds)) additionalFieldViews[field.id]!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Creates a temporary PNG and asks the camera to write the photo into it. The result arrives
     * under code 1000, where the same file is cropped.
     */
    private fun takePhoto() {
        val file = StorageFiles.createLocalImageTempFile(requireActivity(), level, ".png")
        // The same choice is repeated in onActivityResult, so the crop reads back the file written
        // here.
        if (!pickingProfileImage) {
            cameraFile = file
        } else {
            cropFile = file
        }
        val intent = Intent("android.media.action.IMAGE_CAPTURE")
        // The output URI is served by a FileProvider whose authority is the app's package name,
        // and the write grant lets the camera app write to it.
        IntentExtrasBuilder(intent).putParcelable("output", FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, file))
            .applyExtras()
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, 1000)
    }

    // Uploads one pending file at a time and calls itself again once that upload completes
    private fun uploadFiles(builder: JsonObjectBuilder, callback: ResultCallback<Any>) {
        // Each call builds a new S3 client from the organisation's identity pool and bucket.
        val bucket = profileModel!!.appConfig.cognitoS3Bucket
        val identityPoolId = profileModel!!.appConfig.cognitoIdentityPoolId
        val fragmentActivity = activity
        val organisationLevel = level
        val regions = Regions.AP_SOUTHEAST_1
        val identityProvider = CognitoIdentityContext(fragmentActivity, organisationLevel, "YOUR_AWS_ACCOUNT_ID", identityPoolId, regions)
        val credentialsProvider = CognitoCachingCredentialsProvider(requireActivity(), identityProvider, regions)
        val client = AmazonS3Client(credentialsProvider)
        client.setRegion(Region.getRegion(regions))
        val transferUtility = TransferUtility(client, requireActivity())
        // Keys already uploaded only write their URL into builder. The first key not yet uploaded
        // starts its upload and returns. With pending fields f1 and f2: call 1 uploads f1; its
        // completion triggers call 2, which writes f1's URL and uploads f2; call 3 writes both
        // URLs and reports success.
        for (key in pendingUris.keys) {
            if (uploadedFlags[key] != null) {
                builder.putString(key, uploadedFlags[key])
                continue
            }
            val uri = pendingUris[key]
            val objectKey = "users/documents/" + level.organisationId + '/' + currentUser.id + '/' + Date().time + '_' +
                StorageFiles.getFileName(requireActivity().contentResolver, uri!!)
            val file: File
            // If the URI cannot be resolved to a local file path, the error is reported to Sentry
            // and the save is aborted through callback.onError.
            try {
                file = File(StorageFiles.getFilePathFromUri(activity, uri)!!)
            } catch (e: Exception) {
                Sentry.captureException(e)
                callback.onError(null)
                return
            }
            val observer = transferUtility.upload(bucket, objectKey, file)
            val listener = object : TransferListener {
                // States other than COMPLETED are ignored here.
                override fun onStateChanged(id: Int, state: TransferState) {
                    if (TransferState.COMPLETED == state) {
                        // The URL is kept before recursing, so the next call skips this key. The
                        // value stored for the field is the remote URL of the uploaded object.
                        uploadedFlags[key] = "https://" + bucket + "/" + objectKey
                        builder.putString(key, "https://" + bucket + "/" + objectKey)
                        uploadFiles(builder, callback)
                    }
                }

                // Fails the whole save. saveProfile's onError then hides the overlay and
                // re-enables Next.
                override fun onError(id: Int, ex: Exception) {
                    callback.onError(null)
                    ToastUtils.showToast(this@ProfileEditFragment.activity, "Failed to upload file")
                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {}
            }
            observer!!.setTransferListener(listener)
            return
        }
        // Reached only when every pending key already has an uploaded URL, or when nothing was
        // picked.
        callback.onSuccess(true)
    }

    /**
     * Copies a gallery bitmap into a new PNG in the user's local image directory, so the cropper
     * works on a local file. If the directory cannot be obtained, it shows a toast and returns
     * without recording a file. It returns the same bitmap it was given.
     */
    @Throws(IOException::class)
    private fun saveBitmapToFile(bitmap: Bitmap): Bitmap {
        val directory: File
        try {
            directory = StorageFiles.getLocalUserImagesDir(activity, level)
        } catch (e: IOException) {
            ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
            return bitmap
        }
        val file = File(directory, UUID.randomUUID().toString() + ".png")
        BitmapUtils.save(bitmap, file)
        // Records the file in the slot that the 1001 branch of onActivityResult reads right after
        // this call.
        if (!pickingProfileImage) {
            cameraFile = File(file.path)
        } else {
            cropFile = File(file.path)
        }
        return bitmap
    }

    /**
     * Finds every view the fragment uses. The fields set here must be assigned before bindViews,
     * populateViews and applyTheme dereference them.
     */
    override fun initViews() {
        val scrollView = requireView().findViewById<View>(R.id.default_profile_fields) as NestedScrollView
        contentLayout = requireView().findViewById(R.id.container)
        loginContainer = requireView().findViewById(R.id.profile_container)
        overlay = requireView().findViewById(R.id.overlay)
        bottomSheet = requireView().findViewById(R.id.bottomsheet)
        profileImage = requireView().findViewById(R.id.profile_image)
        firstNameLabel = requireView().findViewById(R.id.first_name_label)
        statusLabel = requireView().findViewById(R.id.status_label)
        lastNameLabel = requireView().findViewById(R.id.last_name_label)
        phoneLabel = requireView().findViewById(R.id.phone_label)
        companyLabel = requireView().findViewById(R.id.company_label)
        cityLabel = requireView().findViewById(R.id.city_label)
        linkedInLabel = requireView().findViewById(R.id.linkedin_label)
        twitterLabel = requireView().findViewById(R.id.twitter_label)
        webLabel = requireView().findViewById(R.id.web_label)
        designationLabel = requireView().findViewById(R.id.designation_label)
        aboutMeLabel = requireView().findViewById(R.id.about_me_label)
        dobLabel = requireView().findViewById(R.id.dob_label)
        regionsLabel = requireView().findViewById(R.id.regions_label)
        lastNameStar = requireView().findViewById(R.id.last_name_star)
        phoneStar = requireView().findViewById(R.id.phone_star)
        companyStar = requireView().findViewById(R.id.company_star)
        val cityStar = requireView().findViewById<TextView>(R.id.city_star)
        val linkedInStar = requireView().findViewById<TextView>(R.id.linkedin_star)
        val twitterStar = requireView().findViewById<TextView>(R.id.twitter_star)
        val webStar = requireView().findViewById<TextView>(R.id.web_star)
        designationStar = requireView().findViewById(R.id.designation_star)
        statusStar = requireView().findViewById(R.id.status_star)
        aboutMeStar = requireView().findViewById(R.id.about_me_star)
        dobStar = requireView().findViewById(R.id.dob_star)
        regionsStar = requireView().findViewById(R.id.regions_star)
        firstNameEdit = requireView().findViewById(R.id.first_name_edit)
        lastNameEdit = requireView().findViewById(R.id.last_name_edit)
        phoneEdit = requireView().findViewById(R.id.phone_edit)
        statusEdit = requireView().findViewById(R.id.status_edit)
        aboutMeEdit = requireView().findViewById(R.id.about_me_edit)
        companyEdit = requireView().findViewById(R.id.company_edit)
        cityEdit = requireView().findViewById(R.id.city_edit)
        linkedInEdit = requireView().findViewById(R.id.linkedin_edit)
        twitterEdit = requireView().findViewById(R.id.twitter_edit)
        webEdit = requireView().findViewById(R.id.web_edit)
        designationEdit = requireView().findViewById(R.id.designation_edit)
        dobEdit = requireView().findViewById(R.id.dob_edit)
        regionsEdit = requireView().findViewById(R.id.regions_edit)
        defaultFieldsLayout = requireView().findViewById(R.id.default_fields)
        aboutMeContainer = requireView().findViewById(R.id.about_me_container)
        statusContainer = requireView().findViewById(R.id.status_container)
        statusDivider = requireView().findViewById(R.id.status_divider)

        profileCard = requireView().findViewById(R.id.profile_card)
        statusCard = requireView().findViewById(R.id.status_card)
        firstNameCard = requireView().findViewById(R.id.first_name_card)
        lastNameCard = requireView().findViewById(R.id.last_name_card)
        phoneCard = requireView().findViewById(R.id.phone_card)
        companyCard = requireView().findViewById(R.id.company_card)
        cityCard = requireView().findViewById(R.id.city_card)
        linkedInCard = requireView().findViewById(R.id.linkedin_card)
        twitterCard = requireView().findViewById(R.id.twitter_card)
        webCard = requireView().findViewById(R.id.web_card)
        designationCard = requireView().findViewById(R.id.designation_card)
        aboutMeCard = requireView().findViewById(R.id.about_me_card)
        dobCard = requireView().findViewById(R.id.dob_card)
        regionsCard = requireView().findViewById(R.id.regions_card)

        homeLocationCard = requireView().findViewById(R.id.home_location_card)
        homeLocationAddress = requireView().findViewById(R.id.home_location_address)
        homeLocationProgress = requireView().findViewById(R.id.home_location_progress_wheel)
        mapContainer = requireView().findViewById(R.id.map_container)

        homeLocationLabel = requireView().findViewById(R.id.home_location_label)
        homeLocationStar = requireView().findViewById(R.id.home_location_star)

        val childFragmentManager = this.childFragmentManager

        // Reuses a map fragment already attached under this container id, for example after
        // recreation, and otherwise creates one and commits it.
        mapFragment = childFragmentManager.findFragmentById(R.id.map_container) as SupportMapFragment?
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance()
            childFragmentManager.beginTransaction()
                .replace(R.id.map_container, mapFragment!!)
                .commit()
        }

        nextButton = requireView().findViewById(R.id.next)
        previousButton = requireView().findViewById(R.id.previous)
        previousContainer = requireView().findViewById(R.id.previous_container)
        nextContainer = requireView().findViewById(R.id.next_container)
        finishButton = requireView().findViewById(R.id.finish)
    }

    /**
     * Applies the organisation's colours to the cards, labels, edits and buttons, and sets the
     * localised label texts.
     */
    override fun applyTheme() {
        themer.applyCardGradient(contentLayout!!)
        themer.styleCardWithAccentText(
            loginContainer!!,
            Arrays.asList<TextView>(
                firstNameLabel,
                lastNameLabel,
                phoneLabel,
                statusLabel,
                aboutMeLabel,
                designationLabel,
                companyLabel,
                cityLabel,
                linkedInLabel,
                twitterLabel,
                webLabel,
                dobLabel,
                regionsLabel,
                homeLocationLabel
            ),
            ArrayList()
        )
        profileCard!!.setBackgroundColor(themer.lightGrayColor)
        themer.styleCardItems(
            Arrays.asList<TextView>(
                firstNameEdit,
                lastNameEdit,
                phoneEdit,
                statusEdit,
                aboutMeEdit,
                designationEdit,
                companyEdit,
                cityEdit,
                linkedInEdit,
                twitterEdit,
                webEdit,
                dobEdit,
                regionsEdit,
                homeLocationAddress
            )
        )
        statusLabel!!.text = localiser.getString("edit_profile.labels.status")
        firstNameLabel!!.text = localiser.getString("edit_profile.labels.first_name")
        lastNameLabel!!.text = localiser.getString("edit_profile.labels.last_name")
        phoneLabel!!.text = localiser.getString("edit_profile.labels.phone")
        designationLabel!!.text = localiser.getString("edit_profile.labels.designation")
        aboutMeLabel!!.text = localiser.getString("edit_profile.labels.about_me")
        companyLabel!!.text = localiser.getString("edit_profile.labels.company")
        cityLabel!!.text = localiser.getString("edit_profile.labels.city")
        linkedInLabel!!.text = localiser.getString("edit_profile.labels.linked_in")
        twitterLabel!!.text = localiser.getString("edit_profile.labels.twitter")
        webLabel!!.text = localiser.getString("edit_profile.labels.web")
        dobLabel!!.text = localiser.getString("edit_profile.labels.date_of_birth")
        regionsLabel!!.text = localiser.getString("edit_profile.labels.locations")
        // The trailing " >" is appended to the localised text.
        homeLocationLabel!!.text = localiser.getString("edit_profile.labels.select_location") + " >"
        homeLocationAddress!!.hint = localiser.getString("edit_profile.labels.address_placeholder")

        themer.styleSecondaryWithText(previousContainer!!, ArrayList(), ArrayList())
        themer.styleFilledButtons(Arrays.asList(nextContainer!!))
        themer.styleSecondaryText(Arrays.asList<TextView>(finishButton!!), ArrayList())

        nextButton!!.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.circled_right,
                themer.primaryTextColor
            )
        )
        previousButton!!.setImageBitmap(
            UiUtils.getTintedBitmap(
                requireActivity(),
                R.drawable.circled_left,
                themer.primaryTextColor
            )
        )
    }

    /**
     * Handles the results of camera, gallery, file and crop requests. Each picking path ends
     * either by storing a URI for a field or profile image, or by showing the image-setting
     * failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results that arrive before the fragment is ready are dropped.
        if (!isReady()) {
            return
        }

        when (requestCode) {
            // The crop result goes to the profile image when pickingProfileImage is false.
            // Otherwise it goes to the pending photo field, whose URI is stored for upload on the
            // next save.
            UCrop.REQUEST_CROP -> {
                if (resultCode == Activity.RESULT_OK) {
                    val resultUri = UCrop.getOutput(data!!)
                    if (!pickingProfileImage) {
                        profileImage!!.setImageURI(resultUri)
                    } else {
                        if (pendingFieldId != null && pendingImageView != null) {
                            pendingUris[pendingFieldId!!] = resultUri!!
                            // Dropping any earlier uploaded URL makes the next save upload this
                            // new pick instead of reusing the old one.
                            uploadedFlags.remove(pendingFieldId!!)
                            pendingFieldView!!.text = StorageFiles.getFileName(requireActivity().contentResolver, resultUri)
                            pendingImageView!!.visibility = View.VISIBLE
                            pendingImageView!!.setImageURI(resultUri)
                            pendingFieldId = null
                            pendingImageView = null
                        } else {
                            ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        }
                        pickingProfileImage = false
                    }
                } else {
                    pickingProfileImage = false
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
            }
            // Only hides the home location progress wheel.
            1003 -> {
                homeLocationProgress!!.visibility = View.GONE
            }
            // Stores the picked document for the field recorded at click time and shows its name.
            // pendingFieldView is still assumed non-null.
            1014 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val uri = data.data
                    if (pendingFieldId == null) {
                        ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                    } else {
                        pendingUris[pendingFieldId!!] = uri!!
                        uploadedFlags.remove(pendingFieldId!!)
                        pendingFieldView!!.text = StorageFiles.getFileName(requireActivity().contentResolver, uri)
                        pendingFieldId = null
                    }
                } else {
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
            }
            // Starts a 1:1 crop of the photo the camera just wrote, using the same file as source
            // and destination, so the crop overwrites the capture.
            1000 -> {
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        val options = UCrop.Options()
                        options.setToolbarColor(themer.surfaceColor)
                        options.setActiveControlsWidgetColor(themer.primaryColor)
                        options.setStatusBarColor(themer.secondaryColor)
                        options.setToolbarWidgetColor(themer.primaryTextColor)
                        // Mirrors the choice made in takePhoto, so the crop reads the file the
                        // camera wrote.
                        val file = if (pickingProfileImage) cropFile else cameraFile
                        val sourceUri = Uri.fromFile(File(file!!.absolutePath))
                        UCrop.of(sourceUri, Uri.fromFile(File(file.absolutePath)))
                            .withAspectRatio(1f, 1f)
                            .withOptions(options)
                            .start(requireActivity())
                    } catch (e: Exception) {
                        pickingProfileImage = false
                        ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }
                } else {
                    pickingProfileImage = false
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
            }
            // Decodes the chosen gallery image, saves it to a local PNG through saveBitmapToFile
            // and then crops that file in place at 1:1. Only IOException is caught here.
            1001 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val selectedUri = data.data
                    try {
                        val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedUri)
                        saveBitmapToFile(bitmap)
                        val options = UCrop.Options()
                        options.setToolbarColor(themer.surfaceColor)
                        options.setActiveControlsWidgetColor(themer.primaryColor)
                        options.setStatusBarColor(themer.secondaryColor)
                        options.setToolbarWidgetColor(themer.primaryTextColor)
                        val file = if (pickingProfileImage) cropFile else cameraFile
                        val sourceUri = Uri.fromFile(File(file!!.absolutePath))
                        UCrop.of(sourceUri, sourceUri)
                            .withAspectRatio(1f, 1f)
                            .withOptions(options)
                            .start(requireActivity())
                    } catch (e: IOException) {
                        pickingProfileImage = false
                        ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }
                } else {
                    pickingProfileImage = false
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
            }
        }
    }

    /**
     * Requires fragment arguments and a signed-in user, since both are dereferenced with !!.
     * profileModel must be loaded here before bindViews and populateViews read it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postLogin = arguments!!.getBoolean("post_login")
        profileModel = level.openCache(requireActivity()).getCachedOrganisation()
        currentUser = userService.currentUser()!!
        dateOfBirth = currentUser.dateOfBirth
    }
}
