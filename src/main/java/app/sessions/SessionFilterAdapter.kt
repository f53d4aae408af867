/*
 * Builds a two-section filter list with tracks first and locations after, each under its own
 * sticky header. Positions below numTracksToShow are tracks; the rest index into locations, offset
 * by that count. Each section shows at most four rows until the "more" row on its last visible row
 * is tapped, which expands that section for good. Tapping a row adds it to, or removes it from,
 * filteredTracks or filteredLocations. Callers read those lists back through selectedTracks and
 * selectedLocations.
 */
package app.sessions

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.OrganisationLevel
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.StringUtils
import app.util.UiUtils
import io.aida.plato.models.ColoredTitle
import io.aida.plato.models.LocationList5 as LocationList
import io.aida.plato.models.ModelList
import io.aida.plato.models.Sessions
import io.aida.plato.models.Venue
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Arrays

class SessionFilterAdapter(
    private val context: Context,
    sessions: Sessions,
    level: OrganisationLevel,
    featureId: String,
    private var filteredTracks: ModelList,
    private var filteredLocations: LocationList
) : RecyclerView.Adapter<SessionFilterAdapter.SessionViewHolder>(),
    StickyHeaderAdapter<SessionFilterAdapter.HeaderViewHolder> {

    /**
     * These are the full lists to display; the selections are kept apart in filteredTracks and
     * filteredLocations.
     */
    private val locations: LocationList = sessions.getLocations()
    private val tracks: ModelList = sessions.getTracks()

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val colors: ThemeHelper = ThemeHelper(context, level)
    private val strings: StringResolver = StringResolver(context, level)

    /**
     * Only expandTracks and expandLocations change these, and both only set them to true.
     */
    private var showAllTracks: Boolean = false
    private var showAllLocations: Boolean = false

    /**
     * Returns the same list object that the view holders change, so callers see taps as they
     * happen.
     */
    val selectedLocations: LocationList
        get() = filteredLocations

    val selectedTracks: ModelList
        get() = filteredTracks

    // Only the first four entries are shown until the list is expanded
    private val numTracksToShow: Int
        get() {
            val size = tracks.size
            // For example, seven tracks while collapsed give 4, and three tracks give 3.
            return if (showAllTracks || size <= 4) size else 4
        }

    private val numLocationsToShow: Int
        get() {
            val size = locations.size
            return if (showAllLocations || size <= 4) size else 4
        }

    override fun getHeaderId(position: Int): Long {

        // Track rows share header id 1 and location rows share id 2. With four tracks shown,
        // position 4 is the first location and gets id 2.
        return if (position < numTracksToShow) 1 else 2
    }

    override fun getItemCount(): Int {

        // For example, six tracks and two locations while collapsed give 4 + 2 = 6 rows.
        return numTracksToShow + numLocationsToShow
    }

    fun clearSelection() {

        // Both lists are replaced with new empty ones, so a list a caller got earlier from
        // selectedTracks or selectedLocations no longer tracks the adapter.
        filteredLocations = LocationList()
        filteredTracks = ModelList()

        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {

        if (position < numTracksToShow) {

            headerViewHolder.title.text = strings.getString("agenda_filter.labels.tracks")
        } else {

            headerViewHolder.title.text = strings.getString("agenda_filter.labels.locations")
        }

        headerViewHolder.applyStyles()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {

        val numTracks = numTracksToShow

        // Holders are recycled, so "more" is hidden first and shown again only on the last
        // collapsed row of a section.
        holder.more.visibility = View.GONE

        if (position < numTracks) {

            holder.indicator.visibility = View.VISIBLE

            val track = tracks[position]
            holder.title.text = track.title
            holder.track = track
            // Clearing location matters because onItemClick and onMoreClick choose their branch by
            // which field is non-null.
            holder.location = null

            // The cast assumes the indicator's background is a GradientDrawable. A track without
            // color text falls back to the surface color.
            if (StringUtils.hasText(track.color)) {

                (holder.indicator.background as GradientDrawable).setColor(colors.parseColor(track.color!!))
            } else {

                (holder.indicator.background as GradientDrawable).setColor(colors.surfaceColor)
            }

            if (filteredTracks.contains(track)) {

                holder.selected.visibility = View.VISIBLE
            } else {

                holder.selected.visibility = View.INVISIBLE
            }

            // With six tracks collapsed, numTracks is 4 and the row at position 3 shows "more".
            // With exactly four tracks, none does.
            if (!showAllTracks && position == numTracks - 1 && numTracks != tracks.size) {

                holder.more.visibility = View.VISIBLE
            }
        } else {

            holder.indicator.visibility = View.GONE

            // For example, with numTracks 4, position 5 shows locations[1].
            val location = locations[position - numTracks]
            holder.title.text = location.title
            holder.location = location
            holder.track = null

            if (filteredLocations.contains(location)) {

                holder.selected.visibility = View.VISIBLE
            } else {

                holder.selected.visibility = View.INVISIBLE
            }

            val numLocations = numLocationsToShow

            // With four tracks shown and six locations collapsed, numLocations is 4, so position 4
            // + 4 - 1 = 7 shows "more".
            if (!showAllLocations && position == numTracks + numLocations - 1 && numLocations != locations.size) {

                holder.more.visibility = View.VISIBLE
            }
        }

        holder.applyStyles()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): HeaderViewHolder {

        val view = inflater.inflate(R.layout.text_header_item, viewGroup, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {

        val itemView = inflater.inflate(R.layout.session_filter_item, parent, false)

        return SessionViewHolder(itemView)
    }

    fun expandLocations() {

        showAllLocations = true

        notifyDataSetChanged()
    }

    fun expandTracks() {

        showAllTracks = true

        notifyDataSetChanged()
    }

    inner class HeaderViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView = itemView.findViewById(com.facebook.R.id.title)

        fun applyStyles() {

            colors.styleCard(itemView, Arrays.asList(title), mutableListOf<TextView>())
        }
    }

    inner class SessionViewHolder internal constructor(itemView: View) : BaseViewHolder(itemView) {

        val title: TextView = itemView.findViewById(com.facebook.R.id.title)
        private val card: View = itemView.findViewById(R.id.card)
        val selected: ImageView = itemView.findViewById(R.id.selected)
        val indicator: View = itemView.findViewById(R.id.indicator)
        val more: TextView = itemView.findViewById(R.id.more)
        private val separator: View = itemView.findViewById(R.id.card_separator)

        var track: ColoredTitle? = null
        var location: Venue? = null

        init {
            // Listeners are attached once per holder and read track and location, which each bind
            // updates.
            itemView.setOnClickListener { view -> onItemClick(view) }
            more.setOnClickListener { view -> onMoreClick(view) }

            more.visibility = View.GONE
        }

        fun applyStyles() {

            colors.styleCardWithAccentText(card, Arrays.asList(title), mutableListOf<TextView>())

            val bitmap = UiUtils.getTintedBitmap(context, R.drawable.modal_ok, colors.accentTextColor)
            selected.setImageBitmap(bitmap)

            colors.styleCardWithAccentText(more, Arrays.asList(more), mutableListOf<TextView>())

            separator.setBackgroundColor(colors.accentTextColor)
        }

        private fun onItemClick(view: View) {

            if (track != null) {

                // Changes the shared selection list and this row's checkmark directly, without
                // notifying the adapter.
                if (selectedTracks.contains(track!!)) {

                    selectedTracks.remove(track!!)
                    selected.visibility = View.INVISIBLE
                } else {

                    selectedTracks.add(track!!)
                    selected.visibility = View.VISIBLE
                }
            } else {

                // This branch also runs when both fields are null; in that case add is skipped.
                if (selectedLocations.contains(location)) {

                    selectedLocations.remove(location)
                    selected.visibility = View.INVISIBLE
                } else {

                    location?.let { selectedLocations.add(it) }
                    selected.visibility = View.VISIBLE
                }
            }
        }

        private fun onMoreClick(view: View) {

            // A non-null location means this holder is showing a location row, so that section is
            // expanded; otherwise the tracks are.
            if (location != null) {

                expandLocations()
            } else {

                expandTracks()
            }
        }
    }
}
