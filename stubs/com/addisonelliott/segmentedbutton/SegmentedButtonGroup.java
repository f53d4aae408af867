// Stand-in for SegmentedButton (com.addisonelliott:SegmentedButton, not served by any registry): only the members this app calls.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A row of SegmentedButtons, one of them selected (the first, until another is tapped). */
public class SegmentedButtonGroup extends LinearLayout {
    private int position;

    public SegmentedButtonGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setPosition(0);
    }

    public int getPosition() {
        return position;
    }

    /** Selects the button at this index. */
    public void setPosition(int position) {
        this.position = position;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setSelected(i == position);
        }
    }

    void select(SegmentedButton button) {
        setPosition(indexOfChild(button));
    }

    /** A border around the group: width and colour (dashes are drawn solid here). */
    public void setBorder(int width, int color, int dashWidth, int dashGap) {
        GradientDrawable border = new GradientDrawable();
        border.setStroke(width, color);
        setBackground(border);
    }

    /** A line of the colour and width between the segments. */
    public void setDivider(int color, int width, int radius, int padding) {
        GradientDrawable divider = new GradientDrawable();
        divider.setColor(color);
        divider.setSize(width, 0);
        setDividerDrawable(divider);
        setShowDividers(SHOW_DIVIDER_MIDDLE);
    }
}
