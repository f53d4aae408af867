/*
 * Shows one job's details to a worker and lets the worker move it to another state through up to
 * three action buttons. onCreate reads the serialized job or its id from the arguments and sets up
 * the config feed, policy and log repository. onLayoutReady either binds the job at once or
 * fetches it by id. bindJobDetails is the single place that maps the job onto the views, and every
 * later change of the job goes back through it: a transition, a fetch result or an EventBus
 * update. When offline transitions are enabled, a selected locally stored log replaces the job
 * before it is drawn.
 */
package app.jobs

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity
import io.aida.plato.activities.workforce.JobNotesModalActivity
import io.aida.plato.models.ItemReference2
import io.aida.plato.models.AnnotationList
import io.aida.plato.models.Job
import io.aida.plato.models.JobField
import io.aida.plato.models.JobItem
import io.aida.plato.models.JobList2
import io.aida.plato.models.StateTransition
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import app.feature.JobCallFeature
import app.feature.JobLogsFeed
import app.feature.JobRepository2
import app.feature.JobsConfigFeed
import app.feature.OrganisationRepository
import app.feature.ResultCallback
import app.sync.FeatureSync
import app.sync.ItemSync
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.config.PreferenceStore
import app.ui.base.RetryLoadingFragment
import app.ui.base.StringResolver
import app.likes.ItemTypePair
import de.greenrobot.event.EventBus
import java.util.Locale

/**
 * Built on RetryLoadingFragment, which provides the loading and retry overlays, the progress
 * wheel, themer, localiser, level and featureId used below. Its hooks, initViews, bindViews,
 * applyTheme and onLayoutReady, do the setup here.
 */
class JobDetailFragment : RetryLoadingFragment() {
    private lateinit var container: View
    private lateinit var cardView: View
    private lateinit var descriptionText: TextView
    private lateinit var jobStateText: TextView
    private lateinit var jobIdText: TextView
    private lateinit var jobIdLabel: TextView
    private lateinit var customerCard: View
    private lateinit var customerContainer: View
    private lateinit var fieldsContainer: LinearLayout
    private lateinit var contactImage: ImageView
    private lateinit var contactNameText: TextView
    private lateinit var phoneIcon: ImageView
    private lateinit var emailIcon: ImageView
    private lateinit var additionalFieldsContainer: View
    private lateinit var addressText: TextView
    private lateinit var addressCard: View
    private lateinit var addressLabel: TextView
    private lateinit var workerMessageText: TextView
    private lateinit var workerMessageCard: View
    private lateinit var workerMessageLabel: TextView
    private lateinit var workerMessageContainer: View
    private lateinit var scheduledTimeText: TextView
    private lateinit var scheduledTimeCard: View
    private lateinit var scheduledTimeIcon: ImageView
    private lateinit var amountCard: View
    private lateinit var amountText: TextView
    private lateinit var amountLabel: TextView
    private lateinit var amountContainer: View
    private lateinit var signatureCard: View
    private lateinit var signatureImage: ImageView
    private lateinit var signatureLabel: TextView
    private lateinit var signatureContainer: View
    private lateinit var notesCard: View
    private lateinit var notesText: TextView
    private lateinit var notesIcon: ImageView
    private lateinit var notesLabel: TextView
    private lateinit var notesContainer: View
    private lateinit var actionButton1: Button
    private lateinit var actionButton2: Button
    private lateinit var actionButton3: Button
    /**
     * The job being displayed. It comes from the "item" argument, a fetch, a transition result, a
     * selected local log or a matching EventBus event, and it must be non-null before
     * bindJobDetails runs.
     */
    private var job: Job? = null
    /**
     * Set only when onCreate finds no serialized "item" argument. loadData relies on it to fetch
     * the job.
     */
    private var itemId5: String? = null
    /**
     * Set once in onCreate for the fragment's featureId. bindJobDetails reads the field
     * configuration from it on every bind.
     */
    private var dataLoader: JobsConfigFeed? = null
    /**
     * Built in onCreate from the feature's config. It decides whether transitions go offline-first
     * and whether the scheduled time shows a clock time.
     */
    private var jobPolicy: JobSettings? = null
    /**
     * Built with the flag true, unlike the feed created in bindJobDetails with false. It stores
     * transition items either locally or through saveItem.
     */
    private var jobRepository: JobLogsFeed? = null

