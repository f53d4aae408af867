// Stand-in for Twilio Video's WebRTC VideoSink (com.twilio:video-android, not served by any registry): a view or
// renderer that a video track draws into; this stand-in carries no frames.
package tvi.webrtc;

public interface VideoSink {
}
