/*
 * Shows each entry of a column list as a name and value pair inside a card, inflating a list row
 * for layout mode 0 and a grid row for any other mode. Each bind resets text sizes, and in mode 1
 * it reapplies theme styling and then any per-column card and text colours. When a column has no
 * name, its display value moves into the name view at the larger size and the value view is
 * hidden.
 */
package app.jobreport

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.StringUtils
import io.aida.plato.models.Label
import io.aida.plato.models.PostList8
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * layoutMode is the section type handed down by JobReportSectionAdapter, so the section and its
 * rows agree on list or grid.
 */
class JobReportColumnAdapter(
    private val context: Context,
    private val columns: PostList8,
    private val layoutMode: Int,
    private val level: OrganisationLevel
) : RecyclerView.Adapter<JobReportColumnAdapter.ColumnViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val styler = ThemeHelper(context, level)
    private val labels = StringResolver(context, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColumnViewHolder {
        // layout mode 0 is a list, any other value a grid
        val view = when (layoutMode) {
            0 -> inflater.inflate(R.layout.job_report_column_list, parent, false)
            else -> inflater.inflate(R.layout.job_report_column_grid, parent, false)
        }
        return ColumnViewHolder(view)
    }

    override fun onBindViewHolder(holder: ColumnViewHolder, position: Int) {
        // Every entry is expected to be a Label, and any other type fails the cast with a
        // ClassCastException.
        val column = columns.get(position) as Label
        holder.bind(column)

        // Sizes are reset on every bind because holders are recycled, and the no-name branch below
        // enlarges the name to 16sp, which would otherwise stick to a reused row.
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        holder.value.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)

        when (layoutMode) {
            1 -> {
                // Theme styling runs first so that the per-column colours below are applied on top
                // of it.
                holder.applyStyles()

                // card background from column setting
                if (StringUtils.hasText(column.backgroundColor)) {
                    holder.card.setBackgroundColor(styler.parseColor(column.backgroundColor))
                }

                // Override text color if textBackground is set
                if (StringUtils.hasText(column.textBackground)) {
                    holder.name.setTextColor(styler.parseColor(column.textBackground))
                    holder.value.setTextColor(styler.parseColor(column.textBackground))
                }
            }
        }

        // For example, a column named "Hours" shows "Hours" above its display value, while a
        // column with no name shows only its display value, in the name view at 16sp.
        if (StringUtils.hasText(column.name)) {
            // Visibility is set in both branches because a recycled holder may still be GONE from
            // an earlier no-name column.
            holder.value.visibility = View.VISIBLE
            holder.name.text = column.name
            holder.value.text = column.getDisplayValue(labels)
        } else {
            holder.value.visibility = View.GONE
            holder.name.text = column.getDisplayValue(labels)
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        }
    }

    override fun getItemCount(): Int {
        return columns.size
    }

    inner class ColumnViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val card: View = itemView.findViewById(R.id.card)
        val name: TextView = itemView.findViewById(R.id.name)
        val value: TextView = itemView.findViewById(R.id.value)

        /**
         * Every holder is styled once when created, and mode-1 rows are styled again on each bind.
         */
        init {
            applyStyles()
        }

        fun bind(column: Label) {
        }

        fun applyStyles() {
            styler.styleCardWithAccentText(card, listOf(name, value), ArrayList())
        }
    }
}
