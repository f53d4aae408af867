/*
 * Runs the live-broadcast view of one session. It joins an RTC channel as audience, lets an
 * attendee raise a hand and preview their camera, and lets them publish audio and video as a
 * broadcaster. show() resets the views and flags, binds listeners and loads icons. It starts the
 * session at once for admins and speakers; for everyone else, onSpeakerStarted starts it.
 * startSession builds the engine and then fetches a token; a successful fetch configures the
 * controller and joins the channel, and onJoinSuccess enables Join. From there, Join asks for
 * permissions and shows the preview, Publish switches to broadcaster, and onPublishStateChanged
 * either enables Leave or falls back to audience. The boolean flags are shared by the click
 * handlers and by the service and controller callbacks, so every path that changes a flag also
 * resets the matching icon.
 */
package app.feature.player

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView
import androidx.lifecycle.LiveData

import app.agenda.SessionFragment
import app.config.AppConfig
import app.config.OrganisationLevel
import app.feature.Analytics
import app.feature.ResultCallback
import app.feature.SessionsService
import app.feature.UserService
import app.livestream.AgoraSessionController
import app.livestream.AgoraToken
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.ConfirmDialogs
import app.util.ToastUtils
import app.util.UiUtils

import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.controls.Facing

import de.hdodenhof.circleimageview.CircleImageView

import io.agora.rtc.Constants
import io.agora.rtc.RtcEngine
import io.aida.plato.models.HandRaise
import io.aida.plato.models.LiveUserList
import io.aida.plato.models.Session
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * Implements PlayerViewContract's show, release, setActive and speaker start/stop hooks.
 * sessionLiveUsers is the session's hand-raise list, observed with the fragment as lifecycle
 * owner.
 */
