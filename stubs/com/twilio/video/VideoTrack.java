// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): a video track and the sinks
// (views) it draws into. The stand-in carries no frames; it keeps the sinks.
package com.twilio.video;

import java.util.ArrayList;
import java.util.List;

import tvi.webrtc.VideoSink;

public abstract class VideoTrack {
    private final List<VideoSink> sinks = new ArrayList<>();
    private boolean enabled;

    VideoTrack(boolean enabled) {
        this.enabled = enabled;
    }

    public void addSink(VideoSink sink) {
        if (!sinks.contains(sink)) sinks.add(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    public List<VideoSink> getSinks() {
        return new ArrayList<>(sinks);
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