    /**
     * Runs when an action button is tapped. If the transition needs no extra input, a confirm
     * dialog submits it here. Otherwise the edit screen is opened and the hosting activity is
     * finished.
     */
    private fun handleTransition(transition: StateTransition) {
        // Reads the feature settings fresh through a new JobsConfigFeed rather than through
        // dataLoader.
        val featureSetting = JobsConfigFeed(requireActivity(), featureId!!, level).readAll()

        // The simple confirm dialog is used only when none of the three checks matches. That means
        // no closed-job additional field, no worker-visible default field and no field group for
        // this transition. Any one match sends the worker to EditAdditionalJobFieldsActivity
        // instead.
        if (!featureSetting.additionalJobFields.hasClosedJobWithTransition(transition) &&
            !featureSetting.defaultJobFields.hasWorkerVisibleField(transition) &&
            !featureSetting.hasGroupsFor(transition)) {

            val builder = AlertDialog.Builder(requireActivity())
            // Falls back to the confirm label, a space and the transition title when the
            // transition has no worker notice of its own.
            val notice = if (StringUtils.isEmpty(transition.workerNotice)) {
                localiser!!.getString("job_form.labels.confirm") + " " + transition.title
            } else {
                transition.workerNotice
            }
            builder.setMessage(notice)
            builder.setTitle(localiser!!.getString("job_form.labels.confirm"))
            builder.setPositiveButton(localiser!!.getString("job_form.labels.submit")) { _, _ ->
                val jobObject = JsonHelper.parseObject(job!!.toString())
                JsonHelper.putObject(jobObject, "additional_fields", job!!.additionalFields)

                // The payload holds the full job, the chosen transition and the job id as item_id.
                // JobItem wraps this whole object.
                val itemObject = JsonObjectBuilder()
                    .putObject("job", jobObject)
                    .putObject("job_transition", JsonHelper.parseObject(transition.toString()))
                    .putString("item_id", job!!.id).build()

                // In offline mode the screen is rebound at once from the local job object, without
                // waiting for the save callback. The callback only shows a toast.
                if (jobPolicy!!.offlineTransitionsEnabled()) {
                    val item = JobItem(itemObject)
                    jobRepository!!.saveLocally(item, object : ResultCallback<String>() {
                        override fun onError(errors: List<String>?) {
                            ToastUtils.showErrorToast(activity, "${transition.title} Failed to Sync, It is saved locally!")
                        }

                        override fun onSuccess(model: String) {
                            ToastUtils.showInfoToast(activity, "${transition.title} Successful!")
                        }
                    })
                    // Rebinding goes through bindJobDetails. With offline transitions on, that
                    // method may again swap in a selected local log for this job id.
                    job = Job(jobObject)
                    bindJobDetails()
                } else {
                    val item = JobItem(itemObject)
                    // In online mode the screen changes only after a successful save. The job is
                    // then rebuilt from the model string the repository returns.
                    jobRepository!!.saveItem(item, object : ResultCallback<String>(){
                        override fun onError(errors: MutableList<String>?) {
                            ToastUtils.showErrorToast(activity, "${transition.title} Failed to Sync, It is saved locally!")
                        }

                        override fun onSuccess(model: String) {
                            job = Job(JsonHelper.parseObject(model))
                            bindJobDetails()
                            ToastUtils.showInfoToast(activity, "${transition.title} Successful!")
                        }
                    })
                }

            }

            // Cancel only dismisses the dialog, so the job and the screen stay unchanged.
            builder.setNegativeButton(localiser!!.getString("global.labels.cancel")) { _, _ ->}

            val dialog = builder.create()
            dialog.show()
        } else {
            // Hands the level, feature id, serialized job and transition to the edit screen as
            // string extras. The current activity is finished after it starts.
            val intent = Intent(getActivity(), EditAdditionalJobFieldsActivity::class.java)
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("feature_id", featureId)
                .putString("job", job!!.toString())
                .putString("job_transition", transition.toString()).applyExtras()
            requireActivity().startActivity(intent)
            requireActivity().finish()
        }
    }


