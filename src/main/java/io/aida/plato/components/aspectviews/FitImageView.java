/*
 * Derives the view's height in onMeasure from the current drawable's intrinsic proportions;
 * disableFitWithinHeight lets images taller than wide keep their full height.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose height follows the drawable's aspect ratio at the measured width,
 * capped to a square unless disabled.
 */
public class FitImageView extends AppCompatImageView {

    private boolean fitWithinHeight = true;

    public FitImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void disableFitWithinHeight() {
        this.fitWithinHeight = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a drawable there is no ratio, so standard measurement applies.
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates: width 300 with a 400 by 600 drawable gives 450. That
        // exceeds 300, so it becomes 300 while the cap is on.
        int height = width * getDrawable().getIntrinsicHeight() / getDrawable().getIntrinsicWidth();
        if (height > width && fitWithinHeight) {
            setMeasuredDimension(width, width);
        } else {
            setMeasuredDimension(width, height);
        }
    }

}
