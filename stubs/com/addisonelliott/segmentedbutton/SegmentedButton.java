// Stand-in for SegmentedButton (com.addisonelliott:SegmentedButton, not served by any registry): only the members this app calls.
package com.addisonelliott.segmentedbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/** One segment of a SegmentedButtonGroup: its colours change when it is the selected one; a tap selects it. */
public class SegmentedButton extends TextView {
    private int backgroundColor;
    private int textColor;
    private int selectedBackgroundColor;
    private int selectedTextColor;
    private int drawableTint;
    private int selectedDrawableTint;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        applyColors();
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        applyColors();
    }

    public void setSelectedBackgroundColor(int color) {
        selectedBackgroundColor = color;
        applyColors();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        applyColors();
    }

    /** The icon drawn before the text, tinted like the text. */
    public void setDrawable(android.graphics.drawable.Drawable drawable) {
        setCompoundDrawablesWithIntrinsicBounds(drawable == null ? null : drawable.mutate(), null, null, null);
        applyColors();
    }

    public void setDrawableTint(int color) {
        drawableTint = color;
        applyColors();
    }

    public void setSelectedDrawableTint(int color) {
        selectedDrawableTint = color;
        applyColors();
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        applyColors();
    }

    @Override
    public boolean performClick() {
        if (getParent() instanceof SegmentedButtonGroup) ((SegmentedButtonGroup) getParent()).select(this);
        return super.performClick();
    }

    /**
     * The selected colours are swapped in at once in this stub, while the library's
     * SegmentedButtonGroup animates the selection moving from one segment to the next.
     */
    private void applyColors() {
        super.setBackgroundColor(isSelected() ? selectedBackgroundColor : backgroundColor);
        super.setTextColor(isSelected() ? selectedTextColor : textColor);
        android.graphics.drawable.Drawable icon = getCompoundDrawables()[0];
        if (icon != null) icon.setTint(isSelected() ? selectedDrawableTint : drawableTint);
    }
}
