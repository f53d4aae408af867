package app.ui.base;

import app.feature.ResultCallback;

/**
 * Loads list items asynchronously through a callback and reports the item count.
 */
public interface ItemListener {
    public void loadItems(ResultCallback<Object> callback);
    int getItemCount();
}
