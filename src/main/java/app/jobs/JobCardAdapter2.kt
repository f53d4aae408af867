/*
 * Binds scheduled job entries to card views in a scrolling list and opens a job detail screen when
 * a card is tapped. The constructor reads the feature's settings from the cached organisation,
 * tints the shared icons and creates a job log feed. On each bind, if offline transitions are
 * enabled, a pending offline copy of the job can replace the listed one before any text is set.
 * Each holder is styled once when it is created, and every bind resets the views it may hide,
 * because holders are recycled.
 */
package app.jobs

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.feature.JobLogsFeed
import app.feature.OrganisationRepository

import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils

import io.aida.plato.activities.workforce.CustomerJobModalActivity
import io.aida.plato.models.AnnotationList
import io.aida.plato.models.DatedItem
import io.aida.plato.models.DatedItemList
import io.aida.plato.models.FormFieldList2
import io.aida.plato.models.JobModel
import io.aida.plato.app.R

import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener

import app.json.JsonHelper

import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper

import app.config.OrganisationLevel

import org.threeten.bp.format.DateTimeFormatter

import java.util.ArrayList
import java.util.Arrays
import java.util.Locale

/**
 * The featureId must match a feature in the cached organisation, or construction fails with a
 * NullPointerException at the feature lookup.
 */
class JobCardAdapter2(context: Context, jobs: DatedItemList, level: OrganisationLevel, featureId: String, jobConfiguration: JobModel, listener: EndlessScrollListener, layout: View) : BaseFilterAdapter<DatedItem, JobCardAdapter2.JobViewHolder2>(context, level, jobs, listener, layout) {

    private val context: Context

    private val organisationLevel: OrganisationLevel

    /**
     * Tinted once here and shared by every holder, so binding never re-tints bitmaps.
     */
    private val locationIcon : Bitmap

    private val homeIcon : Bitmap

    private val featureId: String

    /**
     * Holds the default fields that are always shown; binding asks it whether a job state has a
     * customer location field.
     */
    private val workforceConfig: FormFieldList2

    private val stringResolver: StringResolver

    private val styler: ThemeHelper

    /**
     * Built from the matched feature's config; it decides whether offline transitions and the
     * scheduled time are used.
     */
    private val jobSettings: JobSettings

    private val inflater: LayoutInflater

    /**
     * Looked up by job id during binding to find annotations that carry a pending job transition.
     */
    private val assignmentServer : JobLogsFeed

