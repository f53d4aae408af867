/*
 * Shows a job's form for one state transition as a series of steps, checks each step, and submits
 * the filled values. onCreate reads the job, the transition and the feature config from the
 * arguments, and picks the field sets for staff or customer mode. renderForm turns those sets into
 * one flat FormItemList in which every item carries a step index, and FormAdapter.setDepth shows
 * only the current step. Next and previous move currentStep, and on the last step a confirmation
 * dialog leads to submitJob, which merges the form values into the job JSON and saves or posts it.
 * EventBus events from form rows set selectedItem and start the image or location flow, whose
 * result is written into that item's value; registration happens in onViewCreated and is undone in
 * onDestroyView.
 */
package io.aida.plato.activities.workforce

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.feature.JobLogsFeed
import app.feature.JobRepository2
import app.feature.JobsConfigFeed
import app.feature.OrganisationRepository
import app.feature.ResultCallback
import app.feature.UserService

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.single.BasePermissionListener
import com.yalantis.ucrop.UCrop

import aws.CognitoIdentityContext as CognitoIdentityPool

import app.util.ConfirmDialogs
import app.util.LocationDialogs
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import app.util.IntentExtrasBuilder
import app.util.UiUtils

import app.forms.FormAdapter
import app.forms.FormItem
import app.forms.FormItemList

import app.likes.ItemTypePair

import app.json.JsonHelper
import app.json.JsonObjectBuilder

import app.collection.CollectionUtil
import app.collection.Mapper
import app.collection.Predicate

import app.ui.base.BaseStarterFragment
import app.ui.base.StringResolver

import app.jobs.FormItemFlag
import app.jobs.FormItemHolder
import app.jobs.ItemsRefreshEvent
import app.jobs.JobSettings

import de.greenrobot.event.EventBus

import io.aida.plato.models.Group2 as FieldOption
import io.aida.plato.models.FormField2
import io.aida.plato.models.FormFieldList2
import io.aida.plato.models.Job
import io.aida.plato.models.JobField
import io.aida.plato.models.JobField2
import io.aida.plato.models.Group as JobFieldOption
import io.aida.plato.models.JobItem
import io.aida.plato.models.JobList
import io.aida.plato.models.JobList2
import io.aida.plato.models.JobModel
import io.aida.plato.models.GroupList2 as OptionList
import io.aida.plato.models.Organisation
import io.aida.plato.models.FormField
import io.aida.plato.models.StateTransition

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import io.sentry.Sentry

import java.io.File
import java.io.IOException
import java.util.Date
import java.util.UUID

import org.json.JSONObject

class JobFormFragment : BaseStarterFragment() {

    /**
     * Built from the feature's config in onCreate; its canCustomerCreateJob decides whether
     * submitJob saves an existing job locally or waits for a server save.
     */
    private var syncHelper: JobSettings? = null
    private var adapter: FormAdapter? = null

    /**
     * Form row that receives the next uploaded image URL or location; each onEvent handler sets it
     * before starting a flow, and the callbacks dereference it with !!, so it must be set first.
     */
    private var selectedItem: FormItem? = null
    /**
     * Target file for a camera capture, or the saved copy of a gallery image; onActivityResult
     * reads it to choose what to upload.
     */
    private var photoFile: File? = null
    private var jobSource: JobModel? = null

    /**
     * Zero-based index of the visible step, compared with FormItem.position in filterVisible and
     * passed to the adapter through setDepth.
     */
    private var currentStep = 0

    /**
     * Used for the store code lookup and validation, and for posting jobs that are still new.
     */
    private var storeSearcher: JobRepository2? = null

    private var job: Job? = null
    private lateinit var jobTransition: StateTransition

    /**
     * Required argument; onCreate and submitJob dereference it with !!.
     */
    private var featureId36: String? = null

    private var isCustomer: Boolean = false
    /**
     * When true, renderForm shows the store search panel and hides the form until a store is
     * known.
     */
    private var selectStore: Boolean = false
    /**
     * Starts as the job's workforceStoreId, is replaced by a successful store lookup, and goes
     * into the submitted JSON as workforce_store_id.
     */
    private var storeId: String? = null

    private var dataLoader: JobsConfigFeed? = null

    /**
     * JobField definitions that buildFormItems maps into step 0 items (group2).
     */
    private var additionalTransitions: JobList2? = null

    /**
     * FormField2 definitions that buildFormItems maps into step 0 items (group1).
     */
    private var userFields: FormFieldList2? = null

    /**
     * Each entry becomes one step of its own, after step 0 when step 0 exists.
     */
    private var stepOptions: JobList? = null

