/*
 * Abstract one-step action; StopRefreshAction implements it to end the refresh spinner.
 */
package app.events2;

public abstract class RefreshAction {
  public abstract void execute();
}