    /**
     * Fills one inflated field row from the element at index, which is cast to JobField. An empty
     * or null value hides the whole row. Otherwise the value is formatted by the field and shown
     * either as an image or as text.
     */
    private fun bindAdditionalField(additionalFields: JobList2, index: Int, additionalFieldView: View, value: String?) {
        val field = additionalFields[index] as JobField
        val additionalFieldCard = additionalFieldView.findViewById<View>(R.id.card)
        val additionalFieldText = additionalFieldView.findViewById<TextView>(R.id.text)
        val additionalFieldImage = additionalFieldView.findViewById<ImageView>(R.id.image)
        val labelTextView = additionalFieldView.findViewById<TextView>(R.id.label)
        themer.styleCardWithAccentText(additionalFieldCard, listOf(labelTextView, additionalFieldText), ArrayList())
        labelTextView.text = field.name

        // The no-data text is set, but the row is GONE, so empty fields take up no space.
        if (StringUtils.isEmpty(value)) {
            additionalFieldView.visibility = View.GONE
            additionalFieldText.text = localiser!!.getString("job.labels.no_data")
            additionalFieldImage.visibility = View.GONE
        } else {
            additionalFieldView.visibility = View.VISIBLE
            val formattedValue = field.formatValue(value!!)

            // For these two data types the formatted value is loaded as an image URL with Picasso.
            // Tapping the image opens it in ShowImageModalActivity.
            if (field.isDataType9 || field.isDataType10) {
                additionalFieldText.visibility = View.GONE
                additionalFieldImage.visibility = View.VISIBLE
                Picasso.get().load(formattedValue).into(additionalFieldImage)
                additionalFieldImage.setOnClickListener {
                    val intent = Intent(activity, ShowImageModalActivity::class.java)
                    IntentExtrasBuilder(intent).putLevel(level).putString("url", formattedValue).applyExtras()
                    requireActivity().startActivity(intent)
                }
            } else {
                // Other types show the formatted text. The image is hidden because the row view
                // may carry either one.
                additionalFieldText.visibility = View.VISIBLE
                additionalFieldImage.visibility = View.GONE
                additionalFieldText.text = formattedValue
            }
        }

    }

