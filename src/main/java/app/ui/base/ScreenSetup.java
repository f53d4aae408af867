/*
 * Hooks a screen implements for view setup, theming and each resume.
 */
package app.ui.base;

public interface ScreenSetup {

    public void initViews();

    public void applyTheme();

    public void onScreenResumed();
}
