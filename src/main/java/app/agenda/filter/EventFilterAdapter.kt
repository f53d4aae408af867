/*
 * Backs a RecyclerView list of filter choices: the session list's topic categories come first,
 * then its locations, each under a sticky header. Positions below the shown category count map
 * into categories, and later positions map into locations offset by that count. getHeaderId,
 * onBindHeaderViewHolder and onBindViewHolder all use this same split. Each section shows at most
 * four entries until its "more" row is tapped, which sets an expanded flag and rebinds everything.
 * Tapping an item toggles it in selectedCategories or selectedLocations, which callers can read
 * but not reassign; resetFilters swaps both for empty lists.
 */
package app.agenda.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.UiUtils
import io.aida.plato.models.EventList
import io.aida.plato.models.LocationList5
import io.aida.plato.models.SessionList
import io.aida.plato.models.Titled
import io.aida.plato.models.Venue
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter

class EventFilterAdapter(
    private val context: Context,
    events: SessionList,
    level: OrganisationLevel,
    featureId: String,
    filteredLocations: LocationList5,
    filteredCategories: EventList
) : RecyclerView.Adapter<EventFilterAdapter.FilterItemViewHolder>(),
        StickyHeaderAdapter<EventFilterAdapter.HeaderViewHolder> {

    private val categories: EventList = events.getTopics()

    private val locations: LocationList5 = events.locations

    /**
     * Holds the same list object the caller passed in, so toggles made through this adapter act on
     * that object.
     */
    var selectedCategories: EventList? = filteredCategories
        private set

    var selectedLocations: LocationList5 = LocationList5()
        private set

    /**
     * Property initializers and init blocks run in declaration order, so the empty default above
     * is replaced by the caller's list immediately.
     */
    init {
        selectedLocations = filteredLocations
    }

    private val translator: StringResolver = StringResolver(context, level)

    private var categoriesExpanded = false

    private var locationsExpanded = false

    private val theme: ThemeHelper = ThemeHelper(
        context,
        level
    )

    // Only the first four entries of a section are shown until it is expanded.
    private fun getCategoryCount(): Int {
        // With 6 categories and no expansion this returns 4; with 3 categories it returns 3
        // whether expanded or not.
        return if (categoriesExpanded || categories.size <= 4) {
            categories.size
        } else {
            4
        }
    }

    private fun getLocationCount(): Int {
        return if (locationsExpanded || locations.size <= 4) {
            locations.size
        } else {
            4
        }
    }

    // Header 1 groups the categories, header 2 the locations.
    override fun getHeaderId(position: Int): Long {
        // With 4 categories shown, positions 0 to 3 get header 1 and position 4 onward gets header
        // 2, so the headers follow the collapsed or expanded size.
        return (if (position < getCategoryCount()) 1 else 2).toLong()
    }

    override fun getItemCount(): Int {
        return getCategoryCount() + getLocationCount()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): FilterItemViewHolder {
        return FilterItemViewHolder(
            inflater.inflate(
                R.layout.event_filter_item,
                viewGroup,
                false
            )
        )
    }

    override fun onCreateHeaderViewHolder(parent: ViewGroup): HeaderViewHolder {
        return HeaderViewHolder(inflater.inflate(R.layout.text_header_item, parent, false))
    }

    fun resetFilters() {
        selectedLocations = LocationList5()
        selectedCategories = EventList()
        notifyDataSetChanged()
    }

    fun expandCategories() {
        categoriesExpanded = true
        notifyDataSetChanged()
    }

    fun expandLocations() {
        locationsExpanded = true
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(holder: HeaderViewHolder, position: Int) {
        if (position < getCategoryCount()) {
            holder.title.text = translator.getString("agenda_filter.labels.categories")
        } else {
            holder.title.text = translator.getString("agenda_filter.labels.locations")
        }

        holder.applyHeaderTheme()
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        val categoryCount = getCategoryCount()

        // Holders are recycled, so a row that showed "more" earlier would keep it unless it is
        // hidden here first.
        holder.moreView.visibility = View.GONE

        if (position < categoryCount) {

            val item = categories.get(position)

            holder.titleView.text = item.title
            holder.category = item
            // Clearing the other field matters because toggleSelection and onMoreClick pick the
            // section by which of the two fields is non-null.
            holder.selectedLocation = null

            if (selectedCategories!!.contains(item)) {
                holder.selectedIconView.visibility = View.VISIBLE
            } else {
                holder.selectedIconView.visibility = View.INVISIBLE
            }

            val isLastCategory = position == categoryCount - 1
            val isCategoryFull = categoryCount == categories.size
            // With 6 categories collapsed, categoryCount is 4; position 3 is the last shown and 4
            // differs from 6, so that row shows "more".
            if (!categoriesExpanded && isLastCategory && !isCategoryFull) {
                holder.moreView.visibility = View.VISIBLE
            }
        } else {
            // Location rows start after the categories: with categoryCount 4, position 5 reads
            // locations[1].
            val location = locations[position - categoryCount]

            holder.titleView.text = location.title
            holder.selectedLocation = location
            holder.category = null

            if (selectedLocations.contains(location)) {
                holder.selectedIconView.visibility = View.VISIBLE
            } else {
                holder.selectedIconView.visibility = View.INVISIBLE
            }

            val locationCount = getLocationCount()
            // The last location row sits at categoryCount plus locationCount minus one, e.g. 4 + 4
            // - 1 = 7.
            val isLastLocation = position == categoryCount + locationCount - 1
            val isLocationFull = locationCount == locations.count()
            if (!locationsExpanded && isLastLocation && !isLocationFull) {
                holder.moreView.visibility = View.VISIBLE
            }
        }

        holder.applyItemTheme()
    }

    /**
     * Declared after the init block, but it is first read in onCreateViewHolder, which runs only
     * after construction has finished.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    inner class FilterItemViewHolder(itemView: View) :
        BaseViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title)

        val moreView: TextView = itemView.findViewById(R.id.more)

        private val cardView: View = itemView.findViewById(R.id.card)

        var selectedIconView: ImageView = itemView.findViewById(R.id.selected)
            private set

        private val cardSeparator: View = itemView.findViewById(R.id.card_separator)

        var category: Titled? = null

        var selectedLocation: Venue? = null

        init {
            moreView.visibility = View.GONE

            itemView.setOnClickListener { this.toggleSelection(it) }
            moreView.setOnClickListener { this.onMoreClick(it) }
        }

        // Updates the icon on this row directly instead of calling notifyDataSetChanged, so the
        // rest of the list is not rebound.
        private fun toggleSelection(view: View) {
            if (category != null) {
                if (selectedCategories!!.contains(category!!)) {
                    selectedCategories!!.remove(category!!)
                    selectedIconView.visibility = View.INVISIBLE
                } else {
                    selectedCategories!!.add(category!!)
                    selectedIconView.visibility = View.VISIBLE
                }
            } else {
                // A location row always has selectedLocation set by onBindViewHolder, so this
                // branch works on that venue.
                if (selectedLocations.contains(selectedLocation)) {
                    selectedLocations.remove(selectedLocation)
                    selectedIconView.visibility = View.INVISIBLE
                } else {
                    selectedLocations.add(selectedLocation!!)
                    selectedIconView.visibility = View.VISIBLE
                }
            }
        }

        // Location rows carry a non-null selectedLocation and category rows have it cleared, so
        // this picks the section whose "more" row was tapped.
        private fun onMoreClick(view: View) {
            if (selectedLocation != null) {
                expandLocations()
            } else {
                expandCategories()
            }
        }

        // Runs on every bind; it styles the card and the "more" label and tints the check icon
        // with the theme's accent text colour.
        fun applyItemTheme() {
            theme.styleCardWithAccentText(
                cardView,
                Arrays.asList(titleView),
                ArrayList()
            )
            theme.styleCardWithAccentText(moreView, Arrays.asList(moreView), ArrayList())
            val okIcon = UiUtils.getTintedBitmap(
                context,
                R.drawable.modal_ok,
                theme.getAccentTextColor()
            )
            // The separator uses the same accent colour as the icon so a row's parts match.
            cardSeparator.setBackgroundColor(theme.getAccentTextColor())
            selectedIconView.setImageBitmap(okIcon)
        }
    }

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView = itemView.findViewById(R.id.title)

        /**
         * Headers are styled through styleCard rather than the accent variant used for item rows.
         */
        fun applyHeaderTheme() {
            theme.styleCard(itemView, Arrays.asList(title), ArrayList())
        }
    }
}