    init {
        this.context = context
        this.organisationLevel = level
        this.featureId = featureId
        this.inflater = LayoutInflater.from(context)
        this.styler = ThemeHelper(context, level)
        this.locationIcon = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, styler.accentTextColor)
        UiUtils.getTintedBitmap(context, R.drawable.clock_selected, styler.accentTextColor)
        this.homeIcon = UiUtils.getTintedBitmap(context, R.drawable.home_selected, styler.accentTextColor)
        this.workforceConfig = jobConfiguration.getDefaultFieldsAlwaysShown()
        this.stringResolver = StringResolver(context, level)
        val organisationRepository = OrganisationRepository(context, level)
        val organisation2 = organisationRepository.cachedOrganisation
        val feature = organisation2.getFeatureById(featureId)
        // The !! throws here if no feature with this id exists in the cached organisation.
        jobSettings = JobSettings(feature!!.config)
        assignmentServer = JobLogsFeed(context, featureId, level, false)
    }

    override fun onBindViewHolder(holder: JobViewHolder2, position: Int) {

        val dateTimeFormatter: DateTimeFormatter
        val dateFormatter: DateTimeFormatter
        val monthFormatter: DateTimeFormatter
        // visibleItems is the filtered list from the base adapter, so position indexes the
        // filtered items, not the full jobs list.
        var job: DatedItem? = visibleItems.get(position)

        holder.item = job
        // Reset on every bind so a recycled holder does not keep the time shown for an earlier
        // job.
        holder.time.visibility = View.GONE
        if (jobSettings.offlineTransitionsEnabled()) {
            // a pending offline transition carries the updated copy of the job
            for (annotation in assignmentServer.findItem(job!!.id) as AnnotationList) {
                // Each annotation with a transition replaces job, so when several have one, the
                // last in iteration order wins. Later annotations without a transition set
                // holder.item back to that replaced job, not to the original.
                if (annotation != null && annotation.hasJobTransition()) {
                    holder.item = DatedItem(JsonHelper.parseObject(annotation.getJob().toString()))
                    job = holder.item
                    continue
                }
                holder.item = job
            }
        }
        // From here on, job may be the parsed offline copy, so all fields below show its pending
        // state.
        if (StringUtils.isNotEmpty(job!!.getDescription())) {
            holder.description.visibility = View.VISIBLE
            holder.description.text = job.getDescription()
        } else {
            holder.description.visibility = View.GONE
        }
        // The formatters use a fixed English locale, so labels do not follow the device language.
        // For a job at 14:05 on 7 March, the card shows "2:05 PM", "07" and "Mar".
        dateTimeFormatter  = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        dateFormatter  = DateTimeFormatter.ofPattern("dd", Locale.ENGLISH)
        monthFormatter  = DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)
        if (jobSettings.showTime()) {
            holder.time.visibility = View.VISIBLE
            holder.time.text = dateTimeFormatter.format(job.getScheduledTime())
        }
        // Date and month are always set; only the time line depends on the showTime setting.
        holder.date.text = dateFormatter.format(job.getScheduledTime())
        holder.month.text = monthFormatter.format(job.getScheduledTime())
        holder.jobId.text = job.getDisplayJobId()
        holder.jobType.text = job.getJobCategory().title
        holder.jobState.text = job.getJobState().title
        holder.jobState.visibility = View.VISIBLE
        // the location is only shown when the job state has a customer location field
        if (StringUtils.isNotEmpty(job.getLocationAddress())) {
            if (this.workforceConfig.hasCustomerLocationField(job.getJobState())) {
                holder.locationContainer.visibility = View.VISIBLE
                holder.location.text = job.getLocationAddress()
                return
            }
        }
        holder.locationContainer.visibility = View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder2 {
        // attachToRoot is false because the list attaches the returned view itself; parent is
        // passed only so the layout params resolve.
        val view: View = this.inflater.inflate(R.layout.job_card, parent, false)
        return JobViewHolder2(view)
    }

    /**
     * Inner class, so it reads the adapter's styler, string resolver, icons, level and feature id
     * directly.
     */
    inner class JobViewHolder2(view: View) : BaseViewHolder(view) {
        private val root: View
        val description: TextView
        val time: TextView
        val date: TextView
        val month: TextView
        val locationContainer: View
        private val locationIcon: ImageView
        val location: TextView
        private val distanceContainer: View
        private val distanceIcon: ImageView
        private val distance: TextView
        private val separator: View
        private val verticalSeparator: View
        val jobId: TextView
        private val jobIdLabel: TextView
        val jobType: TextView
        val jobState: TextView
        private val pendingSync: TextView
        /**
         * Set on every bind, possibly to an offline copy; the click handler sends whatever is here
         * at tap time.
         */
        var item: DatedItem? = null

        init {

            this.root = view
            this.description = view.findViewById<View>(R.id.description) as TextView
            this.time = view.findViewById<View>(com.facebook.R.id.time) as TextView
            this.date = view.findViewById<View>(R.id.date) as TextView
            this.month = view.findViewById<View>(R.id.month) as TextView
            this.locationContainer = view.findViewById(R.id.location_container)
            this.locationIcon = view.findViewById<View>(R.id.location) as ImageView
            this.location = view.findViewById<View>(R.id.location_title) as TextView
            this.distanceContainer = view.findViewById(R.id.distance_container)
            this.distanceIcon = view.findViewById<View>(R.id.distance) as ImageView
            this.distance = view.findViewById<View>(R.id.distance_title) as TextView
            this.separator = view.findViewById(R.id.separator)
            this.verticalSeparator = view.findViewById(R.id.vertical_separator)
            this.jobId = view.findViewById<View>(R.id.job_id) as TextView
            this.jobIdLabel = view.findViewById<View>(R.id.job_id_label) as TextView
            this.jobType = view.findViewById<View>(R.id.job_type) as TextView
            this.jobState = view.findViewById<View>(R.id.job_state) as TextView
            this.pendingSync = view.findViewById<View>(R.id.pending_sync) as TextView

            // The label text and the styling below depend only on the adapter, so they run once
            // per holder and not on each bind.
            jobIdLabel.text = stringResolver.getString("jobs.labels.job_id")
            view.setOnClickListener { open(it) }
            styleViews()
        }

        fun styleViews() {
            val textViews = Arrays.asList(description, time, date, month, location, jobId, jobIdLabel, distance, pendingSync)
            styler.styleCardWithAccentText(this.root, textViews, ArrayList())
            styler.styleSurfaceLabel(jobState)

            this.jobIdLabel.alpha = 0.5f
            this.jobType.setTextColor(styler.secondaryColor)
            // Qualified with the adapter name because this holder's own locationIcon field shadows
            // the adapter's bitmap.
            this.locationIcon.setImageBitmap(this@JobCardAdapter2.locationIcon)
            this.distanceIcon.setImageBitmap(homeIcon)
            this.separator.setBackgroundColor(styler.accentTextColor)
            this.verticalSeparator.setBackgroundColor(styler.accentTextColor)
            this.pendingSync.setTextColor(styler.secondaryColor)
            // The distance row is hidden on every card, and binding never shows it.
            this.distanceContainer.visibility = View.GONE
        }

        private fun open(view: View) {
            val intent = Intent(this@JobCardAdapter2.context, CustomerJobModalActivity::class.java)
            // The detail screen gets the item id and the item's string form, so it shows whatever
            // copy was bound, including a pending offline one. item!! throws if the card is tapped
            // before any bind.
            IntentExtrasBuilder(intent)
                    .putLevel(organisationLevel)
                    .putString("feature_id", featureId)
                    .putString("item_id", item!!.id)
                    .putString("item", item!!.toString())
                    .applyExtras()
            this@JobCardAdapter2.context.startActivity(intent)
        }
    }
}
