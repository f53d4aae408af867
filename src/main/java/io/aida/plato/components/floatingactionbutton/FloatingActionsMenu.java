package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons behind an add button: expand shows them, collapse hides them,
 * and the update listener hears both. Written from what its callers use (the tree lacks the class).
 */
public class FloatingActionsMenu extends LinearLayout {
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private boolean expanded;
    private int addButtonColorNormal;
    private int addButtonPlusColor;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setmAddButtonColorNormal(int color) {
        this.addButtonColorNormal = color;
    }

    public void setmAddButtonPlusColor(int color) {
        this.addButtonPlusColor = color;
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        if (!expanded) {
            expanded = true;
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            if (listener != null) {
                listener.onMenuCollapsed();
            }
        }
    }

    public void toggle() {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }
}
