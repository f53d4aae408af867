/*
 * Fetches a worker's target progress for a chosen period and shows it in one card: a speedometer
 * summary of one field, a star count of fully reached targets, and a collapsible list of per-field
 * rows. initialize must run first, since it wires the toggle and sets the labels, colours and
 * arrow bitmaps that toggleDetails later swaps. Each onPeriodSelected call goes through
 * loadTargets, which shows the spinner and asks JobTargetsManager for a Period. The callback then
 * hides the spinner and fills the summary, list and stars. Rows are styled by a setup lambda in
 * setupTargetList and filled with data by FieldRowBinder.
 */
package app.incentives

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.feature.Callback
import app.feature.JobTargetsManager
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.UiUtils

import presenters.ItemBinding

import com.github.anastr.speedviewlib.PointerSpeedometer
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Element
import com.otaliastudios.elements.Page
import com.otaliastudios.elements.Presenter
import com.otaliastudios.elements.Source
import com.pnikosis.materialishprogress.ProgressWheel

import io.aida.plato.app.R
import io.aida.plato.models.FieldProgress
import io.aida.plato.models.FieldProgressList
import io.aida.plato.models.JobModel
import io.aida.plato.models.Period
import io.aida.plato.models.User2

import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import me.zhanghai.android.materialratingbar.MaterialRatingBar

import feedback.ui.ViewIds

import workforce.WorkerTargetsFragment

/**
 * The view is the card's root, and every ViewIds lookup below is made inside it. The fragment owns
 * the list adapter, gates callbacks through isReady, and receives row selections through
 * showTargetField.
 */
