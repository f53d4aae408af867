/*
 * Shows one job's description, display id, category and assigned worker, and lets the customer
 * rate it with stars and written feedback. The job comes either as JSON in the arguments or is
 * fetched by id through JobRepository2 once the layout is ready; bindJob then fills the views from
 * the job field. While the view exists, the fragment listens on EventBus for updated jobs with the
 * same id and rebinds. Pressing rate builds a JobFeedback from the rating bar and text, hands it
 * to JobRatingsFeed and closes the activity.
 */
package app.jobs

import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import de.greenrobot.event.EventBus

import app.feature.Callback
import app.feature.JobRatingsFeed
import app.feature.JobRepository2
import app.feature.WorkforceStatusSync

import app.json.JsonHelper
import app.json.JsonObjectBuilder

import app.likes.ItemTypePair

import app.ui.base.BaseStarterFragment

import app.util.StringUtils
import app.util.ToastUtils

import com.squareup.picasso.Picasso

import io.aida.plato.models.Job
import io.aida.plato.models.JobFeedback

import io.aida.plato.app.R

import java.util.Arrays

class JobRatingFragment : BaseStarterFragment() {

    private var featureId85: String? = null

    /**
     * Set from the arguments, by the fetch callback or by a matching update event; bindJob
     * requires it to be non-null.
     */
    private var job: Job? = null
    /**
     * Read only when no job JSON was passed; it is the key used to fetch the job.
     */
    private var jobId: String? = null

    private lateinit var cardView: View
    private lateinit var descriptionText: TextView
    private lateinit var jobIdLabel: TextView
    private lateinit var jobIdText: TextView
    private lateinit var categoryText: TextView
    private lateinit var ratingCard: View
    private lateinit var ratingBar: RatingBar
    private lateinit var feedbackEdit: EditText
    private lateinit var rateButton: Button

    private lateinit var workerContainer: View
    private lateinit var workerImage: ImageView
    private lateinit var workerName: TextView
    private lateinit var workerDesignation: TextView
    private lateinit var workerCompany: TextView

    /**
     * Nothing happens before the job is known. The rating is sent as the float's string, so 4
     * stars gives "4.0" and 3.5 stars gives "3.5".
     */
    private fun onRateClicked(view: View) {
        val job = job ?: return
        rateButton.isEnabled = false
        rateButton.alpha = 0.7f

        val jobFeedbackFeed = JobRatingsFeed(requireActivity(), featureId85!!, level)
        val rating = ratingBar.rating
        val feedback = feedbackEdit.text.toString()

        val jobFeedbackJson = JsonObjectBuilder()
                .putString("job_id", job.id)
                .putString("rating", rating.toString())
                .putString("feedback", feedback)
                .build()

        jobFeedbackFeed.saveItem(JobFeedback(jobFeedbackJson))

        // The activity closes right after the feedback is handed to the feed, without waiting on
        // any result.
        ToastUtils.showInfoToast(activity, "Thank you for your rating")
        requireActivity().finish()
    }

