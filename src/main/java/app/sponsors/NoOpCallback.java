/*
 * Refresh action whose execute does nothing, for refreshes needing no follow-up.
 */
package app.sponsors;

import app.events2.RefreshAction;

public final class NoOpCallback extends RefreshAction {

    NoOpCallback() {
    }

    @Override public void execute() {
        // no-op
    }
}
