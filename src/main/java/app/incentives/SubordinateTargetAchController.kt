/*
 * Loads and lists the subordinates of one worker for a chosen month, and shows each subordinate's
 * target achievement on a gauge. start() prepares the views once, and each onPeriodSelected call
 * goes through loadData. loadData fetches the subordinates for the period as a "y-MM" string, then
 * switches between the loading layout and the list. setupAdapter builds a fresh list adapter: each
 * row is styled, bound to one user through bindSummary, and opens a modal activity with that
 * user's details when tapped. Network callbacks do nothing once the fragment reports it is not
 * ready.
 */
package app.incentives

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import org.threeten.bp.LocalDate
import app.avatar.AvatarLoader
import io.aida.plato.activities.workforce.target_ach_focus.WorkerTargetAchWorkforceModalActivity
import io.aida.plato.models.FieldProgressList
import io.aida.plato.models.JobModel
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Locale
import kotlinx.android.synthetic.main.workforce_subordinate_target_ach_list_item.view.*
import kotlinx.android.synthetic.main.workforce_subordinates_target_ach.view.*
import app.config.OrganisationLevel
import org.threeten.bp.format.DateTimeFormatter
import presenters.ItemBinding
import services.Callback
import app.feature.JobTargetsManager
import text.StringUtils
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.DateUtils
import app.util.IntentExtrasBuilder
import workforce.WorkerTargetsFragment