    /**
     * Maps the current job onto every section. Each section is shown only when the default-field
     * settings allow it for the job's current state, and usually only when the value is also
     * present. It is safe to call again because it resets the buttons and clears the field
     * container first.
     */
    private fun bindJobDetails() {
        if (jobPolicy!!.offlineTransitionsEnabled()) {

            // Looks up locally stored logs for this job id. Each selected log overwrites job, so
            // when several are selected the last one in iteration order is the one shown.
            val jobLogs: FeatureSync<JobItem, AnnotationList> = JobLogsFeed(requireActivity(), featureId!!, level, false)
            for (item in jobLogs.findItem(job!!.id)) {
                item?.let {
                    if (item.isSelected) {
                         job = item.job
                    }
                }

            }
        }
        // The description view is hidden when the description is empty, but its text is still set.
        descriptionText.visibility = if (StringUtils.isEmpty(job!!.description)) View.GONE else View.VISIBLE
        descriptionText.text = job!!.description
        jobIdText.text = job!!.displayJobId
        jobIdLabel.text = localiser!!.getString("job.labels.job_id")

        //Load settings from config
        val featureSetting = dataLoader!!.readAll()

        //Filter the additional job fields and groups based on the job's state
        val additionalFields = featureSetting.additionalJobFields.filterClosedJobs(job!!.jobState)
        // Groups are filtered by the same job state as the loose fields. Their member fields are
        // filtered again per group further down.
        val groups = featureSetting.additionalJobFieldGroups.filterByAltStateFields(job!!.jobState)
        val defaultJobFields = featureSetting.defaultJobFields.workerVisibleFields

        //Whether certain fields are visible, check the worker state within the field class
        val emailVisible = defaultJobFields.hasCustomerEmailField(job!!.jobState)
        // Each flag pairs a field's visibility rule with the current job state. A flag that is
        // false hides that section even when the job has a value for it.
        val nameVisible = defaultJobFields.hasCustomerNameField(job!!.jobState)
        val amountVisible = defaultJobFields.hasAmountField(job!!.jobState)
        val notesVisible = defaultJobFields.isStateFlagSet(job!!.jobState)
        val locationVisible = defaultJobFields.hasCustomerLocationField(job!!.jobState)
        val phoneVisible = defaultJobFields.hasCustomerPhoneField(job!!.jobState)
        val signatureVisible = defaultJobFields.hasCustomerSignatureField(job!!.jobState)

        val workerMessage = job!!.jobState.workerMessage
        // When the message is empty the container is hidden and the old text is left as it was,
        // since it cannot be seen.
        workerMessageContainer.visibility = if (StringUtils.isEmpty(workerMessage)) View.GONE else View.VISIBLE
        workerMessageLabel.text = localiser!!.getString("job.labels.worker_message")

        if (StringUtils.isNotEmpty(workerMessage)) {
            workerMessageText.text = workerMessage
        }

        //Set labels/email/phone
        if (emailVisible || nameVisible || phoneVisible) {
            // The customer block appears when at least one of name, email or phone is allowed for
            // this state.
            customerContainer.visibility = View.VISIBLE

            // Uses the generic customer label when the name is empty or not allowed. For example,
            // an allowed email but a hidden name still shows the block with that label.
            var customerName = if (!StringUtils.isEmpty(job!!.customerName) && nameVisible) job!!.customerName else localiser!!.getString("job.labels.customer")
            contactNameText.text = customerName

            // The email and phone icons also need a non-empty value. Their click handlers in
            // bindViews check the value again.
            if (!StringUtils.isEmpty(job!!.customerEmail) && emailVisible) {
                emailIcon.visibility = View.VISIBLE
            } else {
                emailIcon.visibility = View.GONE
            }

            if (!StringUtils.isEmpty(job!!.customerPhone) && phoneVisible) {
                phoneIcon.visibility = View.VISIBLE
            } else {
                phoneIcon.visibility = View.GONE
            }
        } else {
            customerContainer.visibility = View.GONE
        }

        // Amount is tested for null, not for emptiness, and amountText supplies the display form.
        if (job!!.amount != null && amountVisible) {
            amountContainer.visibility = View.VISIBLE
            amountLabel.text = localiser!!.getString("job.labels.amount")
            amountText.text = job!!.amountText
        } else {
            amountContainer.visibility = View.GONE
        }

        // The signature needs both a URL and permission for this state, and is loaded into the
        // image with Picasso.
        if (!StringUtils.isEmpty(job!!.customerSignatureUrl) && signatureVisible) {
            signatureContainer.visibility = View.VISIBLE
            signatureLabel.text = localiser!!.getString("job.labels.customer_signature")
            Picasso.get().load(job!!.customerSignatureUrl).into(signatureImage)
        } else {
            signatureContainer.visibility = View.GONE
        }

        // Notes depend only on the state flag, so an empty note still shows the card, and that
        // card is the entry point for editing notes.
        if (notesVisible) {
            notesContainer.visibility = View.VISIBLE
            notesLabel.text = localiser!!.getString("jobs.labels.notes")
            notesText.text = job!!.notes
        } else {
            notesContainer.visibility = View.GONE
        }

        if (!StringUtils.isEmpty(job!!.locationAddress) && locationVisible) { //Set address text
            addressCard.visibility = View.VISIBLE
            addressText.text = job!!.locationAddress
        } else {
            addressCard.visibility = View.GONE
        }

        //Set scheduled time and state text
        val formatter = if (jobPolicy!!.showTime()) org.threeten.bp.format.DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH) else org.threeten.bp.format.DateTimeFormatter.ofPattern("MMM d", Locale.ENGLISH)
        scheduledTimeText.text = formatter.format(job!!.scheduledTime)
        jobStateText.text = job!!.jobState.title

        //Set worker transition values and show them
        actionButton1.visibility = View.GONE
        actionButton2.visibility = View.GONE
        actionButton3.visibility = View.GONE

