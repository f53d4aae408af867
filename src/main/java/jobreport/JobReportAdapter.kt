/*
 * Shows job report entries as theme-styled title cards in a RecyclerView. The adapter reads
 * belviVex by position, casts each entry to GroupRule and keeps that rule on the view holder
 * during binding. Tapping a card opens JobReportModalActivity with the level, the feature id and
 * the rule's string form.
 */
package jobreport

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import io.aida.plato.activities.workforce.reports.excel.JobReportModalActivity
import io.aida.plato.models.CommentList2
import io.aida.plato.models.GroupRule
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class JobReportAdapter(
    private val context: Context,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val belviVex: CommentList2,
    private val themer: ThemeHelper
) : RecyclerView.Adapter<JobReportAdapter.JobReportViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return belviVex.size
    }

    override fun onBindViewHolder(holder: JobReportViewHolder, position: Int) {

        // Every element of belviVex must be a GroupRule. Any other element type throws
        // ClassCastException while binding.
        val report = belviVex[position] as GroupRule
        // The holder keeps the bound rule, so the click listener set up once in init opens
        // whichever report the recycled view currently shows.
        holder.jobReport = report

        val title = report.title

        // Both branches set visibility because holders are reused, so a card hidden for a blank
        // title must be shown again when it later binds a titled report.
        if (StringUtils.isBlank(title)) {
            holder.titleView.visibility = View.GONE
        } else {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = title
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): JobReportViewHolder {
        val view = inflater.inflate(R.layout.tab_section_card, parent, false)
        return JobReportViewHolder(view, themer)
    }

    inner class JobReportViewHolder(itemView: View, themer: ThemeHelper) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById<View>(com.facebook.R.id.title) as TextView
        var jobReport: GroupRule? = null

        init {
            val textViews = Arrays.asList(titleView)
            themer.styleCardWithAccentText(itemView, textViews, ArrayList())
            itemView.setOnClickListener { v -> onItemClick(this@JobReportAdapter, this, v) }
        }
    }

    /**
     * jobReport is non-null only after onBindViewHolder has run for this holder, and the !! throws
     * if a click arrives before that. The report travels under job_report as its toString() text.
     */
    private fun onItemClick(adapter: JobReportAdapter, holder: JobReportViewHolder, view: View) {
        val intent = Intent(adapter.context, JobReportModalActivity::class.java)
        IntentExtrasBuilder(intent).putLevel(adapter.level)
            .putString("feature_id", adapter.featureId)
            .putString("job_report", holder.jobReport!!.toString()).applyExtras()

        adapter.context.startActivity(intent)
    }
}
