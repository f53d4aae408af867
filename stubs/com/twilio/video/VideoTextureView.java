// Stand-in for Twilio Video (com.twilio:video-android, not served by any registry): a view a video track draws into
// (a plain view here: no frames come), mirrored or not.
package com.twilio.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import tvi.webrtc.VideoSink;

public class VideoTextureView extends View implements VideoSink {
    private boolean mirror;

    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean getMirror() {
        return mirror;
    }
}
