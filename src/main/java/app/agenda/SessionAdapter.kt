/*
 * Binds agenda sessions to card views in a RecyclerView, with filtering by track, location and
 * search text. applyFilters stores the criteria and resets the working list from the adapter's
 * items; the next getItemCount then narrows that list, and onBindViewHolder reads from it. The
 * view holder does theme styling once when it is created and gets the bound session on each bind,
 * so its click handlers act on that session. A tap opens the session modal for a logged-in user
 * and otherwise sends them into registration. A tap on the location opens a location modal.
 */
package app.agenda
import app.res.ViewIds

import android.content.Context
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import app.util.IntentExtrasBuilder
import app.util.UiUtils
import app.util.AuthGuard
import app.util.StringUtils
import app.base.LevelEvent
import app.config.AppConfig
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.feature.RsvpRepository
import app.feed.ComparableListAdapter
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.feature.UserService
import io.aida.plato.Plato
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity
import io.aida.plato.activities.lannelix.event_home.EventHomeModalActivity
import io.aida.plato.activities.lannelix.event_registration.EventRegistrationFormModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.LocationList5
import io.aida.plato.models.ModelList
import io.aida.plato.models.Session
import io.aida.plato.models.Sessions
import io.aida.plato.models.AgendaModel
import de.greenrobot.event.EventBus
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