    /**
     * Each optional field sets its visibility in both branches, so rebinding after an update also
     * hides fields that have become empty.
     */
    private fun bindJob() {

        val job = job!!
        val worker = job.worker

        descriptionText.text = job.description
        jobIdText.text = job.displayJobId

        val category = job.jobCategory.title
        if (StringUtils.isEmpty(category)) {
            categoryText.visibility = View.GONE
        } else {
            categoryText.visibility = View.VISIBLE
            categoryText.text = category
        }

        if (worker == null) {
            workerContainer.visibility = View.GONE
        } else {
            workerContainer.visibility = View.VISIBLE

            workerName.text = worker.fullName
            // Either branch issues a Picasso load, so the image view always gets a new request
            // that replaces whatever it showed before.
            if (StringUtils.isNotEmpty(worker.photoUrl)) {
                Picasso.get().load(worker.photoUrl).into(workerImage)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(workerImage)
            }

            if (StringUtils.isNotEmpty(worker.designation)) {
                workerDesignation.visibility = View.VISIBLE
                workerDesignation.text = worker.designation
            } else {
                workerDesignation.visibility = View.GONE
            }

            if (StringUtils.isNotEmpty(worker.company)) {
                workerCompany.visibility = View.VISIBLE
                workerCompany.setText(worker.company)
            } else {
                workerCompany.visibility = View.GONE
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = getArguments()!!
        val jobJson = arguments.getString("job")
        // A non-empty job JSON takes precedence; otherwise job_id must be present, since
        // onLayoutReady asserts it when fetching.
        if (StringUtils.isNotEmpty(jobJson)) {
            job = Job(JsonHelper.parseObject(jobJson!!))
        } else {
            jobId = arguments.getString("job_id")
        }

        featureId85 = arguments.getString("feature_id")

        // Only constructed; the instance is not kept
        WorkforceStatusSync(requireActivity(), this.featureId85!!, level)
    }

    override fun onLayoutReady() {
        if (job != null) {
            bindJob()
            showTooltipIfNeeded()
        } else {
            val repository = JobRepository2(requireActivity(), featureId85!!, level)
            // On failure the first server message is shown, or a fixed text when the list is null
            // or empty; the views then stay unbound.
            repository.fetchJob(jobId!!, object : Callback<Job>() {

                override fun onSuccess(data: Job) {
                    job = data
                    bindJob()
                    showTooltipIfNeeded()
                }

                override fun onError(errors: List<String>?) {
                    ToastUtils.showInfoToast(activity, errors?.firstOrNull() ?: "Unable to load the job")
                }

            })
        }
    }

    override fun contentLayoutId(): Int {
        return R.layout.customer_job_rating
    }

    override fun bindViews() {
        rateButton.setOnClickListener { view -> onRateClicked(view) }
    }

    override fun initViews() {
        cardView = requireView().findViewById(R.id.card)
        descriptionText = requireView().findViewById(R.id.description)
        jobIdText = requireView().findViewById(R.id.job_id)
        jobIdLabel = requireView().findViewById(R.id.job_id_label)
        categoryText = requireView().findViewById(R.id.category)
        ratingCard = requireView().findViewById(R.id.rating_card)
        ratingBar = requireView().findViewById(R.id.rating)
        feedbackEdit = requireView().findViewById(R.id.feedback_edit)
        rateButton = requireView().findViewById(R.id.rate)

        workerContainer = requireView().findViewById(R.id.worker_container)
        workerImage = requireView().findViewById(com.facebook.R.id.image)
        workerName = requireView().findViewById(R.id.name)
        workerDesignation = requireView().findViewById(R.id.designation)
        workerCompany = requireView().findViewById(R.id.company)
    }

    override fun applyTheme() {

        themer.styleCardWithAccentText(cardView, Arrays.asList(descriptionText, jobIdText, jobIdLabel), ArrayList())
        categoryText.setTextColor(themer.getSecondaryColor())
        themer.styleCardWithAccentText(workerContainer, Arrays.asList(workerName, workerDesignation, workerCompany), ArrayList())

        themer.setCardSurface(ratingCard)
        themer.styleBackgroundText(Arrays.asList(feedbackEdit))

        // The cast is guarded because the progress drawable need not be a layer list; only the
        // layer at index 2 gets the surface-colour filter.
        if (ratingBar.progressDrawable is LayerDrawable) {
            val stars = ratingBar.progressDrawable as LayerDrawable
            stars.getDrawable(2).setColorFilter(themer.getSurfaceColor(), PorterDuff.Mode.SRC_ATOP)
        }

        themer.styleFilledButtons(Arrays.asList(rateButton))
    }

    override fun onScreenResumed() {

    }

    // EventBus implementation
    // ------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering here and unregistering in onDestroyView means update events are handled only
        // while the views that bindJob writes to exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * EventBus delivers ItemTypePair posts to this method by its name and parameter type; events
     * for other item types are ignored.
     */
    fun onEvent(event: ItemTypePair) {

        if (event.type != Job.itemType()) {
            return
        }

        // The item string is parsed as job JSON; only an update whose id equals the shown job's id
        // replaces it and rebinds the views.
        val updatedJob = Job(JsonHelper.parseObject(event.item))
        val id = updatedJob.id
        if (id != job?.id) {
            return
        }

        job = updatedJob
        bindJob()

    }

}
