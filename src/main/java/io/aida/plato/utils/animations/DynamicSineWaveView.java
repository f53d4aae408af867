package io.aida.plato.utils.animations;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The audio recorder's wave (AudioRecorderActivity): sine waves drawn across the view, each with its own amplitude,
 * period and phase speed, all scaled by the base amplitude (the recorder's level); a wave of width 0 is filled.
 */
public class DynamicSineWaveView extends View {
    private final List<float[]> waves = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    private final Path path = new Path();
    private float baseAmplitudeScale = 0.3f;
    private boolean animating;
    private long start;

    public DynamicSineWaveView(Context context) {
        super(context);
    }

    public DynamicSineWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearWaves() {
        waves.clear();
        paints.clear();
        invalidate();
    }

    /** amplitude and period relative to the view, phase speed in cycles a second, colour, stroke width (0: filled). */
    public void addWave(float amplitude, float period, float speed, int color, float strokeWidth) {
        waves.add(new float[]{amplitude, period, speed});
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(strokeWidth > 0 ? Paint.Style.STROKE : Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);
        paints.add(paint);
        invalidate();
    }

    public void setBaseWaveAmplitudeScale(float scale) {
        baseAmplitudeScale = scale;
        invalidate();
    }

    public void startAnimation() {
        animating = true;
        start = System.currentTimeMillis();
        postInvalidateOnAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float middle = getHeight() / 2f;
        float seconds = (System.currentTimeMillis() - start) / 1000f;
        for (int i = 0; i < waves.size(); i++) {
            float[] wave = waves.get(i);
            path.reset();
            for (int x = 0; x <= width; x += 4) {
                double angle = 2 * Math.PI * (wave[1] * x / Math.max(width, 1f) + wave[2] * seconds);
                float y = middle + (float) (Math.sin(angle) * wave[0] * baseAmplitudeScale * middle);
                if (x == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            canvas.drawPath(path, paints.get(i));
        }
        if (animating) postInvalidateOnAnimation();
    }
}
