package app.ui.base;

import app.feature.Callback;
import app.feature.ResultCallback;

/**
 * A screen fragment with an action that its modal shows in the toolbar: the modal keeps the action
 * off while the fragment's tooltip is not shown yet, runs it through setResultCallback, and shows
 * getActionIconRes() as its icon. BaseStarterFragment supplies isTooltipShown().
 */
public interface ItemListener {
    boolean isTooltipShown();

    void setResultCallback(ResultCallback<Object> callback);

    int getActionIconRes();
}
