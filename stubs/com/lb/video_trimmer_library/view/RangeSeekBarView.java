// Stand-in for the video trimmer library's range bar (AndroidVideoTrimmer, not served by any registry): the chosen part
// of the video, from a left to a right time in milliseconds, drawn as a band over the bar.
package com.lb.video_trimmer_library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RangeSeekBarView extends View {
    private final Paint paint = new Paint();
    private long duration;
    private long left;
    private long right;

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.argb(160, 255, 193, 7));
    }

    /** The video's length and the chosen part of it. */
    public void setRange(long duration, long left, long right) {
        this.duration = duration;
        this.left = left;
        this.right = right;
        invalidate();
    }

    public long getLeftMs() {
        return left;
    }

    public long getRightMs() {
        return right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (duration > 0) {
            canvas.drawRect(getWidth() * left / (float) duration, 0, getWidth() * right / (float) duration, getHeight(), paint);
        }
    }
}
