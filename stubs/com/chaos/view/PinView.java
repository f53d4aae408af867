// Stand-in for PinView (com.chaos.view:pinview; no registry serves it): a plain EditText that takes
// a short code. Only what the app's layouts and code use (the view itself, its text and listeners,
// the line and cursor colours, kept here and not drawn).
package com.chaos.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PinView extends AppCompatEditText {
    public PinView(Context context) {
        super(context);
    }

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int lineColor;
    private int cursorColor;
    private int itemCount = 4;

    /** The number of boxes: the length of the code it takes. */
    public void setItemCount(int count) {
        itemCount = count;
        setFilters(new android.text.InputFilter[]{new android.text.InputFilter.LengthFilter(count)});
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setCursorColor(int color) {
        cursorColor = color;
    }
}
