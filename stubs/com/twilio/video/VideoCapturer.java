// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): the source of a local video track.
package com.twilio.video;

public interface VideoCapturer {
}
