// Stand-in for the video trimmer library's time line (AndroidVideoTrimmer, not served by any registry): the strip under
// the range bar; it keeps the video it shows and draws no frames.
package com.lb.video_trimmer_library.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

public class TimeLineView extends View {
    private Uri video;

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri video) {
        this.video = video;
    }

    public Uri getVideo() {
        return video;
    }
}
