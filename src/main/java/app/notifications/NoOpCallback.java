/*
 * A refresh action whose execute does nothing, for refreshes that need no follow-up.
 */
package app.notifications;

import app.events2.RefreshAction;

public final class NoOpCallback extends RefreshAction {
    NoOpCallback() { }

    @Override
    public void execute() { }
}
