// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): the camera's track.
package com.twilio.video;

import android.content.Context;

public class LocalVideoTrack extends VideoTrack {
    private final VideoCapturer capturer;
    private boolean released;

    private LocalVideoTrack(boolean enabled, VideoCapturer capturer) {
        super(enabled);
        this.capturer = capturer;
    }

    public static LocalVideoTrack create(Context context, boolean enabled, VideoCapturer capturer) {
        return new LocalVideoTrack(enabled, capturer);
    }

    public boolean enable(boolean enabled) {
        setEnabled(enabled);
        return true;
    }

    public VideoCapturer getVideoCapturer() {
        return capturer;
    }

    /**
     * Only sets a flag, unlike Twilio's release, which stops capture and frees the track.
     */
    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