class SessionAdapter(
    private val context: Context,
    sessions: Sessions,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val layout: String
) :
    ComparableListAdapter<Session, SessionAdapter.SessionViewHolder>(sessions) {
    /**
     * An empty list means no track filter is applied; the same holds for locations and for an
     * empty searchText.
     */
    private var filteredTracks: ModelList = ModelList()
    private var filteredLocations: LocationList5 = LocationList5()
    private var searchText: String = ""
    /**
     * Working list that getItemCount and onBindViewHolder read. It starts as a copy so that
     * filtering never changes the sessions passed in.
     */
    private var events = sessions.copy()
    private val inflater = LayoutInflater.from(context)
    private val theme = ThemeHelper(context, level)
    private val rsvpRepo = RsvpRepository(context, featureId, level)
    private val formatter = StringResolver(context, level)
    /**
     * Tinted once here and shared by every holder, so binding a card never builds a new bitmap.
     */
    private val placeholder =
        UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, theme.accentTextColor)
    /**
     * Organisation config is read from the cache once, at construction; its defaultImageUrl is the
     * fallback banner.
     */
    private val eventConfig = OrganisationRepository(context, level).cachedOrganisation

    /**
     * Each call runs the active filters over the current events, not over the full list. Only
     * applyFilters and setSessions restore the unfiltered set. The count returned is the size of
     * that narrowed list, which onBindViewHolder then indexes.
     */
    override fun getItemCount(): Int {
        if (!filteredTracks.isEmpty()) {
            events = events.filterByTracks(filteredTracks)
        }
        if (!filteredLocations.isEmpty()) {
            events = events.filterByLocations(filteredLocations)
        }
        if (StringUtils.isNotEmpty(searchText)) {
            events = events.filterBySearchText(searchText)
        }
        return events.size
    }

    fun applyFilters(
        filteredTracks: ModelList,
        filteredLocations: LocationList5,
        searchText: String
    ) {
        // Rebuilds events from the adapter's full items before the new criteria are stored, so
        // filtering starts over from every session. This relies on items being an
        // AgendaModel<Session>.
        events = (items as AgendaModel<Session>).copy()
        this.filteredTracks = filteredTracks
        this.filteredLocations = filteredLocations
        this.searchText = searchText
        // The full refresh makes the RecyclerView call getItemCount again, which is where the new
        // filters take effect.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: SessionViewHolder, i: Int) {
        // Index i refers to the filtered events, not to the unfiltered items.
        val session = events[i]
        val title = session.title
        holder.itemView.findViewById<TextView>(ViewIds.title).text = title

        // Locale.ENGLISH keeps AM/PM fixed whatever the device locale. For example, 14:05 formats
        // as "2:05 PM".
        val formatterTime = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        holder.itemView.findViewById<TextView>(ViewIds.time).text =
            session.duration.format(formatterTime) + " - " + session.startTime.format(
                formatterTime
            )
        // Screen readers get the same two times joined with " to " rather than a dash.
        holder.itemView.findViewById<TextView>(ViewIds.time).contentDescription =
            session.duration.format(formatterTime) + " to " + session.startTime.format(
                formatterTime
            )

        if (session.location != null) {
            holder.itemView.findViewById<RelativeLayout>(ViewIds.locationContainer).visibility =
                RelativeLayout.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.location).text =
                session.location!!.title
        } else {
            // INVISIBLE rather than GONE keeps the row's space, so card heights stay the same
            // whether or not a session has a location.
            holder.itemView.findViewById<RelativeLayout>(ViewIds.locationContainer).visibility =
                RelativeLayout.INVISIBLE
        }

        val banner = session.banner
        // A null banner or an empty imageUrl both fall back to the organisation's default image.
        if (banner == null || !StringUtils.isNotEmpty(banner.imageUrl)) {
            Picasso.get().load(eventConfig.storeConfig.defaultImageUrl).into(
                holder.itemView.findViewById<AspectImageView>(ViewIds.image)
            )
        } else {
            Picasso.get().load(banner.imageUrl).placeholder(R.drawable.image_loading_placeholder)
                .into(
                    holder.itemView.findViewById<AspectImageView>(ViewIds.image)
                )
        }

        // Both branches set the badge's visibility because recycled holders may still show the
        // state of a previous session.
        if (session.isStreamStatusActive) {
            holder.itemView.findViewById<TextView>(ViewIds.liveNow).visibility =
                View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(ViewIds.liveNow).visibility =
                View.GONE
        }

        session.firstTrack?.let { track ->
            holder.itemView.findViewById<RelativeLayout>(ViewIds.trackContainer).visibility =
                View.VISIBLE
            holder.itemView.findViewById<TextView>(ViewIds.trackTitle).text = track.title
            // The background is cast to GradientDrawable, so the track container in the layout
            // must use a shape drawable. Setting its color keeps the rounded shape.
            track.color?.let { color ->
                val bgColor = theme.parseColor(color)
                (holder.itemView.findViewById<RelativeLayout>(ViewIds.trackContainer).background as GradientDrawable).setColor(
                    bgColor
                )
                // The title colors are chosen to contrast with the parsed track color.
                theme.styleTextForBackground(
                    bgColor,
                    listOf(holder
                        .itemView
                        .findViewById<TextView>(ViewIds.trackTitle)),
                    emptyList()
                )
            } ?: run {
                (holder
                    .itemView
                    .findViewById<RelativeLayout>(ViewIds.trackContainer)
                    .background as GradientDrawable)
                    .setColor(theme.surfaceColor)
                // A track with no color falls back to the theme's surface background and subtle
                // text.
                holder
                    .itemView
                    .findViewById<TextView>(ViewIds.trackTitle)
                    .setTextColor(theme.subtleTextColor)
            }
        } ?: run {
            // A session without a track hides the whole badge and frees its space.
            holder.itemView.findViewById<RelativeLayout>(ViewIds.trackContainer).visibility =
                View.GONE
        }

        // The holder is refreshed on every bind so a recycled card's clicks open the session now
        // shown, not an earlier one.
        holder.setSession(session)
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): SessionViewHolder {
        // attachToRoot is false because the RecyclerView attaches the view itself.
        val view = inflater.inflate(R.layout.lannelix_session_card, parent, false)
        return SessionViewHolder(view)
    }

    fun setSessions(sessions: Sessions) {
        // Replaces the working list but does not notify. Stored filters are applied again at the
        // next getItemCount, once a refresh is triggered elsewhere.
        events = sessions.copy()
    }

    inner class SessionViewHolder(private val rootView: View) :
        BaseViewHolder(rootView) {
        private var session: Session? = null

        init {
            // Styling and listeners set here run once per holder, not once per bind.
            itemView.findViewById<RelativeLayout>(ViewIds.card).setBackgroundColor(theme.backgroundColor) // event card
            rootView.setOnClickListener { view: View? -> onItemClick(view) }
            itemView.findViewById<RelativeLayout>(ViewIds.locationContainer)
                .setOnClickListener { view: View? ->
                    onLocationClick(
                        view
                    )
                }
            bindView()
        }

        private fun onLocationClick(view: View?) {
            // The !! assumes onBindViewHolder has already called setSession before any tap.
            val location = session!!.location
            if (location != null) {
                // A location with neither an address nor coordinates does nothing when tapped.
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

        private fun onItemClick(v: View?) {
            // Only logged-in users reach the session detail; everyone else is sent to
            // registration.
            if (AuthGuard.isLoggedIn(context, level)) {
                val intent = Intent(context, LannelixSessionModalActivity::class.java)
                IntentExtrasBuilder(intent).putLevel(level).putString("item_id", session?.identity)
                    .putString("feature_id", featureId)
                    .putBoolean("hide_toolbar", true)
                    .putBoolean("hide_status_bar", true)
                    .putBoolean("no_close", true)
                    .applyExtras()
                context.startActivity(intent)
            } else {
                openRegistration()
            }
        }

        private fun openRegistration() {
            val appConfig = AppConfig
            // The current user is looked up at AppConfig.defaultLevel, not at this adapter's
            // level.
            if (UserService(context, appConfig.defaultLevel).currentUser() == null) {
                val intent = Intent(context, EventHomeModalActivity::class.java)
                IntentExtrasBuilder(intent).putLevel(level)
                    .putBoolean("hide_toolbar", true)
                    .putBoolean("hide_status_bar", true)
                    .putString("forward_to", "Register")
                    .applyExtras()
                // With no user, the event home modal opens and forwards to Register. The
                // LevelEvent then tells EventBus subscribers to switch to the default level.
                Plato.startActivity(intent)
                EventBus.getDefault().post(LevelEvent(appConfig.defaultLevel))
            } else {
                // An existing user goes straight to the registration form.
                val intent = Intent(context, EventRegistrationFormModalActivity::class.java)
                IntentExtrasBuilder(intent).putLevel(level)
                    .putBoolean("hide_toolbar", true)
                    .putBoolean("hide_status_bar", true)
                    .putString("title", "Register")
                    .applyExtras()
                context.startActivity(intent)
            }
        }

        fun getSession(): Session? {
            return session
        }

        fun setSession(session: Session?) {
            this.session = session
        }

        /**
         * Only theme and layout styling is done here, nothing specific to a session, so it is safe
         * to run once when the holder is created.
         */
        fun bindView() {
            theme.setCardBackground(rootView)
            val cardContainer = itemView.findViewById<LinearLayout>(ViewIds.container)
            val cardTexts = listOf<TextView>(
                itemView.findViewById<TextView>(ViewIds.location),
                itemView.findViewById<TextView>(ViewIds.time)
            ) // location and time
            val headingTexts = listOf<TextView>(
                itemView.findViewById<TextView>(ViewIds.title)
            ) // heading
            theme.styleCardWithAccentText(cardContainer, cardTexts, headingTexts)
            val imageView = itemView.findViewById<AspectImageView>(ViewIds.locationIcon) // location icon
            imageView.setImageBitmap(placeholder)
            val spacerLine = itemView.findViewById<View>(ViewIds.divider)
            spacerLine.setBackgroundColor(theme.accentTextColor)
            // Only the exact value "layout_no_image" hides the banner; any other layout string
            // shows it.
            if (layout == "layout_no_image") {
                itemView.findViewById<LinearLayout>(ViewIds.imageContainer).visibility = View.GONE
            } else {
                itemView.findViewById<LinearLayout>(ViewIds.imageContainer).visibility = View.VISIBLE
            }
            itemView.findViewById<TextView>(ViewIds.liveNow).setBackgroundColor(theme.redColor)
            itemView.findViewById<TextView>(ViewIds.liveNow).setTextColor(theme.whiteColor)
            // The badge text comes from the string resolver key, so it follows the organisation
            // level's strings.
            itemView.findViewById<TextView>(ViewIds.liveNow)
                .setText(formatter.getString("session.labels.live_now"))
        }
    }
}
