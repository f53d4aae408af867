// Stand-in for Agora RTC (io.agora.rtc:full-sdk 3.x, not served by any registry): only the members this app calls.
package io.agora.rtc.video;

import android.view.View;

/** Where a user's video is drawn: the view, the render mode and the user's uid. */
public class VideoCanvas {
    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
