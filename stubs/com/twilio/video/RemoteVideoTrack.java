// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): another participant's video
// track as this side receives it.
package com.twilio.video;

public class RemoteVideoTrack extends VideoTrack {
    RemoteVideoTrack(boolean enabled) {
        super(enabled);
    }
}
