/*
 * An image view that takes its width from the parent's measure spec while aspect sizing is on. It
 * derives its height from two integer attributes of the AspectRatio styleable, which the
 * constructor reads once.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public class AspectImageView extends AppCompatImageView {
    private double aspectHeight = 1;
    private double aspectWidth = 1;
    private boolean aspectEnabled = true;

    public AspectImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.AspectRatio, 0, 0);
        try {
            // Index 1 feeds aspectHeight and index 0 feeds aspectWidth; each defaults to 1, which
            // gives a square.
            aspectHeight = attributes.getInteger(1, 1);
            aspectWidth = attributes.getInteger(0, 1);
        } finally {
            // Recycling in finally releases the TypedArray even if reading throws.
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectEnabled) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Height is width times aspectWidth over aspectHeight, truncated: width 300 with
            // aspectWidth 9 and aspectHeight 16 gives 168. The spec mode is ignored, so an offered
            // size of 0 gives height 0.
            int calculatedHeight = Double.valueOf(width * aspectWidth / aspectHeight).intValue();
            setMeasuredDimension(width, calculatedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
