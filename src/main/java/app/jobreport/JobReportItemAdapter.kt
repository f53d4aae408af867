/*
 * Shows each SectionGroup of a job report as a card holding a nested list of its sections, with a
 * summary title only on footer groups. Each bind builds a fresh LinearLayoutManager and
 * JobReportSectionAdapter for the group's sections and stores them on the holder along with the
 * group. A touch listener, registered once per holder, reads the holder's current group when any
 * section row is tapped. If that group has a job id, the listener opens the worker or customer job
 * modal, chosen by the job configuration, and passes the level, feature id and job id as extras.
 */
package app.jobreport

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.feature.UserService
import app.recycler.RecyclerTouchListener
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import io.aida.plato.activities.workforce.CustomerJobModalActivity
import io.aida.plato.activities.workforce.WorkerJobModalActivity
import io.aida.plato.models.GroupRule
import io.aida.plato.models.JobModel
import io.aida.plato.models.JobReport
import io.aida.plato.models.SectionGroup
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class JobReportItemAdapter(
    private val context: Context,
    private val items: JobReport,
    private val jobReport: GroupRule,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val jobConfiguration: JobModel
) : RecyclerView.Adapter<JobReportItemAdapter.ItemViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        val view = inflater.inflate(R.layout.job_report_item_card, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // Every entry is expected to be a SectionGroup, and any other type fails the cast.
        val item = items.get(position) as SectionGroup

        // The title's visibility is set in both branches because a recycled holder may have shown
        // it for an earlier footer.
        if (item.isFooter) {
            val section = StringResolver(context, level)
            holder.title.visibility = View.VISIBLE
            holder.title.text = section.getString("job_reports.labels.summary")
        } else {
            holder.title.visibility = View.GONE
        }

        // The click listener reads this field at tap time, so a recycled holder opens the job of
        // the group it currently shows.
        holder.item = item
        holder.layoutManager = LinearLayoutManager(context)
        // A new section adapter is built on each bind, so no section state carries over between
        // groups.
        holder.sectionAdapter = JobReportSectionAdapter(context, item.sections, jobReport, level)
        holder.sectionsList.layoutManager = holder.layoutManager
        holder.sectionsList.adapter = holder.sectionAdapter
        holder.sectionsList.setHasFixedSize(true)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class ItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val title: TextView = itemView.findViewById(com.facebook.R.id.title)
        private val card: View = itemView.findViewById(R.id.card)
        val sectionsList: RecyclerView = itemView.findViewById(R.id.report_sections)

        var layoutManager: RecyclerView.LayoutManager? = null
        var sectionAdapter: JobReportSectionAdapter? = null

        var item: SectionGroup? = null

        init {
            title.visibility = View.GONE
            bindSections()

            // The listener is added in init, so each holder gets exactly one; adding it in
            // onBindViewHolder would stack a new listener on every rebind.
            sectionsList.addOnItemTouchListener(
                RecyclerTouchListener(
                    context, sectionsList,
                    object : RecyclerTouchListener.ItemClickListener {
                        override fun onItemClick(view: View, position: Int) {
                            // onBindViewHolder sets item before the holder is shown, which the
                            // non-null assertion relies on.
                            val item = item!!
                            // The tapped position is not used, so every section row in a group
                            // opens the same job, and a group without a job id ignores taps.
                            if (StringUtils.hasText(item.jobId)) {
                                val userService = UserService(context, level)
                                userService.currentUser()
                                val intent: Intent
                                // Worker job configurations open WorkerJobModalActivity, and all
                                // others open CustomerJobModalActivity.
                                if (jobConfiguration.isWorkerJob()) {
                                    intent = Intent(context, WorkerJobModalActivity::class.java)
                                } else {
                                    intent = Intent(context, CustomerJobModalActivity::class.java)
                                }
                                // The modal receives the organisation level plus the "feature_id"
                                // and "item_id" extras.
                                IntentExtrasBuilder(intent)
                                    .putLevel(level)
                                    .putString("feature_id", featureId)
                                    .putString("item_id", item.jobId)
                                    .applyExtras()
                                context.startActivity(intent)
                            }
                        }

                        // Long presses on section rows do nothing.
                        override fun onItemLongClick(view: View, position: Int) {}
                    }
                )
            )
        }

        fun bindSections() {
            // The title is the only text view styled with the accent colour, and no further views
            // are passed in the empty list.
            styler.styleCardWithAccentText(
                card,
                object : ArrayList<TextView>() {
                    init {
                        add(title)
                    }
                },
                ArrayList()
            )
        }
    }
}
