// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): the microphone's track (no audio).
package com.twilio.video;

import android.content.Context;

public class LocalAudioTrack {
    private boolean enabled;
    private boolean released;

    private LocalAudioTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public static LocalAudioTrack create(Context context, boolean enabled) {
        return new LocalAudioTrack(enabled);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean enable(boolean enabled) {
        this.enabled = enabled;
        return true;
    }

    public void release() {
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
}
