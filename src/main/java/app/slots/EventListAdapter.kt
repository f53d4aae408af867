/*
 * Turns a list of trackable items (events, sessions, appointments and slots) into calendar-style
 * cards, with rows grouped under sticky day headers. Both the row and header callbacks read the
 * adapter's own `events` field: header ids come from each position's day index, and rows are
 * filled according to the item's exact runtime class. Every card holder gets click listeners once,
 * when it is created. At click time those listeners read the item most recently bound to the
 * holder and open a modal activity, passing the level and item data through `IntentExtrasBuilder`.
 * Theme colors, strings and the tinted location icon are built once in the adapter and shared by
 * every holder's `applyColors`.
 */
package app.slots

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.agenda.filter.EventSettings
import app.config.OrganisationLevel
import app.feature.OrganisationRepository
import app.feature.UserService
import app.feed.ComparableListAdapter
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderAdapter
import app.time.DateTime
import org.threeten.bp.LocalDate
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.IntentExtrasBuilder
import app.util.UiUtils
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.my_calendar.ConfirmMeetingModalActivity
import io.aida.plato.activities.my_calendar.MySlotModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Appointment
import io.aida.plato.models.Event2
import io.aida.plato.models.AgendaModel as EventList2
import io.aida.plato.models.Session
import io.aida.plato.models.TimeOff as Slot
import io.aida.plato.models.Trackable
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Locale
import org.threeten.bp.format.DateTimeFormatter

/**
 * Lists events, sessions, appointments and slots as calendar cards grouped under sticky day headers.
 */
class EventListAdapter(private val context: Context, events: EventList2<*>, private val level: OrganisationLevel, private val featureId: String?) : ComparableListAdapter<Trackable, EventListAdapter.EventViewHolder>(events), StickyHeaderAdapter<EventListAdapter.DateHeaderViewHolder> {
    /**
     * One inflater, created from the adapter's context, serves both header and card creation.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val colors: ThemeHelper
    private val strings: StringResolver
    private val locationIcon: Bitmap

    /**
     * Built only when a feature id is given, from that feature's config in the cached
     * organisation; it stays null otherwise. If the feature is not found, `EventSettings` receives
     * a null config. Card holders read it to decide whether to hide the time view.
     */
    private val filter: EventSettings? = featureId?.let {
        val defaultOrganisation = OrganisationRepository(context, level)
        EventSettings(defaultOrganisation.cachedOrganisation.getFeatureById(it)?.config)
    }

    /**
     * Holds the result of `events.copy()`. Item count, day lookup and binding all read this field,
     * not the constructor argument.
     */
    private var events: EventList2<*> = events.copy()

