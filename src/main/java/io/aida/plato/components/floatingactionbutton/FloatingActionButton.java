package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The app's floating action button (a copy of futuresimple's android-floating-action-button that the
 * tree lacks): a round button with an icon, a normal/pressed colour and a title shown by its menu.
 * Written from what its callers use.
 */
public class FloatingActionButton extends ImageButton {
    private int colorNormal;
    private int colorPressed;
    private String title;

    public FloatingActionButton(Context context) {
        super(context);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getColorNormal() {
        return colorNormal;
    }

    public void setColorNormal(int color) {
        this.colorNormal = color;
        setBackgroundTintList(ColorStateList.valueOf(color));
    }

    public int getColorPressed() {
        return colorPressed;
    }

    public void setColorPressed(int color) {
        this.colorPressed = color;
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
        setContentDescription(title);
    }
}
