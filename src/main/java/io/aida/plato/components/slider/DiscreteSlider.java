/*
 * Maps positions directly onto the SeekBar's progress, with the tick count setting the maximum;
 * the two colour setters tint the filled and unfilled parts of the track.
 */
package io.aida.plato.components.slider;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider that stops on whole positions 0 .. tickMarkCount - 1.
 */
public class DiscreteSlider extends AppCompatSeekBar {

    public interface OnDiscreteSliderChangeListener {
        void onPositionChanged(int position);
    }

    public DiscreteSlider(Context context) {
        super(context);
    }

    public DiscreteSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTickMarkCount(int tickMarkCount) {
        // Max is the count minus one, e.g. 5 ticks give positions 0 to 4; counts below 1 clamp to
        // a max of 0.
        setMax(Math.max(0, tickMarkCount - 1));
    }

    public int getPosition() {
        return getProgress();
    }

    public void setPosition(int position) {
        // SeekBar clamps values outside 0 to max.
        setProgress(position);
    }

    public void setBackdropFillColor(int color) {
        setProgressTintList(ColorStateList.valueOf(color));
    }

    public void setBackdropStrokeColor(int color) {
        setProgressBackgroundTintList(ColorStateList.valueOf(color));
    }

    /**
     * Replaces any earlier seek bar listener. fromUser is ignored, so changes made through
     * setPosition are reported just like user drags.
     */
    public void setOnDiscreteSliderChangeListener(final OnDiscreteSliderChangeListener listener) {
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onPositionChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
