/*
 * Shows a list of calendar items as RecyclerView cards grouped under sticky day headers, and
 * narrows that list by location and category filters. The adapter keeps a working list in events,
 * built from events.copy() or from the adapter's items. getItemCount applies the current filters
 * to that list, and updateFilters rebuilds it from items before rebinding. onBindViewHolder fills
 * either a compact calendar row or a full card, and only exact Event instances get the full card.
 * Taps on a card open a modal activity chosen by the item's class, while a tap on a category chip
 * adds that category to the shared filter list and posts an EventFilter on the EventBus.
 */
package app.agenda.filter

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.feature.RsvpsFeed as RsvpService
import app.feed.ComparableListAdapter
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.UiUtils
import de.greenrobot.event.EventBus
import com.squareup.picasso.Picasso
import org.threeten.bp.LocalDate
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Appointment
import io.aida.plato.models.AgendaModel as CalendarEvents
import io.aida.plato.models.Event2 as Event
import io.aida.plato.models.EventList
import io.aida.plato.models.EventRsvp
import io.aida.plato.models.LocationList5 as LocationList
import io.aida.plato.models.Session
import io.aida.plato.models.Trackable
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.threeten.bp.format.DateTimeFormatter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import java.util.Locale

/**
 * The events are handed to the superclass as a List<Trackable>, and every row, header and click
 * reads from the events field. showCalendarMode picks the compact layout for every row.
 */
