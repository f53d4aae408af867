package app.ui.base;

import app.feature.Callback;

/**
 * Loads list items asynchronously through a callback and reports the item count.
 */
public interface ItemListener {
    public void loadItems(Callback<Object> callback);
    int getItemCount();
}
