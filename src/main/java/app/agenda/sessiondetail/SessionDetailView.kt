/*
 * Fills and wires a session detail screen from one Session: its title, time, description, track,
 * location, speakers and documents, plus RSVP, rating, feedback and notes controls. Callers invoke
 * bind, which runs once and first attaches listeners, then hides containers per the feature flags,
 * then applies theme colors and localised labels, and finally writes the session data into the
 * views. RSVP and feedback state are read from and written to the two repositories passed in. RSVP
 * changes also schedule or cancel a reminder and post an event on the default EventBus. Views are
 * looked up from the single root view on each use rather than cached.
 */
package app.agenda.sessiondetail

import agency.tango.android.avatarview.views.AvatarView
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import presenters.ItemBinding
import app.agenda.SessionFragment
import app.avatar.AvatarLoader
import de.greenrobot.event.EventBus
import app.feature.RatingRepository
import app.feature.RsvpRepository
import app.feature.SessionsService
import app.feature.UserService
import app.ids.ViewIds
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.reminders.ReminderScheduler
import app.sessions.FeatureFlags
import app.sessions.RsvpNotificationBase
import app.util.StringUtils as StringChecks
import app.time.DateTime
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.config.OrganisationLevel
import app.exhibitor2.DocumentAdapter
import app.util.AuthGuard
import app.util.DateUtils
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.suke.widget.SwitchButton
import io.aida.plato.activities.agenda.SendSessionReminder
import io.aida.plato.activities.agenda.SessionNotesModalActivity
import io.aida.plato.app.R
import io.aida.plato.models.Feedback
import io.aida.plato.models.EntryList2
import io.aida.plato.models.Session
import io.aida.plato.models.SessionStatus
import io.aida.plato.models.User2
import me.zhanghai.android.materialratingbar.MaterialRatingBar
import app.anim.CollapseAnimator
import app.anim.ExpandAnimator

/**
 * Takes the activity, used as context and to start the notes screen; the fragment, which owns the
 * speaker adapter and opens user details; and the level, which every AuthGuard call and outgoing
 * extra carries.
 */