    /**
     * Organisation model that supplies the feature config for syncHelper and the Cognito pool and
     * S3 bucket for uploads.
     */
    private var localDatabase: Organisation? = null

    /**
     * Flat list of every step's items; renderForm replaces it, and validation and submitJob read
     * it.
     */
    private var items: FormItemList = FormItemList()

    /**
     * The arguments "job", "job_transition" and "feature_id" must be present, because each is
     * dereferenced with !! and a missing one throws. Staff and customer modes ask jobSource for
     * different field and group sets for the same transition.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        val JO = JsonHelper.parseObject(bundle!!.getString("job")!!)
        job = Job(JO)
        val transitionJO = JsonHelper.parseObject(bundle.getString("job_transition")!!)
        jobTransition = StateTransition(transitionJO)
        featureId36 = bundle.getString("feature_id")
        isCustomer = bundle.getBoolean("is_customer",false)
        selectStore = bundle.getBoolean("select_store",false)

        // readAll loads the feature's job configuration, which is the source for every field set
        // chosen below.
        dataLoader = JobsConfigFeed(requireActivity(), featureId36!!, level)
        jobSource = dataLoader!!.readAll()

        if (!isCustomer) {
            //Staff mode
            additionalTransitions = jobSource!!.getOptionalFieldsFor(jobTransition)
            stepOptions = jobSource!!.getGroupsEditableFor(jobTransition)
            userFields = jobSource!!.getDefaultOptionalFieldsFor(jobTransition)
        } else {
            //Customer mode
            additionalTransitions = jobSource!!.getMandatoryFieldsFor(jobTransition)
            stepOptions = jobSource!!.getGroupsVisibleFor(jobTransition)
            userFields = jobSource!!.getDefaultFieldsFor(jobTransition)
        }

        storeId = job!!.workforceStoreId

        localDatabase = OrganisationRepository(requireActivity(), level).organisation
        // Throws if the organisation has no feature with featureId36 or it has no config.
        syncHelper = JobSettings(localDatabase!!.getFeatureById(featureId36!!)!!.config)


        localiser = StringResolver(requireActivity(), level)
        storeSearcher = JobRepository2(requireActivity(), featureId36!!, level)
    }

    /**
     * The step count is the number of step groups, plus one when there are user or additional
     * fields for step 0. For example, 2 stepOptions and 3 userFields give 3 steps, so step index 2
     * shows the submit label and indices 0 and 1 show next.
     */
    private fun updateSubmitLabel() {
        val stepCount = stepOptions!!.size + if (userFields!!.size == 0 && additionalTransitions!!.size == 0) 0 else 1
        if (currentStep == stepCount - 1) {
            requireView().findViewById<TextView>(R.id.finish).text = localiser.getString("job_form.labels.submit")
        } else {
            requireView().findViewById<TextView>(R.id.finish).text = localiser.getString("job_form.labels.next")
        }
    }

    /**
     * When allowCamera is false it skips the menu and goes straight to the camera permission
     * request. Otherwise it shows a bottom sheet that offers gallery and camera, with localised
     * titles.
     */
    private fun showImagePicker(allowCamera: Boolean) {

        if (!allowCamera) {
            requestCameraPermission()
            return
        }

        val sheetView = MenuSheetView(requireActivity(), MenuSheetView.MenuType.LIST, localiser.getString("profile.labels.new_profile_pic"), MenuSheetView.OnMenuItemClickListener { item -> handleImageMenuSelection(item) })
        sheetView.inflateMenu(R.menu.pick_image)
        val menu = sheetView.menu
        val galleryMenuBtn = menu!!.findItem(R.id.from_gallery)
        val cameraMenuBtn = menu.findItem(R.id.take_photo)
        galleryMenuBtn.title = localiser.getString("timeline.labels.from_gallery")
        cameraMenuBtn.title = localiser.getString("timeline.labels.take_photo")
        requireView().findViewById<BottomSheetLayout>(R.id.bottomsheet).showWithSheetView(sheetView)
    }

    /**
     * Closes the sheet first, then routes gallery to a file picker using request code 1001 and
     * camera to the permission request that leads to request code 1000. Returning true marks the
     * click as handled.
     */
    private fun handleImageMenuSelection(item: MenuItem): Boolean {
        if (requireView().findViewById<BottomSheetLayout>(R.id.bottomsheet).isSheetShowing) {
            requireView().findViewById<BottomSheetLayout>(R.id.bottomsheet).dismissSheet()
        }
        when {
            item.itemId == R.id.from_gallery -> requestFilePicker(1001, "image/*")
            item.itemId == R.id.take_photo -> requestCameraPermission()
        }
        return true
    }

