// Stand-in for Agora RTC (io.agora.rtc:full-sdk 3.x, not served by any registry): only the members this app calls.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

import io.agora.rtc.models.UserInfo;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

/**
 * A device-less engine: no media flows. It keeps the settings it is given, answers a join with onJoinChannelSuccess
 * (the local user gets uid 1 under its account) and knows the accounts of the users that joined. Calls return 0 (ok).
 */
public class RtcEngine {
    private static RtcEngine instance;
    private IRtcEngineEventHandler handler;
    private final Map<Integer, String> accounts = new HashMap<>();
    private String channel;
    private int clientRole = Constants.CLIENT_ROLE_AUDIENCE;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean remoteAudioMuted;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();

    protected RtcEngine() {
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (instance == null) instance = new RtcEngine();
        instance.handler = handler;
        return instance;
    }

    public static synchronized void destroy() {
        instance = null;
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public int enableVideo() {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int setClientRole(int role) {
        clientRole = role;
        return 0;
    }

    public int getClientRole() {
        return clientRole;
    }

    public int joinChannelWithUserAccount(String token, String channelId, String userAccount) {
        channel = channelId;
        accounts.put(1, userAccount);
        // The join succeeds at once, whatever the token, and onJoinChannelSuccess runs inside this
        // call on the caller's thread with uid 1 and elapsed 0; the Agora engine instead connects
        // asynchronously and reports the join later, from its own callback thread, with a uid it
        // assigns.
        if (handler != null) handler.onJoinChannelSuccess(channelId, 1, 0);
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        accounts.clear();
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    public void removeHandler(IRtcEngineEventHandler h) {
        if (handler == h) handler = null;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        localVideoMuted = muted;
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        localCanvas = canvas;
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        remoteCanvases.put(canvas.uid, canvas);
        return 0;
    }

    /** 0 and the user's account for a known uid, else -1. */
    public int getUserInfoByUid(int uid, UserInfo userInfo) {
        String account = accounts.get(uid);
        if (account == null) return -1;
        userInfo.uid = uid;
        userInfo.userAccount = account;
        return 0;
    }
}