class StreamSessionPresenter(
    val activity: Activity,
    private val level: OrganisationLevel,
    private val fragment: SessionFragment,
    val view: View,
    val themer: ThemeHelper,
    val localiser: StringResolver,
    val sessionsService: SessionsService,
    private val userService: UserService,
    val session: Session,
    private val sessionLiveUsers: LiveData<List<HandRaise>>) : PlayerViewContract {

    /**
     * Becomes true only after the server confirms a raise in showHandRaised. It is cleared by
     * resetRaisedHand and by show().
     */
    private var handRaised = false
    /**
     * Makes onSpeakerStarted and onSpeakerStopped act once per transition, so repeated start
     * events don't build a second engine.
     */
    private var started = false
    /**
     * True only between sending a lower-hand request and getting its reply. Admin lower/end
     * callbacks that arrive in that window skip their error toast.
     */
    private var lowerRequested = false
    /**
     * Created together with agoraHandler in initEngine and nulled in stopEngine. The safe calls
     * elsewhere turn into no-ops while no engine exists.
     */
    private var rtcEngine: RtcEngine? = null
    private var agoraHandler: AgoraSessionController? = null
    /**
     * Assigned only when the token fetch succeeds. publish() reads it, and reading a lateinit
     * before assignment throws.
     */
    private lateinit var token: AgoraToken
    /**
     * The icon bitmaps are filled by loadIcons, which show() calls. The "UnMute" fields hold the
     * red muted images and the "Mute" fields hold the white normal ones, so a muted state shows an
     * UnMute bitmap.
     */
    private lateinit var videoMuteIcon: Bitmap
    private lateinit var micMuteIcon: Bitmap
    private lateinit var videoUnMuteIcon: Bitmap
    private lateinit var micUnMuteIcon: Bitmap
    private lateinit var raiseHandIcon: Bitmap
    private lateinit var lowerHandIcon: Bitmap
    private lateinit var speakerMuteIcon: Bitmap
    private lateinit var speakerUnMuteIcon: Bitmap
    /**
     * True from publish() until resetStreamControls or show(). It gates the mute toggles, the
     * admin mute, the unmute confirmation and the publish-state callback.
     */
    private var publishing = false
    private var videoMuted = false
    private var audioMuted = false
    private var speakerMuted = false
    /**
     * Events are tagged with getTag(), the runtime class's simple name.
     */
    private var analytics = Analytics(activity, level)

    /**
     * Returns a broadcaster to audience: it clears local publishing through the controller, clears
     * both mute flags and re-enables Join. It is used when leaving the stream, when an admin ends
     * a hand, and on a publish error.
     */
    private fun resetStreamControls() {
        analytics.trackEvent(getTag(), "stop-publish")

        publishing = false
        rtcEngine?.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        agoraHandler?.resetLocal()
        // The flags and icons are reset together because the toggles choose their next action from
        // the flag. A stale red icon would then show the opposite of the real state.
        audioMuted = false
        videoMuted = false
        view.findViewById<ImageView>(R.id.ivAudioEnabled).setImageBitmap(micMuteIcon)
        view.findViewById<ImageView>(R.id.ivVideoEnabled).setImageBitmap(videoMuteIcon)
        view.findViewById<CircleImageView>(R.id.civLocalPreviewVideoMute).apply {
            (background as GradientDrawable).setColor(themer.getGreenColor())
            setImageBitmap(videoMuteIcon)
        }
        showJoinEnabled()
    }

    /**
     * Each emission of the hand-raise list is rebuilt into a LiveUserList and handed to the
     * controller. LiveData also delivers the current value once the fragment becomes active.
     */
    private fun bindEvents() {
        sessionLiveUsers.observe(fragment) {
            pushLiveUsers()
        }

        bindControlButtons()
        bindRaiseHand()
        // Mutes or unmutes all remote audio. The red volume_muted image marks the muted state.
        view.findViewById<ImageView>(R.id.ivSpeakerVolume).setOnClickListener {
            if (!speakerMuted) {
                agoraHandler?.muteAllRemoteAudio()
                view.findViewById<ImageView>(R.id.ivSpeakerVolume).setImageBitmap(speakerUnMuteIcon)
                speakerMuted = true
            } else {
                agoraHandler?.unmuteAllRemoteAudio()
                view.findViewById<ImageView>(R.id.ivSpeakerVolume).setImageBitmap(speakerMuteIcon)
                speakerMuted = false
            }
        }
    }

    private fun bindControlButtons() {
        // bJoin has three outcomes. When not publishing it asks for permissions, which leads to
        // the preview. When publishing with a raised hand it lowers the hand and hides itself.
        // When publishing with no raised hand (admin or speaker) it drops back to audience.
        view.findViewById<Button>(R.id.bJoin).setOnClickListener {
            if (!publishing) {
                requestPermissions()
            }
            else if (handRaised) {
                analytics.trackEvent(getTag(), "attendee-end-hand")
                lowerHand()
                // This runs right after lowerHand, while handRaised is still true because the
                // server hasn't replied. So it resets the controls at once, and since
                // lowerRequested was just set, the admin-ended toast is skipped.
                lowerHandIfAdminEnded()
                view.findViewById<Button>(R.id.bJoin).visibility = View.GONE
            }
            else {
                analytics.trackEvent(getTag(), "leave-stream-to-spectate")
                resetStreamControls()
            }
        }

        // Publishes with whatever video mute state the preview left.
        view.findViewById<Button>(R.id.bPublish).setOnClickListener {
            analytics.trackEvent(getTag(), "publish-init")
            publish()
        }

        // Abandons the preview; if a hand is up, it also sends a lower-hand request.
        view.findViewById<Button>(R.id.bCancelPublish).setOnClickListener {
            view.findViewById<CameraView>(R.id.camera).close()
            hidePreview()
            if (handRaised) {
                lowerHand()
            }
        }

        // Before publishing, this toggles the preview camera between closed (red button, dark
        // scrim) and open (green button). The resulting videoMuted is what publish() passes to
        // startLocalVideo, so a camera closed here starts the broadcast muted.
        view.findViewById<CircleImageView>(R.id.civLocalPreviewVideoMute).setOnClickListener {
            videoMuted = if (!videoMuted) {
                analytics.trackEvent(getTag(), "local-preview-mute-video")
                view.findViewById<CameraView>(R.id.camera).setFacing(Facing.FRONT)
                view.findViewById<CameraView>(R.id.camera).close()
                view.findViewById<CircleImageView>(R.id.civLocalPreviewVideoMute).apply {
                    (background as GradientDrawable).setColor(themer.redColor())
                    setImageBitmap(videoMuteIcon)
                }
                view.findViewById<View>(R.id.viewLocalPreviewVideoMute).visibility = View.VISIBLE
                view.findViewById<CameraView>(R.id.camera).visibility = View.GONE
                true
            } else {
                analytics.trackEvent(getTag(), "local-preview-unmute-video")
                view.findViewById<CameraView>(R.id.camera).setFacing(Facing.FRONT)
                view.findViewById<CameraView>(R.id.camera).open()
                view.findViewById<CircleImageView>(R.id.civLocalPreviewVideoMute).run {
                    (background as GradientDrawable).setColor(themer.getGreenColor())
                    setImageBitmap(videoMuteIcon)
                }
                view.findViewById<View>(R.id.viewLocalPreviewVideoMute).visibility = View.GONE
                view.findViewById<CameraView>(R.id.camera).visibility = View.VISIBLE
                false
            }
        }

        // Acts only while publishing. It flips videoMuted, passes the new value to the controller
        // and shows the red image when muted. For example, false becomes true,
        // muteLocalVideo(true) is called and videoUnMuteIcon is shown.
        view.findViewById<ImageView>(R.id.ivVideoEnabled).setOnClickListener {
            if (publishing) {
                if (videoMuted) {
                    analytics.trackEvent(getTag(), "local-broadcast-unmute-video")
                    videoMuted = !videoMuted
                    agoraHandler?.muteLocalVideo(videoMuted)
                    view.findViewById<ImageView>(R.id.ivVideoEnabled).setImageBitmap(videoMuteIcon)
                } else {
                    analytics.trackEvent(getTag(), "local-broadcast-mute-video")
                    videoMuted = !videoMuted
                    agoraHandler?.muteLocalVideo(videoMuted)
                    view.findViewById<ImageView>(R.id.ivVideoEnabled).setImageBitmap(videoUnMuteIcon)
                }
            }
        }

        // Same toggle pattern for the microphone: a click while unmuted sets audioMuted true,
        // calls muteLocalAudio(true) and shows the red micUnMuteIcon.
        view.findViewById<ImageView>(R.id.ivAudioEnabled).setOnClickListener {
            if (publishing) {
                if (audioMuted) {
                    analytics.trackEvent(getTag(), "local-broadcast-unmute-audio")
                    audioMuted = !audioMuted
                    agoraHandler?.muteLocalAudio(audioMuted)
                    view.findViewById<ImageView>(R.id.ivAudioEnabled).setImageBitmap(micMuteIcon)
                } else {
                    analytics.trackEvent(getTag(), "local-broadcast-mute-audio")
                    audioMuted = !audioMuted
                    agoraHandler?.muteLocalAudio(audioMuted)
                    view.findViewById<ImageView>(R.id.ivAudioEnabled).setImageBitmap(micUnMuteIcon)
                }
            }
        }
    }

    private fun bindRaiseHand() {
        // While the hand is up and the user is already broadcasting, taps are ignored; the user
        // leaves through bJoin instead.
        view.findViewById<ImageView>(R.id.ivRaiseHand).setOnClickListener {
            if (handRaised && publishing) {
                return@setOnClickListener
            }

            // The icon stays disabled and half-transparent until a server reply arrives, so a
            // second tap can't send a duplicate request. Each outcome restores it: the raise
            // callbacks here, or the lowerHand callbacks.
            view.findViewById<ImageView>(R.id.ivRaiseHand).isEnabled = false
            view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 0.5f

            if (!handRaised) {
                analytics.trackEvent(getTag(), "attendee-raise-hand")
                sessionsService.raiseHand(session.identity, object : ResultCallback<Void>() {
                    override fun onError(messages: List<String>?) {
                        analytics.trackEvent(getTag(), "attendee-raise-hand-failed")
                        view.findViewById<ImageView>(R.id.ivRaiseHand).isEnabled = true
                        view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 1f
                        ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                    }

                    override fun onSuccess(obj: Void?) {
                        analytics.trackEvent(getTag(), "attendee-raise-hand-success")
                        showHandRaised()
                    }
                })
            }
            else {
                // Lowering re-enables the icon through resetRaisedHand on success, or directly on
                // error.
                lowerHand()
            }
        }
    }

    /**
     * Join is shown but not usable. This is the state before the channel is joined and after a
     * connection failure; the mute icons are dimmed because they act only while publishing.
     */
    private fun showJoinDisabled() {
        view.findViewById<ImageView>(R.id.ivAudioEnabled).alpha = 0.5f
        view.findViewById<ImageView>(R.id.ivVideoEnabled).alpha = 0.5f

        view.findViewById<Button>(R.id.bJoin).apply {
            text = localiser.getString("session.labels.join")
            isEnabled = false
            alpha = 0.5f
        }
    }

    /**
     * Shown right after publish() until onPublishStateChanged reports whether the publish works,
     * so Leave can't be pressed mid-transition.
     */
    private fun showLeaveDisabled() {
        view.findViewById<ImageView>(R.id.ivAudioEnabled).alpha = 0.5f
        view.findViewById<ImageView>(R.id.ivVideoEnabled).alpha = 0.5f

        view.findViewById<Button>(R.id.bJoin).apply {
            text = localiser.getString("session.labels.leave")
            isEnabled = false
            alpha = 0.5f
        }
    }

    /**
     * lowerRequested is set before the call so that admin callbacks triggered by this request
     * don't show their toast. Both outcomes clear it again. Success also runs resetRaisedHand,
     * which hides the preview.
     */
    private fun lowerHand() {
        lowerRequested = true
        analytics.trackEvent(getTag(), "attendee-lower-hand")
        sessionsService.lowerHand(session.identity, object : ResultCallback<Void>() {
            override fun onError(messages: List<String>?) {
                analytics.trackEvent(getTag(), "attendee-lower-hand-fail")
                ToastUtils.showToast(activity, localiser.getString("global.message.error"))
                view.findViewById<ImageView>(R.id.ivRaiseHand).isEnabled = true
                view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 1f
                lowerRequested = false
            }

            override fun onSuccess(obj: Void?) {
                analytics.trackEvent(getTag(), "attendee-lower-hand-success")
                resetRaisedHand()
                ToastUtils.showInfoToast(activity, localiser.getString("session.message.lower_hand_success"))
                lowerRequested = false
            }
        })
    }

    /**
     * The mute icons stay dimmed here because they act only while publishing.
     */
    private fun showJoinEnabled() {
        view.findViewById<ImageView>(R.id.ivAudioEnabled).alpha = 0.5f
        view.findViewById<ImageView>(R.id.ivVideoEnabled).alpha = 0.5f

        view.findViewById<Button>(R.id.bJoin).apply {
            text = localiser.getString("session.labels.join")
            isEnabled = true
            alpha = 1f
        }
    }

    /**
     * Also makes bJoin visible again, since the hand-lowering path in bindControlButtons hides it.
     */
    private fun showLeaveEnabled() {
        view.findViewById<ImageView>(R.id.ivAudioEnabled).alpha = 1f
        view.findViewById<ImageView>(R.id.ivVideoEnabled).alpha = 1f

        view.findViewById<Button>(R.id.bJoin).apply {
            visibility = View.VISIBLE
            text = localiser.getString("session.labels.leave")
            isEnabled = true
            alpha = 1f
        }
    }

    /**
     * Returns an empty LiveUserList when the LiveData has no value yet, otherwise a list built
     * from the current hand raises.
     */
    private fun buildLiveUsers(): LiveUserList {
        val liveUsers = LiveUserList()
        val live = sessionLiveUsers.value
        return live?.let {
            LiveUserList(it)
        } ?: liveUsers
    }

    /**
     * The local preview card and the remote video container are shown one at a time; showPreview
     * does the reverse.
     */
    private fun hidePreview() {
        analytics.trackEvent(getTag(), "hide-preview")
        view.findViewById<CardView>(R.id.rlLocalPreview).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.agora_videos_container).visibility = View.VISIBLE
    }

    /**
     * Sets the broadcaster role before starting local video with the current videoMuted. If the
     * preview left video muted, the red icon is shown at once. Leave stays disabled until
     * onPublishStateChanged. The publish-error dialog also calls this to retry.
     */
    private fun publish() {
        hidePreview()

        rtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER)
        agoraHandler?.startLocalVideo(token, videoMuted)
        if (videoMuted) {
            view.findViewById<ImageView>(R.id.ivVideoEnabled).setImageBitmap(videoUnMuteIcon)
        }

        publishing = true
        showLeaveDisabled()
    }

    /**
     * The engine must exist before the token fetch, because the fetch's success callback
     * configures agoraHandler and joins through rtcEngine. Without them those calls would silently
     * do nothing.
     */
    private fun startSession() {
        view.findViewById<RelativeLayout>(R.id.rlPlayer).visibility = View.VISIBLE
        initEngine()
        requestStreamToken()
    }

    /**
     * The controller is the engine's event handler and also gets the engine back through
     * setRtcEngine. The engine starts in the live-broadcasting profile as audience, with local
     * audio and video enabled.
     */
    private fun initEngine() {
        agoraHandler = AgoraSessionController(activity, this)
        rtcEngine = RtcEngine.create(activity, AppConfig.appKey, agoraHandler)
        rtcEngine?.enableVideo()
        rtcEngine?.enableAudio()
        rtcEngine?.enableLocalAudio(true)
        rtcEngine?.enableLocalVideo(true)
        rtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        rtcEngine?.setClientRole(Constants.CLIENT_ROLE_AUDIENCE)
        agoraHandler?.setRtcEngine(rtcEngine!!)
    }

    /**
     * On success it stores the token and gives the controller the channel (the session identity),
     * the token and the video container. It pushes the current live users and then joins with the
     * token's vuid as user account. The join result comes back asynchronously; on failure only a
     * toast appears and Join stays disabled.
     */
    private fun requestStreamToken() {
        analytics.trackEvent(getTag(), "new-token-for-stream-init")
        sessionsService.fetchStreamToken(session.identity, object : ResultCallback<AgoraToken>() {
            override fun onSuccess(data: AgoraToken) {
                analytics.trackEvent(getTag(), "new-token-for-stream-success")
                token = data
                agoraHandler?.setChannel(session.identity)
                agoraHandler?.setAgoraToken(data)
                agoraHandler?.setVideoContainer(view.findViewById(R.id.agora_videos_container))
                pushLiveUsers()
                // join channel
                analytics.trackEvent(getTag(), "new-token-for-join-init")
                rtcEngine?.joinChannelWithUserAccount(data.token, session.identity, data.vuid)
            }

            override fun onError(messages: List<String>?) {
                analytics.trackEvent(getTag(), "new-token-for-stream-failure")
                ToastUtils.showToast(activity, "Failed getting token for stream")
            }
        })
    }

    /**
     * Leaves the channel and detaches and releases the controller before destroying the engine. It
     * then nulls both references so later calls become no-ops, and hides the player.
     */
    private fun stopEngine() {
        rtcEngine?.leaveChannel()
        rtcEngine?.removeHandler(agoraHandler)
        agoraHandler?.release()
        RtcEngine.destroy()
        rtcEngine = null
        agoraHandler = null

        view.findViewById<RelativeLayout>(R.id.rlPlayer).visibility = View.GONE
    }

    /**
     * Restores the raise-hand image and re-enables the icon. It also hides the preview, so the
     * remote video container is shown again.
     */
    private fun resetRaisedHand() {
        handRaised = false
        hidePreview()
        view.findViewById<ImageView>(R.id.ivRaiseHand).setImageBitmap(raiseHandIcon)
        view.findViewById<ImageView>(R.id.ivRaiseHand).isEnabled = true
        view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 1f
    }

    /**
     * The red image tells the user that the next tap lowers the hand.
     */
    private fun showHandRaised() {
        handRaised = true
        ToastUtils.showInfoToast(activity, localiser.getString("session.message.attendee_raised_hand"))
        view.findViewById<ImageView>(R.id.ivRaiseHand).setImageBitmap(lowerHandIcon)
        view.findViewById<ImageView>(R.id.ivRaiseHand).isEnabled = true
        view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 1f
    }

    /**
     * Has an effect only while publishing: it forces the microphone off, shows the red mic image
     * and warns the user. The user can still unmute with the mic icon.
     */
    fun onAdminMuteAudio() {
        if (publishing) {
            audioMuted = true
            agoraHandler?.muteLocalAudio(true)
            view.findViewById<ImageView>(R.id.ivAudioEnabled).setImageBitmap(micUnMuteIcon)
            ToastUtils.showErrorToast(activity, localiser.getString("session.message.attendee_mute_warn"))
        }
    }

    /**
     * publishing is checked again inside the callback because the stream may end while the dialog
     * is open. onSuccess unmutes whatever Boolean it receives.
     */
    fun confirmUnmuteAudio() {
        if (publishing) {
            ConfirmDialogs.showConfirmDialog(
                activity,
                level,
                localiser.getString("session.labels.unmute_audio"),
                localiser.getString("session.message.confirm_unmute_request"),
                object : ResultCallback<Boolean?>() {
                    override fun onSuccess(data: Boolean?) {
                        if (publishing) {
                            audioMuted = false
                            agoraHandler?.muteLocalAudio(audioMuted)
                            view.findViewById<ImageView>(R.id.ivAudioEnabled).setImageBitmap(micMuteIcon)
                        }
                    }

                    override fun onError(messages: List<String>?) {}
                })
        }
    }

    /**
     * Does nothing while no controller exists. requestStreamToken pushes the current value again
     * after the engine is rebuilt.
     */
    private fun pushLiveUsers() {
        val liveUsers = buildLiveUsers()
        agoraHandler?.apply {
            setLiveUsers(liveUsers)
        }
    }

    /**
     * Tints each drawable with a theme color: white for normal images and red for muted ones. The
     * raise/lower images are the same drawable in white and red. The icons start dimmed until
     * onJoinSuccess. The GradientDrawable casts require that view's background to be a
     * GradientDrawable, or they throw ClassCastException.
     */
    private fun loadIcons() {
        videoMuteIcon = UiUtils.setIconColor(activity, R.drawable.video_camera, themer.whiteColor())
        micMuteIcon = UiUtils.setIconColor(activity, R.drawable.mic, themer.whiteColor())
        videoUnMuteIcon = UiUtils.setIconColor(activity, R.drawable.video_camera_muted, themer.redColor())
        micUnMuteIcon = UiUtils.setIconColor(activity, R.drawable.mic_muted, themer.redColor())
        raiseHandIcon = UiUtils.setIconColor(activity, R.drawable.raise_hand_selected, themer.whiteColor())
        lowerHandIcon = UiUtils.setIconColor(activity, R.drawable.raise_hand_selected, themer.redColor())
        speakerMuteIcon = UiUtils.setIconColor(activity, R.drawable.volume, themer.whiteColor())
        speakerUnMuteIcon = UiUtils.setIconColor(activity, R.drawable.volume_muted, themer.redColor())

        view.findViewById<ImageView>(R.id.ivRaiseHand).setBackgroundColor(themer.getClearColor())
        view.findViewById<ImageView>(R.id.ivRaiseHand).setImageBitmap(raiseHandIcon)
        view.findViewById<ImageView>(R.id.ivAudioEnabled).setImageBitmap(micMuteIcon)
        view.findViewById<ImageView>(R.id.ivVideoEnabled).setImageBitmap(videoMuteIcon)
        view.findViewById<ImageView>(R.id.ivSpeakerVolume).setImageBitmap(speakerMuteIcon)
        view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 0.5f
        view.findViewById<ImageView>(R.id.ivSpeakerVolume).alpha = 0.5f
        view.findViewById<ImageView>(R.id.ivVideoEnabled).alpha = 0.5f

        view.findViewById<View>(R.id.viewLocalPreviewVideoMute).setBackgroundColor(themer.getDarkScrimColor())
        view.findViewById<Button>(R.id.bPublish).text = localiser.getString("session.labels.join")
        view.findViewById<Button>(R.id.bCancelPublish).text = localiser.getString("global.labels.cancel")
        view.findViewById<CircleImageView>(R.id.civLocalPreviewVideoMute).apply {
            (background as GradientDrawable).setColor(themer.getGreenColor())
            setImageBitmap(videoMuteIcon)
        }

        themer.styleButtons(listOf(view.findViewById<View>(R.id.bJoin) as Button),
                themer.getSecondaryColor(), themer.getPrimaryTextColor(), themer.getSecondaryColor()
        )
        themer.styleButtons(listOf(view.findViewById<View>(R.id.bPublish) as Button),
                themer.getSecondaryColor(), themer.getPrimaryTextColor(), themer.getSecondaryColor()
        )
        themer.styleButtons(listOf(view.findViewById<View>(R.id.bCancelPublish) as Button),
                themer.getSilverColor(), themer.getDarkScrimColor(), themer.getSilverColor()
        )
    }

    /**
     * Shows the camera preview card in place of the remote video container.
     */
    private fun showPreview() {
        analytics.trackEvent(getTag(), "show-preview")

        view.findViewById<CardView>(R.id.rlLocalPreview).visibility = View.VISIBLE
        view.findViewById<RelativeLayout>(R.id.agora_videos_container).visibility = View.GONE
    }

    /**
     * Requests camera and microphone together. If both are granted, it shows the preview with the
     * front camera open and clears both mute flags, so the preview starts live. If any is denied,
     * it shows a toast and, with a hand up, lowers it. report!! assumes the report is non-null.
     */
    private fun requestPermissions() {
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                )
                .withListener(object : BaseMultiplePermissionsListener() {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if (report!!.areAllPermissionsGranted()) {
                            // Show local preview when permission granted
                            showPreview()

                            view.findViewById<CameraView>(R.id.camera).apply {
                                setFacing(Facing.FRONT)
                                open()
                            }

                            view.findViewById<View>(R.id.viewLocalPreviewVideoMute).visibility = View.GONE
                            view.findViewById<CameraView>(R.id.camera).visibility = View.VISIBLE
                            videoMuted = false
                            audioMuted = false
                        } else {
                            analytics.trackEvent(getTag(), "show-preview-permission-fail")
                            ToastUtils.showToast(activity, localiser.getString("session.message.mobile_video_permission"))
                            if (handRaised) {
                                lowerHand()
                            }
                        }
                    }
                }).check()
    }

    /**
     * Asks again only while a hand is raised.
     */
    fun retryPermissions() {
        if (handRaised) {
            requestPermissions()
        }
    }

    /**
     * When an admin ends a raised hand, this hides Join, returns to audience and clears the hand.
     * The error toast is skipped if the user's own lower request is in flight.
     */
    fun lowerHandIfAdminEnded() {
        if (handRaised) {
            view.findViewById<Button>(R.id.bJoin).visibility = View.GONE
            resetStreamControls()
            resetRaisedHand()
            if (!lowerRequested) {
                ToastUtils.showErrorToast(activity, localiser.getString("session.message.admin_ended_hand"))
            }
        }
    }

    /**
     * Clears only the hand state. Unlike lowerHandIfAdminEnded, it leaves publishing and the
     * stream role untouched.
     */
    fun lowerHandFromAdmin() {
        if (handRaised) {
            resetRaisedHand()
            if (!lowerRequested) {
                ToastUtils.showErrorToast(activity, localiser.getString("session.message.admin_lowered_hand"))
            }
        }
    }

    /**
     * Admins and speakers already started the session in show(), so only other users start it
     * here. If there is no current user, started still becomes true but nothing starts.
     */
    override fun onSpeakerStarted() {
        if (!started) {
            started = true
            val currentUser = userService.currentUser()
            currentUser?.apply {
                if (!admin && !session.isSpeaker(currentUser)) {
                    startSession()
                }
            }
        }
    }

    /**
     * Mirrors onSpeakerStarted: only non-admin, non-speaker users tear down the engine.
     */
    override fun onSpeakerStopped() {
        if (started) {
            started = false
            val currentUser = userService.currentUser()
            currentUser?.apply {
                if (!admin && !session.isSpeaker(currentUser)) {
                    stopEngine()
                }
            }
        }
    }

    /**
     * Hides every player container and clears the flags first, then binds listeners and loads
     * icons, then branches on the user's role.
     */
    override fun show() {
        view.findViewById<RelativeLayout>(R.id.rlPlayer).visibility = View.GONE
        view.findViewById<LinearLayout>(R.id.llLiveProgramHost).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.chatLayout).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.vodProgramContainer).visibility = View.GONE
        view.findViewById<RelativeLayout>(R.id.playerContainer).visibility =  View.GONE
        publishing = false
        videoMuted = false
        audioMuted = false
        handRaised = false
        view.findViewById<CameraView>(R.id.camera).close()
        view.findViewById<View>(R.id.viewLocalPreviewVideoMute).visibility = View.GONE
        hidePreview()
        view.findViewById<Button>(R.id.bPublish).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.bCancelPublish).visibility = View.VISIBLE
        // Join stays disabled until onJoinSuccess.
        showJoinDisabled()
        bindEvents()
        loadIcons()

        userService.currentUser()?.apply {
            if (admin || session.isSpeaker(this)) {
                view.findViewById<Button>(R.id.bJoin).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivRaiseHand).visibility = View.GONE
                startSession()
            } else {
                view.findViewById<Button>(R.id.bJoin).visibility = View.GONE
                view.findViewById<ImageView>(R.id.ivRaiseHand).visibility = View.VISIBLE
            }

            // The speaker volume control appears only when the session has an Interprefy token.
            if (session.hasInterprefyToken()) {
                view.findViewById<ImageView>(R.id.ivSpeakerVolume).visibility = View.VISIBLE
            } else {
                view.findViewById<ImageView>(R.id.ivSpeakerVolume).visibility = View.GONE
            }
        }
    }

    override fun release() {
        stopEngine()
    }

    /**
     * isActive is not read; if a controller exists, startUpdates is always called.
     */
    override fun setActive(isActive: Boolean) {
        agoraHandler?.startUpdates()
    }

    protected fun getTag(): String {
        return this.javaClass.simpleName
    }

    /**
     * Enables Join and un-dims the raise-hand and speaker icons once the channel is joined.
     */
    fun onJoinSuccess() {
        analytics.trackEvent(getTag(), "new-token-for-join-success")
        showJoinEnabled()
        view.findViewById<ImageView>(R.id.ivRaiseHand).alpha = 1f
        view.findViewById<ImageView>(R.id.ivSpeakerVolume).alpha = 1f
    }

    /**
     * Ignored when not publishing. On a failing state it first resets to audience, which also
     * clears videoMuted, and then offers a retry. The retry calls publish() again with video
     * unmuted. For example, state 3 with error 5 resets the stream and shows error code 5.
     */
    fun onPublishStateChanged(state: Int, error: Int) {
        if (publishing) {
            // States 0, 1 and 2 count as a working publish
            if (state != 0 && state != 1 && state != 2) {
                analytics.trackEvent(getTag(), "publish-error")

                resetStreamControls()
                ConfirmDialogs.showConfirmDialog(
                        activity,
                        level,
                        "Publish Video Error",
                        "Error happened while publishing your stream Error code " + error +
                                ". Retry publishing your stream.",
                        object : ResultCallback<Boolean?>() {
                            override fun onSuccess(data: Boolean?) {
                                publish()
                            }

                            override fun onError(messages: List<String>?) {}
                        }
                )
            } else {
                analytics.trackEvent(getTag(), "publish-success")
                showLeaveEnabled()
            }
        }
    }

    /**
     * Tears down the engine and disables Join. Confirming restarts the whole session with a new
     * engine and token; the other dialog outcome finishes the activity.
     */
    fun onConnectionLost() {
        analytics.trackEvent(getTag(), "connection-lost")
        stopEngine()
        showJoinDisabled()
        ConfirmDialogs.showConfirmDialog(
                activity,
                level,
                localiser.getString("session.labels.connection_lost_error"),
                localiser.getString("session.message.connection_lost_error"),
                object : ResultCallback<Boolean?>() {
                    override fun onSuccess(data: Boolean?) {
                        startSession()
                    }

                    override fun onError(messages: List<String>?) {
                        activity.finish()
                    }
                })
    }

    /**
     * Same recovery as onConnectionLost, but the error code is logged with the event and appended
     * to the dialog message.
     */
    fun onConnectionError(error: Int) {
        analytics.trackEvent(getTag(), "connection-error", mapOf("error_code" to error.toString()))
        stopEngine()
        showJoinDisabled()
        ConfirmDialogs.showConfirmDialog(
                activity,
                level,
                localiser.getString("session.labels.connection_error"),
                localiser.getString("session.message.connection_lost_error") + error,
                object : ResultCallback<Boolean?>() {
                    override fun onSuccess(data: Boolean?) {
                        startSession()
                    }

                    override fun onError(messages: List<String>?) {
                        activity.finish()
                    }
                })
    }

}