    /**
     * Customers get CustomerJobModalActivity and staff get WorkerJobModalActivity. Both receive
     * the job's id and its full JSON. Nothing is started if the fragment has no activity.
     */
    private fun openJobModal(job: Job) {


        if (isCustomer) {
            val intent = Intent(context, CustomerJobModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("feature_id", featureId36)
                    .putString("item_id", job.id)
                    .putString("item", job.toString())
                    .applyExtras()
            activity?.startActivity(intent)
        } else {
            val intent = Intent(context, WorkerJobModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("feature_id", featureId36)
                    .putString("item_id", job.id)
                    .putString("item", job.toString())
                    .applyExtras()
            activity?.startActivity(intent)
        }

    }

    /**
     * Creates a temporary .png in internal storage and keeps it in photoFile so that the result
     * for request code 1000 can upload it. The camera app writes to a FileProvider URI whose
     * authority is the package name, and the write grant flag lets it do so.
     */
    private fun launchCamera() {
        val file = StorageFiles.createInternalTempFile(requireActivity(), level, ".png")
        photoFile = file
        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        IntentExtrasBuilder(cameraIntent)
                .putParcelable(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, file))
                .applyExtras()
        cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(cameraIntent, 1000)
    }

    /**
     * Only runs when ACCESS_FINE_LOCATION is granted; Dexter's BasePermissionListener does nothing
     * on denial.
     */
    private fun fetchLocation() {
        Dexter.withActivity(activity)
                .withPermission(ACCESS_FINE_LOCATION)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                        LocationDialogs.checkLocationAndProceed(activity, localiser) { location -> onLocation(location) }
                    }

                    private fun onLocation(location: Location) {
                        // Stores longitude first, for example longitude 103.8 and latitude 1.35
                        // give "103.8,1.35".
                        selectedItem!!.value = location.longitude.toString() + "," + location.latitude
                        adapter!!.notifyDataSetChanged()
                    }
                }).check()
    }

    /**
     * Builds Cognito credentials and an S3 TransferUtility on every call, in the fixed
     * AP_SOUTHEAST_1 region. The object key is
     * users/documents/<organisationId>/<userId>/<millis>_<fileName>, so org "o1", user "u9",
     * millis 1234 and file photo.png give "users/documents/o1/u9/1234_photo.png". A null uri
     * throws at the !!.
     */
    private fun uploadImage(uri: Uri?) {
        val feature = localDatabase
        val AWS_BUCKET_NAME = feature!!.getAppConfig().getCognitoS3Bucket()
        val poolId = feature.getAppConfig().getCognitoIdentityPoolId()
        val provider = CognitoIdentityPool(activity, level, "YOUR_AWS_ACCOUNT_ID", poolId, Regions.AP_SOUTHEAST_1)
        val cognitoProvider = CognitoCachingCredentialsProvider(requireActivity(), provider, Regions.AP_SOUTHEAST_1)
        val client = AmazonS3Client(cognitoProvider)
        client.setRegion(Region.getRegion(Regions.AP_SOUTHEAST_1))
        val transferUtility = TransferUtility(client, requireActivity())
        val user = UserService(requireActivity(), level).currentUser()

        val minor_id = level.organisationId
        val feature_item_id = user!!.id
        val millis = Date().time
        val file_name = "users/documents/" + minor_id + "/" + (feature_item_id + "/" + millis +
                "_" + StorageFiles.getFileName(requireActivity().contentResolver, uri!!))


        val file: File
        // When the URI cannot be resolved to a path, the error goes to Sentry and the method
        // returns before the progress bar is shown, so the user sees no message.
        try {

            file = File(StorageFiles.getFilePathFromUri(activity, uri)!!)

        } catch (e: Exception) {
            Sentry.captureException(e)
            return
        }

        val uploadObserver = transferUtility.upload(AWS_BUCKET_NAME, file_name, file)
        uploadObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(i: Int, state: TransferState) {
                if (TransferState.COMPLETED == state && isReady()) {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    selectedItem!!.value = "https://$AWS_BUCKET_NAME/$file_name"
                    adapter!!.notifyDataSetChanged()
                }
            }

            override fun onProgressChanged(i: Int, l: Long, l1: Long) {}
            // Hides the progress bar and shows a toast; selectedItem keeps its earlier value.
            override fun onError(i: Int, e: Exception) {
                if (!isReady()) return
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                ToastUtils.showError(activity, "Failed to upload file")
            }
        })
        // Show the upload loader while the upload runs
        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
    }

    /**
     * Writes the bitmap under a random UUID name in the image frames directory and points
     * photoFile at that file. It returns the same bitmap it received. If the directory cannot be
     * obtained, it shows an error and leaves photoFile untouched.
     */
    @Throws(IOException::class)
    private fun saveBitmapToFile(bitmap: Bitmap): Bitmap {
        val file: File
        try {
            file = StorageFiles.getImageFramesDir(activity, level)
        } catch (e: IOException) {
            ToastUtils.showError(activity, localiser.getString("global.message.image_setting_failure"))
            return bitmap
        }
        val imageFile = File(file, UUID.randomUUID().toString() + ".png")
        StorageFiles.saveBitmapAsJpeg(bitmap, imageFile)
        photoFile = File(imageFile.path)
        return bitmap
    }

    /**
     * Builds every step's items in one list. User fields and additional fields sit at step 0, and
     * each step group becomes a header item at its own step with its fields as children. Item
     * values come from the current job, so calling this again drops edits that were never written
     * into job. Long.MIN_VALUE and Long.MAX_VALUE bounds mean no range limit.
     */
    private fun buildFormItems(): FormItemList {
        val group1 = CollectionUtil.map(userFields!!, object : Mapper<FormField2, FormItem>() {
            override fun map(input: FormField2): FormItem {
                // Customer signature fields get the additional job field options, reshaped into
                // {id, name} objects that take their name from the option title. All other user
                // fields get an empty option list.
                if (input.isCustomerSignature) {
                    val additionalUserFieldOptions = CollectionUtil.map(jobSource!!.additionalJobFieldOptions, object : Mapper<JobFieldOption, FieldOption>() {
                        override fun map(input: JobFieldOption): FieldOption {
                            return FieldOption(JsonObjectBuilder().putString("id", input.id).putString("name", input.title).build())
                        }
                    })

                    return FormItem(input.fieldKey, input.name, input.fieldTypeCode, input.isVisibleToWorker,
                            0,
                            OptionList(additionalUserFieldOptions),
                            Long.MIN_VALUE,
                            Long.MAX_VALUE,
                            job!!.getFieldValue(input))

                }
                return FormItem(input.fieldKey, input.name, input.fieldTypeCode, input.isVisibleToWorker,
                        0,
                        OptionList(),
                        Long.MIN_VALUE,
                        Long.MAX_VALUE,
                        job!!.getFieldValue(input))
            }
        })
        val group2 = CollectionUtil.map(additionalTransitions!!, object : Mapper<JobField, FormItem>() {
            override fun map(input: JobField): FormItem {

                // Fields flagged isDataType9 become dropdowns limited to the options whose ids
                // appear in the current user's value for the linked additional user field.
                if (input.isDataType9) {
                    val user = userService.currentUser()!!
                    // Comma separated option ids of the user, trailing empty entries dropped
                    val customerNoticeFields = Regex(",").split(user.getAdditionalField(input.additionalUserField?.id), 0)
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()

                    // Keeps an option only when its id equals one of the user's ids. For example,
                    // a user value of "a,c," with options a, b and c keeps a and c.
                    val validOptions = CollectionUtil.filter(input.additionalUserField?.userFieldOptions, object : Predicate<FieldOption>() {
                        override fun apply(input: FieldOption): Boolean {
                            for (optionId in customerNoticeFields) {
                                if (input.id == optionId) {
                                    return true
                                }
                            }
                            return false
                        }
                    })

                    return FormItem(input.prefixedId, input.name, FormItem.TYPES.DROPDOWN(), input.isMandatory, 0,
                            OptionList(validOptions),
                            input.configMin,
                            input.configMax,
                            job!!.getAdditionalField(input.id),
                            FormItemList(),
                            input.displayText,
                            input.dependencyNames,
                            JSONObject())

                }
                return FormItem(input.prefixedId, input.name, input.dataType, input.isMandatory, 0,
                        input.options,
                        input.configMin,
                        input.configMax,
                        job!!.getAdditionalField(input.id),
                        FormItemList(),
                        input.displayText,
                        input.dependencyNames,
                        JSONObject())
            }
        })
        // Step index of the first step group; 0 when there are no user or additional fields
        val popStartIndex = intArrayOf(if (group1.size == 0 && group2.size == 0) 0 else 1)

        // Staff use getJobsForTransitionAlt and customers use getJobsForTransition to choose the
        // fields each step group holds for this transition.
        val group3 = CollectionUtil.map(stepOptions!!, object : Mapper<JobField2, FormItem>() {
            override fun map(input: JobField2): FormItem {
                val options = FormItemList()

                val items = if (!isCustomer) {
                    input.getJobsForTransitionAlt(jobTransition)
                } else {
                    input.getJobsForTransition(jobTransition)
                }

                for (item in items) {

                    // Each child gets the same step index as its header, so filterVisible keeps
                    // header and children together.
                    options.add(FormItem(item.prefixedId, item.name, item.dataType, item.isMandatory, popStartIndex[0],
                            item.options,
                            item.configMin,
                            item.configMax,
                            job!!.getAdditionalField(item.id),
                            FormItemList(),
                            item.displayText,
                            item.dependencyNames,
                            JSONObject()))
                }

                // Type -1 and an empty value make this a header item that carries its fields as
                // child items.
                val item = FormItem(input.id, input.name, -1, false, popStartIndex[0], OptionList(),
                        Long.MIN_VALUE,
                        Long.MAX_VALUE,
                        "",
                        options)

                // Moves to the next step index. With step 0 fields present, three groups take
                // steps 1, 2 and 3; without them they take 0, 1 and 2.
                popStartIndex[0]++
                return item
            }
        })

        // The order is user fields, then additional fields, then step groups.
        val combinedList = FormItemList()
        combinedList.addAll(group1)
        combinedList.addAll(group2)
        combinedList.addAll(group3)
        return combinedList
    }

    /**
     * Checks only the items of the current step, first for empty required values and then for
     * out-of-range values. It warns about the first offender and stays on the step. The last step
     * opens a confirmation; any other step moves forward.
     */
    private fun onNextClicked(view: View) {
        val mandatoryItems = filterVisible().findMissingRequired(items)
        if (mandatoryItems.size > 0) {
            ToastUtils.showWarning(activity, mandatoryItems[0].label + " " + localiser.getString("job_form.message.empty"))
            return
        }
        val invalidItems = filterVisible().findOutOfRange(items)
        if (invalidItems.size > 0) {
            ToastUtils.showWarning(activity, invalidItems[0].label + " " + localiser.getString("job_form.message.invalid"))
            return
        }
        val stepCount = stepOptions!!.size + if (userFields!!.size == 0 && additionalTransitions!!.size == 0) 0 else 1
        if (currentStep == stepCount - 1) {

            // Staff see the transition's worker notice and customers see its customer notice. An
            // empty notice falls back to the confirm label followed by the transition title.
            var noticeContent = jobTransition.customerNotice
            if (!isCustomer) {
                noticeContent = jobTransition.workerNotice
            }

            if (StringUtils.isEmpty(noticeContent)) {
                noticeContent = localiser.getString("job_form.labels.confirm") + ' ' + jobTransition.title

            }

            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(noticeContent).setTitle(localiser.getString("job_form.labels.confirm"))
            builder.setPositiveButton(localiser.getString("job_form.labels.submit")) { dialog, id ->
                onConfirmSubmit(dialog, id)
            }
            builder.setCancelable(true)
            builder.setNegativeButton(localiser.getString("global.labels.cancel")
            ) { dialog, id ->
                onConfirmCancel(dialog, id)
            }


            builder.create().show()

        } else {
            // setDepth and notifyDataSetChanged make the adapter redraw the items of the new step.
            currentStep++
            adapter!!.setDepth(currentStep)
            adapter!!.notifyDataSetChanged()
            updateSubmitLabel()
        }
    }

    /**
     * The dialog closes itself after a positive button click, so this only starts the submission.
     */
    private fun onConfirmSubmit(dialog: DialogInterface, id: Int) {
        submitJob()
    }

    private fun onConfirmCancel(dialog: DialogInterface, id: Int) {
        dialog.dismiss()
    }

    /**
     * Does nothing on the first step.
     */
    private fun onPreviousClicked(view: View) {
        if (currentStep != 0) {
            currentStep--
            adapter!!.setDepth(currentStep)
            adapter!!.notifyDataSetChanged()
            updateSubmitLabel()
        }
    }

    /**
     * Disables and dims the search button to block repeat taps until a callback restores it. A
     * found store then goes through validateStore.
     */
    private fun onStoreSearchClicked(view: View) {
        requireView().findViewById<Button>(R.id.workforce_store_search).isEnabled = false
        requireView().findViewById<Button>(R.id.workforce_store_search).alpha = 0.5f

        storeSearcher!!.fetchStore(requireView().findViewById<EditText>(R.id.store_name).text.toString(), object : app.feature.Callback<FormField>() {
            override fun onSuccess(data: FormField) {

                if (isReady()) {
                    // storeId is kept even when the validation call that follows fails.
                    storeId = data.id
                    storeSearcher!!.validateStore(storeId!!, object : app.feature.Callback<JSONObject>() {
                        override fun onSuccess(data: JSONObject) {
                            if (isReady()) {
                                requireView().findViewById<Button>(R.id.workforce_store_search).isEnabled = true
                                requireView().findViewById<Button>(R.id.workforce_store_search).alpha = 1f
                                // A count above 0 shows the already-selected message and otherwise
                                // the success message. Either way, confirming the dialog reveals
                                // the form and bottom bar and hides the search panel.
                                if (JsonHelper.getIntOr(data, "count", 0) > 0) {
                                    ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_already_selected"), object : ResultCallback<Boolean>() {
                                        override fun onSuccess(data: Boolean) {
                                            requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                                            requireView().findViewById<RelativeLayout>(R.id.storeSearch).visibility = View.GONE
                                        }

                                        override fun onError(error: MutableList<String>?) {
                                        }

                                    })

                                } else {
                                    ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_successfully_selected"), object : ResultCallback<Boolean>() {
                                        override fun onSuccess(data: Boolean) {
                                            requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
                                            requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
                                            requireView().findViewById<RelativeLayout>(R.id.storeSearch).visibility = View.GONE
                                        }

                                        override fun onError(error: MutableList<String>?) {
                                        }

                                    })
                                }
                            }

                        }

                        override fun onError(error: MutableList<String>?) {
                            if (isReady()) {
                                requireView().findViewById<Button>(R.id.workforce_store_search).isEnabled = true
                                requireView().findViewById<Button>(R.id.workforce_store_search).alpha = 1f
                                ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), object : ResultCallback<Boolean>() {
                                    override fun onSuccess(data: Boolean) {

                                    }

                                    override fun onError(error: MutableList<String>?) {
                                    }

                                })
                            }


                        }

                    })


                } else if (isReady()) {
                    // A success reported after the view is gone does nothing, because of the
                    // else-if.
                    requireView().findViewById<Button>(R.id.workforce_store_search).isEnabled = true
                    requireView().findViewById<Button>(R.id.workforce_store_search).alpha = 1f
                    ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), object : ResultCallback<Boolean>() {
                        override fun onSuccess(data: Boolean) {

                        }

                        override fun onError(error: MutableList<String>?) {
                        }

                    })
                }
            }

            // Lookup failures re-enable the button and report the store as not found, in the same
            // way as the not-ready branches above.
            override fun onError(error: MutableList<String>?) {
                if (isReady()) {
                    requireView().findViewById<Button>(R.id.workforce_store_search).isEnabled = true
                    requireView().findViewById<Button>(R.id.workforce_store_search).alpha = 1f
                    ConfirmDialogs.showConfirmDialog(activity, level, localiser.getString("job_form.labels.store_search"), localiser.getString("job_form.labels.store_not_found"), object : ResultCallback<Boolean>() {
                        override fun onSuccess(data: Boolean) {

                        }

                        override fun onError(error: MutableList<String>?) {
                        }

                    })
                }
            }

        })
    }

    /**
     * Writes the form values into a builder already holding workforce_store_id, then merges them
     * with the job's current JSON. Existing jobs are saved through JobLogsFeed and new jobs
     * through postJob.
     */
    private fun submitJob() {
        val newJson = items.fillJson(JsonObjectBuilder()
                .putString("workforce_store_id", storeId))
        val current = JsonHelper.parseObject(job!!.toString())
        val jobObject = JsonHelper.mergeJson(newJson, current)

        val feed = JobLogsFeed(requireActivity(), featureId36!!, level, !isCustomer)
        if (!job!!.isNewJob) {
            val jobItem = JsonObjectBuilder()
                    .putObject("job", jobObject)
                    .putObject("job_transition", JsonHelper.parseObject(jobTransition.toString()))
                    .putString("item_id", job!!.id)
                    .build()
            // This path does not wait for the result: it replaces job, publishes the merged job on
            // the default EventBus and finishes the activity at once. The callbacks only show a
            // toast if the fragment is still ready.
            if (syncHelper!!.canCustomerCreateJob()){
                feed.saveLocally(JobItem(jobItem), object: ResultCallback<String>(){
                    override fun onSuccess(data: String) {
                        if (isReady()) {
                            ToastUtils.showSuccess(activity, localiser.getString("job_form.message.success"))

                        }
                    }

                    override fun onError(error: MutableList<String>?) {
                        if (isReady()) {
                            ToastUtils.showWarning(activity, jobTransition.title + " Failed to Sync, It is saved locally!")

                        }
                    }

                })
                job = Job(jobObject)
                EventBus.getDefault().post(ItemTypePair(job!!.toString(), Job.itemType()))
                requireActivity().finish()

            }else{
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE

                // The job is rebuilt from the server's response, and that result is published and
                // opened in the job modal after the activity is asked to finish.
                feed.saveItem(JobItem(jobItem), object : ResultCallback<String>() {
                    override fun onSuccess(data: String) {
                        if (isReady()) {
                            val result = Job(JsonHelper.parseObject(data))
                            EventBus.getDefault().post(ItemTypePair(result.toString(), Job.itemType()))
                            ToastUtils.showSuccess(activity, localiser.getString("job_form.message.success"))
                            requireActivity().finish()
                            openJobModal(result)
                        }
                    }

                    override fun onError(error: MutableList<String>?) {
                        if (!isReady()) return
                        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                        ToastUtils.showWarning(activity, localiser.getString("job_form.messages.error"))
                    }

                })
            }


        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
            // On success the keyboard is hidden and the activity finished. Webhook transitions get
            // only an extra toast, and other transitions open the returned job.
            storeSearcher!!.postJob(Job(jobObject), object : app.feature.Callback<Job>() {
                override fun onSuccess(data: Job) {
                    if (!isReady()) return
                    ToastUtils.showSuccess(activity, localiser.getString("job_form.message.success"))
                    UiUtils.hideKeyboard(activity)
                    requireActivity().finish()

                    if (jobTransition.isWebhook) {
                        ToastUtils.showSuccess(activity, "Submitted succesfully!")

                    }else{
                        openJobModal(data)

                    }

                }

                override fun onError(error: MutableList<String>?) {
                    if (!isReady()) return
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    ToastUtils.showError(activity, localiser.getString("job_form.messages.error"))
                }

            })

        }
    }

    /**
     * Returns a new list of the items whose position equals currentStep. Inside the predicate,
     * items still means the field, because the local list of the same name is declared only
     * afterwards.
     */
    private fun filterVisible(): FormItemList {
        val offStep = CollectionUtil.filter(items, object : Predicate<FormItem>() {
            override fun apply(formItem: FormItem): Boolean {
                return formItem.position == currentStep
            }

        })
        val items = FormItemList()
        items.addAll(offStep)
        return items
    }

    /**
     * launchCamera runs only after CAMERA is granted; on denial nothing happens.
     */
    private fun requestCameraPermission() {
        Dexter.withActivity(activity)
                .withPermission(CAMERA)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                        launchCamera()
                    }
                }).check()
    }

    /**
     * After READ_EXTERNAL_STORAGE is granted, it opens a document chooser for the given MIME type.
     * The request code comes back in onActivityResult.
     */
    private fun requestFilePicker(requestCode: Int, type: String) {
        Dexter.withActivity(activity)
                .withPermission(READ_EXTERNAL_STORAGE)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(permissionGrantedResponse: PermissionGrantedResponse) {
                        val intent = Intent()
                        intent.type = type
                        intent.action = Intent.ACTION_OPEN_DOCUMENT
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        startActivityForResult(Intent.createChooser(intent, "Select File"), requestCode)
                    }
                }).check()
    }

    private fun renderForm() {

        // When store selection is on and no store is known yet, the form and bottom bar stay
        // hidden until a store search is confirmed. When it is off, only the list and search panel
        // visibility are set.
        val isJobForm = selectStore

        if (isJobForm) {
            requireView().findViewById<EditText>(R.id.store_name).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.workforce_store_search).visibility = View.VISIBLE

           if (storeId==null){
               requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.GONE
               requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.GONE

            }else{
               requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
               requireView().findViewById<LinearLayout>(R.id.bottom_layout).visibility = View.VISIBLE
               requireView().findViewById<RelativeLayout>(R.id.storeSearch).visibility = View.GONE

            }


        } else {

            requireView().findViewById<RecyclerView>(R.id.recycler).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.storeSearch).visibility = View.GONE


        }
        // Rebuilds items and a new adapter at the current step, so a refresh keeps the user on the
        // same step.
        val layoutManager = LinearLayoutManager(activity)
        items = buildFormItems()
        adapter = FormAdapter(requireActivity(), childFragmentManager, items, level)
        adapter!!.setDepth(currentStep)
        requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recycler).setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler).adapter = wrapAdapter(adapter!!)
        updateSubmitLabel()
    }

    /**
     * Renders the form before any tooltip is shown.
     */
    override fun onLayoutReady() {
        renderForm()
        showTooltipIfNeeded()
    }

    /**
     * Connects the next, previous and store search controls to their handlers.
     */
    override fun bindViews() {
        requireView().findViewById<RelativeLayout>(R.id.next_container).setOnClickListener { view: View -> onNextClicked(view) }
        requireView().findViewById<RelativeLayout>(R.id.previous_container).setOnClickListener { view: View -> onPreviousClicked(view) }
        requireView().findViewById<Button>(R.id.workforce_store_search).setOnClickListener { view: View -> onStoreSearchClicked(view) }

    }

    override fun initViews() {

    }

    override fun applyTheme() {

        // Icons are tinted with the theme's accent text colour, and the store search label and
        // hint are localised.
        themer.setCardBackground(requireView().findViewById(R.id.bottomsheet))
        themer.setSecondaryBackground(requireView().findViewById(R.id.previous_container))
        themer.styleCardWithAccentText(requireView().findViewById(R.id.next_container),
                listOf<TextView>(requireView().findViewById(R.id.finish)),
                ArrayList())


        requireView().findViewById<ImageView>(R.id.previous_icon).setImageBitmap(UiUtils.setIconColor(requireActivity(), R.drawable.circled_left, themer.getAccentTextColor()))
        requireView().findViewById<ImageView>(R.id.next_icon).setImageBitmap(UiUtils.setIconColor(requireActivity(), R.drawable.circled_right, themer.getAccentTextColor()))

        themer.styleButtons(listOf<Button>(requireView().findViewById(R.id.workforce_store_search)))
        // Uses view?. with listOfNotNull, so a missing store_name field styles nothing instead of
        // throwing.
        themer.styleCardItems(listOfNotNull(view?.findViewById<EditText>(R.id.store_name)))

        requireView().findViewById<Button>(R.id.workforce_store_search).text =  localiser.getString("job_form.labels.store_code_search")
        requireView().findViewById<EditText>(R.id.store_name).hint =  localiser.getString("job_form.labels.store_code")


    }


    /**
     * Handles three results: the UCrop output, the camera capture (1000) and the gallery pick
     * (1001). Each one uploads a file into selectedItem, and a cancelled or failed result shows an
     * image error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        when (requestCode) {
            UCrop.REQUEST_CROP -> if (resultCode == Activity.RESULT_OK) {
                val resultUri = UCrop.getOutput(imageReturnedIntent!!)
                uploadImage(resultUri)
            } else {
                ToastUtils.showError(activity, localiser.getString("global.message.image_setting_failure"))
            }


            1000 -> when (resultCode) {
                Activity.RESULT_OK -> try {
                    // Uploads the file that launchCamera created. If photoFile is null, the !!
                    // throws a NullPointerException, which the catch turns into the error toast.
                    uploadImage(Uri.fromFile(File(photoFile!!.absolutePath)))
                } catch (e: Exception) {
                    ToastUtils.showError(activity, localiser.getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }


                else -> {
                    ToastUtils.showError(activity, localiser.getString("global.message.image_setting_failure"))
                }
            }

            1001 -> if (resultCode == Activity.RESULT_OK && imageReturnedIntent != null) {
                val selectedImage = imageReturnedIntent.data
                try {
                    val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedImage)
                    // photoFile is cleared first so that a failed save, which leaves photoFile
                    // alone, cannot upload an earlier file; let then uploads only what the save
                    // wrote.
                    photoFile = null
                    saveBitmapToFile(bitmap)
                    photoFile?.let { uploadImage(Uri.fromFile(File(it.absolutePath))) }
                } catch (e: IOException) {
                    ToastUtils.showError(activity, localiser.getString("global.message.image_setting_failure"))
                    e.printStackTrace()
                }
            } else {
                ToastUtils.showError(activity, localiser.getString("global.message.image_setting_failure"))
            }
        }
    }

    /**
     * Undoes the registration made in onViewCreated, so no events reach a fragment without a view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus calls this for FormItemFlag events. It remembers the row, and the event's flag
     * decides between the picker sheet and the direct camera request.
     */
    fun onEvent(event: FormItemFlag) {
        selectedItem = event.formItem
        showImagePicker(event.isEnabled)
    }

    /**
     * Registers only after the view exists, because every event handler works on views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }


    /**
     * A location request from a row: the coordinates from fetchLocation are written into that row.
     */
    fun onEvent(event: FormItemHolder) {
        selectedItem = event.formItem
        fetchLocation()
    }

    /**
     * Rebuilds the whole form and adapter at the current step.
     */
    fun onEvent(event: ItemsRefreshEvent) {
        renderForm()
    }

    override fun contentLayoutId(): Int {
        return R.layout.edit_additional_job_fields_recycler
    }
}
