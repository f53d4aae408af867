/*
 * A RelativeLayout that sizes itself to the width its parent offers and to a height derived from
 * the AspectRatio attributes. It then lets RelativeLayout lay out its children within those exact
 * bounds.
 */
package io.aida.plato.components.aspectviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public class AspectRelativeLayout extends RelativeLayout {
    private double aspectHeight = 1;
    private double aspectWidth = 1;

    public AspectRelativeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.AspectRatio, 0, 0);
        try {
            aspectHeight = attributes.getInteger(1, 1);
            aspectWidth = attributes.getInteger(0, 1);
        } finally {
            attributes.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the same formula as AspectImageView: width 400 with aspectWidth 1 and aspectHeight
        // 2 gives 200.
        int calculatedHeight = Double.valueOf(View.MeasureSpec.getSize(widthMeasureSpec) * aspectWidth / aspectHeight).intValue();
        // Both specs are rebuilt as EXACTLY, so the superclass measures children against fixed
        // dimensions whatever the incoming modes were.
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(calculatedHeight, View.MeasureSpec.EXACTLY));
    }
}
