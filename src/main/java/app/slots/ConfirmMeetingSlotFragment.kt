/*
 * Shows one meeting between the current user and another person, either as an open slot that can
 * be requested or as an existing request that can be accepted, cancelled, rescheduled, joined by
 * video or added to the device calendar. The arguments read in onCreate pick the mode: a slot
 * JSON, a slot_request JSON, or only a slot_request_id, which onLayoutReady fetches through
 * SlotRequestRepository before anything is drawn. populateViews then works out which cards and
 * buttons are visible from slot, slotRequest, the current time and the request status, and
 * bindViews wires those buttons to the create, accept and cancel calls. Each action that changes a
 * request runs behind AuthGuard.requireLogin, shows the loading overlay while the call is pending,
 * and finishes the host activity once it succeeds while the fragment is still ready.
 */
package app.slots

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout

import app.feature.ItemCallback
import app.feature.ResultCallback
import app.feature.SlotRequestRepository
import app.feature.UserService

import app.util.AppBarHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils

import app.json.JsonHelper
import app.json.JsonObjectBuilder

import app.ui.base.BaseStarterFragment

import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import app.time.DateTime

import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.my_calendar.SelectSlotModalActivity
import io.aida.plato.activities.my_calendar.VideoCallModalActivity
import io.aida.plato.models.Appointment
import io.aida.plato.models.TimeOff
import io.aida.plato.models.User2
import io.aida.plato.app.R


import app.views.ViewIds

class ConfirmMeetingSlotFragment : BaseStarterFragment() {

    /**
     * The other party shown on the card. It comes from the user argument, or, after a fetch, from
     * whichever side of the request is not the current user.
     */
    private var user: User2? = null
    /**
     * The open slot being requested. When set, populateViews takes the slot branch, and the
     * request button builds a new request from this slot's id and times.
     */
    private var slot: TimeOff? = null
    /**
     * Read only when neither a slot nor a slot_request argument is present. onLayoutReady then
     * fetches the request by this id.
     */
    private var slotRequestId: String? = null
    /**
     * The existing request being viewed. Its status drives the buttons: 0 offers accept, 1 allows
     * the video card, and 2 hides cancel.
     */
    private var slotRequest: Appointment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was created without a bundle.
        val args = this.arguments!!
        if (args.getString("user") != null) {
            user = User2(JsonHelper.parseObject(args.getString("user")!!))
        }

        // slot wins over slot_request, and slot_request_id is read only when both are missing, so
        // onCreate fills at most one of the three fields.
        val sJson = args.getString("slot")
        val sdJson = args.getString("slot_request")
        if (sJson != null) {
            slot = TimeOff(JsonHelper.parseObject(sJson))
        } else if (sdJson != null) {
            slotRequest = Appointment(JsonHelper.parseObject(sdJson))
        } else {
            slotRequestId = args.getString("slot_request_id")
        }