class SessionDetailView(
    val activity: Activity,
    val fragment: SessionFragment,
    val level: OrganisationLevel,
    val featureId: String,
    val view: View,
    val themer: ThemeHelper,
    val localiser: StringResolver,
    sessionsService: SessionsService,
    userService: UserService,
    val sessionRsvpService: RsvpRepository,
    val sessionRatingService: RatingRepository,
    private val agendaConfig: FeatureFlags,
    val session: Session,
) {
    /**
     * Only assigned in bindSpeakers, which runs only when the session has speakers; the speaker
     * bind lambda reads its itemCount, so nothing may touch it before that assignment.
     */
    private lateinit var adapter: Adapter

    private val avatarLoader = AvatarLoader()
    /**
     * Tinted once in init with the card text color and set on the image views by
     * applyThemeAndLabels.
     */
    private val locationIcon: Bitmap
    private val notesIcon: Bitmap
    private val reminderScheduler: ReminderScheduler

    /**
     * Set on the first bind so later calls do nothing; without it listeners would be attached
     * again and every view refilled.
     */
    private var bound = false

    init {
        reminderScheduler = ReminderScheduler(activity)
        locationIcon = UiUtils.setIconColor(
            activity,
            R.drawable.location_black_filled,
            themer.textOnCardColor
        )
        notesIcon = UiUtils.setIconColor(
            activity,
            R.drawable.faqs_more,
            themer.textOnCardColor
        )

    }

    /**
     * Animates the feedback container closed over 300 ms and only sets it GONE when the animation
     * ends, which is the state the rating listener checks before expanding it again.
     */
    private fun collapseFeedback() {
        CollapseAnimator(view.findViewById<LinearLayout>(ViewIds.feedback_container)).duration(300L).onEnd {
            view.findViewById<LinearLayout>(ViewIds.feedback_container).visibility = View.GONE
        }.start()

    }

    /**
     * Reads the current star value and text straight from the views and saves them as one Feedback
     * for this session; a rating of 3.5 is sent as the string "3.5". It is called from both the
     * rating listener and the OK button, so one session can be saved more than once, each time
     * with whatever the text box holds then.
     */
    private fun submitFeedback() {
        val rating = view.findViewById<MaterialRatingBar>(ViewIds.rating_bar).rating
        val feedbackText = view.findViewById<EditText>(ViewIds.feedback_text).text.toString()
        val feedbackJson = JsonObjectBuilder()
            .putString("session_id", session.identity)
            .putString("rating", rating.toString())
            .putString("feedback", feedbackText)
            .build()
        val feedback = Feedback(feedbackJson)
        sessionRatingService.saveItem(feedback)
    }

    /**
     * Writes session data into the views and decides per section whether it shows; it runs last in
     * bind, after visibility flags and theming, and only hides or shows the sections it owns.
     */
    private fun bindSessionInfo() {
        view.findViewById<TextView>(ViewIds.session_title).text = session.title

        // Produces "date  time - time"; the date and the first time are both formatted from
        // session.duration and the time after the dash from session.startTime.
        val timeString = DateUtils.formatShortDateYear(session.duration) + "  " +
                DateUtils.formatAmPmDateTime(session.duration) + " - " +
                DateUtils.formatAmPmDateTime(session.startTime)

        view.findViewById<TextView>(ViewIds.session_time).text = timeString

        // With no description a localised placeholder is shown at 40% opacity; the else branch
        // resets alpha to 1 so a real description is never left dimmed.
        if (StringChecks.isEmpty(session.description2)) {
            view.findViewById<TextView>(ViewIds.session_description).text = localiser.getString("session.labels.no_description")
            view.findViewById<TextView>(ViewIds.session_description).alpha = 0.4f
        } else {
            view.findViewById<TextView>(ViewIds.session_description).text = session.description2
            view.findViewById<TextView>(ViewIds.session_description).alpha = 1f
        }

        val colorTitleOpt = session.firstTrack
        if (colorTitleOpt == null) {
            view.findViewById<RelativeLayout>(ViewIds.track_container).visibility = View.GONE
        } else {
            view.findViewById<RelativeLayout>(ViewIds.track_container).visibility = View.VISIBLE
            view.findViewById<TextView>(ViewIds.track_title).text = colorTitleOpt.title
            val trackColorOpt = colorTitleOpt.color
            if (trackColorOpt == null) {
                // The cast assumes the track container's background is a GradientDrawable; any
                // other background type throws ClassCastException here. A track with no color gets
                // the surface color and subtle text.
                val background = view.findViewById<RelativeLayout>(ViewIds.track_container).background as GradientDrawable
                background.setColor(themer.surfaceColor)
                view.findViewById<TextView>(ViewIds.track_title).setTextColor(themer.subtleTextColor)
            } else {
                // A given track color is parsed by the theme helper, and the title's text color is
                // then picked against that background.
                val trackColor = themer.parseColor(trackColorOpt)
                val background = view.findViewById<RelativeLayout>(ViewIds.track_container).background as GradientDrawable
                background.setColor(trackColor)
                themer.styleTextForBackground(trackColor, listOf(view.findViewById<TextView>(ViewIds.track_title)), emptyList())
            }
        }

        // Only the missing case changes visibility; a present location relies on the container's
        // visibility from the layout.
        if (session.location != null) {
            view.findViewById<TextView>(ViewIds.location_title).text = session.location.title
        } else {
            view.findViewById<LinearLayout>(ViewIds.location_container).visibility = View.GONE
        }


        // The switch reflects the stored RSVP: checked only when a record exists and its status is
        // yes, so a missing record leaves it unchecked.
        AuthGuard.ifLoggedIn(activity, level) {
            val rsvpOpt = sessionRsvpService.findItem(session.identity)
            view.findViewById<SwitchButton>(ViewIds.rsvp_switch).isChecked = rsvpOpt != null && rsvpOpt.isStatusYes
        }

        // A stored Feedback restores the star value and text; with none the widgets keep their
        // current values.
        AuthGuard.ifLoggedIn(activity, level) {
            val feedbackOpt = sessionRatingService.findItem(session.identity)
            if (feedbackOpt != null) {
                view.findViewById<MaterialRatingBar>(ViewIds.rating_bar).rating = feedbackOpt.ratingValue.toFloat()
                view.findViewById<EditText>(ViewIds.feedback_text).setText(feedbackOpt.feedbackText)
            }

        }

        // Label and list are shown together only when there is at least one speaker, and only then
        // is the speaker adapter built.
        if (session.speakers.size > 0) {
            view.findViewById<TextView>(ViewIds.speakers_label).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(ViewIds.speakers_list).visibility = View.VISIBLE
            bindSpeakers()
        } else {
            view.findViewById<TextView>(ViewIds.speakers_label).visibility = View.GONE
            view.findViewById<RecyclerView>(ViewIds.speakers_list).visibility = View.GONE
        }

        if (session.documents.size > 0) {
            view.findViewById<TextView>(ViewIds.documents_label).visibility = View.VISIBLE
            view.findViewById<RecyclerView>(ViewIds.documents_list).visibility = View.VISIBLE
            bindDocuments(session.documents)
        } else {
            view.findViewById<TextView>(ViewIds.documents_label).visibility = View.GONE
            view.findViewById<RecyclerView>(ViewIds.documents_list).visibility = View.GONE
        }
    }

    /**
     * Vertical, non-reversed list backed by DocumentAdapter; this local adapter is separate from
     * the adapter field used for speakers.
     */
    private fun bindDocuments(documents: EntryList2) {
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        val adapter = DocumentAdapter(activity, documents, level)
        view.findViewById<RecyclerView>(ViewIds.documents_list).layoutManager = linearLayoutManager
        view.findViewById<RecyclerView>(ViewIds.documents_list).adapter = adapter
    }

    /**
     * Builds the speaker list with the Elements adapter tied to the fragment: the first lambda
     * styles each new card, the second opens user details on click, and the third fills a card for
     * one User2.
     */
    private fun bindSpeakers() {
        view.findViewById<RecyclerView>(ViewIds.speakers_list).layoutManager = LinearLayoutManager(activity)
        val speakers = Source.fromList(session.speakers, 0)
        adapter = Adapter.Builder(fragment)
            .addSource(speakers)
            .addPresenter(
                ItemBinding<User2>(
                    activity,
                    R.layout.user_card,
                    0,
                    { holder, _ ->
                        themer.styleCardWithAccentText(
                            holder.itemView,
                            listOf(
                                holder.itemView.findViewById<TextView>(ViewIds.status),
                                holder.itemView.findViewById<TextView>(ViewIds.designation),
                                holder.itemView.findViewById<TextView>(ViewIds.company)
                            ),
                            listOf(holder.itemView.findViewById<TextView>(ViewIds.name))
                        )
                        holder.itemView.findViewById<View>(ViewIds.seperator).setBackgroundColor(
                            UiUtils.withAlpha(themer.textOnCardColor, 0.1f)
                        )
                    },
                    { _, _, element ->
                        val user = element.data
                        // Clicks on elements without data are ignored.
                        if (user != null) {
                            fragment.showUserDetails(user)
                        }
                    },
                    { _, holder, user ->
                        avatarLoader.load(holder.itemView.findViewById<AvatarView>(ViewIds.image), user.photoUrl, user.firstName)
                        holder.itemView.findViewById<TextView>(ViewIds.name).text = user.fullName
                        // Each optional text line is hidden when it has no text rather than left
                        // blank, so a card shrinks to the fields present.
                        if (StringUtils.hasText(user.status)) {
                            holder.itemView.findViewById<TextView>(ViewIds.status).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(ViewIds.status).text = user.status
                        } else {
                            holder.itemView.findViewById<TextView>(ViewIds.status).visibility = View.GONE
                        }

                        if (StringUtils.hasText(user.designation)) {
                            holder.itemView.findViewById<TextView>(ViewIds.designation).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(ViewIds.designation).text = user.designation
                        } else {
                            holder.itemView.findViewById<TextView>(ViewIds.designation).visibility = View.GONE
                        }

                        if (StringUtils.hasText(user.company)) {
                            holder.itemView.findViewById<TextView>(ViewIds.company).visibility = View.VISIBLE
                            holder.itemView.findViewById<TextView>(ViewIds.company).text = user.company
                        } else {
                            holder.itemView.findViewById<TextView>(ViewIds.company).visibility = View.GONE
                        }

                        // no separator below the last speaker
                        if (holder.adapterPosition == adapter.itemCount - 1) {
                            holder.itemView.findViewById<View>(ViewIds.seperator).visibility = View.GONE
                        } else {
                            holder.itemView.findViewById<View>(ViewIds.seperator).visibility = View.VISIBLE
                        }
                    }
                )
            )
            .into(view.findViewById(ViewIds.speakers_list))

    }

    /**
     * Colors the info card, its labels, dividers, rating bar and feedback controls, then sets
     * localised label text and the two tinted icons.
     */
    private fun applyThemeAndLabels() {
        // Theme card colors
        themer.styleCardWithAccentText(
            view.findViewById<RelativeLayout>(ViewIds.session_info),
            listOf(
                view.findViewById<TextView>(ViewIds.session_description),
                view.findViewById<TextView>(ViewIds.session_time),
                view.findViewById<TextView>(ViewIds.location_title)
            ),
            listOf(
                view.findViewById<TextView>(ViewIds.session_title),
                view.findViewById<TextView>(ViewIds.speakers_label),
                view.findViewById<TextView>(ViewIds.rating_label),
                view.findViewById<TextView>(ViewIds.rsvp_label),
                view.findViewById<TextView>(ViewIds.venue_label),
                view.findViewById<TextView>(ViewIds.documents_label),
                view.findViewById<TextView>(ViewIds.notes_label)
            )
        )

        // These five labels are recolored after the styleCardWithAccentText call, so their final
        // color is the card text color; the documents and notes labels keep whatever that call
        // set.
        view.findViewById<TextView>(ViewIds.session_title).setTextColor(themer.textOnCardColor)
        view.findViewById<TextView>(ViewIds.speakers_label).setTextColor(themer.textOnCardColor)
        view.findViewById<TextView>(ViewIds.rating_label).setTextColor(themer.textOnCardColor)
        view.findViewById<TextView>(ViewIds.rsvp_label).setTextColor(themer.textOnCardColor)
        view.findViewById<TextView>(ViewIds.venue_label).setTextColor(themer.textOnCardColor)

        // Labels
        view.findViewById<TextView>(ViewIds.speakers_label).text = localiser.getString("session.labels.speakers")
        view.findViewById<TextView>(ViewIds.rating_label).text = localiser.getString("session.labels.rating")
        view.findViewById<TextView>(ViewIds.rsvp_label).text = localiser.getString("session.labels.rsvp")
        view.findViewById<TextView>(ViewIds.notes_label).text = localiser.getString("session.labels.notes")
        view.findViewById<TextView>(ViewIds.venue_label).text = localiser.getString("session.labels.venue")
        view.findViewById<TextView>(ViewIds.documents_label).text = localiser.getString("session.labels.documents")
        view.findViewById<Button>(ViewIds.feedback_ok).text = localiser.getString("global.labels.ok")
        view.findViewById<Button>(ViewIds.feedback_cancel).text = localiser.getString("global.labels.cancel")

        // Dividers
        for (divider in listOf(
            view.findViewById<View>(ViewIds.first_divider),
            view.findViewById<View>(ViewIds.second_divider),
            view.findViewById<View>(ViewIds.third_divider),
            view.findViewById<View>(ViewIds.fourth_divider),
            view.findViewById<View>(ViewIds.fifth_divider)
        )) {
            // Each divider takes the text color at 5% opacity, giving a faint line that follows
            // the theme.
            divider.setBackgroundColor(themer.textOnCardColor)
            divider.alpha = 0.05f
        }

        // Rating bar
        if (view.findViewById<MaterialRatingBar>(ViewIds.rating_bar).progressDrawable is LayerDrawable) {
            (view.findViewById<MaterialRatingBar>(ViewIds.rating_bar).progressDrawable as LayerDrawable)
                .getDrawable(2)
                .setColorFilter(PorterDuffColorFilter(themer.secondaryColor, PorterDuff.Mode.SRC_ATOP))
        }

        themer.styleCardItems(listOf(view.findViewById<EditText>(ViewIds.feedback_text)))

        // OK uses the secondary color, the same one applied to the rating bar above, while Cancel
        // stays in the plain text color.
        view.findViewById<Button>(ViewIds.feedback_ok).setTextColor(themer.secondaryColor)
        view.findViewById<Button>(ViewIds.feedback_cancel).setTextColor(themer.textOnCardColor)
        view.findViewById<ImageView>(ViewIds.location_icon).setImageBitmap(locationIcon)
        view.findViewById<ImageView>(ViewIds.notes_icon).setImageBitmap(notesIcon)

    }

    /**
     * Attaches handlers for RSVP, rating, the feedback buttons and notes; bind calls it before the
     * views are filled, and the rating handler acts only on fromUser changes, so restoring a
     * stored rating from code does not save feedback.
     */
    private fun attachListeners() {
        view.findViewById<SwitchButton>(ViewIds.rsvp_switch).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Turning RSVP on goes through AuthGuard.requireLogin; the block saves a yes
                // status, shows a toast, schedules a reminder and posts an event.
                AuthGuard.requireLogin(activity, level) {
                    val statusJson = JsonObjectBuilder()
                        .putString("status", "yes")
                        .putString("session_id", session.identity)
                        .build()
                    sessionRsvpService.saveItem(
                        SessionStatus(statusJson)
                    )
                    ToastUtils.showInfoToast(activity, localiser.getString("session.message.rsvp_update"))

                    // also queue a reminder
                    val extras = Bundle()
                    // The extras hold the session in its string form, its feature selection id and
                    // the level as JSON, and go to the scheduler together with SendSessionReminder
                    // as the target class.
                    extras.putString("session", session.toString())
                    extras.putString("feature_id", session.featureSelectionId)
                    extras.putString("level", level.toJson())

                    // The reminder time is 15 minutes before session.duration, keyed by the RSVP
                    // notification tag and the session identity; the off branch passes the same
                    // tag and identity to cancel it.
                    reminderScheduler.schedule(
                        session.duration.minusMinutes(15),
                        RsvpNotificationBase.getRsvpNotificationTag(),
                        session.identity,
                        SendSessionReminder::class.java,
                        extras
                    )

                    // Posts the session string and item type on the default EventBus so
                    // subscribers can react to the RSVP change.
                    EventBus.getDefault().post(
                        ItemTypePair(session.toString(), Session.itemType())
                    )
                }
            } else {
                // Turning RSVP off only acts when the stored status is yes, so a missing or
                // already-no record writes nothing, shows no toast and cancels no reminder.
                AuthGuard.ifLoggedIn(activity, level) {
                    val statusOpt = sessionRsvpService.findItem(session.identity)
                    if (statusOpt != null && statusOpt.isStatusYes) {
                        val sessionStatus =
                            JsonObjectBuilder().putString("status", "no")
                                .putString("session_id", session.identity)
                        sessionRsvpService.saveItem(
                            SessionStatus(sessionStatus.build())
                        )
                        ToastUtils.showInfoToast(activity, localiser.getString("session.message.rsvp_update"))

                        reminderScheduler.cancel(
                            RsvpNotificationBase.getRsvpNotificationTag(),
                            session.identity,
                            SendSessionReminder::class.java
                        )

                        EventBus.getDefault().post(
                            ItemTypePair(session.toString(), Session.itemType())
                        )
                    }
                }
            }

        }

        // Rating listener
        view.findViewById<MaterialRatingBar>(ViewIds.rating_bar).setOnRatingBarChangeListener { ratingBar, _, fromUser ->
            if (fromUser) {
                // When login is required and not given, the second lambda sets the stars back to
                // 0; otherwise the rating is saved at once and the feedback area opens for text.
                AuthGuard.requireLoginOr(activity, level, {
                    submitFeedback()

                    // expand the feedback area if it is hidden
                    if (view.findViewById<LinearLayout>(ViewIds.feedback_container).visibility == View.GONE) {
                        // Expands only when the container is hidden, so repeated star changes do
                        // not restart the animation.
                        ExpandAnimator(view.findViewById<LinearLayout>(ViewIds.feedback_container)).duration(300L).start()
                    }
                },
                    { ratingBar.rating = 0f })
            }
        }

        // OK saves rating and text again, closes the panel, hides the keyboard and confirms with a
        // toast.
        view.findViewById<Button>(ViewIds.feedback_ok).setOnClickListener {
            submitFeedback()
            collapseFeedback()
            UiUtils.hideKeyboard(activity)
            ToastUtils.showInfoToast(activity, localiser.getString("session.message.feedback_success"))
        }

        // Cancel closes the panel without saving the text; the rating was already saved when the
        // stars changed.
        view.findViewById<Button>(ViewIds.feedback_cancel).setOnClickListener {
            collapseFeedback()
            UiUtils.hideKeyboard(activity)
        }

        // Opens the notes modal with the level, the localised title, the session string and this
        // view's featureId; the reminder extras use session.featureSelectionId instead.
        view.findViewById<LinearLayout>(ViewIds.notes_container).setOnClickListener {
            val intent = Intent(activity, SessionNotesModalActivity::class.java)
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("title", localiser.getString("session.labels.notes"))
                .putString("session", session.toString())
                .putString("feature_id", featureId)
                .applyExtras()

            activity.startActivity(intent)
        }
    }

    /**
     * Only hides containers, never shows them, so a container hidden here or by the layout stays
     * hidden.
     */
    private fun applyFeatureVisibility() {
        // hide rsvp box if not enabled
        if (!agendaConfig.allowRsvp()) {
            view.findViewById<LinearLayout>(ViewIds.rsvp_container).visibility = View.GONE
        }

        // hide ratings box if not enabled
        if (!agendaConfig.allowRatings()) {
            view.findViewById<LinearLayout>(ViewIds.ratings_container).visibility = View.GONE
        }

        // hide ratings box until the session is over when ratings are only allowed afterwards
        if (agendaConfig.allowRatingsPostSession()) {
            // With post-session ratings, the box is hidden while the start time is still ahead: a
            // start of 14:00 with now 13:30 hides it, while now 14:05 leaves it as is. This runs
            // after the allowRatings check, so either one can hide it.
            if (session.startTime.isAfter(DateTime.now())) {
                view.findViewById<LinearLayout>(ViewIds.ratings_container).visibility = View.GONE
            }
        }

        // hide notes box if not enabled
        if (!agendaConfig.allowNotes()) {
            view.findViewById<LinearLayout>(ViewIds.notes_container).visibility = View.GONE
        }
    }


    /**
     * Runs the four setup steps at most once per instance, in a fixed order: listeners, feature
     * visibility, theme and labels, then session data.
     */
    fun bind() {
        if (!bound) {
            bound = true
            attachListeners()
            applyFeatureVisibility()
            applyThemeAndLabels()
            bindSessionInfo()
        }
    }

}
