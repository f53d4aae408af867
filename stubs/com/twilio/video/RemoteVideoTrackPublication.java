// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): a video track another participant
// published; subscribed at once (the rooms subscribe automatically).
package com.twilio.video;

public class RemoteVideoTrackPublication {
    final LocalVideoTrack published;
    private final RemoteVideoTrack track;

    RemoteVideoTrackPublication(LocalVideoTrack published) {
        this.published = published;
        this.track = new RemoteVideoTrack(published.isEnabled());
    }

    public boolean isTrackSubscribed() {
        return true;
    }

    public RemoteVideoTrack getRemoteVideoTrack() {
        return track;
    }
}
