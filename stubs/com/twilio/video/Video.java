// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): connects to a room. The stand-in's
// rooms live in this process: everyone who connects to the same room name meets there (see Room).
package com.twilio.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class Video {
    private Video() {
    }

    /** The room at once; its listener hears onConnected (or onConnectFailure) from the main thread. */
    public static Room connect(Context context, ConnectOptions options, Room.Listener listener) {
        Room room = new Room(options, listener);
        new Handler(Looper.getMainLooper()).post(room::connect);
        return room;
    }
}
