/*
 * Used where a refresh starts with nothing waiting on its completion.
 */
package app.polls2;

import app.events2.RefreshAction;

/**
 * A no-op {@link RefreshAction}.
 */
public final class NoOpCallback extends RefreshAction {

    NoOpCallback() {
    }

    @Override
    public void execute() {
    }
}
