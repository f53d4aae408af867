/*
 * Runs a one-to-one video call screen for an appointment. It reads the user and appointment from
 * its arguments, asks for camera and microphone permission, creates local audio and video tracks,
 * fetches a call token from the repository and connects to a room named by the appointment id.
 * Room events flow through the room listener into handleParticipantConnected and
 * handleParticipantDisconnected, which track one remote participant by identity and give that
 * participant the listener that draws subscribed video. Local video is released in onPause and
 * rebuilt by startLocalMedia on resume, then republished once a local participant exists. The
 * audio switcher is started with the tracks, activated on connect, deactivated on failure or
 * disconnect and stopped in onDestroy, while the destroyed flag stops late callbacks from
 * connecting or touching the view.
 */
package app.slots

import agency.tango.android.avatarview.views.AvatarView
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import app.feature.ResultCallback
import app.feature.SlotRequestRepository
import app.avatar.AvatarLoader
import app.json.JsonHelper
import app.ui.base.BaseStarterFragment
import app.util.ToastUtils
import app.util.UiUtils
import app.views.ViewIds
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalParticipant
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteDataTrack
import com.twilio.video.RemoteDataTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoTextureView
import com.twilio.video.VideoTrack
import com.twilio.video.VideoView
import de.hdodenhof.circleimageview.CircleImageView
import io.aida.plato.activities.my_calendar.CameraManager
import io.aida.plato.app.R
import io.aida.plato.models.Appointment
import io.aida.plato.models.User2
import com.twilio.audioswitch.AudioDevice
import com.twilio.audioswitch.AudioSwitch
import tvi.webrtc.VideoSink

/**
 * onCreate must run before any layout or room callback, since it fills the lateinit fields those
 * callbacks read.
 */
class VideoCallFragment : BaseStarterFragment() {
    /**
     * Created in createLocalTracks and released only in onDestroy, so the mute state survives
     * pause and resume; it stays null until permissions are granted and the call starts.
     */
    private var localAudioTrack: LocalAudioTrack? = null
    /**
     * Unlike the audio track, this one is released and nulled in onPause and recreated by
     * startLocalMedia, so every read must allow for null.
     */
    private var localVideoTrack: LocalVideoTrack? = null
    private lateinit var currentUser: User2
    /**
     * Parsed from the slot_request argument in onCreate; the whole object goes with the token
     * request and its id becomes the room name.
     */
    private var slotRequest: Appointment? = null
    private lateinit var slotRequestsService: SlotRequestRepository
    /**
     * Set from the result of Video.connect and cleared in onDisconnected; onDestroy disconnects it
     * only if it is still set.
     */
    private var room: Room? = null
    /**
     * Non-null only between onConnected and onDisconnected; startLocalMedia and onPause publish or
     * unpublish through it, so before a connection those calls do nothing.
     */
    private var localParticipant: LocalParticipant? = null
    private lateinit var roomListener: Room.Listener
    private lateinit var remoteParticipantListener: RemoteParticipant.Listener
    private lateinit var imageLoader: AvatarLoader
    /**
     * Cached after the first successful lookup of the local video view, so every recreated video
     * track is attached to the same sink.
     */
    private var localVideoSink: VideoSink? = null
    /**
     * Set in onDestroy; the token callback and onDisconnected check it so that work arriving after
     * teardown neither connects nor touches the view.
     */
    private var destroyed = false
    /**
     * Identity of the single remote participant being shown; while it is non-null, other
     * participants are ignored.
     */
    private var remoteIdentity: String? = null
    /**
     * Built on first use; the preference order puts a Bluetooth headset first, then a wired
     * headset, the earpiece and the speakerphone. start is first called on it in
     * createLocalTracks.
     */
    private val audioDeviceManager : AudioSwitch by lazy {
        return@lazy AudioSwitch(requireActivity(), preferredDeviceList = listOf(
            AudioDevice.BluetoothHeadset::class.java, AudioDevice.WiredHeadset::class.java,
            AudioDevice.Earpiece::class.java, AudioDevice.Speakerphone::class.java))
    }

