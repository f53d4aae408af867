/*
 * Renders each job in a filtered list as a themed card with its date, state, category, address
 * and, when signed in, the distance from the user's home location. The constructor's init block
 * builds the helpers and tinted icons once; each view holder styles its card once when created;
 * and onBindViewHolder fills the card for a position. When offline transitions are enabled,
 * onBindViewHolder swaps the listed job for the copy stored in each selected pending log. Both the
 * card text and the tap handler use that swapped copy. Tapping a card opens WorkerJobModalActivity
 * with the job held by the holder at that moment.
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
import app.feature.UserService

import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils

import app.config.OrganisationLevel
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.json.JsonHelper
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper

import io.aida.plato.activities.workforce.WorkerJobModalActivity
import io.aida.plato.models.FormFieldList2
import io.aida.plato.models.Job
import io.aida.plato.models.JobModel
import io.aida.plato.models.PostList4
import io.aida.plato.app.R

import geo.GeoUtils

import java.util.Locale

/**
 * Extra arguments are passed to BaseFilterAdapter, which supplies visibleItems for binding.
 */
class JobCardAdapter internal constructor(
    private val context: Context,
    jobs: PostList4,
    private val level: OrganisationLevel,
    private val featureId: String,
    jobConfiguration: JobModel,
    listener: EndlessScrollListener,
    layout: View
) : BaseFilterAdapter<Job, JobCardAdapter.JobViewHolder>(context, level, jobs, listener, layout) {
    /**
     * Supplies localized label text, here the job id label.
     */
    private val distanceHelper: StringResolver
    private val inflater: LayoutInflater
    /**
     * Optional-field definitions from the job configuration, queried per job state to decide
     * whether the address row is shown.
     */
    private val jobFilter: FormFieldList2
    private val jobConfiguration: JobModel
    /**
     * Feature settings that switch pending-sync handling and the time line on or off.
     */
    private val syncState: JobSettings
    /**
     * Looks up pending offline log items by job id.
     */
    private val pendingSyncHelper: JobLogsFeed
    /**
     * Provides the current user, whose home location is the other end of the distance calculation.
     */
    private val locationHelper: UserService
    private val locationIcon: Bitmap
    private val homeIcon: Bitmap
    private val theme: ThemeHelper

    inner class JobViewHolder(view: View) : BaseViewHolder(view) {
        val description: TextView = view.findViewById(R.id.description)
        val time: TextView = view.findViewById(R.id.time)
        val date: TextView = view.findViewById(R.id.date)
        val month: TextView = view.findViewById(R.id.month)
        val locationContainer: View = view.findViewById(R.id.location_container)
        val locationImage: ImageView = view.findViewById(R.id.location)
        val location: TextView = view.findViewById(R.id.location_title)
        val distanceContainer: View = view.findViewById(R.id.distance_container)
        val distanceImage: ImageView = view.findViewById(R.id.distance)
        val distance: TextView = view.findViewById(R.id.distance_title)
        val separator: View = view.findViewById(R.id.separator)
        val verticalSeparator: View = view.findViewById(R.id.vertical_separator)
        
        val jobId: TextView = view.findViewById(R.id.job_id)
        val jobIdLabel: TextView = view.findViewById(R.id.job_id_label)
        val jobType: TextView = view.findViewById(R.id.job_type)
        val jobState: TextView = view.findViewById(R.id.job_state)
        val pendingSync: TextView = view.findViewById(R.id.pending_sync)
        /**
         * Set on every bind and read when the card is tapped, so a tap always acts on the job last
         * bound, including any pending-sync replacement.
         */
        var job: Job? = null

        /**
         * Applies colours and icons that never change per job, so it runs once per holder rather
         * than on every bind.
         */
        fun bindViews() {
            theme.styleCardWithAccentText(itemView, listOf(
                description, time, date, month,
                location,
                jobId, jobIdLabel,
                distance, pendingSync,
            ), ArrayList())
            theme.styleSurfaceLabel(jobState)

            jobIdLabel.alpha = 0.5f
            jobType.setTextColor(theme.secondaryColor)
            locationImage.setImageBitmap(locationIcon)
            distanceImage.setImageBitmap(homeIcon)
            separator.setBackgroundColor(theme.accentTextColor)
            verticalSeparator.setBackgroundColor(theme.accentTextColor)
            pendingSync.setTextColor(theme.secondaryColor)
        }

        init {
            jobIdLabel.text = distanceHelper.getString("jobs.labels.job_id")
            view.setOnClickListener {
                val intent = Intent(context, WorkerJobModalActivity::class.java)
                // The job is read when the tap happens, not when the holder is created; a holder
                // that was never bound would throw here.
                IntentExtrasBuilder(intent).putLevel(level).putString("feature_id", featureId).putString("item_id", job!!.id).putString("item", job!!.toString()).applyExtras()
                context.startActivity(intent)
            }
            bindViews()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobViewHolder {
        val view = inflater.inflate(R.layout.job_card, parent, false)
        return JobViewHolder(view)
    }

    override fun onBindViewHolder(holder: JobViewHolder, position: Int) {
        // Declared var because a pending-sync copy may replace it below.
        var job: Job? = visibleItems[position]
        holder.job = job
        // Holders are recycled, so views shown only under a condition are reset to hidden before
        // that condition is checked again.
        holder.time.visibility = View.GONE
        holder.pendingSync.visibility = View.GONE

        // Each pending offline transition carries a newer copy of the job, which replaces the listed one
        if (syncState.offlineTransitionsEnabled()) {
            val logs = pendingSyncHelper.findItem(job!!.getId())
            var numPendingSync = 0
            for (syncItem in logs) {
                if (syncItem == null || !syncItem.isSelected()) continue
                // Each selected item overwrites the job, so when several are pending the last one
                // in iteration order is displayed; null and unselected items are neither shown nor
                // counted. For example, two selected logs give "Pending Sync - 2".
                holder.job = Job(JsonHelper.parseObject(syncItem.job.toString()))
                job = holder.job
                numPendingSync += 1
            }
            if (numPendingSync != 0) {
                holder.pendingSync.visibility = View.VISIBLE
                holder.pendingSync.text = "Pending Sync - $numPendingSync"
            }
        }

        if (StringUtils.isNotEmpty(job!!.description)) {
            holder.description.visibility = View.VISIBLE
            holder.description.text = job.description
        } else holder.description.visibility = View.GONE

        // The locale is fixed to English, so 14:05 on 7 March renders as "2:05 PM", "07" and "Mar"
        // whatever the device language.
        val timeFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        val dateFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("dd", Locale.ENGLISH)
        val monthFormatter = org.threeten.bp.format.DateTimeFormatter.ofPattern("MMM", Locale.ENGLISH)

        if (syncState.showTime()) {
            holder.time.visibility = View.VISIBLE
            holder.time.text = timeFormatter.format(job.scheduledTime)
        }

        holder.date.text = dateFormatter.format(job.scheduledTime)
        holder.month.text = monthFormatter.format(job.scheduledTime)
        holder.jobId.text = job.getDisplayJobId()
        holder.jobType.text = job.jobCategory.title
        holder.jobState.text = job.jobState.title
        // The state badge is hidden for the default state and shown for any other.
        if (job.jobState.isDefault) holder.jobState.visibility = View.GONE
        else holder.jobState.visibility = View.VISIBLE

        // The address row needs both a non-empty address and a customer-location field configured
        // for this job's state.
        if (StringUtils.isNotEmpty(job.locationAddress) && jobFilter.hasCustomerLocationField(job.jobState)) {
            holder.locationContainer.visibility = View.VISIBLE
            holder.location.text = job.locationAddress
        } else holder.locationContainer.visibility = View.GONE


        // The first block runs for a signed-in user; the second hides the distance row for
        // everyone else.
        AuthGuard.ifLoggedInElse(context, level, {
            val user = locationHelper.currentUser()
            // Reads the holder's job so the distance uses the pending-sync copy when one replaced
            // the listed job.
            val job = holder.job
            if (job!!.hasLocationAddress() && job.getJobLocation().hasCoordinates() && user!!.getHomeLocation() != null) {
                holder.distanceContainer.visibility = View.VISIBLE
                val lat1 = job.getJobLocation().latitude!!
                val lng1 = job.getJobLocation().longitude!!
                val lat2 = user.getHomeLocation()!!.lat!!
                val lng2 = user.getHomeLocation()!!.lng!!
                val distance = GeoUtils.distanceBetween(lat1, lng1, lat2, lng2)
                // The result is treated as metres: 1534.2 becomes "1.53 km", 850 becomes "850.00
                // m", and exactly 1000 stays in metres as "1000.00 m".
                if (distance > 1000) {
                    val distanceKm = String.format("%.2f", distance / 1000)
                    holder.distance.text = "$distanceKm km"
                } else {
                    val distanceM = String.format("%.2f", distance)
                    holder.distance.text = "$distanceM m"
                }
            } else holder.distanceContainer.visibility = View.GONE
        }, {holder.distanceContainer.visibility = View.GONE})
    }

    init {
        this.jobConfiguration = jobConfiguration
        // The theme is created first because the icon tinting below uses its accent text colour.
        this.theme = ThemeHelper(context, level)
        locationIcon = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, theme.accentTextColor)
        UiUtils.getTintedBitmap(context, R.drawable.clock_selected, theme.accentTextColor)
        homeIcon = UiUtils.getTintedBitmap(context, R.drawable.home_selected, theme.accentTextColor)
        jobFilter = jobConfiguration.defaultOptionalFields
        inflater = LayoutInflater.from(context)
        distanceHelper = StringResolver(context, level)
        val presenter = OrganisationRepository(context, level)
        val organisation = presenter.getCachedOrganisation()
        // The feature must exist in the cached organisation; if it does not, the adapter cannot be
        // built and this line throws.
        val feature = organisation.getFeatureById(featureId)!!
        val config = feature.config
        syncState = JobSettings(config)
        pendingSyncHelper = JobLogsFeed(context, featureId, level, false)
        locationHelper = UserService(context, level)
    }
}