        // userService is used later by loadSlotRequest, populateViews and confirmCancel, so it
        // must exist before the layout is ready.
        userService = UserService(requireActivity(), level)
    }

    /**
     * Swaps the content for the loading overlay and fetches the request by slotRequestId;
     * slotRequestId!! throws if it was never set. On success it fills slotRequest and user before
     * drawing. On error the content stays hidden and the retry container appears, and its button
     * calls this method again.
     */
    private fun loadSlotRequest() {
        requireView().findViewById<CoordinatorLayout>(ViewIds.content_layout).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.retry_container).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
        requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
        val slotRequestRepository = SlotRequestRepository(requireActivity(), level)
        // The current user is read once, before the call. The currentUser!! in onSuccess throws if
        // nobody was signed in at that point.
        val currentUser = userService.currentUser()
        slotRequestRepository.getSlotRequest(slotRequestId!!, object :
            ResultCallback<Appointment>() {
            override fun onError(errors: List<String>?) {
                // isReady drops a callback that arrives after the view is gone, because
                // requireView would throw then.
                if (!isReady()) return
                requireView().findViewById<RelativeLayout>(ViewIds.retry_container).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
            }

            override fun onSuccess(data: Appointment) {
                if (!isReady()) return
                requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                requireView().findViewById<CoordinatorLayout>(ViewIds.content_layout).visibility = View.VISIBLE
                slotRequest = data
                // Picks the other party. If the current user made the request, the card shows the
                // user it was sent to; otherwise it shows the requestor. Example: with requestor
                // id 7 and current id 7, user becomes slotRequest.user.
                if (slotRequest?.requestor?.id == currentUser!!.id) {
                    user = slotRequest?.user
                } else {
                    user = slotRequest?.requestor
                }
                // Must run only after slotRequest and user are assigned, because populateViews
                // dereferences both.
                populateViews()
                showTooltipIfNeeded()
            }
        })
    }

    /**
     * Fills the card from user plus either slot or slotRequest. user must be non-null, and
     * slotRequest must be non-null whenever slot is null, or the !! calls throw.
     */
    private fun populateViews() {
        //name
        requireView().findViewById<TextView>(ViewIds.profile_name).text = user!!.fullName

        // Apply localisations to buttons
        requireView().findViewById<Button>(ViewIds.request)?.text =  localiser.getString("appointment.labels.request")
        // When slot is null, the request branch below replaces the request label set here with the
        // accept label.
        requireView().findViewById<Button>(ViewIds.cancel)?.text =  localiser.getString("appointment.labels.cancel_appointment")

        val org = level.openCache(requireActivity()).getOrganisation()

        // The video card shows only when the organisation enables video calls, status is 1,
        // startTime is more than five minutes after now and duration is already before now.
        // Example: at 10:00 with duration 09:55 and startTime 10:30, both checks pass and the card
        // shows. A startTime of 10:04 fails the 10:05 cutoff and hides it. A null field makes its
        // check false.
        val isNotInPast = slotRequest?.startTime?.isAfter(DateTime.now().plusMinutes(5))?:false
        val isMyCurrentEvent = slotRequest?.duration?.isBefore(DateTime.now())?:false
        val startMeetingCall = org.appConfig.isVideoCallEnabled() && isNotInPast && isMyCurrentEvent
        requireView().findViewById<RelativeLayout>(ViewIds.video_call_card).visibility = if (slotRequest?.status?.let { it == 1 } == true && startMeetingCall) View.VISIBLE else View.GONE

        //photo
        if (StringUtils.isNotEmpty(user!!.photoUrl)) {
            // With no photo URL, the bundled default drawable is loaded instead, so the image view
            // never keeps an earlier picture.
            Picasso.get().load(user!!.photoUrl).into(requireView().findViewById<ImageView>(ViewIds.profile_image))
        } else {
            Picasso.get().load(R.drawable.profile_default).into(requireView().findViewById<ImageView>(ViewIds.profile_image))
        }

        // Hidden first, so the card stays hidden unless a confirmed request whose startTime is
        // after now turns it back on.
        requireView().findViewById<RelativeLayout>(ViewIds.add_to_calendar_card).visibility = View.GONE
        slotRequest?.let { s ->
            if (s.isConfirmed) {
                requireView().findViewById<RelativeLayout>(ViewIds.add_to_calendar_card).visibility = if (s.startTime?.isAfter(DateTime.now())==true) View.VISIBLE else View.GONE
            }
        }

        // Slot mode shows the slot's own range and location, offers only the request button and
        // hides cancel.
        if (slot != null) {
            requireView().findViewById<TextView>(ViewIds.time).text = slot!!.displayRange
            val timeIcon = requireView().findViewById<ImageView>(ViewIds.time_icon)
            timeIcon.setImageBitmap(UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.time_black_filled, themer.secondaryColor))

            // Without a location the whole location card is hidden rather than left empty.
            if (slot!!.location != null) {
                requireView().findViewById<TextView>(ViewIds.location).text = slot!!.location!!.title
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.GONE
            }

            requireView().findViewById<Button>(ViewIds.request).visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.cancel).visibility = View.GONE
        } else {
            // Request mode takes the text from slotRequest, which must be non-null here.
            requireView().findViewById<TextView>(ViewIds.time).text = slotRequest!!.timeRangeText
            val timeIcon = requireView().findViewById<ImageView>(ViewIds.time_icon)
            timeIcon.setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.agenda, themer.secondaryColor))

            // Same rule as in slot mode: no location hides the location card.
            if (slotRequest!!.location != null) {
                requireView().findViewById<TextView>(ViewIds.location).text = slotRequest!!.location!!.title
            } else {
                requireView().findViewById<RelativeLayout>(ViewIds.location_card).visibility = View.GONE
            }

            requireView().findViewById<Button>(ViewIds.request).text = localiser.getString("appointment.labels.accept")
            val currentTime = DateTime.now()
            // Accept is offered only for a pending request (status 0) addressed to the current
            // user whose start is still ahead. duration!! throws if the request has no start.
            requireView().findViewById<Button>(ViewIds.request).visibility = if( slotRequest!!.status == 0 && userService.currentUser()!!.id == slotRequest!!.user?.id && slotRequest!!.duration!!  > currentTime) View.VISIBLE else View.GONE
            // Cancel shows for either party while duration is after now and status is not 2.
            // duration!! throws if duration is null.
            requireView().findViewById<Button>(ViewIds.cancel).visibility = if( slotRequest!!.duration!! > currentTime && slotRequest!!.status != 2) View.VISIBLE else View.GONE
        }
    }

    override fun contentLayoutId(): Int  = R.layout.confirm_meeting_slot

    /**
     * Attaches the click handlers once the layout exists. Each handler reads the fields at click
     * time, so it reflects whatever populateViews last drew.
     */
    override fun bindViews() {
        requireView().findViewById<Button>(ViewIds.retry).setOnClickListener { _ -> loadSlotRequest() }
        requireView().findViewById<CircleImageView>(ViewIds.profile_image).setOnClickListener { _ ->
            if (StringUtils.isNotEmpty(user!!.photoUrl)) {
                val intent = Intent(activity, ShowImageModalActivity::class.java)
                IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("url", user!!.photoUrl)
                    .applyExtras()
                startActivity(intent)
            }
        }
        requireView().findViewById<Button>(ViewIds.request).setOnClickListener {
            AuthGuard.requireLogin(activity, level, {
                // In slot mode slotRequest is null, so the status defaults to 1 and the create
                // branch runs. In request mode the button is visible only for status 0, which
                // takes the accept branch.
                val action = slotRequest?.status?:1
                // status 0: accept the pending request, otherwise request the selected slot
                if( action == 0 ) {
                    val repository = SlotRequestRepository(requireActivity(), level)
                    requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
                    requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
                    // The button stays disabled while the call runs, so a second tap cannot send a
                    // duplicate. Failure turns it back on.
                    requireView().findViewById<Button>(ViewIds.request).isEnabled = false
                    repository.acceptSlotRequest(slotRequest!!, object: ItemCallback<Appointment>(){
                        override fun onSuccess(code: Int, data: Appointment) {
                            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                            if (isReady()) {
                                activity?.finish()
                                ToastUtils.showInfoToast(activity, localiser.getString("appointment.message.accept_success"))
                            }
                        }

                        override fun onFailure(code: Int, errors: MutableList<String>?) {
                            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                            requireView().findViewById<Button>(ViewIds.request).isEnabled = true
                            ToastUtils.showToast(activity, localiser.getString("appointment.message.accept_error"))
                        }
                    })
                } else {
                    val slotRequestRepository = SlotRequestRepository(requireActivity(), level)
                    // The new request is built from the shown user and the slot, with start and
                    // end as epoch seconds and a fixed id of -1. slot!! throws if this branch is
                    // reached without a slot.
                    val jsonObject = JsonObjectBuilder()
                        .putString("user_id", user!!.id)
                        .putString("slot_id", slot!!.id)
                        .putLong("start", slot!!.start.toEpochSecond())
                        .putLong("end", slot!!.end.toEpochSecond())
                        .putString("id", "-1")
                        .build()
                    requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
                    requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
                    requireView().findViewById<Button>(ViewIds.request).isEnabled = false
                    slotRequestRepository.createSlotRequest(Appointment(jsonObject), object : ItemCallback<Appointment>() {
                        override fun onSuccess(code: Int, data: Appointment) {
                            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                            if (isReady()) {
                                requireActivity().finish()
                                ToastUtils.showInfoToast(activity, localiser.getString("appointment.message.success"))
                            }
                        }

                        override fun onFailure(code: Int, errors: List<String>?) {
                            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                            requireView().findViewById<Button>(ViewIds.request).isEnabled = true
                            // A 400 gets the validation message only when the organisation enables
                            // invite validation. Every other failure gets the generic error.
                            if (level.openCache(requireActivity()).getOrganisation().appConfig.isInviteValidationEnabled() && code == 400) {
                                ToastUtils.showToast(activity, localiser.getString("appointment.message.validation_error"))
                            } else {
                                ToastUtils.showToast(activity, localiser.getString("appointment.message.error"))
                            }
                        }
                    })
                }
            })
        }

        // Cancelling always goes through the confirmation dialog rather than calling the server
        // directly.
        requireView().findViewById<Button>(ViewIds.cancel).setOnClickListener {
            confirmCancel()
        }

        // Passes user and slotRequest to the video modal via toString, under the same keys this
        // fragment reads from its own arguments, with the toolbar and status bar hidden.
        requireView().findViewById<RelativeLayout>(ViewIds.video_call_card).setOnClickListener {
            val intent = Intent(activity, VideoCallModalActivity::class.java)
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("user", user.toString())
                .putString("slot_request", slotRequest.toString())
                .putBoolean("hide_toolbar", true)
                .putBoolean("hide_status_bar", true)
                .applyExtras()
            startActivity(intent)
        }

        requireView().findViewById<TextView>(ViewIds.add_to_calendar).setOnClickListener {
            // Reachable only while the add-to-calendar card is visible, which needs a confirmed
            // request with a future startTime.
            AddToCalendar()
        }



    }



    /**
     * Asks before cancelling. Yes cancels, no only dismisses, and a third reschedule button
     * appears only when the current user's id equals the request's userId. With slotRequest null
     * the reschedule button is never added.
     */
    private fun confirmCancel() {
        AuthGuard.requireLogin(activity, level, {
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(localiser.getString("appointment.message.confirm_cancel"))
                .setTitle( localiser.getString("appointment.labels.cancel_appointment"))
            val dialog = builder.create()
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, localiser.getString("appointment.labels.yes"), { _, _ -> cancelAppointment(false) })
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, localiser.getString("appointment.labels.no"), { _, _ ->
                // Do nothing
            })
            slotRequest?.let {
                // currentUser!! throws if no user is signed in.
                if (userService.currentUser()!!.id == it.userId) {
                     dialog.setButton(AlertDialog.BUTTON_NEUTRAL, localiser.getString("appointment.labels.reschedule"), { _, _ -> cancelAppointment(true) })
                }
            }

            dialog.show()
        })
    }

    /**
     * Cancels slotRequest on the server. With reschedule true it also opens slot selection after
     * the cancellation succeeds.
     */
    private fun cancelAppointment(reschedule: Boolean) {
        AuthGuard.requireLogin(activity, level, {
            val slotRepository = SlotRequestRepository(requireActivity(), level)
            requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.VISIBLE
            requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).spin()
            // Disabling cancel during the call prevents a second cancellation request; onError
            // turns it back on.
            requireView().findViewById<Button>(ViewIds.cancel).isEnabled = false
            requireView().findViewById<TextView>(ViewIds.loading_text).text = localiser.getString("appointment.labels.cancelling")
            slotRepository.cancelSlotRequest(slotRequest!!, object: ResultCallback<Appointment>() {
                override fun onSuccess(data: Appointment) {
                    if (isReady()) {
                        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                        ToastUtils.showInfoToast(activity, localiser.getString("appointment.message.cancel_success"))
                        // Waits 2000 ms after the success toast and checks isReady again, since
                        // the fragment may be gone by then. It then opens slot selection when
                        // rescheduling, and only after that finishes the host activity, so the
                        // picker is started from an activity that is still running.
                        Handler().postDelayed({
                            if (isReady()) {
                                if (reschedule) {
                                    openSlotSelection()
                                }
                                requireActivity().finish()
                            }
                        }, 2000)

                    }

                }

                // Failure leaves the screen open with cancel enabled, so the user can try again.
                override fun onError(errors: MutableList<String>?) {
                    requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
                    requireView().findViewById<Button>(ViewIds.cancel).isEnabled = true
                    ToastUtils.showToast(activity, localiser.getString("appointment.message.cancel_error"))
                }

            })
        })
    }

    /**
     * Starts the slot picker with the current user and the original requestor, both passed as
     * strings. The requestor extra is null when slotRequest or its requestor is missing.
     */
    private fun openSlotSelection() {
        val i = Intent(requireActivity(), SelectSlotModalActivity::class.java)
        IntentExtrasBuilder(i)
            .putLevel(level)
            .putString("user", userService.currentUser().toString())
            .putString("requestor", slotRequest?.requestor?.toString())
            .applyExtras()
        requireActivity().startActivity(i)
    }

    /**
     * Styles each card and its label, gives request the primary button style and cancel the
     * secondary one, and sets the localised labels and tinted icons that do not depend on loaded
     * data.
     */
    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleCard(requireView().findViewById(ViewIds.profile_card), arrayOf(requireView().findViewById<TextView>(ViewIds.profile_name)).asList(), ArrayList())
        themer.styleCard(requireView().findViewById(ViewIds.time_card), arrayOf(requireView().findViewById<TextView>(ViewIds.time)).asList(), ArrayList() )
        themer.styleCard(requireView().findViewById(ViewIds.add_to_calendar_card), arrayOf(requireView().findViewById<TextView>(ViewIds.add_to_calendar)).asList(), ArrayList() )
        themer.styleCard(requireView().findViewById(ViewIds.location_card), arrayOf(requireView().findViewById<TextView>(ViewIds.location)).asList(), ArrayList() )
        themer.styleCard(requireView().findViewById(ViewIds.video_call_card), arrayOf(requireView().findViewById<TextView>(ViewIds.video_call)).asList(), ArrayList() )
        themer.styleButtons(arrayOf(requireView().findViewById<Button>(ViewIds.request)).asList())
        themer.styleSecondaryButtons(listOf(requireView().findViewById<Button>(ViewIds.cancel)))
        themer.styleCard(requireView().findViewById(ViewIds.loading_container), arrayOf(requireView().findViewById<TextView>(ViewIds.loading_text)).asList(), ArrayList() )
        requireView().findViewById<ProgressWheel>(ViewIds.progress_wheel).setBarColor(themer.accentTextColor)

        requireView().findViewById<TextView>(ViewIds.video_call).setTextColor(themer.secondaryColor)
        requireView().findViewById<TextView>(ViewIds.video_call).text = localiser.getString("appointment.labels.join_video_call")
        requireView().findViewById<TextView>(ViewIds.add_to_calendar).text = localiser.getString("appointment.labels.add_to_calendar")
        requireView().findViewById<ImageView>(ViewIds.location_icon).setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.location_black_filled, themer.secondaryColor))
        requireView().findViewById<ImageView>(ViewIds.video_call_icon).setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.video_call_filled, themer.secondaryColor))
        requireView().findViewById<ImageView>(ViewIds.video_call_icon).setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.video_call_filled, themer.secondaryColor))
        requireView().findViewById<ImageView>(ViewIds.add_to_calendar_icon).setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.event_selected, themer.secondaryColor))
    }

    /**
     * Opens the calendar app's event editor with a title and the meeting times already filled in.
     */
    private fun AddToCalendar() {
        val intent = Intent(Intent.ACTION_EDIT)
        intent.type = "vnd.android.cursor.item/event"
        intent.putExtra(
            CalendarContract.Events.TITLE,
            localiser.getString("appointment.labels.appointment_with") + " " + slotRequest?.title
        )
        // Begin comes from duration and end from startTime. Each is converted from epoch seconds
        // to the milliseconds the calendar extras expect, so 60 seconds becomes 60000. The !!
        // throws if either value is missing.
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_BEGIN_TIME,
            slotRequest?.duration?.toEpochSecond()!! * 1000
        )
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_END_TIME,
            slotRequest?.startTime?.toEpochSecond()!! * 1000
        )
        intent.putExtra(
            CalendarContract.EXTRA_EVENT_ALL_DAY,
            false
        )
        activity?.startActivity(intent)
    }

    fun refresh() {

    }

    /**
     * Draws straight away when slot or slotRequest came in the arguments. Otherwise only an id is
     * known, so the request is fetched first.
     */
    override fun onLayoutReady() {
        if (slot == null && slotRequest == null) {
           loadSlotRequest()
        } else {
            populateViews()
            showTooltipIfNeeded()
        }
    }

    /**
     * Starts with the overlay and retry container hidden. loadSlotRequest shows the overlay itself
     * when a fetch is needed.
     */
    override fun initViews() {
        val appBarLayout = requireView().findViewById<View>(R.id.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBarLayout)
        requireView().findViewById<RelativeLayout>(ViewIds.loading_overlay).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(ViewIds.retry_container).visibility = View.GONE
    }
}
