/*
 * Shows each ColumnSection of a group as a card whose inner list holds the section's columns.
 * Section type 0 lays the columns out as a vertical list, and any other type uses a grid with the
 * section's column count. The section type is also passed to JobReportColumnAdapter as its layout
 * mode. A separator line appears under every section except the last.
 */
package app.jobreport

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import io.aida.plato.models.ColumnSection
import io.aida.plato.models.GroupRule
import io.aida.plato.models.PostList10
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

class JobReportSectionAdapter(
    private val context: Context,
    private val sections: PostList10,
    jobReport: GroupRule,
    private val level: OrganisationLevel
) : RecyclerView.Adapter<JobReportSectionAdapter.SectionViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = inflater.inflate(R.layout.job_report_section_card, parent, false)
        return SectionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        // Every entry is expected to be a ColumnSection, and any other type fails the cast.
        val section = sections.get(position) as ColumnSection
        holder.bindSection(section)

        // section type 0 is a list, any other value a grid
        if (section.sectionType == 0) {
            holder.layoutManager = LinearLayoutManager(context)
        } else {
            // A columnCount of 3 places the columns three to a row, and GridLayoutManager rejects
            // a span count below 1.
            holder.layoutManager = GridLayoutManager(context, section.columnCount)
        }

        // Passing the section type as the layout mode means a type-1 section also gets the
        // per-column colour overrides in JobReportColumnAdapter.
        holder.columnAdapter = JobReportColumnAdapter(context, section.columns, section.sectionType, level)
        holder.columnsList.layoutManager = holder.layoutManager
        holder.columnsList.adapter = holder.columnAdapter
        holder.columnsList.setHasFixedSize(true)

        // With three sections, positions 0 and 1 show the separator and position 2 hides it; both
        // branches set visibility because holders are recycled.
        if (position != itemCount - 1) {
            holder.separator.visibility = View.VISIBLE
        } else {
            holder.separator.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return sections.size
    }

    inner class SectionViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val card: View = itemView.findViewById(R.id.card)
        val columnsList: RecyclerView = itemView.findViewById(R.id.report_sections)
        val separator: View = itemView.findViewById(R.id.sep)

        var columnAdapter: JobReportColumnAdapter? = null
        var layoutManager: RecyclerView.LayoutManager? = null

        init {
            applyStyle()
        }

        fun applyStyle() {
            // The card surface and the separator's accent colour are set once per holder at
            // creation, since they do not depend on the bound section.
            styler.setCardSurface(card)
            separator.setBackgroundColor(styler.getAccentTextColor())
        }

        fun bindSection(section: ColumnSection) {
        }
    }
}