        val currentUser = userService.currentUser()
        // Only the first three assignments get a button. A fourth or later one is not shown, and
        // with zero assignments the range 0..-1 is empty and all buttons stay hidden. For example,
        // two assignments show buttons 1 and 2 while button 3 stays GONE.
        val workerAssignments = job!!.getWorkerAssignments(currentUser)
        for (i in 0..(workerAssignments.count() - 1)) {
            val workerAssignment = workerAssignments.get(i)
            if (i == 0) {
                actionButton1.visibility = View.VISIBLE
                actionButton1.text = workerAssignment.title
                // Each listener captures its own assignment, so a button always triggers the
                // transition it is labelled with.
                actionButton1.setOnClickListener { handleTransition(workerAssignment) }
            }

            if (i == 1) {
                actionButton2.visibility = View.VISIBLE
                actionButton2.text = workerAssignment.title
                actionButton2.setOnClickListener { handleTransition(workerAssignment) }
            }

            if (i == 2) {
                actionButton3.visibility = View.VISIBLE
                actionButton3.text = workerAssignment.title
                actionButton3.setOnClickListener { handleTransition(workerAssignment) }
            }
        }

        //Render additional fields
        if (additionalFields.size != 0 || groups.size != 0) {
            // Clearing the container first keeps repeated binds from stacking duplicate rows.
            fieldsContainer.removeAllViews()
            additionalFieldsContainer.visibility = View.VISIBLE

            val inflater = LayoutInflater.from(getActivity())

            // Loose fields come first, each as its own row, and then each group with its header
            // and member fields.
            for (i in 0..(additionalFields.size - 1)) {
                val additionalFieldView = inflater.inflate(R.layout.job_additional_field, null, false)
                val value = job!!.getAdditionalField(additionalFields[i].id)
                fieldsContainer.addView(additionalFieldView)
                // The row is added before it is bound. bindAdditionalField may then hide it if the
                // value is empty.
                bindAdditionalField(additionalFields, i, additionalFieldView, value)
            }

            for (group in groups) {
                // The group header reuses a layout with required, filled and expand controls. All
                // three are hidden here, so only the group name shows.
                val headerView = inflater.inflate(R.layout.user_field_group, null, false)
                val headerTextView = headerView.findViewById<TextView>(R.id.group_name)
                val filledTextView = headerView.findViewById<TextView>(R.id.group_filled)
                val requiredTextView = headerView.findViewById<TextView>(R.id.star)
                val collapsedImageView = headerView.findViewById<ImageView>(R.id.exapand_collapse_icon)

                requiredTextView.visibility = View.GONE
                filledTextView.visibility = View.GONE
                collapsedImageView.visibility = View.GONE

                headerTextView.setTextColor(themer.bodyTextColor)
                headerTextView.text = group.name
                fieldsContainer.addView(headerView)

                // A group's fields are filtered again for the current job state. A group can
                // therefore show a header with no rows under it.
                val fields = group.getFieldsForStateAlt(job!!.jobState)

                for (i in 0..(fields.size - 1)) {
                    val additionalFieldView = inflater.inflate(R.layout.job_additional_field, null, false)
                    val value = job!!.getAdditionalField(fields[i].id)
                    fieldsContainer.addView(additionalFieldView)
                    bindAdditionalField(fields, i, additionalFieldView, value)
                }


            }
        } else {
            additionalFieldsContainer.visibility = View.GONE
        }
    }

    /**
     * If a job arrived through the arguments it is drawn at once. Otherwise it is fetched by id.
     */
    override fun onLayoutReady() {
        if (job != null) {
            bindJobDetails()
        } else
            loadData(true)
        showTooltipIfNeeded()
    }

    /**
     * Hides the content, shows the loading overlay and fetches the job by itemId5. On failure the
     * retry overlay is shown and the content stays hidden. On success the job is bound and the
     * content is revealed.
     */
    override fun loadData(isInitial: Boolean) {
        container.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        val repository = JobRepository2(requireActivity(), featureId!!, level)
        repository.fetchJob(itemId5!!, object : app.feature.Callback<Job>() {
            override fun onError(errors: List<String>?) {
                ToastUtils.showToast(getActivity(), localiser!!.getString("session.message.error"))
                loadingOverlay.visibility = View.GONE
                retryOverlay.visibility = View.VISIBLE
            }

            override fun onSuccess(job: Job) {
                // The result is dropped when the fragment is no longer ready. This keeps
                // bindJobDetails from touching views that may not exist.
                if (isReady()) {
                    this@JobDetailFragment.job = job
                    bindJobDetails()
                    loadingOverlay.visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            }
        })
    }

    override fun initViews() {
        // Every lateinit view is resolved here from the content layout. These must be set before
        // applyTheme, bindViews or bindJobDetails use them.
        container = requireView().findViewById(R.id.container)
        cardView = requireView().findViewById(R.id.card)
        descriptionText = requireView().findViewById(R.id.title)
        jobStateText = requireView().findViewById(R.id.job_state)

        jobIdLabel = requireView().findViewById(R.id.job_id_label)
        jobIdText = requireView().findViewById(R.id.job_id)

        customerCard = requireView().findViewById(R.id.customer_card)
        contactImage = requireView().findViewById(R.id.image)
        contactNameText = requireView().findViewById(R.id.name)
        phoneIcon = requireView().findViewById(R.id.phone_icon)
        emailIcon = requireView().findViewById(R.id.email_icon)

        scheduledTimeCard = requireView().findViewById(R.id.scheduled_time_card)
        scheduledTimeText = requireView().findViewById(R.id.scheduled_time)
        scheduledTimeIcon = requireView().findViewById(R.id.scheduled_time_icon)
        amountContainer = requireView().findViewById(R.id.amount_container)
        amountCard = requireView().findViewById(R.id.amount_card)
        amountText = requireView().findViewById(R.id.amount)
        amountLabel = requireView().findViewById(R.id.amount_label)
        signatureContainer = requireView().findViewById(R.id.signature_container)
        signatureCard = requireView().findViewById(R.id.signature_card)
        signatureImage = requireView().findViewById(R.id.signature)
        signatureLabel = requireView().findViewById(R.id.signature_label)
        notesContainer = requireView().findViewById(R.id.notes_container)
        notesCard = requireView().findViewById(R.id.notes_card)
        notesText = requireView().findViewById(R.id.notes)
        notesLabel = requireView().findViewById(R.id.notes_label)
        notesIcon = requireView().findViewById(R.id.notes_icon)
        addressText = requireView().findViewById(R.id.address)
        addressCard = requireView().findViewById(R.id.address_card)
        addressLabel = requireView().findViewById(R.id.address_label)

        workerMessageContainer = requireView().findViewById(R.id.worker_message_container)
        workerMessageText = requireView().findViewById(R.id.worker_message)
        workerMessageCard = requireView().findViewById(R.id.worker_message_card)
        workerMessageLabel = requireView().findViewById(R.id.worker_message_label)

        additionalFieldsContainer = requireView().findViewById(R.id.additional_fields_container)
        customerContainer = requireView().findViewById(R.id.customer_container)
        fieldsContainer = requireView().findViewById(R.id.fields_container)
        actionButton1 = requireView().findViewById(R.id.act1)
        actionButton2 = requireView().findViewById(R.id.act2)
        actionButton3 = requireView().findViewById(R.id.act3)
    }

    override fun bindViews() {
        // When the phone is non-empty, a call record holding the user id and job id is saved
        // through JobCallFeature. The dialer is then opened with a tel: URI. Any exception is only
        // logged.
        phoneIcon.setOnClickListener(View.OnClickListener {
            try {
                if (job!!.customerPhone == null) {
                    return@OnClickListener
                }
                if (!job!!.customerPhone.isEmpty()) {
                    val repository: ItemSync<ItemReference2> = JobCallFeature(requireActivity(), featureId!!, level)
                    val userId = PreferenceStore.getAttendeeIdentity(requireActivity(), level)
                    val itemObject = JsonObjectBuilder()
                        .putString("user_id", userId)
                        .putString("item_id", job!!.id)
                        .build()

                    val calledItem = ItemReference2(itemObject)
                    repository.saveItem(calledItem)
                    val intent = Intent(Intent.ACTION_DIAL)
                    intent.data = Uri.parse("tel:" + job!!.customerPhone)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                Log.e("ExhibitorFragment", "Call Swahaa!", e)
            }
        })

        // Opens a chooser for a send intent, with the customer email as the recipient. A null or
        // empty address does nothing, and exceptions are only logged.
        emailIcon.setOnClickListener(View.OnClickListener {
            try {
                if (job!!.customerEmail == null) {
                    return@OnClickListener
                }
                if (!job!!.customerEmail.isEmpty()) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "plain/text"
                    IntentExtrasBuilder(intent)
                        .putStringArray(Intent.EXTRA_EMAIL, arrayOf(job!!.customerEmail)).applyExtras()
                    startActivity(Intent.createChooser(intent, "Send Email"))
                }
            } catch (e: Exception) {
                Log.e("ExhibitorFragment", "Email Swahaa!", e)
            }
        })

        // Opens the notes editor with the current job serialized. Updated jobs can come back
        // through onEvent.
        notesCard.setOnClickListener {
            //User wishes to edit notes
            val intent = Intent(activity, JobNotesModalActivity::class.java)
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("feature_id", featureId)
                .putString("item", job!!.toString())
                .applyExtras()
            startActivity(intent)
        }
    }

    override fun onScreenResumed() {

    }

    /**
     * Themes the cards and icon tints with the themer's colors. Buttons 1 and 3 get the secondary
     * style and button 2 the primary style.
     */
    override fun applyTheme() {
        themer.styleCardWithAccentText(cardView, listOf(descriptionText, jobIdText, jobIdLabel), ArrayList())
        themer.styleSurfaceLabel(jobStateText)
        jobIdLabel.alpha = .5f
        themer.styleCardWithAccentText(workerMessageCard, listOf(workerMessageText, workerMessageLabel), ArrayList())
        themer.styleCardWithAccentText(addressCard, listOf(addressText, addressLabel), ArrayList())
        themer.styleCardWithAccentText(customerCard, listOf(contactNameText), ArrayList())
        themer.styleCardWithAccentText(scheduledTimeCard, listOf(scheduledTimeText), ArrayList())
        themer.styleCardWithAccentText(amountCard, listOf(amountText, amountLabel), ArrayList())
        themer.styleCardWithAccentText(signatureCard, listOf(signatureLabel), ArrayList())
        themer.styleCardWithAccentText(notesCard, listOf(notesText, notesLabel), ArrayList())
        phoneIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.phone_black_filled, themer.secondaryColor))
        emailIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.email_black_filled, themer.secondaryColor))
        scheduledTimeIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.clock_selected, themer.secondaryColor))
        notesIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.edit, themer.secondaryColor))
        themer.styleSecondaryButtons(listOf(actionButton1, actionButton3))
        themer.styleButtonsPrimary(listOf(actionButton2))

        // Static labels are set here. bindJobDetails sets the notes and signature labels again
        // when those sections are shown.
        amountLabel.text = localiser!!.getString("jobs.labels.amount")
        notesLabel.text = localiser!!.getString("jobs.labels.notes")
        addressLabel.text = localiser!!.getString("global.labels.address")
        signatureLabel.text = localiser!!.getString("job.labels.customer_signature")
    }

    override fun contentLayoutId(): Int {
        return R.layout.worker_job
    }

    /**
     * Arguments must be present. A non-empty "item" takes precedence and is parsed into job.
     * Otherwise "item_id" is kept for loadData. A "feature_id" is required. The feature is looked
     * up in the cached organisation and its config builds jobPolicy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments!!.let {
            val serializedItem = it.getString("item")
            if (StringUtils.isNotEmpty(serializedItem)) {
                job = Job(JsonHelper.parseObject(serializedItem!!))
            } else {
                itemId5 = it.getString("item_id")
            }

            featureId = it.getString("feature_id")!!

            // The localiser is created here, before any view code uses it for labels.
            localiser = StringResolver(requireActivity(), level)
            val organisation = OrganisationRepository(requireActivity(), level).cachedOrganisation
            val feature = organisation.getFeatureById(featureId!!)
            dataLoader = JobsConfigFeed(requireActivity(), featureId!!, level)

            val featureConfig = feature!!.config
            jobPolicy = JobSettings(featureConfig)
            jobRepository = JobLogsFeed(requireActivity(), featureId!!, level, true)
        }
    }

    /**
     * The fragment is registered only while its view exists, because onEvent rebinds views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Reacts to posted items only when they are of the Job type and match the displayed job's id.
     * The parsed job then replaces the current one and the screen is rebound.
     */
    fun onEvent(pair: ItemTypePair) {
        val itemType = pair.type
        if (itemType == Job.itemType()) {
            val updatedJob = Job(JsonHelper.parseObject(pair.item))
            if (job != null && updatedJob.id == job!!.id) {
                job = updatedJob
                bindJobDetails()
            }
        }
    }
}
