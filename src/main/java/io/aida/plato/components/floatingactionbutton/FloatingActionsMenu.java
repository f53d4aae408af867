package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A column of FloatingActionButtons behind an add button: the add button toggles the menu, expand shows them,
 * collapse hides them, and the update listener hears both. The buttons are kept in a column of their own, so that
 * the menu hides them without touching the visibility the callers give each button. Written from what its callers
 * use (the tree lacks the class).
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
    private LinearLayout buttons;
    private FloatingActionButton addButton;

    public FloatingActionsMenu(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        buttons = new LinearLayout(getContext());
        buttons.setOrientation(VERTICAL);
        while (getChildCount() > 0) {
            View button = getChildAt(0);
            removeViewAt(0);
            buttons.addView(button);
        }
        buttons.setVisibility(GONE);
        addView(buttons);
        addButton = new FloatingActionButton(getContext());
        addButton.setImageResource(android.R.drawable.ic_input_add);
        addButton.setColorNormal(addButtonColorNormal);
        addButton.setOnClickListener(v -> toggle());
        addView(addButton);
    }

    public void setmAddButtonColorNormal(int color) {
        this.addButtonColorNormal = color;
        if (addButton != null) {
            addButton.setColorNormal(color);
        }
    }

    public void setmAddButtonPlusColor(int color) {
        this.addButtonPlusColor = color;
        if (addButton != null) {
            addButton.setColorFilter(color);
        }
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
            buttons.setVisibility(VISIBLE);
            if (listener != null) {
                listener.onMenuExpanded();
            }
        }
    }

    public void collapse() {
        if (expanded) {
            expanded = false;
            buttons.setVisibility(GONE);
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
