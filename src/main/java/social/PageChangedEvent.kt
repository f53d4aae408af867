package social

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.config.OrganisationLevel
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.feed.TimelineViewHolder
import app.ui.base.ThemeHelper
import io.aida.plato.models.Rankable2
import io.aida.plato.models.TimelineItemList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * The social timeline's list (the adapter class social.TimelineFragment names): tweets and Instagram posts in the
 * timeline's cards (TimelineViewHolder), whose button lets a moderator publish or hide each one.
 */
class PageChangedEvent(private val context: Context, private val level: OrganisationLevel, items: TimelineItemList,
                       listener: EndlessScrollListener, layout: View) :
    BaseFilterAdapter<Rankable2, TimelineViewHolder<Rankable2>>(context, level, items, listener, layout) {
    private val inflater = LayoutInflater.from(context)
    private val themer = ThemeHelper(context, level)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimelineViewHolder<Rankable2> =
        TimelineViewHolder(inflater.inflate(R.layout.adaptive_card, parent, false), level, context, themer,
            false, true, false, false, false, null, null, ArrayList())

    override fun onBindViewHolder(holder: TimelineViewHolder<Rankable2>, position: Int) {
        holder.resetViews()
        holder.setItemAndBind(position, visibleItems[position])
    }
}
