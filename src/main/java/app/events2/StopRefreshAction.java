/*
 * Ends a refresh by switching off the spinner of the layout held by its RefreshListener.
 */
package app.events2;

class StopRefreshAction extends RefreshAction {
  final RefreshListener refreshListener;

  StopRefreshAction(RefreshListener refreshListener) {
    this.refreshListener = refreshListener;
  }

  @Override
  public void execute() {

    this.refreshListener.layout.setRefreshing(false);

  }
}