class SubordinateTargetAchController(val activity: Activity,
                                     val view: View,
                                     val level: OrganisationLevel,
                                     val fragment: WorkerTargetsFragment,
                                     val themer: ThemeHelper,
                                     val localiser: StringResolver,
                                     val jobConfiguration: JobModel,
                                     private val worker: User2,
                                     private val jobTargetsService: JobTargetsManager,
                                     val featureId: String) {

    private val imageLoader = AvatarLoader()

    /**
     * Guards start() so that repeated calls do not restyle the views or reset the header text.
     */
    private var initialized = false

    fun start() {
        // Setup runs only on the first call
        if (!initialized) {
            initialized = true
            onSetup()
            initViews()
        }
    }

    /**
     * Keeps only the year and the zero-padded month and drops the day, so month 3 ends in "-03".
     * Every day of a month maps to the same period string.
     */
    fun formatPeriod(selectedPeriod: LocalDate): String {
        return DateTimeFormatter.ofPattern("y-MM", Locale.ENGLISH).format(selectedPeriod)
    }

    fun onPeriodSelected(period: LocalDate) {
        loadData(period)
    }

    private fun loadData(period: LocalDate) {
        showLoading()

        // Shows the spinner and hides the list before the request, so no old rows stay visible
        // while the new period loads.
        jobTargetsService.fetchSubordinates(formatPeriod(period), worker, object: Callback<UserList>() {
            override fun onSuccess(data: UserList) {
                // The fragment may have gone away while the request was running, so its views are
                // left alone once it is no longer ready.
                if (!fragment.isReady) return

                showContent()
                // An empty result hides both the list and its header, and tells the fragment to
                // hide its subordinates section.
                if (data.isEmpty()) {
                    view.subordinates_target_ach_list.visibility = View.GONE
                    view.headerView.visibility = View.GONE
                    fragment.setSubordinatesVisible(false)
                }
                else {
                    view.headerView.visibility = View.VISIBLE
                    setupAdapter(data, period)
                    fragment.setSubordinatesVisible(true)
                }

            }

            override fun onError(messages: List<String>?) {
                if (!fragment.isReady) return
                // Only the spinner is cleared here; the list stays hidden as showLoading left it.
                view.loadingLayout.visibility = View.GONE
                view.loadingWheel.stopSpinning()
                // A null or empty message list falls back to the generic error string; otherwise
                // the messages are shown one per line.
                val message = if (messages.isNullOrEmpty()) localiser.getString("global.message.error") else messages.joinToString("\n")
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }
        })


    }

    private fun setupAdapter(users: UserList, period: LocalDate) {
        // Each successful load replaces both the layout manager and the adapter, so rows from the
        // previous period are dropped.
        view.subordinates_target_ach_list.layoutManager = LinearLayoutManager(activity)
        // Source.fromList and ItemBinding both pass 0, which pairs this presenter with the
        // elements of the user list.
        Adapter
            .Builder(fragment)
            .addSource(Source.fromList(users, 0))
            .addPresenter(ItemBinding<User2>(this.activity, R.layout.workforce_subordinate_target_ach_list_item, 0,
                { holder, _ ->

                    val mainLayout = holder.itemView.subordinate_profile_container
                    themer.styleCardWithAccentText(
                        mainLayout, listOf(holder.itemView.targetAchProgressLabel, holder.itemView.achieementLabel, holder.itemView.targetLabel),
                        listOf(holder.itemView.nameLabel, holder.itemView.progressLabel, holder.itemView.maxLabel, holder.itemView.comparisonLabel)
                    )

                    // These are row defaults, and the third lambda changes their visibility for
                    // each user.
                    holder.itemView.targetAchProgressLabel.text = "No Targets set."
                    holder.itemView.achieementLabel.text = localiser.getString("jobs.tarach.ach")
                    holder.itemView.targetLabel.text = localiser.getString("jobs.tarach.target")
                    holder.itemView.targetAchProgressLabel.alpha = 0.4f
                    holder.itemView.speedMeter.unitTextColor = themer.accentTextColor
                    holder.itemView.speedMeter.speedometerColor = themer.emeraldColor
                    holder.itemView.speedMeter.speedTextColor = themer.accentTextColor


                },
                { page, holder, element ->
                    val intent = Intent(activity, WorkerTargetAchWorkforceModalActivity::class.java)
                    val intentBuilder = IntentExtrasBuilder(intent)
                        .putLevel(level)

                    // The tapped user is passed as its toString() text, together with the feature
                    // id and the period as an ISO date.
                    intentBuilder.putString("worker", element.data!!.toString())
                        .putString("feature_id", featureId)
                        .putString("period", DateUtils.formatIsoDate(period))
                        .applyExtras()

                    activity.startActivity(intent)
                },
                { view, holder, user ->
                    if (user.targetsAndAchievements == null) {
                        holder.itemView.targetAchProgressLabel.visibility = View.VISIBLE
                        holder.itemView.achieementLabel.visibility = View.GONE
                        holder.itemView.targetLabel.visibility = View.GONE
                        holder.itemView.speedMeter.visibility = View.GONE
                        holder.itemView.maxLabel.visibility = View.GONE
                        holder.itemView.comparisonLabel.visibility = View.GONE
                    }
                    else {
                        holder.itemView.targetAchProgressLabel.visibility = View.GONE
                        holder.itemView.achieementLabel.visibility = View.VISIBLE
                        holder.itemView.targetLabel.visibility = View.VISIBLE
                        holder.itemView.speedMeter.visibility = View.VISIBLE
                        holder.itemView.maxLabel.visibility = View.VISIBLE
                        holder.itemView.comparisonLabel.visibility = View.VISIBLE
                        // The job's target fields turn the user's raw targets into a list of field
                        // progress entries, which bindSummary reduces to one entry.
                        val summary = jobConfiguration.jobTargetFields.summarize(user.targetsAndAchievements, jobConfiguration)
                        bindSummary(summary,  holder.itemView)
                    }

                    // The full name is lowercased before StringUtils.capitalize is applied.
                    holder.itemView.nameLabel.text = StringUtils.capitalize(user.fullName.lowercase())
                    imageLoader.load(holder.itemView.avatarView, user.photoUrl, user.firstName)
                }
            )
        ).into(view.subordinates_target_ach_list)

    }


    private fun bindSummary(progressList: FieldProgressList, view: View) {
        // Prefers the highlighted field and falls back to the first one. If the list is empty,
        // nothing is bound, so a reused row keeps the gauge values and labels from its previous
        // user.
        var progress = progressList.find { it.isHighlighted }
        if (progress == null) progress = progressList.firstOrNull()

        if (progress != null) {
            // A null percentage moves the gauge to 0; otherwise the needle animates to the
            // percentage over a duration of 500.
            view.speedMeter.speedTo((progress.percentage?.toFloat() ?: 0F), 500)
            view.speedMeter.setWithTremble(false)
            view.progressLabel.text = progress.fieldName
            view.maxLabel.text = progress.maxLabel
            view.comparisonLabel.text = progress.totalLabel
            // The field's colour replaces the emerald colour that was set when the row was styled.
            view.speedMeter.speedometerColor = progress.color
        }
    }



    private fun initViews() {
        themer.styleBodyText(emptyList(), listOf(view.headerView))

        view.headerView.text = "Reportees"
        view.loadingWheel.barColor = themer.bodyTextColor

        // Nested scrolling is turned off so the list scrolls together with its parent instead of
        // on its own.
        view.subordinates_target_ach_list.isNestedScrollingEnabled = false
    }

    private fun onSetup() {
    }

    private fun showLoading() {
        view.loadingLayout.visibility = View.VISIBLE
        view.loadingWheel.spin()
        view.subordinates_target_ach_list.visibility = View.GONE
    }

    private fun showContent() {
        view.loadingLayout.visibility = View.GONE
        view.loadingWheel.stopSpinning()
        view.subordinates_target_ach_list.visibility = View.VISIBLE
    }
}
