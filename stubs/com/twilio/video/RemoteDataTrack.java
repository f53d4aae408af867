// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): named by the participant listener's
// methods, which this stand-in never calls (it carries no audio or data).
package com.twilio.video;

public final class RemoteDataTrack {
    private RemoteDataTrack() {
    }
}