class JobTargetsCard(
    private val activity: Activity,
    val view: View,
    val fragment: WorkerTargetsFragment,
    val themer: ThemeHelper,
    val localiser: StringResolver,
    val jobConfiguration: JobModel,
    private val worker: User2,
    private val jobTargetsService: JobTargetsManager
) {

    /**
     * Both arrow bitmaps are assigned only in applyTheme and read in toggleDetails. Touching
     * either before initialize has run throws UninitializedPropertyAccessException.
     */
    private lateinit var expandArrow: Bitmap
    private lateinit var collapseArrow: Bitmap
    /**
     * Makes initialize idempotent, so repeated calls do not attach the listener or apply the theme
     * a second time.
     */
    private var initialized = false
    /**
     * When true, the list is hidden and the arrow shows expandArrow, which matches the state
     * applyTheme sets up. Only toggleDetails flips it.
     */
    private var expanded = true
    /**
     * Counts fetches. Each callback compares its captured value with the current one. Example:
     * selecting period A gives seq 1, then selecting B gives seq 2, so A's late response sees 1 !=
     * 2 and changes nothing.
     */
    private var requestSeq = 0

    /**
     * onPeriodSelected does not check this flag, so callers should call initialize first, or the
     * card is filled without its labels and theme colours.
     */
    fun initialize() {
        if (!initialized) {
            initialized = true
            setupToggle()
            applyTheme()
        }
    }

    /**
     * Every call starts a new fetch, even when the same period is chosen again, and that fetch
     * supersedes any request still in flight.
     */
    fun onPeriodSelected(period: String) {
        loadTargets(period)
    }

    /**
     * A tap anywhere on the toggle view shows or hides the per-field list.
     */
    private fun setupToggle() {
        view.findViewById<View>(ViewIds.worker_target_ach_toggle).setOnClickListener { toggleDetails() }
    }

    /**
     * Undoes showLoading by making all the result views visible, including the no-targets text.
     * onSuccess then hides whichever of the summary or no-targets text does not apply.
     */
    private fun showResults() {
        view.findViewById<RelativeLayout>(ViewIds.target_ach_loader_container).setVisibility(View.GONE)
        view.findViewById<ProgressWheel>(ViewIds.target_ach_loader).stopSpinning()
        view.findViewById<ConstraintLayout>(ViewIds.target_ach_summary).setVisibility(View.VISIBLE)
        view.findViewById<View>(ViewIds.worker_target_ach_divider).setVisibility(View.VISIBLE)
        view.findViewById<TextView>(ViewIds.worker_target_ach_details).setVisibility(View.VISIBLE)
        view.findViewById<MaterialRatingBar>(ViewIds.target_ach_rating).setVisibility(View.VISIBLE)
        view.findViewById<TextView>(ViewIds.target_ach_no_targets).setVisibility(View.VISIBLE)
    }

    /**
     * The loading state is shown before the counter is bumped, so the spinner reappears even while
     * an older request is still pending.
     */
    private fun loadTargets(period: String) {
        showLoading()
        // Pre-increment means the first request is 1. Callbacks for earlier requests always hold a
        // smaller value and fail the comparison below.
        val seq = ++requestSeq

        jobTargetsService.fetchTargets(period, worker, object : Callback<Period?>() {
            // Inside this callback, period is the fetched Period, which shadows the String
            // parameter of loadTargets.
            override fun onSuccess(period: Period?) {
                // A response that arrives once the fragment is no longer ready is dropped, and the
                // card stays in its loading state.
                // A response for a period that is no longer the latest selection is ignored.
                if (!fragment.isReady || seq != requestSeq) {
                    return
                }

                showResults()

                if (period != null) {
                    val fields = jobConfiguration.jobTargetFields
                    // buildWithConfiguration turns the period's values into the FieldProgressList
                    // that the summary, the rows and the stars all read from.
                    val targets = fields.buildWithConfiguration(period, jobConfiguration)

                    // With targets present, refreshRating fills the speedometer summary and makes
                    // it visible, and the list and stars are rebuilt from the same list.
                    if (!targets.isEmpty()) {
                        view.findViewById<TextView>(ViewIds.target_ach_no_targets).setVisibility(View.GONE)
                        refreshRating(targets)
                        setupTargetList(targets)
                        refreshRatingFromTargets(targets)
                    } else {
                        view.findViewById<TextView>(ViewIds.target_ach_no_targets).setVisibility(View.VISIBLE)
                        view.findViewById<ConstraintLayout>(ViewIds.target_ach_summary)
                            .setVisibility(View.GONE)

                        // The list and stars are still rebuilt for an empty result, so rows and
                        // stars from a previous period are cleared rather than left on screen.
                        setupTargetList(targets)
                        refreshRatingFromTargets(targets)
                    }
                } else {
                    // A null period is handled like an empty one: the no-targets text shows, the
                    // summary is hidden, and the list and stars are reset with an empty
                    // FieldProgressList.
                    view.findViewById<TextView>(ViewIds.target_ach_no_targets)
                        .setVisibility(View.VISIBLE)
                    view.findViewById<ConstraintLayout>(ViewIds.target_ach_summary)
                        .setVisibility(View.GONE)

                    setupTargetList(FieldProgressList())
                    refreshRatingFromTargets(FieldProgressList())
                }
            }

            // Stale or unready errors are dropped in the same way as successes.
            override fun onError(errors: List<String>?) {
                if (!fragment.isReady || seq != requestSeq) {
                    return
                }
                // Only the spinner is removed here, so the summary, divider, details link, stars
                // and no-targets text stay hidden as showLoading left them.
                view.findViewById<RelativeLayout>(ViewIds.target_ach_loader_container).setVisibility(View.GONE)
                view.findViewById<ProgressWheel>(ViewIds.target_ach_loader).stopSpinning()
                // A null or empty error list falls back to the localised generic message.
                // Otherwise, for example, ["a", "b"] is shown as "a\nb".
                val message = if (errors.isNullOrEmpty()) localiser.getString("global.message.error") else errors.joinToString("\n")
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            }

        })
    }

    /**
     * Called after each successful load. It installs a fresh layout manager and a new adapter, so
     * the previous rows are replaced rather than merged.
     */
    private fun setupTargetList(targets: FieldProgressList) {
        view.findViewById<RecyclerView>(ViewIds.worker_target_ach_list).setLayoutManager(LinearLayoutManager(activity))

        val page = Source.fromList(targets, 0)

        // The adapter is built against the fragment. The first lambda applies per-holder styling
        // and static labels, the second passes the row's FieldProgress to
        // fragment.showTargetField, and FieldRowBinder writes the row's data.
        Adapter.Builder(fragment)
            .addSource(page)
            .addPresenter(
                ItemBinding(
                    activity,
                    R.layout.workforce_worker_target_ach_list_item,
                    0,
                    { viewHolder: Presenter.Holder, i: Int ->
                        themer.styleCardWithAccentText(
                            viewHolder.itemView.findViewById<ConstraintLayout>(ViewIds.target_ach_list_container),
                            listOf<TextView>(
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_breakdown),
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_target_label),
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_percentage_label),
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_ach_label)
                            ),
                            listOf<TextView>(
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_max),
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_field_name),
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_percentage),
                                viewHolder.itemView.findViewById(ViewIds.target_ach_list_total)
                            )
                        )

                        // The divider takes the on-card text colour, and the progress track is
                        // tinted silver. The progress fill itself is tinted per field in
                        // FieldRowBinder.
                        viewHolder.itemView.findViewById<View>(ViewIds.target_ach_list_divider)
                            .setBackgroundColor(themer.textOnCardColor)
                        viewHolder.itemView.findViewById<MaterialProgressBar>(ViewIds.target_ach_list_progress)
                            .setSupportProgressBackgroundTintList(
                                ColorStateList.valueOf(
                                    themer.silverColor
                                )
                            )

                        viewHolder.itemView.findViewById<TextView>(ViewIds.target_ach_list_breakdown)
                            .setText(localiser.getString("jobs.tarach.view_breakdown"))
                        viewHolder.itemView.findViewById<TextView>(ViewIds.target_ach_list_target_label)
                            .setText(localiser.getString("jobs.tarach.target"))
                        viewHolder.itemView.findViewById<TextView>(ViewIds.target_ach_list_ach_label)
                            .setText(localiser.getString("jobs.tarach.ach"))
                        viewHolder.itemView.findViewById<TextView>(ViewIds.target_ach_list_percentage_label)
                            .setText(localiser.getString("jobs.tarach.percentage"))

                        // breakdown link uses the secondary color
                        viewHolder.itemView.findViewById<TextView>(ViewIds.target_ach_list_breakdown)
                            .setTextColor(themer.secondaryColor)
                    },
                    { page: Page, holder: Presenter.Holder, element: Element<FieldProgress> ->
                        fragment.showTargetField(element.data!!)
                    },
                    FieldRowBinder
                )
            )
            .into(view.findViewById(ViewIds.worker_target_ach_list))
    }

    /**
     * Summarises one field: the first highlighted field, or else the first field. Example: [A, B
     * highlighted] picks B, while [A, B] with none highlighted picks A. An empty list hides the
     * summary.
     */
    private fun refreshRating(targets: FieldProgressList) {
        val field = targets
            .firstOrNull { it.highlighted }
            ?: targets.firstOrNull()

        if (field != null) {
            // A missing percentage is shown as 0, and the needle animates to the value over 500
            // ms.
            val percentage = (field.percentage ?: 0.0).toFloat()

            view.findViewById<PointerSpeedometer>(ViewIds.target_ach_speedometer)
                .speedTo(percentage, 500)
            view.findViewById<PointerSpeedometer>(ViewIds.target_ach_speedometer).setWithTremble(false)
            view.findViewById<ConstraintLayout>(ViewIds.target_ach_summary).setVisibility(View.VISIBLE)
            view.findViewById<TextView>(ViewIds.target_ach_field_name).setText(field.fieldName)
            view.findViewById<TextView>(ViewIds.target_ach_max).setText(field.maxLabel)
            view.findViewById<TextView>(ViewIds.target_ach_total).setText(field.totalLabel)
            // The field's colour replaces the emerald colour that applyTheme set on the
            // speedometer.
            view.findViewById<PointerSpeedometer>(ViewIds.target_ach_speedometer).setSpeedometerColor(field.color)
        } else {
            view.findViewById<ConstraintLayout>(ViewIds.target_ach_summary).setVisibility(View.GONE)
        }
    }

    /**
     * Runs once from initialize. It sets the static labels, colours and initial visibility that
     * later loads and toggles build upon.
     */
    private fun applyTheme() {
        themer.styleCardWithAccentText(
            view.findViewById<ConstraintLayout>(ViewIds.worker_target_ach_container),
            listOf<TextView>(
                view.findViewById(ViewIds.target_ach_no_targets),
                view.findViewById(ViewIds.target_ach_target_label),
                view.findViewById(ViewIds.target_ach_achieved_label)
            ),
            listOf<TextView>(
                view.findViewById(ViewIds.target_ach_title),
                view.findViewById(ViewIds.target_ach_field_name),
                view.findViewById(ViewIds.target_ach_max),
                view.findViewById(ViewIds.target_ach_total)
            )
        )
        view.findViewById<TextView>(ViewIds.worker_target_ach_details).setTextColor(themer.secondaryColor)

        view.findViewById<TextView>(ViewIds.target_ach_title).setText(localiser.getString("jobs.tarach.ach"))
        view.findViewById<TextView>(ViewIds.worker_target_ach_details)
            .setText(localiser.getString("jobs.tarach.view_details"))
        view.findViewById<TextView>(ViewIds.target_ach_no_targets).setText(localiser.getString("jobs.tarach.no_targets"))

        view.findViewById<TextView>(ViewIds.target_ach_target_label).setText(localiser.getString("jobs.tarach.target"))
        view.findViewById<TextView>(ViewIds.target_ach_achieved_label)
            .setText(localiser.getString("jobs.tarach.achieved"))

        // Dims the no-targets text so it reads as secondary to the summary values.
        view.findViewById<TextView>(ViewIds.target_ach_no_targets).setAlpha(0.4f)

        view.findViewById<ProgressWheel>(ViewIds.target_ach_loader).setBarColor(themer.textOnCardColor)

        // Both arrows are recoloured once and cached, so toggleDetails only has to swap bitmaps on
        // each tap.
        expandArrow = UiUtils.setIconColor(
            activity,
            R.drawable.expand_arrow,
            themer.textOnCardColor
        )

        collapseArrow = UiUtils.setIconColor(
            activity,
            R.drawable.collapse_arrow,
            themer.textOnCardColor
        )

        val starSelected =
            UiUtils.setIconColor(activity, R.drawable.star_selected, themer.orangeColor())
        val arrow = view.findViewById<ImageView>(ViewIds.worker_target_ach_arrow)
        arrow.setImageBitmap(expandArrow)

        val stars = view.findViewById<MaterialRatingBar>(ViewIds.target_ach_rating)
        // The orange tint is applied only when the stars use a LayerDrawable. Any other drawable
        // keeps its own colours.
        if (stars.progressDrawable is LayerDrawable) {
            // tint the progress layer of the rating stars
            val layers = stars.progressDrawable as LayerDrawable
            layers.getDrawable(2)
                .setColorFilter(themer.orangeColor(), PorterDuff.Mode.SRC_ATOP)
        }

        // The list starts hidden, which is consistent with expanded being true and with the expand
        // arrow set above.
        view.findViewById<RecyclerView>(ViewIds.worker_target_ach_list).setVisibility(View.GONE)

        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        view.findViewById<RecyclerView>(ViewIds.worker_target_ach_list).setNestedScrollingEnabled(false)

        view.findViewById<PointerSpeedometer>(ViewIds.target_ach_speedometer)
            .setUnitTextColor(themer.textOnCardColor)
        view.findViewById<PointerSpeedometer>(ViewIds.target_ach_speedometer)
            .setSpeedometerColor(themer.emeraldColor)
        view.findViewById<PointerSpeedometer>(ViewIds.target_ach_speedometer)
            .setSpeedTextColor(themer.textOnCardColor)
    }

    /**
     * Hides every result view and starts the spinner. It is called at the start of each fetch,
     * before any callback can answer.
     */
    private fun showLoading() {
        view.findViewById<RelativeLayout>(ViewIds.target_ach_loader_container).setVisibility(View.VISIBLE)
        view.findViewById<ProgressWheel>(ViewIds.target_ach_loader).spin()
        view.findViewById<ConstraintLayout>(ViewIds.target_ach_summary).setVisibility(View.GONE)
        view.findViewById<View>(ViewIds.worker_target_ach_divider).setVisibility(View.GONE)
        view.findViewById<TextView>(ViewIds.worker_target_ach_details).setVisibility(View.GONE)
        view.findViewById<MaterialRatingBar>(ViewIds.target_ach_rating).setVisibility(View.GONE)
        view.findViewById<TextView>(ViewIds.target_ach_no_targets).setVisibility(View.GONE)
    }

    /**
     * Counts targets whose percentage is at least 100, and a null percentage counts as not
     * reached. Example: [120, 100, 99.9, null] gives 2.
     */
    private fun refreshRatingFromTargets(targets: FieldProgressList) {
        val satisfied = targets
            .filter { fieldProgress ->
                val percentage = fieldProgress.percentage
                percentage != null && percentage >= 100.0
            }

        val rating = view.findViewById<MaterialRatingBar>(ViewIds.target_ach_rating)

        // The star count and the rating are both set to the satisfied count, so every shown star
        // is filled, and zero satisfied targets shows zero stars. Disabling the bar keeps the user
        // from changing it.
        rating.setNumStars(satisfied.size)

        rating.setRating(satisfied.size.toFloat())
        rating.isEnabled = false
    }

    /**
     * Flips expanded and swaps the label, the arrow and the list visibility together, so the three
     * always agree.
     */
    private fun toggleDetails() {
        if (expanded) {
            expanded = false
            view.findViewById<TextView>(ViewIds.worker_target_ach_details)
                .setText(localiser.getString("jobs.tarach.hide_details"))
            val arrow = view.findViewById<ImageView>(ViewIds.worker_target_ach_arrow)
            arrow.setImageBitmap(collapseArrow)
            view.findViewById<RecyclerView>(ViewIds.worker_target_ach_list).setVisibility(View.VISIBLE)
        } else {
            expanded = true
            view.findViewById<TextView>(ViewIds.worker_target_ach_details)
                .setText(localiser.getString("jobs.tarach.view_details"))
            val arrow = view.findViewById<ImageView>(ViewIds.worker_target_ach_arrow)
            arrow.setImageBitmap(expandArrow)
            view.findViewById<RecyclerView>(ViewIds.worker_target_ach_list).setVisibility(View.GONE)
        }
    }

    /**
     * A stateless object that only reads the holder's views and the given field, so one instance
     * serves every row.
     */
    private object FieldRowBinder : Function3<View, Presenter.Holder, FieldProgress, Unit> {
        override fun invoke(view: View, holder: Presenter.Holder, field: FieldProgress) {
            // Rows are recycled, so the breakdown link is hidden first and shown again below only
            // when the field has countsByType entries. Otherwise a reused row could keep a
            // previous row's link.
            holder.itemView.findViewById<TextView>(ViewIds.target_ach_list_breakdown).setVisibility(View.GONE)

            holder.itemView.findViewById<TextView>(ViewIds.target_ach_list_field_name).setText(field.fieldName)
            holder.itemView.findViewById<TextView>(ViewIds.target_ach_list_max).setText(field.maxLabel)
            holder.itemView.findViewById<TextView>(ViewIds.target_ach_list_total).setText(field.totalLabel)

            // A missing percentage becomes 0. The text uses two decimals in the default locale,
            // while the bar truncates. Example: 87.456 is shown as "87.46 %" with a progress of
            // 87.
            val percentage = (field.percentage ?: 0.0).toFloat()
            holder.itemView.findViewById<TextView>(ViewIds.target_ach_list_percentage)
                .setText(String.format("%.2f", percentage) + " %")
            holder.itemView.findViewById<MaterialProgressBar>(ViewIds.target_ach_list_progress)
                .setProgress(percentage.toInt())
            holder.itemView.findViewById<MaterialProgressBar>(ViewIds.target_ach_list_progress)
                .setSupportProgressTintList(ColorStateList.valueOf(field.color))

            if (field.countsByType.isNotEmpty()) {
                holder.itemView.findViewById<TextView>(ViewIds.target_ach_list_breakdown).setVisibility(View.VISIBLE)
            }
        }
    }
}
