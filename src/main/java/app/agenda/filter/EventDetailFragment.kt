/*
 * Shows one event's details and lets the user RSVP, rate it, and open its questions, attendees and
 * notes screens. onCreate builds the three feeds and the calendar settings. loadData then looks
 * the event up in the locally loaded list, or falls back to fetchFromServer, and both paths store
 * it in `event` and call refreshEventDetails to fill the views and choose the RSVP and rating
 * state. Nearly every handler dereferences `event` with !!, so they rely on one of those loads
 * having finished first. RSVP changes are saved locally or pushed to the server depending on the
 * seat limits, and each change is announced on the default EventBus.
 */
package app.agenda.filter

import android.content.DialogInterface
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.RatingBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import app.feature.EventRatingsFeed
import app.feature.EventRsvpFeature
import app.feature.ItemCallback
import app.feature.ResultCallback
import app.feature.FragmentGuard
import app.feature.RsvpsFeed

import de.greenrobot.event.EventBus
import app.likes.ItemTypePair
import app.sponsors.UserThumbnailAdapter
import app.time.DateTime
import app.ui.base.RetryLoadingFragment
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.json.JsonHelper
import app.json.JsonObjectBuilder

import io.aida.plato.activities.event_calendars.EventNotesModalActivity
import io.aida.plato.activities.event_calendars.EventQuestionsModalActivity
import io.aida.plato.activities.event_calendars.EventRsvpsModalActivity
import io.aida.plato.models.Event2 as Event3
import io.aida.plato.models.EventFeedback
import io.aida.plato.models.EventRsvp
import io.aida.plato.models.SessionList
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

import com.google.android.material.snackbar.Snackbar
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.event.*

import org.threeten.bp.format.DateTimeFormatter

import java.util.Arrays
import java.util.Locale

import app.anim.ExpandAnimator

/**
 * Call order as used here: onCreate needs featureId and creates the feeds, bindViews wires the
 * clicks, loadData and onScreenResumed load and refresh the event, and applyTheme styles the views
 * and sets their labels.
 */
class EventDetailFragment : RetryLoadingFragment() {
    private var descriptionExpanded = false
    /**
     * Null until loadData or fetchFromServer supplies it; each successful fetch replaces the whole
     * object, so handlers always read the latest copy.
     */
    private var event: Event3? = null
    /**
     * Holds the user's RSVP records, looked up with findItem by the event's identity.
     */
    private lateinit var eventRsvpService: RsvpsFeed
    /**
     * Source of both the background event list used by loadData and the single-event fetch in
     * fetchFromServer.
     */
    private lateinit var eventsService: EventRsvpFeature
    /**
     * Built from the feature's settings in onCreate; applyConfigVisibility and applyTheme read it
     * to hide cards and the date.
     */
    private lateinit var eventCalendarConfig: EventSettings
    /**
     * Rebuilt on every refreshEventDetails call with the current speakers list.
     */
    private lateinit var adapter: UserThumbnailAdapter
    /**
     * Stores EventFeedback records that loadRating later finds again by event identity.
     */
    private lateinit var eventRatingService: EventRatingsFeed

    /**
     * Routes each click to a private handler. The rating listener also passes fromUser, which lets
     * onRatingChanged ignore changes made in code.
     */
    override fun bindViews() {
        rsvp_button.setOnClickListener { this.onRsvpClick(it) }
        qanda_card.setOnClickListener { this.openQuestions(it) }
        rsvps_card.setOnClickListener { this.openRsvps(it) }
        notes_card.setOnClickListener { this.openNotes(it) }
        rsvp_counter_label.setOnClickListener { this.onCounterLabelClick(it) }
        rating_bar.setOnRatingBarChangeListener { ratingBar: RatingBar, rating: Float, fromUser: Boolean ->
            onRatingChanged(ratingBar, rating, fromUser)
        }
        rating_ok.setOnClickListener { this.onRatingOk(it) }
        rating_cancel.setOnClickListener { this.onRatingCancel(it) }
        read_more.setOnClickListener { this.onReadMoreClick(it) }
    }

