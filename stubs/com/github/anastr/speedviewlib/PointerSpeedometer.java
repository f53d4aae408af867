// Stand-in for SpeedView's PointerSpeedometer (com.github.anastr:speedviewlib 1.6.x, not served): a gauge from 0 to
// 100 that draws an arc up to its speed in the speedometer colour and the speed as text; speedTo moves it there over
// the given time.
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arc is drawn from 0 to 100, but withTremble and the unit text colour are only stored: this
 * stub never trembles the needle and never draws unit text. SpeedView's PointerSpeedometer does
 * both.
 */
public class PointerSpeedometer extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float speed;
    private boolean withTremble = true;
    private int speedometerColor = Color.GREEN;
    private int unitTextColor = Color.BLACK;
    private int speedTextColor = Color.BLACK;
    private ValueAnimator animator;

    public PointerSpeedometer(Context context) {
        super(context);
    }

    public PointerSpeedometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSpeed() {
        return speed;
    }

    /** Moves the needle to speed (kept within 0 to 100) over duration milliseconds. */
    public void speedTo(float speed, long duration) {
        if (animator != null) animator.cancel();
        final float target = Math.max(0f, Math.min(100f, speed));
        animator = ValueAnimator.ofFloat(this.speed, target);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> {
            this.speed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
        // getSpeed gives the target at once, but the running animation then writes each step back
        // into speed until it ends.
        this.speed = target;
    }

    public boolean isWithTremble() {
        return withTremble;
    }

    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    public int getSpeedometerColor() {
        return speedometerColor;
    }

    public void setSpeedometerColor(int color) {
        speedometerColor = color;
        invalidate();
    }

    public int getUnitTextColor() {
        return unitTextColor;
    }

    public void setUnitTextColor(int color) {
        unitTextColor = color;
        invalidate();
    }

    public int getSpeedTextColor() {
        return speedTextColor;
    }

    public void setSpeedTextColor(int color) {
        speedTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.max(4f, Math.min(getWidth(), getHeight()) / 10f);
        RectF arc = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(arc, 135f, 270f, false, paint);
        paint.setColor(speedometerColor);
        canvas.drawArc(arc, 135f, 270f * speed / 100f, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(speedTextColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(stroke * 2);
        canvas.drawText(Math.round(speed) + "%", getWidth() / 2f, getHeight() / 2f + stroke, paint);
    }
}