    /**
     * Starts on the front camera and is passed to LocalVideoTrack.create as the capturer, so
     * switching it changes the video that is sent.
     */
    private val cameraManager : CameraManager by lazy {
        return@lazy CameraManager(requireActivity(), CameraManager.CameraFacing.FRONT_CAMERA)
    }

    override fun contentLayoutId(): Int {
        return R.layout.video_call
    }

    override fun initViews() {

    }

    /**
     * Mic, video and switch buttons get a half-transparent primary background to mark the on
     * state; the toggle handlers restore these same values when a track is re-enabled. Each
     * background is cast to GradientDrawable, so the layout must give these buttons a shape
     * drawable.
     */
    override fun applyTheme() {

        requireView().findViewById<CircleImageView>(ViewIds.micButton)
            .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.mic,themer.primaryColor()))
        (requireView().findViewById<CircleImageView>(ViewIds.micButton).background as GradientDrawable).setColor(
            UiUtils.withAlpha(themer.primaryColor(),.5f))
        requireView().findViewById<CircleImageView>(ViewIds.videoButton)
            .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.video_camera,themer.primaryColor()))
        (requireView().findViewById<CircleImageView>(ViewIds.videoButton).background as GradientDrawable).setColor(
            UiUtils.withAlpha(themer.primaryColor(),.5f))
        // The hang-up button alone uses the theme's button colour instead of the translucent
        // primary.
        requireView().findViewById<CircleImageView>(ViewIds.hangUpButton)
            .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.hanguup,themer.primaryColor()))
        (requireView().findViewById<CircleImageView>(ViewIds.hangUpButton).background as GradientDrawable).setColor(
            (themer.buttonColor())
        )
        requireView().findViewById<CircleImageView>(ViewIds.switchCameraButton)
            .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.camera_switch,themer.primaryColor()))
        (requireView().findViewById<CircleImageView>(ViewIds.switchCameraButton).background as GradientDrawable).setColor(
            UiUtils.withAlpha(themer.primaryColor(),.5f))
        requireView().findViewById<ImageView>(ViewIds.micMutedIcon)
            .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.mic,themer.primaryColor()))
        requireView().findViewById<TextView>(ViewIds.waitingText).setTextColor(themer.primaryColor())
        requireView().findViewById<TextView>(ViewIds.waitingText).text = localiser.localise("appointment.labels.waiting")
        // The avatar and the muted icon start hidden because both tracks are created enabled; the
        // toggles show them when a track is turned off.
        requireView().findViewById<AvatarView>(ViewIds.avatarView).setVisibility(View.GONE)
        requireView().findViewById<ImageView>(ViewIds.micMutedIcon).setVisibility(View.GONE)
    }

    /**
     * Handlers read the track fields at click time, so taps made before the tracks exist do
     * nothing.
     */
    override fun bindViews() {
        requireView().findViewById<CircleImageView>(ViewIds.micButton).setOnClickListener(createMicClickListener())
        requireView().findViewById<CircleImageView>(ViewIds.videoButton).setOnClickListener(createCameraToggleListener())
        requireView().findViewById<CircleImageView>(ViewIds.switchCameraButton).setOnClickListener(createSwitchCameraListener())
        requireView().findViewById<VideoView>(ViewIds.remoteVideoView).setOnClickListener(createPanelToggleListener())
        requireView().findViewById<CircleImageView>(ViewIds.hangUpButton).setOnClickListener { onHangUpClick(it) }
        requireView().findViewById<ImageView>(ViewIds.audioDeviceButton).setOnClickListener { onAudioDeviceClick(it) }
    }

    private fun createMicClickListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            onMicClick(view)
        }
    }

    /**
     * Flips the audio track's enabled state and mirrors it in the UI: enabled shows the normal mic
     * on a half-alpha background and hides the overlay icon, while disabled shows the muted icon
     * in the muted colour on a full-alpha background. With no audio track the click is ignored.
     */
    private fun onMicClick(view: View) {
        localAudioTrack?.apply {
            val enable = !isEnabled
            enable(enable)
            if(enable) {
                requireView().findViewById<CircleImageView>(ViewIds.micButton)
                    .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.mic, themer.primaryColor()))
                (requireView().findViewById<CircleImageView>(ViewIds.micButton).background as GradientDrawable)
                    .setColor(UiUtils.withAlpha(themer.primaryColor(), .5f))
                requireView().findViewById<ImageView>(ViewIds.micMutedIcon).setVisibility(View.GONE)
            }else{
                requireView().findViewById<CircleImageView>(ViewIds.micButton)
                    .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.mic_muted, themer.mutedColor()))
                (requireView().findViewById<CircleImageView>(ViewIds.micButton).background as GradientDrawable)
                    .setColor(UiUtils.withAlpha(themer.primaryColor(), 1f))
                requireView().findViewById<ImageView>(ViewIds.micMutedIcon).setVisibility(View.VISIBLE)
            }
        }
    }

    private fun createCameraToggleListener() : View.OnClickListener {
        return View.OnClickListener { view ->
            onCameraToggleClick(view)
        }
    }

    /**
     * Same pattern as the mic toggle. When video is disabled the local preview becomes invisible
     * rather than gone, so it keeps its space in the card, and the avatar and the card colour
     * stand in for it.
     */
    private fun onCameraToggleClick(view: View) {
        localVideoTrack?.apply {
            val enable = !isEnabled
            enable(enable)
            if(enable) {
                requireView().findViewById<CircleImageView>(ViewIds.videoButton)
                    .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.video_camera, themer.primaryColor()))
                (requireView().findViewById<CircleImageView>(ViewIds.videoButton).background as GradientDrawable)
                    .setColor(UiUtils.withAlpha(themer.primaryColor(), .5f))
                requireView().findViewById<AvatarView>(ViewIds.avatarView).setVisibility(View.GONE)
                requireView().findViewById<VideoTextureView>(ViewIds.localVideoView).setVisibility(View.VISIBLE)
            }else{
                requireView().findViewById<CircleImageView>(ViewIds.videoButton)
                    .setImageBitmap(UiUtils.getTintedBitmap(activity, R.drawable.video_camera_muted, themer.mutedColor()))
                (requireView().findViewById<CircleImageView>(ViewIds.videoButton).background as GradientDrawable)
                    .setColor(UiUtils.withAlpha(themer.primaryColor(), 1f))
                requireView().findViewById<AvatarView>(ViewIds.avatarView).setVisibility(View.VISIBLE)
                requireView().findViewById<VideoTextureView>(ViewIds.localVideoView).setVisibility(View.INVISIBLE)
                requireView().findViewById<CardView>(ViewIds.localVideoCard).setCardBackgroundColor(themer.cardColor())
            }
        }
    }


    private fun createSwitchCameraListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            onSwitchCameraClick(view)
        }
    }

    /**
     * The facing is read before the switch, so it is the old side. Going from back to front gives
     * true, which mirrors the new front preview; going from front to back gives false.
     */
    private fun onSwitchCameraClick(view: View) {
        val facing = cameraManager.cameraFacing()
        cameraManager.switchCamera()
        requireView().findViewById<VideoTextureView>(ViewIds.localVideoView).setMirror(facing == CameraManager.CameraFacing.BACK_CAMERA)
    }

    private fun createPanelToggleListener(): View.OnClickListener {
        return View.OnClickListener { view ->
            onPanelToggleClick(view)
        }
    }

    /**
     * Tapping the remote video slides the control bar out or in, depending on its current
     * visibility; the animation is started before the visibility is changed.
     */
    private fun onPanelToggleClick(view: View) {
        if(requireView().findViewById<LinearLayout>(ViewIds.controlsLayout).getVisibility() == View.VISIBLE){
            val animation = AnimationUtils.loadAnimation(activity, R.anim.top_to_bottom_exit);
            requireView().findViewById<LinearLayout>(ViewIds.controlsLayout).startAnimation(animation)
            requireView().findViewById<LinearLayout>(ViewIds.controlsLayout).setVisibility(View.GONE)
        }else{
            val animation = AnimationUtils.loadAnimation(activity, R.anim.bottom_to_top_entry);
            requireView().findViewById<LinearLayout>(ViewIds.controlsLayout).startAnimation(animation)
            requireView().findViewById<LinearLayout>(ViewIds.controlsLayout).setVisibility(View.VISIBLE)
        }
    }

    /**
     * Only ends the host activity; the room disconnect and the track release follow in onDestroy.
     */
    private fun onHangUpClick(view: View) {
        activity?.finish()
    }

    private fun onAudioDeviceClick(view: View) {
        showAudioDeviceDialog()
    }

    private fun hasMediaPermissions(): Boolean {
        // Both camera and audio recording must be granted; zero is the value of
        // PackageManager.PERMISSION_GRANTED.
        return ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.CAMERA) == 0 && ContextCompat.checkSelfPermission(requireActivity(), android.Manifest.permission.RECORD_AUDIO) == 0
    }

    /**
     * Asks for both permissions each time the layout is ready. Only when all of them are granted
     * does it load the avatar and start the call, so a denial leaves the screen waiting with no
     * tracks. The tooltip check runs whatever the outcome.
     */
    override fun onLayoutReady() {
        Dexter.withActivity(activity)
                .withPermissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.RECORD_AUDIO)
                .withListener(object : BaseMultiplePermissionsListener() {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if(report!!.areAllPermissionsGranted()){
                            imageLoader.load(requireView().findViewById<AvatarView>(ViewIds.avatarView), currentUser.photoUrl, currentUser.firstName)
                            requestToken()
                        }
                    }
                }).check()

        showTooltipIfNeeded()
    }

    /**
     * Local tracks are created before the token request so that connectToRoom can put them in the
     * connect options.
     */
    private fun requestToken() {
        createLocalTracks()
        slotRequestsService.fetchAuthToken(slotRequest!!, object:
                ResultCallback<String>() {
            override fun onSuccess(data: String) {
                // Once the fragment is destroyed, connecting would open a room that no later code
                // would disconnect.
                if (destroyed)
                    return
                // The appointment id is the room name, so every client using the same appointment
                // id targets the same room.
                connectToRoom(slotRequest!!.id!!, data)
            }

            // There is no retry; the user only sees a toast and the screen stays waiting.
            override fun onError(errors: List<String>?) {
                ToastUtils.showToast(
                        activity,
                        "Unable to fetch token for the call. Please try again.")
            }
        })
    }

    /**
     * Activates audio routing first. Automatic subscription is turned on so that remote tracks
     * arrive through onVideoTrackSubscribed without explicit subscribe calls. Tracks are added
     * only if they exist; for example, a null video track means the room is joined with audio
     * only.
     */
    private fun connectToRoom(roomName: String, token: String) {
        audioDeviceManager.activate()
        val connectOptionsBuilder = ConnectOptions.Builder(token)
                .roomName(roomName).enableAutomaticSubscription(true)

        localAudioTrack?.let { connectOptionsBuilder.audioTracks(listOf(it)) }
        localVideoTrack?.let { connectOptionsBuilder.videoTracks(listOf(it)) }

        // The room is kept so onDestroy can disconnect it; connection results come back through
        // roomListener.
        room = Video.connect(requireActivity(), connectOptionsBuilder.build(), roomListener)
    }

    /**
     * The device callback passes the chosen device to onAudioDeviceChangedHook, which has an empty
     * body.
     */
    private fun createLocalTracks() {
        audioDeviceManager.start { audioDevices, selectedAudioDevice ->
            onAudioDeviceChangedHook(selectedAudioDevice)
        }
        // Created enabled, which matches the unmuted mic styling set in applyTheme.
        localAudioTrack = LocalAudioTrack.create(requireActivity(), true)
        startLocalMedia()

    }

    /**
     * Keeps an existing video track, otherwise creates one only when both permissions are granted.
     * If onResume runs while permissions are missing, nothing is created. After onPause nulls the
     * track, the next onResume rebuilds it, attaches the cached view sink and, if the call is
     * connected, publishes it.
     */
    private fun startLocalMedia() {
        localVideoTrack = localVideoTrack?: if(hasMediaPermissions() )
            LocalVideoTrack.create(requireActivity(), true, cameraManager) else localVideoTrack
        if (localVideoSink == null) {
            // The nullable cast yields null when the view is not there, so the lookup is tried
            // again on the next call.
            localVideoSink = view?.findViewById<View>(ViewIds.localVideoView) as VideoSink?
        }
        localVideoSink?.let { videoSink ->
            localVideoTrack?.addSink(videoSink)
        }

        // Publishing happens only when a local participant exists; the first connection passes the
        // track through the connect options instead.
        localVideoTrack?.let { videoTrack ->
            localParticipant?.publishTrack(videoTrack)
        }

    }

    override fun onResume() {
        super.onResume()
        startLocalMedia()
    }

    /**
     * Unpublishes before releasing so the room stops receiving the track, then nulls the field so
     * startLocalMedia creates a fresh one on resume. The audio track keeps running.
     */
    override fun onPause() {
        localVideoTrack?.let { videoTrack ->
            localParticipant?.unpublishTrack(videoTrack)
        }

        localVideoTrack?.release()
        localVideoTrack = null

        super.onPause()
    }

    /**
     * Disconnects before releasing the tracks the room is using. destroyed is set so that
     * callbacks arriving afterwards, such as onDisconnected, skip the view.
     */
    override fun onDestroy() {

        audioDeviceManager.stop()

        room?.disconnect()
        destroyed = true

        // Release the local media ensuring any memory allocated to audio or video is freed.

        localAudioTrack?.release()
        localVideoTrack?.release()

        super.onDestroy()
    }

    /**
     * Built once in onCreate. The reconnect and recording callbacks are left empty.
     */
    private fun createRoomListener(): Room.Listener {
        return object : Room.Listener {

            override fun onConnected(room: Room) {
                // Stored so that startLocalMedia can publish video tracks recreated after a pause.
                localParticipant = room.localParticipant

                // Participants already in the room do not arrive through onParticipantConnected,
                // so the first one is handled here; any others present are not looked at.
                val firstParticipant = room!!.remoteParticipants.firstOrNull()
                if (firstParticipant != null)
                    handleParticipantConnected(firstParticipant);
            }

            override fun onReconnecting(room: Room, twilioException: TwilioException) {

            }

            override fun onReconnected(room: Room) {

            }

            /**
             * Reverses the activate call made in connectToRoom.
             */
            override fun onConnectFailure(room: Room, twilioException: TwilioException) {
                ToastUtils.showToast(activity, "Error connecting to meeting room")
                audioDeviceManager.deactivate()
            }

            /**
             * Clears the room state first, so onDestroy will not disconnect again. Then, only if
             * the fragment is still alive, it releases audio routing and hides the remote video.
             */
            override fun onDisconnected(room: Room, twilioException: TwilioException?) {
                localParticipant = null
                this@VideoCallFragment.room = null

                if (destroyed)
                    return

                audioDeviceManager.deactivate()
                requireView().findViewById<VideoView>(ViewIds.remoteVideoView).setVisibility(View.INVISIBLE)
            }

            override fun onParticipantConnected(room: Room, remoteParticipant: RemoteParticipant) {
                handleParticipantConnected(remoteParticipant)

            }

            override fun onParticipantDisconnected(room: Room, remoteParticipant: RemoteParticipant) {
                handleParticipantDisconnected(remoteParticipant)
            }

            override fun onRecordingStarted(room: Room) {

            }

            override fun onRecordingStopped(room: Room) {

            }


        }
    }

    /**
     * Only the first participant is tracked: while remoteIdentity is set, later arrivals return
     * early and get no listener. If that participant's first video track is already subscribed it
     * is shown at once; otherwise onVideoTrackSubscribed shows it after the listener is attached.
     */
    private fun handleParticipantConnected(participant: RemoteParticipant) {
        if(remoteIdentity != null)
            return

        remoteIdentity = participant.identity
        val firstRemoteVideoTrack = participant.remoteVideoTracks.firstOrNull()
        if(firstRemoteVideoTrack != null && firstRemoteVideoTrack!!.isTrackSubscribed){
            firstRemoteVideoTrack!!.remoteVideoTrack?.apply{
                showRemoteVideo(this!!)
            }
        }

        participant.setListener(remoteParticipantListener)
    }

    /**
     * Ignores departures of anyone but the tracked participant. For that participant it detaches
     * the sink from the first subscribed video track, hides the remote view, shows the waiting
     * text and clears remoteIdentity, so the next participant who connects becomes the one shown.
     */
    private fun handleParticipantDisconnected(participant: RemoteParticipant) {
        if (participant.identity != remoteIdentity) {
            return
        }


        // Remove video and release the primary remote participant
        var firstRemoteVideoTrack = participant.remoteVideoTracks.firstOrNull()
        if (firstRemoteVideoTrack != null && firstRemoteVideoTrack!!.isTrackSubscribed) {
            firstRemoteVideoTrack.remoteVideoTrack?.let { hideRemoteVideo(it) }
        }

        requireView().findViewById<VideoView>(ViewIds.remoteVideoView).setVisibility(View.INVISIBLE)
        requireView().findViewById<TextView>(ViewIds.waitingText).setVisibility(View.VISIBLE)
        remoteIdentity = null
    }

    /**
     * Only the video subscribe and unsubscribe callbacks act; all audio, data, publish and enable
     * callbacks are empty.
     */
    private fun createRemoteParticipantListener(): RemoteParticipant.Listener {
        return object : RemoteParticipant.Listener {
            override fun onVideoTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                remoteVideoTrack: RemoteVideoTrack
            ) {
                // Fires only for the tracked participant, because only that participant is given
                // this listener.
                showRemoteVideo(remoteVideoTrack)
            }

            override fun onVideoTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                twilioException: TwilioException
            ) {

            }

            override fun onVideoTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication,
                remoteVideoTrack: RemoteVideoTrack
            ) {

                // Only detaches the sink; the remote view stays visible until the participant
                // disconnects or the room closes.
                hideRemoteVideo(remoteVideoTrack);
            }

            override fun onAudioTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onAudioTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                remoteAudioTrack: RemoteAudioTrack
            ) {

            }

            override fun onAudioTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                twilioException: TwilioException
            ) {

            }

            override fun onAudioTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication,
                remoteAudioTrack: RemoteAudioTrack
            ) {

            }

            override fun onAudioTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onAudioTrackEnabled(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onAudioTrackDisabled(
                remoteParticipant: RemoteParticipant,
                remoteAudioTrackPublication: RemoteAudioTrackPublication
            ) {

            }

            override fun onVideoTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onVideoTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onVideoTrackEnabled(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onVideoTrackDisabled(
                remoteParticipant: RemoteParticipant,
                remoteVideoTrackPublication: RemoteVideoTrackPublication
            ) {

            }

            override fun onDataTrackPublished(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication
            ) {

            }

            override fun onDataTrackSubscribed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                remoteDataTrack: RemoteDataTrack
            ) {

            }

            override fun onDataTrackSubscriptionFailed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                twilioException: TwilioException
            ) {

            }

            override fun onDataTrackUnsubscribed(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication,
                remoteDataTrack: RemoteDataTrack
            ) {

            }

            override fun onDataTrackUnpublished(
                remoteParticipant: RemoteParticipant,
                remoteDataTrackPublication: RemoteDataTrackPublication
            ) {

            }


        }
    }


    /**
     * Requires user and slot_request arguments as JSON strings, and a missing one throws here. The
     * repository and both listeners are built here so the lateinit fields are ready before any
     * call starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        val user = bundle!!.getString("user")!!
        User2(JsonHelper.parseObject(user))
        val slotRequestJson = bundle!!.getString("slot_request")!!
        slotRequest =
                Appointment(
                        JsonHelper.parseObject(slotRequestJson)
                )
        slotRequestsService = SlotRequestRepository(
                requireActivity(),
                level
        )

        imageLoader = AvatarLoader()
        // The current user comes from the user service and supplies the avatar photo and first
        // name.
        currentUser = userService.currentUser()!!
        roomListener = createRoomListener()
        remoteParticipantListener = createRemoteParticipantListener()

    }

    /**
     * Lists the available devices with the current one checked, and shows nothing if no device is
     * selected. indexOf returns -1 when the selected device is not in the list, which leaves no
     * item checked. For example, devices [Earpiece, Speakerphone] with Speakerphone selected gives
     * index 1.
     */
    private fun showAudioDeviceDialog() {
        val audioDevices: List<AudioDevice> = audioDeviceManager.availableAudioDevices
        val selectedAudioDevice: AudioDevice = audioDeviceManager.selectedAudioDevice?: return
        val selectedDeviceIndex = audioDevices.indexOf(selectedAudioDevice)
        val audioDeviceNames = ArrayList<CharSequence>()
        for (audioDevice in audioDevices) {
            audioDeviceNames.add(audioDevice.name)
        }
        val context = requireActivity()

        AlertDialog.Builder(context)
                .setTitle("Select Audio Device")
                .setSingleChoiceItems(audioDeviceNames.toTypedArray<CharSequence>(), selectedDeviceIndex) { dialog, index ->
                    onAudioDeviceSelected(audioDevices, dialog, index)
                }
                .create()
                .show()
    }

    /**
     * Dismisses the dialog first, then applies the choice at the tapped position; the index
     * matches audioDevices because the names were built from that list in the same order.
     */
    private fun onAudioDeviceSelected(
        audioDevices: List<AudioDevice>,
        dialog: DialogInterface,
        index: Int
    ) {
        dialog.dismiss()
        val selectedAudioDevice = audioDevices.get(index)
        onAudioDeviceChangedHook(selectedAudioDevice)
        audioDeviceManager.selectDevice(selectedAudioDevice)
    }

    /**
     * Shows the remote view unmirrored, attaches it as the track's sink and hides the waiting
     * text. Both the already-subscribed path and onVideoTrackSubscribed call it.
     */
    private fun showRemoteVideo(remoteVideoTrack: VideoTrack) {
        requireView().findViewById<VideoView>(ViewIds.remoteVideoView).setVisibility(View.VISIBLE)
        requireView().findViewById<VideoView>(ViewIds.remoteVideoView).setMirror(false)
        remoteVideoTrack.addSink(requireView().findViewById<View>(ViewIds.remoteVideoView) as VideoSink)
        requireView().findViewById<TextView>(ViewIds.waitingText).setVisibility(View.INVISIBLE)
    }

    /**
     * Looks the view up through the nullable view property, so once the view is gone it does
     * nothing.
     */
    private fun hideRemoteVideo(remoteVideoTrack: VideoTrack) {
        if (view?.findViewById<View>(ViewIds.remoteVideoView) != null)
            remoteVideoTrack.removeSink(view?.findViewById<View>(ViewIds.remoteVideoView) as VideoSink)
    }

    /**
     * Left empty, so a reload request has no effect on this screen.
     */
    override fun reload() {

    }

    /**
     * Called on device changes from the switcher and from the dialog; with an empty body it has no
     * effect.
     */
    private fun onAudioDeviceChangedHook(selectedAudioDevice: AudioDevice?) {

    }
}