    /**
     * Only changes made by the user are saved. Setting rating_bar.rating in loadRating also fires
     * this listener, but with fromUser false, so it does not save again. Each star change is saved
     * at once. The comment card is expanded only when it is GONE, so repeated taps do not restart
     * the animation.
     */
    private fun onRatingChanged(ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        AuthGuard.requireLogin(activity, this.level) {
            if (fromUser) {
                submitRating()
                if (rating_card.visibility == View.GONE) {
                    ExpandAnimator(rating_card).setDuration(300).start()
                }
            }
        }
    }

    /**
     * Saves again so the text typed in feedback_edit is stored together with the current stars. It
     * then closes the card and keyboard and confirms with a snackbar.
     */
    private fun onRatingOk(it: View) {
        submitRating()
        rating_card.visibility = View.GONE
        UiUtils.hideKeyboard(activity)
        Snackbar.make(requireView(), localiser.getString("event_calendar.message.rating_saved"), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Only hides the card. The star value saved earlier by onRatingChanged stays stored.
     */
    private fun onRatingCancel(it: View) {
        rating_card.visibility = View.GONE
        UiUtils.hideKeyboard(activity)
    }

    /**
     * Lifting the line limit shows the full description. Hiding read_more makes the expansion
     * one-way for this view.
     */
    private fun onReadMoreClick(it: View) {
        description.maxLines = Integer.MAX_VALUE
        descriptionExpanded = !descriptionExpanded
        description.requestLayout()
        description.invalidate()
        read_more.visibility = View.GONE
    }

    /**
     * toggleRsvp runs only from inside both AuthGuard callbacks.
     */
    private fun onRsvpClick(it: View) {
        AuthGuard.requireLogin(activity, this.level) {
            AuthGuard.ifLoggedIn(activity, this.level, this::toggleRsvp)
        }
    }

    /**
     * Decides by the locally stored RSVP. If the user is attending, a confirm dialog leads to
     * cancelRsvp. Otherwise a "yes" record is built and saved locally or pushed, depending on the
     * seat limits.
     */
    private fun toggleRsvp() {
        val rsvp = eventRsvpService.findItem(event!!.identity) as EventRsvp?
        if (rsvp != null && rsvp.isAttending) {
            // The positive button leads to cancelRsvp. The negative button goes to keepRsvp, which
            // leaves everything as it is.
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(localiser.getString("event_calendar.message.rsvp_cancel_confirm"))
            builder.setPositiveButton(localiser.getString("event_calendar.labels.rsvp_cancel_ok")) { dialogInterface, i ->
                cancelRsvp(
                    dialogInterface,
                    i
                )
            }
            builder.setNegativeButton(localiser.getString("event_calendar.labels.rsvp_cancel_cancel")) { dialogInterface, i ->
                keepRsvp(
                    dialogInterface,
                    i
                )
            }
            val alertDialog = builder.create()
            alertDialog.show()
        } else {
            // The record carries the status, the event id and the full event JSON from
            // event.toString(). cancelRsvp builds the same shape with status "no".
            val newAttendance = JsonObjectBuilder()
                .putString("status", "yes")
                .putString("event_id", event!!.identity)
                .putString("event", event!!.toString()).build()
            // Without a seat limit on the event and its category the RSVP is stored locally only
            if (event!!.maxRsvps == -1 && (event!!.eventId3 == null || event!!.eventId3?.maxRsvps == -1)) {
                // Example: event maxRsvps -1 with no eventId3 stays in this branch. Event maxRsvps
                // -1 but eventId3.maxRsvps 20 goes to the server branch below.
                eventRsvpService.saveItem(EventRsvp(newAttendance))
                ToastUtils.showSuccess(
                    activity,
                    localiser.getString("event_calendar.message.rsvp_attending")
                )
                showRsvpConfirmed()

                // Posts the event JSON tagged with Event3.type so subscribers can react. No server
                // call is made, so totals on screen are not refreshed here.
                EventBus.getDefault().post(ItemTypePair(event!!.toString(), Event3.type))
            } else {
                // Dims and disables the button while the request is in flight, so a second tap
                // cannot send another RSVP. Both callbacks restore it.
                rsvp_button.alpha = 0.5f
                rsvp_button.isEnabled = false
                eventRsvpService.pushAndMarkSynced(EventRsvp(newAttendance), object : ItemCallback<String>() {
                    override fun onSuccess(statusCode: Int, data: String) {
                        // The callback can arrive after the fragment's views are gone, so all view
                        // work sits inside the isReady check.
                        if (isReady) {
                            rsvp_button.alpha = 1f
                            rsvp_button.isEnabled = true
                            ToastUtils.showSuccess(
                                activity,
                                localiser.getString("event_calendar.message.rsvp_attending")
                            )
                            showRsvpConfirmed()

                            EventBus.getDefault().post(ItemTypePair(event!!.toString(), Event3.type))
                            // A silent refetch that picks up the new totalRsvps and seat count
                            // without showing the loading overlay.
                            fetchFromServer(false)
                        }
                    }

                    override fun onFailure(statusCode: Int, errorMessages: MutableList<String>?) {
                        if (isReady) {
                            rsvp_button.alpha = 1f
                            rsvp_button.isEnabled = true
                            // A 409 response gets its own message. Both branches then refetch so
                            // the counts shown match the server.
                            if (statusCode == 409) {
                                ToastUtils.showError(
                                    activity,
                                    localiser.getString("event_calendar.message.rsvp_failed_max_categories")
                                )
                                fetchFromServer(false)
                            } else {
                                ToastUtils.showError(
                                    activity,
                                    localiser.getString("event_calendar.message.rsvp_failed")
                                )
                                fetchFromServer(false)
                            }
                        }
                    }
                })
            }
        }
    }

    /**
     * Looks the RSVP up again when the dialog button is pressed and does nothing unless the user
     * is still attending.
     */
    private fun cancelRsvp(dialogInterface: DialogInterface, i: Int) {
        val rsvp = eventRsvpService.findItem(event!!.identity) as EventRsvp?
        if (rsvp != null && rsvp.isAttending) {
            val attendance = JsonObjectBuilder()
                .putString("status", "no")
                .putString("event_id", event!!.identity)
                .putString("event", event!!.toString()).build()
            // Here only the event's own maxRsvps is tested. A value of -1 stores the "no" record
            // locally without a server call.
            if (event!!.maxRsvps == -1) {
                eventRsvpService.saveItem(EventRsvp(attendance))
                ToastUtils.showSuccess(
                    activity,
                    localiser.getString("event_calendar.message.rsvp_cancel")
                )

                EventBus.getDefault().post(ItemTypePair(event!!.toString(), Event3.type))

                showRsvpAvailable()
            } else {
                // Dims the counter label while the cancellation is pushed; onSuccess sets it back
                // to full opacity.
                rsvp_counter_label.alpha = 0.7f
                eventRsvpService.pushAndMarkSynced(EventRsvp(attendance), object : ItemCallback<String>() {
                    override fun onSuccess(statusCode: Int, data: String) {
                        if (isReady) {
                            rsvp_counter_label.alpha = 1f
                            ToastUtils.showSuccess(
                                activity,
                                localiser.getString("event_calendar.message.rsvp_cancel")
                            )
                            showRsvpAvailable()

                            EventBus.getDefault().post(ItemTypePair(event!!.toString(), Event3.type))
                            fetchFromServer(false)
                        }
                    }

                    override fun onFailure(statusCode: Int, errorMessages: MutableList<String>?) {
                        ToastUtils.showError(
                            activity,
                            localiser.getString("event_calendar.message.rsvp_cancel_failed")
                        )
                        // Refetches so the button and counter reflect the server's view of the
                        // RSVP.
                        if (isReady) {
                            fetchFromServer(false)
                        }
                    }
                })
            }
        }
    }

    private fun keepRsvp(dialogInterface: DialogInterface, i: Int) {
        //do nothing
    }

    /**
     * Passes level, a localized title, the event JSON and featureId as extras. openRsvps and
     * openNotes follow the same pattern and differ only in the target activity and title.
     */
    private fun openQuestions(it: View) {
        val intent = Intent(activity, EventQuestionsModalActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("title", localiser.getString("event_calendar.labels.q_and_a"))
            .putString("event", event!!.toString())
            .putString("feature_id", featureId)
            .applyExtras()
        startActivity(intent)
    }

    private fun openRsvps(it: View) {
        val intent = Intent(activity, EventRsvpsModalActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("title", "Rsvps")
            .putString("event", event!!.toString())
            .putString("feature_id", featureId)
            .applyExtras()
        startActivity(intent)
    }

    private fun openNotes(it: View) {
        val intent = Intent(activity, EventNotesModalActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("title", localiser.getString("event_calendar.labels.notes"))
            .putString("event", event!!.toString())
            .putString("feature_id", featureId)
            .applyExtras()
        startActivity(intent)
    }

    private fun onCounterLabelClick(it: View) {
        AuthGuard.ifLoggedIn(activity, this.level, this::onCounterLabelConfirmed)
    }

    private fun onCounterLabelConfirmed() {
    }

    /**
     * Reads the current stars and comment straight from the views, so both must be inflated. The
     * rating is stored as a string, e.g. 3.5f becomes "3.5", which loadRating turns back into a
     * float with parseFloat.
     */
    private fun submitRating() {
        //save rating
        val rating = rating_bar.rating
        val comment = feedback_edit.text.toString()
        val attendance = JsonObjectBuilder()
            .putString("event_id", event!!.identity)
            .putString("rating", rating.toString())
            .putString("feedback", comment).build()

        val ratingObj = EventFeedback(attendance)
        eventRatingService.saveItem(ratingObj)
    }

    /**
     * With showLoading true, hides the content and retry views and spins the progress wheel. With
     * false, it is a silent refresh that keeps the current views. On success it replaces `event`
     * and redraws everything. On error the retry overlay appears only in loading mode, so a failed
     * silent refresh leaves the screen unchanged.
     */
    fun fetchFromServer(showLoading: Boolean) {
        if (showLoading) {
            container.visibility = View.GONE
            retryOverlay.visibility = View.GONE
            loadingOverlay.visibility = View.VISIBLE
            progressWheel.spin()
        }
        // itemId must be set; the !! throws before any request is made if it is null.
        val eventId = itemId!!
        eventsService.fetchItem(eventId, object : ResultCallback<String>() {
            override fun onSuccess(data: String) {
                if (isReady) {
                    // Parses the returned JSON string into a fresh event, dropping the previous
                    // object.
                    event = Event3(JsonHelper.parseObject(data))
                    refreshEventDetails()

                    loadingOverlay.visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            }

            override fun onError(errorMessages: List<String>?) {
                if (isReady) {
                    if (showLoading) {
                        loadingOverlay.visibility = View.GONE
                        retryOverlay.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    /**
     * Uses the locally loaded session list first, and only when the event is missing from it does
     * fetchFromServer(true) show the spinner and go to the server. showTooltipIfNeeded runs in
     * both branches, even before that fetch has returned.
     */
    override fun loadData(forceRefresh: Boolean) {
        eventsService.loadInBackground(object: FragmentGuard<SessionList>(this) {
            override fun onFragmentReady(success: Boolean, result: SessionList) {
                val event = result.findByIdentity(itemId)
                if (event == null) {
                    fetchFromServer(true)
                } else {
                    this@EventDetailFragment.event = event
                    refreshEventDetails()
                }

                showTooltipIfNeeded()
            }
        })
    }

    /**
     * Events with a seat limit are silently refetched on every resume so the seat count stays
     * current. Unlimited events keep their cached copy. Nothing happens before the first load has
     * set `event`.
     */
    override fun onScreenResumed() {
        if (event != null) {
            if (event!!.maxRsvps != -1) {
                fetchFromServer(false)
            }
        }
    }

    override fun initViews() {

    }

    /**
     * Styles cards, inputs, buttons and badges and sets the localized labels. The casts to
     * GradientDrawable require the layout to give rsvp_counter_label and rsvp4 shape backgrounds;
     * any other drawable type throws ClassCastException.
     */
    override fun applyTheme() {
        super.applyTheme()
        themer.styleContainer(container)

        themer.styleCard(event_header,
            listOf(event_title, date_label, location_name, description),
            ArrayList()
        )
        themer.styleCard(rating_container,
            listOf(rating_title),
            emptyList()
        )

        session_label.setTextColor(themer.accentColor())

        themer.styleButtons(listOf(rsvp_button))

        var drawable = rsvp_counter_label.background as GradientDrawable
        drawable.setColor(themer.badgeColor())
        rsvp_counter_label.setTextColor(themer.badgeTextColor())

        // Gives the three attendee thumbnails a half-transparent icon-colored border.
        val borderColor = UiUtils.withAlpha(themer.iconColor(), 0.5f)
        rsvp_1.borderColor = borderColor
        rsvp_2.borderColor = borderColor
        rsvp_3.borderColor = borderColor

        //Notes
        themer.styleCard(notes_card,
            listOf(notes_label),
            ArrayList()
        )

        val notesDrawable = UiUtils.tintedBitmap(activity, R.drawable.documents, themer.iconColor())
        notes_logo.setImageBitmap(notesDrawable)
        notes_label.text = localiser.getString("event_calendar.labels.notes")

        //Speakers
        themer.styleCard(speakers_card,
            Arrays.asList(*arrayOf<TextView>(speakers)),
            ArrayList()
        )

        speakers.text = localiser.getString("event_calendar.labels.speakers")

        //Questions
        themer.styleCard(qanda_card,
            Arrays.asList(*arrayOf<TextView>(qanda)),
            ArrayList()
        )

        val attendDrawable = UiUtils.tintedBitmap(activity, R.drawable.faqs, themer.iconColor())
        qanda_logo.setImageBitmap(attendDrawable)
        qanda.text = localiser.getString("event_calendar.labels.q_and_a")

        //RSVPS
        themer.styleCard(rsvps_card,
            Arrays.asList(*arrayOf<TextView>(rsvps_title, rsvp4)),
            ArrayList()
        )
        themer.applyPrimaryBackground(bottom_bar)

        themer.styleInputs(Arrays.asList(*arrayOf<TextView>(feedback_edit as TextView)))

        event_location_icon.setImageBitmap(
            UiUtils.tintedBitmap(
                activity,
                R.drawable.location_black_filled,
                themer.iconColor()
            )
        )

        // In the standard RatingBar progress drawable, layer 2 is the filled progress layer.
        // Tinting only that layer colors the selected stars and leaves the empty ones as they are.
        if (rating_bar.progressDrawable is LayerDrawable) {
            (rating_bar.progressDrawable as LayerDrawable).getDrawable(2)
                .setColorFilter(themer.ratingColor(), PorterDuff.Mode.SRC_ATOP)
        }

        themer.applyPrimaryBackground(rating_ok)
        themer.applyPrimaryBackground(rating_cancel)

        rating_ok.setTextColor(themer.accentColor())
        rating_cancel.setTextColor(themer.iconColor())

        drawable = rsvp4.background as GradientDrawable
        drawable.setColor(themer.accentColor())
        rsvp4.setTextColor(themer.accentTextColor())

        feedback_edit.hint = localiser.getString("event_calendar.labels.feedback_hint")

        // The date row is hidden entirely when the calendar settings turn time display off.
        if (!eventCalendarConfig.showTime()) {
            date_label.visibility = View.GONE
        }
        val expandIcon = UiUtils.tintedBitmap(activity, R.drawable.faqs_more, themer.iconColor())
        expand_icon.setImageBitmap(expandIcon)
        expand_icon.setImageBitmap(expandIcon)
        rating_title.text = localiser.getString("session.labels.rating")
        rating_ok.text = localiser.getString("global.labels.ok")
        rating_cancel.text = localiser.getString("global.labels.cancel")
    }

    override fun contentLayoutId(): Int {
        return R.layout.event
    }

    /**
     * featureId must be set before this point, because every feed and the settings lookup use it
     * with !!. If findFeature returns null, EventSettings receives null settings.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        eventsService = EventRsvpFeature(requireActivity(), featureId!!, level)
        eventRsvpService = RsvpsFeed(requireActivity(), featureId!!, level)
        eventRatingService = EventRatingsFeed(requireActivity(), featureId!!, level)
        val feature = level.getStore(requireActivity()).getOrganisation().findFeature(featureId!!)
        eventCalendarConfig = EventSettings(feature?.settings)
    }

    /**
     * Rebuilds every view from `event` after each load. The RSVP button is hidden for events that
     * have already started. showRsvpConfirmed and showRsvpAvailable then decide it again by the
     * same start-time test.
     */
    private fun refreshEventDetails() {
        if (event!!.startTime.isBefore(DateTime.now())) {
            rsvp_button.visibility = View.GONE
        }

        event_title.text = event!!.title
        if (event!!.cover.isEmpty()) {
            Picasso.get().load(R.drawable.event_placeholder)
                .into(cover)
        } else {
            cover.setCover(event!!.cover)
        }

        // Locale.ENGLISH keeps month names and AM/PM in English whatever the device locale is. The
        // full pattern gives text like "Mar 5, 2:30 PM". When the start and end dates are equal,
        // the second part uses the time-only pattern, e.g. "2:30 PM".
        val dateFormatter = DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.ENGLISH)
        val startDate = event!!.startDate
        date_label.text =
            if (startDate == event!!.endDate) {
                val timeFormatter = DateTimeFormatter.ofPattern("h:mm a", Locale.ENGLISH)
                String.format("%s - %s", dateFormatter.format(event!!.duration), timeFormatter.format(event!!.startTime))
            } else {
                String.format("%s - %s", dateFormatter.format(event!!.duration), dateFormatter.format(event!!.startTime))
            }

        if (event!!.location != null) {
            location_name.text = event!!.location!!.title
            location_container.visibility = View.VISIBLE
        } else {
            location_container.visibility = View.GONE
        }

        val category = event!!.eventId3
        if (category != null) {
            session_label.text = category.title
            session_label.visibility = View.VISIBLE
        } else {
            session_label.visibility = View.GONE
        }

        description.text = event!!.description
        // Speakers are shown in a horizontal row, and the adapter is wrapped by wrapAdapter before
        // it is attached.
        val layoutManager = LinearLayoutManager(
            activity,
            LinearLayoutManager.HORIZONTAL,
            false
        )

        adapter = UserThumbnailAdapter(requireActivity(), event!!.speakers, level)
        speakers_list.layoutManager = layoutManager
        speakers_list.adapter = wrapAdapter(adapter)
        rsvps_title.text = localiser.getString("event_calendar.labels.attending")

        // Logged-in users get their full RSVP state. Other users only see the seats left. Ratings
        // are loaded only for logged-in users.
        AuthGuard.ifLoggedInElse(activity, level,
            {this.updateRsvpState()},{this.showSeatsLeft()})

        AuthGuard.ifLoggedIn(activity, level, {this.loadRating()})

        //Toggle visibility based on settings
        applyConfigVisibility()
    }

    /**
     * An attending user sees the confirmed state. Otherwise the seat count is refreshed and the
     * RSVP button is offered.
     */
    private fun updateRsvpState() {
        //Update rsvp button status
        val attendance = eventRsvpService.findItem(event!!.identity) as EventRsvp?
        if (attendance != null && attendance.isAttending) {
            showRsvpConfirmed()
        } else {
            updateSeatsLeft(event!!)
            showRsvpAvailable()
        }
    }

    private fun showSeatsLeft() {
        updateSeatsLeft(event!!)
    }

    /**
     * Restores saved stars and comment. Setting rating_bar.rating here fires the listener with
     * fromUser false, so nothing is saved again.
     */
    private fun loadRating() {
        //Update rating values
        var rating = eventRatingService.findItem(event!!.identity) as EventFeedback?
        if (rating != null) {
            rating_bar.rating = java.lang.Float.parseFloat(rating.rating)
            feedback_edit.setText(rating.feedback)
        }
    }

    /**
     * Runs last in refreshEventDetails, so the settings override the visibility set by the RSVP
     * state methods. With RSVP turned off, the rating views are shown regardless of attendance.
     * The ratings check that follows can still hide them again.
     */
    private fun applyConfigVisibility() {
        if (!eventCalendarConfig.allowRsvp()) {
            rsvps_card.visibility = View.GONE
            rsvp_button.visibility = View.GONE
            showRatingViews()
        }

        if (!eventCalendarConfig.allowRatings()) {
            rating_container.visibility = View.GONE
        }

        if (!eventCalendarConfig.allowQuestions()) {
            qanda_card.visibility = View.GONE
        }

        if (!eventCalendarConfig.allowNotes()) {
            notes_card.visibility = View.GONE
        }

        // Kotlin's `or` on Booleans does not short-circuit, so both sides are evaluated.
        if (event!!.speakers.isEmpty() or !eventCalendarConfig.showSpeakers()) {
            speakers_card.visibility = View.GONE
        }

        // Example: totalRsvps 7 with three entries in rsvps shows three thumbnails and a "+4"
        // badge. totalRsvps 2 shows two thumbnails, while the third thumbnail and the badge stay
        // INVISIBLE.
        if (!eventCalendarConfig.showRsvps() || event!!.totalRsvps == 0) {
            rsvps_card.visibility = View.GONE
        } else {
            val rsvps = event!!.rsvps
            // Everything is reset first so a refresh with fewer attendees does not leave old
            // thumbnails showing. INVISIBLE keeps their space in the layout.
            rsvp_1.visibility = View.INVISIBLE
            rsvp_2.visibility = View.INVISIBLE
            rsvp_3.visibility = View.INVISIBLE
            rsvp4.visibility = View.INVISIBLE
            if (rsvps.size >= 1) {
                rsvp_1.visibility = View.VISIBLE
                val userThumb1 = rsvps[0].userThumb
                if (StringUtils.isNotBlank(userThumb1)) {
                    Picasso.get().load(userThumb1).into(rsvp_1)
                }
            }

            if (rsvps.size >= 2) {
                rsvp_2.visibility = View.VISIBLE
                val userThumb2 = rsvps[1].userThumb
                if (StringUtils.isNotBlank(userThumb2)) {
                    Picasso.get().load(userThumb2).into(rsvp_2)
                }
            }

            if (rsvps.size >= 3) {
                rsvp_3.visibility = View.VISIBLE
                val userThumb3 = rsvps[2].userThumb
                if (StringUtils.isNotBlank(userThumb3)) {
                    Picasso.get().load(userThumb3).into(rsvp_3)
                }
            }

            // The badge counts from totalRsvps rather than the list size. The "+N" value is the
            // number of attendees beyond the three thumbnail slots.
            if (event!!.totalRsvps >= 4) {
                rsvp4.visibility = View.VISIBLE
                rsvp4.text = "+" + (event!!.totalRsvps - 3)
            }
        }
    }

    /**
     * Unlocks the rating card, section and bar. It is called for attendees and when RSVP is turned
     * off in the settings.
     */
    private fun showRatingViews() {
        rating_container.visibility = View.VISIBLE
        rating_section.visibility = View.VISIBLE

        rating_bar.visibility = View.VISIBLE
    }

    /**
     * Turns the button into a cancel action, shown only for events that have not yet started, and
     * unlocks rating for attendees.
     */
    private fun showRsvpConfirmed() {
        rsvp_counter_label.visibility = View.VISIBLE
        rsvp_counter_label.text = localiser.getString("event_calendar.labels.rsvp_confirmed")
        if (event!!.startTime.isAfter(DateTime.now())) {
            rsvp_button.visibility = View.VISIBLE
        } else {
            rsvp_button.visibility = View.GONE
        }

        rsvp_button.text = localiser.getString("event_calendar.labels.rsvp_cancel")
        showRatingViews()
    }

    /**
     * Hides the rating UI. The counter label is hidden first, then updateSeatsLeft shows it again
     * only for events with a seat limit.
     */
    private fun showRsvpAvailable() {
        rsvp_counter_label.visibility = View.GONE

        if (event!!.startTime.isAfter(DateTime.now())) {
            rsvp_button.visibility = View.VISIBLE
        } else {
            rsvp_button.visibility = View.GONE
        }

        rating_section.visibility = View.GONE
        rating_container.visibility = View.GONE
        updateSeatsLeft(event!!)
        rsvp_button.text = localiser.getString("event_calendar.labels.rsvp")
    }

    /**
     * Example: maxRsvps 50 and totalRsvps 12 give "38 " followed by the localized seats label. A
     * value of -1 leaves the label untouched.
     */
    private fun updateSeatsLeft(event: Event3?) {
        if (event!!.maxRsvps != -1) {
            val peopleAttending = event.totalRsvps
            val peopleRemaining = event.maxRsvps - peopleAttending
            rsvp_counter_label.text = peopleRemaining.toString() + " " + localiser.getString("event_calendar.labels.seats")
            rsvp_counter_label.visibility = View.VISIBLE
        }
    }

    /**
     * Passes every activity result on to each child fragment, with the same request code, result
     * code and data.
     */
    override  fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val fragments: List<Fragment> = childFragmentManager.fragments
        for (f in fragments) {
            f.onActivityResult(requestCode, resultCode, data)
        }
    }

}
