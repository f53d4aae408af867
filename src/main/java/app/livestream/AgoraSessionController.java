/*
 * Bridges Agora engine events to the on-screen video tiles and the session presenter. Engine
 * callbacks arrive on the engine's own thread, so each one posts its work through runOnUiThread
 * before it touches the participant list or the presenter. Every change goes into participants,
 * which carries a changed flag; flushUpdates then has the tile layout arrange the active streams
 * and clears the flag. setRtcEngine must run before setVideoContainer and before any mute or
 * startLocalVideo call, because the layout receives the engine held at that moment and those calls
 * use the field directly.
 */
package app.livestream;

import android.app.Activity;
import android.widget.RelativeLayout;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.aida.plato.models.LiveUserList;

import app.feature.player.StreamSessionPresenter;

import org.jetbrains.annotations.NotNull;

public final class AgoraSessionController extends IRtcEngineEventHandler {
    private final Activity activity;
    private final StreamSessionPresenter session;
    /**
     * setLiveUsers replaces this list, and stream updates match user accounts against whichever
     * list is current.
     */
    private LiveUserList liveUsers = new LiveUserList();

    private final StreamList participants = new StreamList();
    private StreamLayout tileManager;

    private RtcEngine rtcEngine;

    public AgoraSessionController(@NotNull Activity context, @NotNull StreamSessionPresenter session) {
        this.activity = context;
        this.session = session;
    }

    public final Activity getActivity() {
        return activity;
    }

    public final StreamSessionPresenter getSession() {
        return session;
    }

    public final void startUpdates() {
        // Marks the list changed so the flush lays out the current streams even when nothing has
        // changed since the last layout.
        participants.setChanged(true);
        flushUpdates();
    }

    public final void resetLocal() {
        // Drops the local stream entry, which startLocalVideo registers under uid -2000.
        participants.removeByUid(-2000);
        flushUpdates();
    }

    public final void setVideoContainer(@NotNull RelativeLayout horizontalVideos) {
        // The layout is built with the engine held now; calling this before setRtcEngine hands it
        // null.
        tileManager = new StreamLayout(activity, rtcEngine, horizontalVideos);
    }

    public final void setRtcEngine(@NotNull RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    public final void setChannel(@NotNull String channel) {

    }

    public final void setAgoraToken(@NotNull AgoraToken agoraToken) {

    }

    public final void setLiveUsers(@NotNull LiveUserList sessionLiveUsers) {
        liveUsers = sessionLiveUsers;
        participants.refreshAll(sessionLiveUsers);
        flushUpdates();
    }

    public final void release() {
        // Stops and clears every stream, then resets the tile layout if a container was ever set.
        participants.stopAll();
        participants.clear();
        if (tileManager != null) tileManager.hideAll();
        if (tileManager != null) tileManager.show();
    }

    public final void muteAllRemoteAudio() {
        rtcEngine.muteAllRemoteAudioStreams(true);
    }

    public final void unmuteAllRemoteAudio() {
        rtcEngine.muteAllRemoteAudioStreams(false);
    }

    public final void startLocalVideo(@NotNull AgoraToken token, boolean asParticipant) {
        // Local video is encoded at 480x360 and 15 fps with adaptive orientation, and audio is
        // routed to the speakerphone.
        rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_480x360, VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15, 0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE));
        rtcEngine.setEnableSpeakerphone(true);

        // -2000 is the uid of the local stream
        participants.createStream(-2000, true, activity, rtcEngine);
        // The local stream is activated and given the token's vuid and the current live users. Its
        // muted state is set to the inverse of asParticipant before the tile renders, while the
        // engine's local video mute takes asParticipant unchanged.
        participants.activateStream(-2000);
        participants.updateStream(-2000, token.getVuid(), liveUsers);
        participants.setFlagByUid(-2000, true);
        participants.setStreamMuted(-2000, !asParticipant);
        VideoTile t = participants.findStream(-2000);
        if (t != null) t.render();
        rtcEngine.muteLocalVideoStream(asParticipant);
        flushUpdates();
    }

    public final void muteLocalAudio(boolean muted) {
        rtcEngine.muteLocalAudioStream(muted);
    }

    public final void muteLocalVideo(boolean muted) {
        rtcEngine.muteLocalVideoStream(muted);
        participants.setStreamMuted(-2000, !muted);
        VideoTile t = participants.findStream(-2000);
        if (t != null) t.render();
    }

    @Override
    public void onConnectionLost() {
        activity.runOnUiThread(() -> session.onConnectionLost());
    }

    @Override
    public void onError(int err) {
        activity.runOnUiThread(() -> session.onConnectionError(err));
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        activity.runOnUiThread(() -> session.onJoinSuccess());
    }

    @Override
    public void onLocalAudioStateChanged(int state, int error) {
        activity.runOnUiThread(() -> session.onPublishStateChanged(state, error));
    }

    @Override
    public void onLocalVideoStateChanged(int localVideoState, int error) {
        activity.runOnUiThread(() -> session.onPublishStateChanged(localVideoState, error));
    }

    @Override
    public void onRemoteAudioStateChanged(int uid, int state, int reason, int elapsed) {
        activity.runOnUiThread(() -> {
            // Any audio state other than 0 or 4 activates the uid's stream. The stream's account
            // is updated only when the engine's user-info lookup returns 0, and the flush runs in
            // either case.
            if (state != 0 && state != 4) {
                participants.activateStream(uid);
            }

            UserInfo infoByUid = new UserInfo();
            if (0 == rtcEngine.getUserInfoByUid(uid, infoByUid)) {
                participants.updateStream(uid, infoByUid.userAccount, liveUsers);
            }
            flushUpdates();
        });
    }

    @Override
    public void onRemoteVideoStateChanged(int uid, int remoteVideoState, int reason, int elapsed) {
        activity.runOnUiThread(() -> {
            // For example, a video state of 2 gives video true, so the stream is activated and
            // setStreamMuted receives true. A state of 0 or 4 leaves activation alone and passes
            // false.
            boolean video = remoteVideoState != 0 && remoteVideoState != 4;
            if (video) participants.activateStream(uid);
            participants.setStreamMuted(uid, video);

            UserInfo infoByUid = new UserInfo();
            if (0 == rtcEngine.getUserInfoByUid(uid, infoByUid)) {
                participants.updateStream(uid, infoByUid.userAccount, liveUsers);
            }
            flushUpdates();
        });
    }

    @Override
    public void onUserInfoUpdated(int uid, @NotNull UserInfo userInfo) {
        activity.runOnUiThread(() -> {
            participants.updateStream(uid, userInfo.userAccount, liveUsers);
            flushUpdates();
        });
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        activity.runOnUiThread(() -> {
            // Remote streams are created with false as the second argument, where the local stream
            // at -2000 passes true.
            participants.createStream(uid, false, activity, rtcEngine);
            flushUpdates();
        });
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        activity.runOnUiThread(() -> {
            participants.removeByUid(uid);
            flushUpdates();
        });
    }

    @Override
    public void onWarning(int warn) {
        activity.runOnUiThread(() -> {

        });
    }

    /**
     * Lays out only when something has marked the list changed. The flag is cleared even when no
     * container is set yet, so changes made before setVideoContainer appear only after a later
     * change or startUpdates.
     */
    private final void flushUpdates() {
        if (participants.isChanged()) {
            if (tileManager != null) tileManager.layoutStreams(participants.getActiveStreams());
            participants.setChanged(false);
        }
    }
}