class EventsAdapter(
    private val context: Context,
    events: CalendarEvents<*>,
    level: OrganisationLevel,
    featureId: String?,
    filteredLocations: LocationList,
    filteredCategories: EventList,
    private val showCalendarMode: Boolean
) : ComparableListAdapter<Trackable, EventsAdapter.EventViewHolder>(events as List<Trackable>),
    StickyHeaderAdapter<EventsAdapter.DateHeaderViewHolder> {
    private val level: OrganisationLevel
    private val featureId: String?

    private var filteredLocations = LocationList()
    private var filteredCategories = EventList()
    /**
     * This field is the working list for positions, counts and day headers. It is assigned in init
     * and reassigned by filtering and by updateFilters, so the code reads it with !!.
     */
    private var events: CalendarEvents<*>?

    private var config: EventSettings? = null

    private val inflater: LayoutInflater
    private val theme: ThemeHelper
    private val strings: StringResolver
    /**
     * Tinted once with the accent text colour and set on every card's location icon in bindViews.
     */
    private val locationBitmap: Bitmap
    /**
     * Assigned in the full-card branch of onBindViewHolder just before the login callback reads
     * it, so each bind overwrites it with a service for that row's feature id.
     */
    private lateinit var eventRsvpService: RsvpService


    init {
        this.level = level
        this.events = events.copy()
        this.featureId = featureId
        inflater = LayoutInflater.from(context)
        theme = ThemeHelper(this.context, this.level)
        strings = StringResolver(this.context, this.level)
        locationBitmap = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, theme.accentTextColor)
        this.filteredLocations = filteredLocations
        this.filteredCategories = filteredCategories
        // Loads the cached organisation, finds the feature by id and builds EventSettings from its
        // config. The !! on feature throws if no feature has that id.
        if (StringUtils.isNotEmpty(featureId)) {
            val organisation = OrganisationRepository(context, level).cachedOrganisation
            val feature = organisation.getFeatureById(featureId!!)
            val jsonConfig = feature!!.config
            config = EventSettings(jsonConfig)
        }
    }

    /**
     * Leaves the badge hidden when maxRsvps is -1, as onBindViewHolder set it before calling here.
     * Otherwise it shows the remaining seats: maxRsvps 50 and totalRsvps 42 give "8 " followed by
     * the resolved seats label.
     */
    private fun bindSeats(holder: EventViewHolder, event: Event) {
        if (event.maxRsvps != -1) {
            val seats = event.maxRsvps - event.totalRsvps
            holder.rsvpBadge.setText("$seats " + strings.getString("event_calendar.labels.seats"))
            holder.rsvpBadge.setVisibility(View.VISIBLE)
        }
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val v = inflater.inflate(R.layout.event_card, parent, false)
        return EventViewHolder(v)
    }

    /**
     * Positions that return the same day index share a header id, so the sticky decoration draws
     * one header per day.
     */
    override fun getHeaderId(position: Int): Long {
        return events!!.getDayIndex(position).toLong()
    }

    // The active location and category filters are applied whenever the count is requested
    override fun getItemCount(): Int {
        // Each call filters whatever events currently holds. An empty filter list leaves the list
        // unchanged.
        if (!filteredLocations.isEmpty()) {
            events = events!!.filterByLocations(filteredLocations)
        }
        if (!filteredCategories.isEmpty()) {
            events = events!!.filterByCategories(filteredCategories)
        }
        return events!!.size
    }

    /**
     * Restarts from a copy of items before storing the new filters, so the next getItemCount
     * filters the full list rather than a list already narrowed. notifyDataSetChanged then rebinds
     * every row and header.
     */
    fun updateFilters(filteredLocations: LocationList, filteredCategories: EventList) {
        events = (items as CalendarEvents<*>).copy()
        this.filteredLocations = filteredLocations
        this.filteredCategories = filteredCategories
        notifyDataSetChanged()
    }

    override fun onBindHeaderViewHolder(headerViewHolder: DateHeaderViewHolder, position: Int) {
        val dayIndex = events!!.getDayIndex(position)
        val day = events!!.getDay(dayIndex)
        // English "dd MMM" gives headers like "05 Mar". Today is detected by comparing this text
        // with today's date in the same format.
        val dateFormat = DateTimeFormatter.ofPattern("dd MMM", Locale.ENGLISH)
        val text = dateFormat.format(day)
        headerViewHolder.titleView.setText(text)
        if (text == dateFormat.format(LocalDate.now())) {
            headerViewHolder.todayView.setVisibility(View.VISIBLE)
        }
    }

    public override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events!![position] as Trackable

        holder.event = event
        // Holders are recycled, so the badge is hidden first. Only bindSeats or the confirmed-RSVP
        // branch make it visible again.
        holder.rsvpBadge.setVisibility(View.GONE)
        // Calendar mode accepts any Trackable. Full mode binds only items whose class is exactly
        // Event, so other items get only the badge hidden.
        if (showCalendarMode) {
            holder.calendarLayout.setVisibility(View.VISIBLE)
            holder.fullLayout.setVisibility(View.GONE)
            // event.duration goes into the start-time view with the "h:mm a" pattern, for example
            // "9:05 AM".
            val timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
            holder.calendarStartTime.setText(String.format("%s", timeFormat.format(event.duration)))
            // event.startTime fills the end-time view when present; when it is null that view is
            // hidden.
            if (event.startTime != null) {
                holder.calendarEndTime.setVisibility(View.VISIBLE)
                holder.calendarEndTime.setText(String.format("%s",  timeFormat.format(event.startTime)))
            } else {
                holder.calendarEndTime.setVisibility(View.GONE)
            }
            // When endTime differs from progress, the time view also gets startTime with the
            // date-and-time pattern.
            if (event.endTime != event.progress) {
                val dateTimeFormat = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
                holder.time.setText(String.format("%s", dateTimeFormat.format(event.startTime)))
            }
            if (event.location != null) {
                holder.calendarLocation.setText(event.location!!.title)
            } else {
                holder.calendarLocation.setText("")
            }
            holder.calendarTitle.setText(event.title)
        } else if (event.javaClass == Event::class.java) {
            val event = event as Event
            // Falls back to the event's own featureSelectionId when the adapter has none. The !!
            // below throws if both are null.
            var featureId = featureId
            if (featureId == null) {
                featureId = event.featureSelectionId
            }
            holder.calendarLayout.setVisibility(View.GONE)
            holder.fullLayout.setVisibility(View.VISIBLE)
            eventRsvpService = RsvpService(context, featureId!!, level)
            val title = event.title
            holder.title.setText(title)
            val dateTimeFormat = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
            // When endTime equals progress, the range ends with a time only, as in "Mar 5, 9:00 AM
            // - 11:00 AM". Otherwise both ends carry a date, as in "Mar 5, 9:00 AM - Mar 6, 11:00
            // AM".
            if (event.endTime == event.progress) {
                val timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
                holder.time.setText(String.format("%s - %s", dateTimeFormat.format(event.duration), timeFormat.format(event.startTime)))
            } else {
                holder.time.setText(String.format("%s - %s", dateTimeFormat.format(event.duration), dateTimeFormat.format(event.startTime)))
            }
            // event.banner is shown as the category chip, and the chip's click handler adds it to
            // the category filters.
            val categories = event.banner
            if (categories != null) {
                holder.categories.setText(categories.title)
                holder.categories.setVisibility(View.VISIBLE)
            } else {
                holder.categories.setVisibility(View.GONE)
            }
            // An empty cover loads the placeholder drawable through Picasso; otherwise the cover
            // view loads the event's cover.
            if (event.cover.isEmpty()) {
                Picasso.get().load(R.drawable.event_placeholder).into(holder.cover)
            } else {
                holder.cover.setCover(event.cover)
            }
            if (event.location != null) {
                holder.locationTitle.setText(event.location!!.title)
                holder.locationContainer.setVisibility(View.VISIBLE)
            } else {
                holder.locationContainer.setVisibility(View.GONE)
            }
            // This checks the adapter-level featureId, not the fallback. Without it, no RSVP or
            // seat badge is shown. A logged-in user with an attending RSVP for this identity sees
            // the confirmed label; every other case shows the seat count.
            if (StringUtils.isNotEmpty(this.featureId)) {
                AuthGuard.ifLoggedInElse(context, level, {
                    val rsvp = eventRsvpService.findItem(event.identity) as EventRsvp?
                    if (rsvp != null && rsvp.isAttending) {
                        holder.rsvpBadge.setText(strings.getString("event_calendar.labels.rsvp_confirmed"))
                        holder.rsvpBadge.setVisibility(View.VISIBLE)
                    } else {
                        bindSeats(holder, event)
                    }
                }, {
                    bindSeats(holder, event)
                })
            }
        }
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
        val v = inflater.inflate(R.layout.event_date_item, viewGroup, false)
        return DateHeaderViewHolder(v)
    }

    /**
     * onBindViewHolder sets event, and the click listeners read it at click time, so they always
     * act on the item currently bound to this holder.
     */
    inner class EventViewHolder(itemView: View) : BaseViewHolder(itemView) {
        var event: Trackable? = null
        private val container: View = itemView.findViewById(R.id.container)
        val fullLayout: View = itemView.findViewById(R.id.event_full_layout)
        val calendarLayout: View = itemView.findViewById(R.id.calendar_layout)
        val time: TextView = itemView.findViewById(R.id.time)
        val title: TextView = itemView.findViewById(R.id.title)
        val categories: TextView = itemView.findViewById(R.id.categories)
        val rsvpBadge: TextView = itemView.findViewById(R.id.rsvp_badge)
        private val locationIcon: ImageView = itemView.findViewById(R.id.location)
        val locationContainer: View = itemView.findViewById(R.id.location_container)
        val locationTitle: TextView = itemView.findViewById(R.id.location_title)
        val cover: CoverImageView = itemView.findViewById(R.id.cover)
        val calendarStartTime: TextView = itemView.findViewById(R.id.calendar_start_time)
        val calendarEndTime: TextView = itemView.findViewById(R.id.calendar_end_time)
        val calendarTitle: TextView = itemView.findViewById(R.id.calendar_title)
        val calendarLocation: TextView = itemView.findViewById(R.id.calendar_location)
        private val calendarSeparator: View = itemView.findViewById(R.id.calendar_separator)

        init {
            container.setBackgroundColor(theme.backgroundColor)

            // When showTime() is false, the time view is hidden for the holder's whole life,
            // because binding never makes it visible again.
            if (config != null) {
                val config = config
                if (!config!!.showTime()) {
                    this.time.visibility = View.GONE
                }
            }

            // Event and Session items open FeatureItemModalActivity with their identity and the
            // resolved feature id. Appointment items open ConfirmMeetingModalActivity with the
            // user and the appointment serialised through toString(). Items of any other class
            // ignore the tap.
            itemView.setOnClickListener { _ ->
                val item: Any = event!!
                val intent: Intent
                if (item.javaClass == Event::class.java) {
                    val event = item as Event
                    var featureId = this@EventsAdapter.featureId
                    if (featureId == null) {
                        featureId = event.featureSelectionId
                    }
                    intent = Intent(this@EventsAdapter.context, FeatureItemModalActivity::class.java)
                    IntentExtrasBuilder(intent).putLevel(level).putString("item_id", event.identity).putString("feature_id", featureId).applyExtras()
                    this@EventsAdapter.context.startActivity(intent)
                } else if (item.javaClass == Session::class.java) {
                    val session = item as Session
                    var featureId = this@EventsAdapter.featureId
                    if (featureId == null) {
                        featureId = session.featureSelectionId
                    }
                    intent = Intent(this@EventsAdapter.context, FeatureItemModalActivity::class.java)
                    IntentExtrasBuilder(intent).putLevel(level).putString("item_id", session.identity).putString("feature_id", featureId).applyExtras()
                    this@EventsAdapter.context.startActivity(intent)
                } else if (item.javaClass == Appointment::class.java) {
                    val appointment = item as Appointment
                    intent = Intent(this@EventsAdapter.context, ConfirmMeetingModalActivity::class.java)
                    IntentExtrasBuilder(intent).putLevel(level).putString("user", appointment.user.toString()).putString("slot_request", appointment.toString()).applyExtras()
                    this@EventsAdapter.context.startActivity(intent)
                }
            }
            // Opens the location modal only for an Event whose location has an address or
            // coordinates, and passes the location as its toString() text.
            locationContainer.setOnClickListener { _ ->
                val item = event!!
                if (item.javaClass == Event::class.java) {
                    val event = item as Event
                    val location = event.location
                    if (location != null && (location.hasAddress() || location.hasCoordinates())) {
                        val intent = Intent(this@EventsAdapter.context, LocationModalActivity::class.java)
                        IntentExtrasBuilder(intent).putLevel(level).putString("location", location.toString()).applyExtras()
                        this@EventsAdapter.context.startActivity(intent)
                    }
                }
            }
            // Mutates the adapter's filteredCategories list directly and then posts both filter
            // lists. A category already in the list is skipped, so repeated taps post nothing.
            categories.setOnClickListener { _ ->
                val item = event!!
                if (item.javaClass == Event::class.java) {
                    val event = item as Event
                    val rsvps = event.banner
                    if (rsvps != null && !filteredCategories.contains(rsvps)) {
                        filteredCategories.add(rsvps)
                        EventBus.getDefault().post(EventFilter(filteredCategories, filteredLocations))
                    }
                }
            }
            bindViews()
        }

        /**
         * Applies theme colours to the card, its text views, the location icon and the badge.
         */
        fun bindViews() {
            val textViews = listOf<TextView>(title, time, locationTitle, calendarStartTime, calendarEndTime, calendarTitle, calendarLocation)
            theme.styleCardWithAccentText(itemView, textViews, ArrayList())
            locationIcon.setImageBitmap(locationBitmap)
            categories.setTextColor(theme.secondaryColor)
            // The badge background must be a GradientDrawable, or this cast throws
            // ClassCastException.
            val rsvpBadgeBackground = rsvpBadge.background as GradientDrawable
            rsvpBadgeBackground.setColor(theme.greenColor)
            rsvpBadge.setTextColor(theme.whiteColor)
            // Sets a default label; the bind paths replace it with a seat count when needed.
            rsvpBadge.setText(strings.getString("event_calendar.labels.rsvp_confirmed"))
            calendarSeparator.setBackgroundColor(theme.accentTextColor)
        }
    }

    /**
     * Shows one day's date and a "today" marker above that day's event cards.
     */
    inner class DateHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.title)
        private val cardLayout: LinearLayout = itemView.findViewById(R.id.card_layout)
        val todayView: TextView = itemView.findViewById(R.id.today)

        init {
            bindViews()
        }

        fun bindViews() {
            theme.styleCardWithAccentText(cardLayout, listOf(titleView, todayView), ArrayList())
            // Uses the theme background at half alpha, so cards scrolling under the sticky header
            // stay partly visible.
            cardLayout.setBackgroundColor(UiUtils.withAlpha(theme.backgroundColor, 0.5f))
        }
    }
}