    /**
     * Runs after the property initializers above; `colors` must be assigned before `locationIcon`
     * because the icon is tinted with `colors.accentTextColor`.
     */
    init {
        this.colors = ThemeHelper(context, level)
        this.strings = StringResolver(context, level)
        this.locationIcon = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, colors.accentTextColor)
    }

    override fun getItemCount(): Int {
        return events.size
    }

    /**
     * Rows that return the same id share one header. For example, positions 0–2 on day index 0 and
     * position 3 on day index 1 give ids 0, 0, 0, 1.
     */
    override fun getHeaderId(position: Int): Long {
        return events.getDayIndex(position).toLong()
    }

    override fun onCreateHeaderViewHolder(viewGroup: ViewGroup): DateHeaderViewHolder {
        val view = inflater.inflate(R.layout.event_date_item, viewGroup, false)
        return DateHeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(headerViewHolder: DateHeaderViewHolder, position: Int) {
        val dayIndex = events.getDayIndex(position)
        val day = events.getDay(dayIndex)
        // Renders the day as weekday, day number and short month in English, for example "Monday,
        // 3 Mar".
        val dayTitle = DateTimeFormatter.ofPattern("EEEE, d MMM", Locale.ENGLISH).format(day)
        headerViewHolder.titleView.text = dayTitle
        val dayFormat = DateTimeFormatter.ofPattern("EEEE, d MMM", Locale.ENGLISH)
        // Detects today by comparing text formatted with the same pattern and locale, not by
        // comparing `LocalDate` values.
        if (dayTitle == dayFormat.format(LocalDate.now())) {
            headerViewHolder.todayView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = inflater.inflate(R.layout.event_card, parent, false)
        return EventViewHolder(view)
    }

    /**
     * Holders are recycled, so the badge and the two layouts are reset to a known state on every
     * bind before any item-specific text is set.
     */
    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val event = events[position]
        holder.event = event
        holder.rsvpBadge.visibility = View.GONE
        holder.calendarLayout.visibility = View.VISIBLE
        holder.eventFullLayout.visibility = View.GONE
        val timeFormat: DateTimeFormatter
        // "h:mm a" in English gives twelve-hour text such as "2:05 PM".
        timeFormat = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
        holder.calendarStartTime.text = String.format("%s", timeFormat.format(event.duration))
        holder.calendarEndTime.visibility = View.VISIBLE
        holder.calendarEndTime.text = String.format("%s", timeFormat.format(event.startTime))
        if (event.endTime != event.progress) {
            // Produces text such as "Mar 3, 2:05 PM" for the time view.
            val pattern = "MMM d, h:mm a"
            val format = DateTimeFormatter.ofPattern(pattern, Locale.ENGLISH)
            holder.timeView.text = String.format("%s", format.format(event.startTime))
        }

        // Cleared first so that a recycled holder does not keep the previous item's location when
        // this item's location is null.
        holder.calendarLocation.text = ""
        event.location?.run {
            holder.calendarLocation.text = title
        }

        // Matches on the exact runtime class, not an `is` check, so subclasses of `Slot` or
        // `Appointment` fall through to the plain-title branch.
        when (event.javaClass) {
            Slot::class.java -> {
                val slot = event as Slot
                // A slot's title is chosen in this order: the accepted request's requestor, then
                // the pending request's requestor, then the "your slot" label when neither request
                // exists.
                var s = if (slot.acceptedRequest == null) null else strings.getString("appointment.labels.appointment_with") + " " + slot.acceptedRequest!!.requestor?.fullName
                if (s == null) {
                    s = if (slot.requestedRequest == null) null else strings.getString("appointment.labels.appointment_with") + " " + slot.requestedRequest!!.requestor?.fullName
                }
                if (s == null) {
                    s = strings.getString("appointment.labels.your_slot")
                }
                holder.calendarTitle.text = s
            }
            Appointment::class.java -> {
                holder.calendarTitle.text = strings.getString("appointment.labels.appointment_with") + " " + event.title
            }
            else -> {
                holder.calendarTitle.text = event.title
            }
        }

        // Items whose start time is already past are drawn at half opacity; all others are fully
        // opaque.
        holder.itemView.alpha = if (event.startTime < DateTime.now()) 0.5f else 1f
    }

    /**
     * Header holder whose styling is applied once, at creation, through `applyColors`.
     */
    inner class DateHeaderViewHolder(itemView: View) : BaseViewHolder(itemView) {

        val titleView: TextView = itemView.findViewById(R.id.title) as TextView
        private val cardLayout: LinearLayout = itemView.findViewById(R.id.card_layout) as LinearLayout
        val todayView: TextView = itemView.findViewById(R.id.today) as TextView

        init {
            applyColors()
        }

        fun applyColors() {
            colors.styleCard(cardLayout, listOf<TextView>(titleView, todayView), ArrayList<Button>())
            // Gives the header background 90% opacity over the theme's surface color.
            cardLayout.setBackgroundColor(UiUtils.withAlpha(colors.surfaceColor, 0.9f))
        }
    }

    /**
     * Card holder. `event` is assigned on every bind, and the listeners set in `init` read it only
     * when a tap happens, so one set of listeners serves whichever item is currently bound. A tap
     * before the first bind would throw, because `event` is `lateinit`.
     */
    inner class EventViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val container: View = itemView.findViewById(com.karumi.dexter.R.id.container)
        lateinit var event: Trackable

        var eventFullLayout: View = itemView.findViewById(R.id.event_full_layout)
            private set
        val calendarLayout: View = itemView.findViewById(R.id.calendar_layout)

        val timeView: TextView = itemView.findViewById(R.id.time)
        private val titleView: TextView = itemView.findViewById(R.id.title)
        private val categoriesView: TextView = itemView.findViewById(R.id.categories)

        val rsvpBadge: TextView = itemView.findViewById(R.id.rsvp_badge)
        private val locationView: ImageView = itemView.findViewById(R.id.location)
        private val locationContainer: View = itemView.findViewById(R.id.location_container)
        private val locationTitle: TextView = itemView.findViewById(R.id.location_title)

        val calendarStartTime: TextView = itemView.findViewById(R.id.calendar_start_time)
        val calendarEndTime: TextView = itemView.findViewById(R.id.calendar_end_time)
        val calendarTitle: TextView = itemView.findViewById(R.id.calendar_title)
        val calendarLocation: TextView = itemView.findViewById(R.id.calendar_location)
        private val calendarSeparator: View = itemView.findViewById(R.id.calendar_separator)

        init {
            container.setBackgroundColor(colors.backgroundColor)
            val cover: CoverImageView = itemView.findViewById(R.id.cover) as CoverImageView
            // Checked once per holder, so when the feature's settings turn off time display, the
            // time view stays hidden for the holder's whole lifetime.
            if (filter != null && !filter.showTime()) {
                timeView.visibility = View.GONE
            }
            // Opens a modal chosen by exact class: events and sessions open the feature item
            // modal, while appointments and slots open meeting or slot modals. Items of any other
            // class ignore the tap.
            itemView.setOnClickListener {
                when (event.javaClass) {
                    Event2::class.java -> {
                        val event = this.event as Event2
                        // The adapter's own feature id, when present, takes precedence over the
                        // item's `featureSelectionId`.
                        val featureSelectionId = featureId ?: event.featureSelectionId
                        val intent = Intent(context, FeatureItemModalActivity::class.java)
                        IntentExtrasBuilder(intent).putLevel(level)
                                .putString("item_id", event.identity)
                                .putString("feature_id", featureSelectionId)
                                .applyExtras()
                        context.startActivity(intent)
                    }
                    Session::class.java -> {
                        val session = this.event as Session
                        val featureSelectionId = featureId ?: session.featureSelectionId
                        val intent = Intent(context, FeatureItemModalActivity::class.java)
                        IntentExtrasBuilder(intent).putLevel(level)
                                .putString("item_id", session.identity)
                                .putString("feature_id", featureSelectionId)
                                .applyExtras()
                        context.startActivity(intent)
                    }
                    Appointment::class.java -> {
                        val appointment = this.event as Appointment
                        val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                        // Sends the appointment's user as text, together with its id under
                        // "slot_request_id", rather than a whole request.
                        IntentExtrasBuilder(intent).putLevel(level)
                                .putString("user", appointment.user.toString())
                                .putString("slot_request_id", appointment.id).applyExtras()
                        context.startActivity(intent)
                    }
                    // Unlike the title logic in `onBindViewHolder`, this checks the pending
                    // request before the accepted one. Each request and its requestor are passed
                    // as their `toString()` text.
                    Slot::class.java -> {
                        val slot = this.event as Slot
                        val requestedRequest = slot.requestedRequest
                        val acceptedRequest = slot.acceptedRequest
                        if (requestedRequest != null) {
                            val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                            IntentExtrasBuilder(intent).putLevel(level)
                                    .putString("user", requestedRequest.requestor.toString())
                                    .putString("slot_request", requestedRequest.toString()).applyExtras()
                            context.startActivity(intent)
                        } else if (acceptedRequest != null) {
                            val intent = Intent(context, ConfirmMeetingModalActivity::class.java)
                            IntentExtrasBuilder(intent).putLevel(level)
                                    .putString("user", acceptedRequest.requestor.toString())
                                    .putString("slot_request", acceptedRequest.toString())
                                    .applyExtras()
                            context.startActivity(intent)
                        } else {
                            // A slot with no request opens the slot modal, passing the current
                            // user and the slot itself, since `event` here is the holder's bound
                            // item.
                            val intent = Intent(context, MySlotModalActivity::class.java)
                            IntentExtrasBuilder(intent).putLevel(level)
                                    .putString("user", UserService(context, level).currentUser().toString())
                                    .putString("slot", event.toString()).applyExtras()
                            context.startActivity(intent)
                        }
                    }
                }
            }
            // Only `Event2` items react to location taps. Other classes do nothing.
            locationContainer.setOnClickListener {
                when (event.javaClass) {
                    Event2::class.java -> {
                        val event = this.event as Event2
                        val location = event.location
                        // A null location makes both safe-call checks false, so nothing opens;
                        // when a check passes, `location` is known to be non-null inside the
                        // block.
                        if (location?.hasAddress() == true || location?.hasCoordinates() == true) {
                            val intent = Intent(context, LocationModalActivity::class.java)
                            IntentExtrasBuilder(intent).putLevel(level)
                                    .putString("location", location.toString())
                                    .applyExtras()
                            context.startActivity(intent)
                        }
                    }
                }
            }

            categoriesView.setOnClickListener {
                when (event.javaClass) {
                    Event2::class.java -> {
                        // Category taps open nothing.
                    }
                }
            }
            // Called last, once all views have been looked up.
            applyColors()
        }

        fun applyColors() {
            // Applies the card style and accent text color to every listed text view, with no
            // buttons to style.
            colors.styleCardWithAccentText(itemView, listOf<TextView>(titleView, timeView, locationTitle, calendarStartTime, calendarEndTime, calendarTitle, calendarLocation), ArrayList<Button>())
            locationView.setImageBitmap(locationIcon)
            categoriesView.setTextColor(colors.secondaryColor)
            // The badge's background must be a `GradientDrawable`, or this cast throws when the
            // holder is created.
            val drawable = rsvpBadge.background as GradientDrawable
            drawable.setColor(colors.greenColor)
            rsvpBadge.setTextColor(colors.whiteColor)
            // The badge text is set here once per holder, although `onBindViewHolder` hides the
            // badge on every bind.
            rsvpBadge.text = strings.getString("event_calendar.labels.rsvp_confirmed")
            calendarSeparator.setBackgroundColor(colors.accentTextColor)
        }
    }
}
