/*
 * Click listener that resets the filter adapter it was given, used by the session filter's clear
 * button.
 */
package app.agenda;

import android.view.View;

public final class FilterApplyListener implements View.OnClickListener {

    final SessionFilterAdapter adapter;

    FilterApplyListener(SessionFilterAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.reset();
    }
}
