/*
 * Lists an agenda's tracks and then its locations as one set of toggle rows under two sticky
 * headers, and records which ones the user picks. Each section starts with at most four rows. A
 * "more" label on the last shown row of a cut-off section calls showAllTracks or showAllLocations,
 * and either call rebinds every row. Each row's holder keeps its track or location, and a tap adds
 * it to or removes it from filteredTracks or filteredLocations. Callers read those lists back
 * through selectedTracks and selectedLocations, and reset swaps in empty ones.
 */
package app.agenda

import android.content.Context
import android.graphics.drawable.GradientDrawable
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
import app.util.StringUtils
import app.util.UiUtils
import io.aida.plato.models.ColoredTitle
import io.aida.plato.models.LocationList5
import io.aida.plato.models.ModelList
import io.aida.plato.models.Sessions
import io.aida.plato.models.Venue
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import java.util.Arrays

/**
 * The selection lists passed in are the same objects that row taps edit, so the caller's lists
 * change until reset replaces them.
 */
class SessionFilterAdapter(
    private val context: Context, sessions: Sessions,
    level: OrganisationLevel, featureId: String, private var filteredTracks: ModelList,
    private var filteredLocations: LocationList5
) : RecyclerView.Adapter<SessionFilterAdapter.SessionViewHolder>(),
    StickyHeaderAdapter<SessionFilterAdapter.HeaderViewHolder> {
    private val locations: LocationList5 = sessions.locations
    private val tracks: ModelList = sessions.tracks
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val colorHelper = ThemeHelper(context, level)
    private val stringProvider = StringResolver(context, level)
    private var showAllLocations = false
    private var showAllTracks = false

    /**
     * Location rows shown: at most 4 until showAllLocations is set. For example, 10 locations give
     * 4 rows, then 10; 3 locations give 3 either way.
     */
    private val numLocationsToShow: Int
        get() {
            val numLocations = locations.size

            if (!showAllLocations && numLocations > 4) {
                return 4
            }

            return numLocations
        }

    /**
     * Same cap as for locations, controlled by showAllTracks.
     */
    private val numTracksToShow: Int
        get() {
            val numTracks = tracks.size

            if (!showAllTracks && numTracks > 4) {
                return 4
            }

            return numTracks
        }

    val selectedLocations: LocationList5
        get() = filteredLocations

    val selectedTracks: ModelList
        get() = filteredTracks

    // Tracks are grouped under header 1, locations under header 2
    override fun getHeaderId(position: Int): Long {
        // Uses the capped track count. With 6 tracks collapsed, positions 0–3 get header 1 and
        // every later position gets header 2.
        return (if (position < numTracksToShow) 1 else 2).toLong()
    }

    override fun getItemCount(): Int {
        val numTracks = numTracksToShow
        val numLocations = numLocationsToShow

        // Tracks fill the first positions and locations follow. For example, 6 tracks and 3
        // locations collapsed give 4 + 3 = 7 rows.
        return numTracks + numLocations
    }

    /**
     * New empty lists replace the selections rather than clearing them, so lists passed to the
     * constructor or read earlier from the getters keep their contents.
     */
    fun reset() {
        filteredLocations = LocationList5()
        filteredTracks = ModelList()
        notifyDataSetChanged()
    }

    fun showAllLocations() {
        showAllLocations = true
        notifyDataSetChanged()
    }

    fun showAllTracks() {
        showAllTracks = true
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: HeaderViewHolder, position: Int) {
        // Uses the same position test as getHeaderId, so header titles and rows agree on where
        // tracks end.
        val numTracks = numTracksToShow
        if (position < numTracks) {
            headerViewHolder.titleView.text = stringProvider.getString("agenda_filter.labels.tracks")
        } else {
            headerViewHolder.titleView.text = stringProvider.getString("agenda_filter.labels.locations")
        }
        headerViewHolder.bindTitle()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {
        val numTracks = numTracksToShow
        // Holders are reused, so the more label is hidden first and shown again only on the row
        // that qualifies.
        holder.moreView.visibility = View.GONE

        if (position < numTracks) {
            holder.indicator.visibility = View.VISIBLE
            val track = tracks[position]
            holder.titleView.text = track.title
            holder.track = track
            // The other field is cleared because the click handlers treat a non-null track as a
            // track row and anything else as a location row.
            holder.location = null

            // The cast requires the indicator background in session_filter_item to be a
            // GradientDrawable. A track without a colour gets the theme surface colour.
            if (StringUtils.isNotEmpty(track.color)) {
                (holder.indicator.background as GradientDrawable).setColor(colorHelper.parseColor(track.color!!))
            } else {
                (holder.indicator.background as GradientDrawable).setColor(colorHelper.surfaceColor)
            }

            if (filteredTracks.contains(track)) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                holder.selectedIcon.visibility = View.INVISIBLE
            }

            // The label appears only on the last collapsed track row, and only when tracks were
            // cut off. With 6 tracks, position 3 gets it; with 4 tracks, no row does.
            if (!showAllTracks && position == numTracks - 1 && numTracks != tracks.size) {
                holder.moreView.visibility = View.VISIBLE
            }
        } else {
            holder.indicator.visibility = View.GONE
            // Location rows start after the shown tracks, so with 4 tracks shown, position 5 reads
            // locations[1].
            val location = locations[position - numTracks]
            holder.titleView.text = location.title
            holder.location = location
            holder.track = null

            if (filteredLocations.contains(location)) {
                holder.selectedIcon.visibility = View.VISIBLE
            } else {
                holder.selectedIcon.visibility = View.INVISIBLE
            }

            val numLocations = numLocationsToShow

            // This is the last row overall when locations are cut off. With 4 tracks and 10
            // locations collapsed, position 7 gets the label.
            if (!showAllLocations && position == numTracks + numLocations - 1 && numLocations != locations.size) {
                holder.moreView.visibility = View.VISIBLE
            }
        }

        holder.bind()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): HeaderViewHolder {
        val view = inflater.inflate(R.layout.text_header_item, viewGroup, false)
        return HeaderViewHolder(view)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val view = inflater.inflate(R.layout.session_filter_item, parent, false)
        return SessionViewHolder(view)
    }

    inner class SessionViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: TextView
        val card: View
        val selectedIcon: ImageView
        val indicator: View
        val moreView: TextView
        val separator: View
        var track: ColoredTitle? = null
        var location: Venue? = null

        init {
            titleView = itemView.findViewById(R.id.title)
            card = itemView.findViewById(R.id.card)
            selectedIcon = itemView.findViewById(R.id.selected)
            indicator = itemView.findViewById(R.id.indicator)
            moreView = itemView.findViewById(R.id.more)
            moreView.visibility = View.GONE
            separator = itemView.findViewById(R.id.card_separator)

            // A tap edits the selection lists and flips the check mark directly, without notifying
            // the adapter.
            itemView.setOnClickListener {
                if (track != null) {
                    if (selectedTracks.contains(track!!)) {
                        selectedTracks.remove(track!!)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        selectedTracks.add(track!!)
                        selectedIcon.visibility = View.VISIBLE
                    }
                } else {
                    if (selectedLocations.contains(location)) {
                        selectedLocations.remove(location)
                        selectedIcon.visibility = View.INVISIBLE
                    } else {
                        location?.let { selectedLocations.add(it) }
                        selectedIcon.visibility = View.VISIBLE
                    }
                }
            }

            // A location row's label expands locations; any other row's label expands tracks.
            moreView.setOnClickListener {
                if (location != null) {
                    showAllLocations()
                } else {
                    showAllTracks()
                }
            }
        }

        /**
         * Styling and the tinted check mark are redone on every bind, after onBindViewHolder has
         * set the content and visibility.
         */
        fun bind() {
            colorHelper.styleCardWithAccentText(card, Arrays.asList(titleView), ArrayList())

            val checkMark = UiUtils.getTintedBitmap(context, R.drawable.modal_ok, colorHelper.accentTextColor)
            selectedIcon.setImageBitmap(checkMark)

            colorHelper.styleCardWithAccentText(moreView, Arrays.asList(moreView), ArrayList())
            separator.setBackgroundColor(colorHelper.accentTextColor)
        }
    }

    inner class HeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: TextView =
            itemView.findViewById(R.id.title)

        fun bindTitle() {
            colorHelper.styleCard(itemView, Arrays.asList(titleView), ArrayList())
        }
    }
}
