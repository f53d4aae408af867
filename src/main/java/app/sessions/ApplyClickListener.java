/*
 * SessionFilterFragment attaches this to its clear-filter button; unlike the apply button, a tap
 * here posts no TrackLocationFilter event.
 */
package app.sessions;

import android.view.View;

/*
 * Clears the filter adapter's selection when clicked.
 */
public final class ApplyClickListener implements View.OnClickListener {
    final SessionFilterAdapter adapter;

    ApplyClickListener(SessionFilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        this.adapter.clearSelection();
    }
}
