// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): a room's error.
package com.twilio.video;

public class TwilioException extends Exception {
    public TwilioException(String message) {
        super(message);
    }
}
