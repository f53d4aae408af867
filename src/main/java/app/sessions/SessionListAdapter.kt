/*
 * Lists agenda sessions as cards and lets the caller narrow them by track, location and search
 * text. The full list stays in the base class's items, while a working copy is what getItemCount
 * and onBindViewHolder read. applyFilters resets that copy and stores the criteria, and
 * getItemCount then narrows the copy, so binding positions refer to the filtered list. Each bind
 * fills the title, time, location, banner, track chip and, for a logged-in user, an attendance
 * badge. Tapping a card or its location opens a modal, using the session stored on the holder at
 * bind time.
 */
package app.sessions

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.feature.RsvpRepository
import app.feed.ComparableListAdapter
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import com.squareup.picasso.Picasso
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.AgendaModel
import io.aida.plato.models.Organisation
import io.aida.plato.models.LocationList5
import io.aida.plato.models.ModelList
import io.aida.plato.models.Session
import org.threeten.bp.format.DateTimeFormatter
import java.util.Arrays
import java.util.Locale

class SessionListAdapter(
    private val context: Context,
    sessions: AgendaModel<Session>,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val layout: String
) : ComparableListAdapter<Session, SessionListAdapter.SessionViewHolder>(sessions) {

    /**
     * Filtering replaces this reference with narrowed copies and never touches items.
     */
    private var copy: AgendaModel<Session> = sessions.copy()
    private val inflater = LayoutInflater.from(context)

    private val themeHelper = ThemeHelper(context, level)
    private val attendanceHelper = RsvpRepository(context, featureId, level)
    private val locationHelper = StringResolver(context, level)
    /**
     * Built once per adapter and shared by all holders, so the tinted location icon is not
     * regenerated for each card.
     */
    private val placeholderBitmap: Bitmap = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, themeHelper.getAccentTextColor())

    /**
     * An empty list or empty text means that criterion is skipped.
     */
    private var filteredTracks = ModelList()
    private var filteredLocations = LocationList5()
    private var searchText = ""

    // Used for the default banner image
    private val featureLayoutSource: Organisation =
        OrganisationRepository(
            context,
            level
        ).getCachedOrganisation()

    /**
     * Each criterion narrows the current copy only when it is set. Example: with two tracks
     * chosen, no locations and the search text "keynote", the copy is filtered by tracks and then
     * by text, and its size is the count RecyclerView uses for positions in onBindViewHolder.
     */
    override fun getItemCount(): Int {

        if (!filteredTracks.isEmpty()) {
            copy = copy.filterByTracks(filteredTracks)
        }

        if (!filteredLocations.isEmpty()) {
            copy = copy.filterByLocations(filteredLocations)
        }

        if (StringUtils.isNotEmpty(searchText)) {
            copy = copy.filterBySearchText(searchText)
        }

        return copy.size
    }

    fun applyFilters(filteredTracks: ModelList, filteredLocations: LocationList5, searchText: String) {
        // Starting again from a fresh copy of items lets new criteria widen the list as well as
        // narrow it. notifyDataSetChanged makes RecyclerView call getItemCount, which is where the
        // filters are applied.
        copy = (items as AgendaModel<Session>).copy()
        this.filteredTracks = filteredTracks
        this.filteredLocations = filteredLocations
        this.searchText = searchText
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, position: Int) {

        val session = copy.get(position)

        val sessionTitle = session.title
        holder.itemView.findViewById<TextView>(R.id.title).text = sessionTitle

        val timeFormatString = "h:mm a"
        // With an English locale the "h:mm a" pattern yields text such as "9:05 AM", whatever the
        // device language.
        val dateFormat: DateTimeFormatter = DateTimeFormatter.ofPattern(timeFormatString, Locale.ENGLISH)
        holder.itemView.findViewById<TextView>(R.id.time).text =
            session.duration.format(dateFormat) + " - " + session.startTime.format(dateFormat)

        // Screen readers get "to" instead of the dash, so the range is spoken as words.
        holder.itemView.findViewById<TextView>(R.id.time).contentDescription =
            session.duration.format(dateFormat) + " to " + session.startTime.format(dateFormat)

        val locationModel = session.location
        if (locationModel != null) {
            holder.itemView.findViewById<RelativeLayout>(R.id.location_container).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.location).text =
                locationModel.title
            
        } else {
            // INVISIBLE rather than GONE keeps the location row's space in the layout.
            holder.itemView.findViewById<RelativeLayout>(R.id.location_container).visibility =
                View.INVISIBLE
        }

        val banner = session.banner
        // A missing banner and a banner whose image URL is empty both take the else branch.
        if (banner != null && StringUtils.isNotEmpty(banner.imageUrl)) {
            Picasso.get().load(banner.imageUrl)
                    .placeholder(R.drawable.image_loading_placeholder)
                .into(holder.itemView.findViewById<AspectImageView>(R.id.banner_image))
        } else {
            // Fall back to the organisation's default image
            Picasso.get().load(featureLayoutSource.storeConfig.defaultImageUrl)
                .into(holder.itemView.findViewById<AspectImageView>(R.id.banner_image))
        }

        val track = session.firstTrack
        if (track != null) {
            holder.itemView.findViewById<RelativeLayout>(R.id.track_container).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.track_title).text =
                track.title

            // The cast throws unless the container's background is a GradientDrawable. Recoloring
            // it in place keeps the shape from the layout. Because holders are reused, both
            // branches set the color explicitly: a track color gets text chosen for contrast, and
            // otherwise the surface and subtle text colors are used.
            track.color?.let { hexColor ->
                val backgroundColor = themeHelper.parseColor(hexColor)
                val drawable =
                    holder.itemView.findViewById<RelativeLayout>(R.id.track_container).background as GradientDrawable
                drawable.setColor(backgroundColor)

                themeHelper.styleTextForBackground(backgroundColor, listOf(
                    holder.itemView.findViewById<TextView>(R.id.track_title)), emptyList()
                )
            } ?: run {
                val drawable =
                    holder.itemView.findViewById<RelativeLayout>(R.id.track_container).background as GradientDrawable
                drawable.setColor(themeHelper.getSurfaceColor())
                holder.itemView.findViewById<TextView>(R.id.track_title)
                    .setTextColor(
                        themeHelper.getSubtleTextColor()
                    )
            }
        } else {
            holder.itemView.findViewById<RelativeLayout>(R.id.track_container).visibility =
                View.GONE
        }

        // Stored so that the click listeners set up in init act on the session currently bound,
        // not on whichever session existed when the holder was created.
        holder.session = session

        AuthGuard.ifLoggedIn(context, level) {
            updateRsvpBadge(session, holder)
        }
    }

    private fun updateRsvpBadge(session: Session, holder: SessionViewHolder) {
        // The badge shows only when an RSVP exists for this session id with status yes. No record,
        // or any other status, hides it.
        val rsvp = attendanceHelper.findItem(session.identity)
        if (rsvp != null && rsvp.isStatusYes) {
            holder.itemView.findViewById<TextView>(R.id.rsvp_badge)
                .visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.rsvp_badge)
                .visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SessionViewHolder {
        val view = inflater.inflate(R.layout.session_card, parent, false)
        return SessionViewHolder(view)
    }

    inner class SessionViewHolder (view: View) : BaseViewHolder(view) {

        var session: Session? = null

        init {
            // Colors and listeners that do not depend on the session are set once per holder
            // instead of on every bind.
            itemView.findViewById<RelativeLayout>(R.id.card_background).setBackgroundColor(themeHelper.getBackgroundColor())
            // The session is read at click time, and the !! throws if the holder was never bound.
            view.setOnClickListener {
                val intent = Intent(context, FeatureItemModalActivity::class.java)
                IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("item_id", session!!.identity)
                    .putString("feature_id", featureId)
                    .applyExtras()
                context.startActivity(intent)
            }

            itemView.findViewById<RelativeLayout>(R.id.location_container).setOnClickListener {
                    val location = session!!.location
                    if (location != null) {
                        // A location with neither an address nor coordinates leaves the tap doing
                        // nothing; otherwise the location is passed in its toString form.
                        if (location.hasAddress() || location.hasCoordinates()) {
                            val intent = Intent(context, LocationModalActivity::class.java)
                            IntentExtrasBuilder(intent)
                                .putLevel(level)
                                .putString("location", location.toString())
                                .applyExtras()
                            context.startActivity(intent)
                        }
                    }
                }

            setupViews()
        }

        fun setupViews() {
            // Apply theme to card background
            themeHelper.setCardBackground(itemView)
            
            // Apply text styling to card elements
            val linearLayout = itemView.findViewById<LinearLayout>(R.id.container)
            // Location and time get the card's label style, and the title gets accent text.
            val labels = Arrays.asList<TextView>(
                itemView.findViewById<TextView>(R.id.location),
                itemView.findViewById<TextView>(R.id.time)
            )
            val accentTextViews = Arrays.asList<TextView>(
                itemView.findViewById<TextView>(R.id.title)
            )
            
            themeHelper.styleCardWithAccentText(linearLayout, labels, accentTextViews)
            
            // Apply theme to RSVP badge
            val buttonTextViews = Arrays.asList<TextView>(
                itemView.findViewById<TextView>(R.id.rsvp_badge)
            )
            // The badge view is passed both as the card and as its only text view, so its
            // background and label both take card styling.
            themeHelper.styleCard(itemView.findViewById<TextView>(R.id.rsvp_badge), buttonTextViews, ArrayList())
            
            // Themed location icon
            val locationIconView = itemView.findViewById<AspectImageView>(R.id.location_icon)
            locationIconView.setImageBitmap(placeholderBitmap)
            
            // Apply accent color
            itemView.findViewById<View>(R.id.accent_line).setBackgroundColor(themeHelper.getAccentTextColor())
            
            // RSVP badge label
            itemView.findViewById<TextView>(R.id.rsvp_badge).text = locationHelper.getString("session.labels.attending")
            
            // The layout value is fixed per adapter, so the image container is shown or hidden
            // once, at holder creation. Any value other than "layout_no_image" shows it.
            if (layout == "layout_no_image") {
                itemView.findViewById<LinearLayout>(R.id.image_container).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(R.id.image_container).visibility = View.VISIBLE
            }
        }
    }
}
