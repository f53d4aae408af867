/*
 * RefreshAction with an empty execute; reload passes it to refresh as the completion.
 */
package app.dranenex;

import app.events2.RefreshAction;

public final class EmptyCallback extends RefreshAction {
    EmptyCallback() {
    }

    @Override
    public void execute() {
    }
}
