/*
 * Renders each section of a SectionList as a card with a title and a content text. Either text is
 * hidden when empty.
 */
package app.info

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.ThemeHelper
import app.util.StringUtils
import io.aida.plato.models.SectionList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class TabSectionAdapter(context: Context, private val sections: SectionList, private val themer: ThemeHelper): RecyclerView.Adapter<TabSectionAdapter.SectionViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return sections.size
    }

    override fun onBindViewHolder(holder: SectionViewHolder, position: Int) {
        val section = sections[position]

        val title = section.title
        // Visibility is set on both branches because holders are reused: a title hidden for one
        // section would stay hidden for the next.
        if (StringUtils.isEmpty(title)) {
            holder.titleView.visibility = View.GONE
        } else {
            holder.titleView.visibility = View.VISIBLE
            holder.titleView.text = title
        }

        val content = section.content
        // Same reuse rule as the title: empty content hides the view and non-empty content shows
        // it again.
        if (StringUtils.isEmpty(content)) {
            holder.contentView.visibility = View.GONE
        } else {
            holder.contentView.visibility = View.VISIBLE
            holder.contentView.text = content
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolder {
        val view = inflater.inflate(R.layout.tab_section_card, parent, false)
        return SectionViewHolder(view, themer)
    }

    /**
     * Styling runs once per holder at creation, not on every bind; the title gets accent text and
     * the content plain text.
     */
    inner class SectionViewHolder(view: View, themer: ThemeHelper) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<View>(R.id.title) as TextView
        val contentView = view.findViewById<View>(R.id.content) as TextView

        init {
            themer.styleCardWithAccentText(view, Arrays.asList(contentView), Arrays.asList(titleView))
        }

    }
}
