/*
 * Sets up a fragment's swipe-to-refresh layout: themes the spinner, and installs a listener that
 * shows it and calls the fragment's refresh with an action that hides it again.
 */
package app.events2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.aida.plato.app.R;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

public class PullToRefreshBinder {
  /** bind under the name the pictionary's game list calls it by. */
  public void subscribe(final BaseStarterFragment fragment, ThemeHelper themeHelper) {
    bind(fragment, themeHelper);
  }

  public void bind(final BaseStarterFragment fragment, ThemeHelper themeHelper) {
    // The fragment's view must already exist and contain swipe_refresh_layout, or this throws.
    final SwipeRefreshLayout layout = fragment.getView().findViewById(R.id.swipe_refresh_layout);

    layout.setProgressBackgroundColorSchemeColor(themeHelper.getSecondaryColor());
    layout.setColorSchemeColors(themeHelper.getPrimaryTextColor());

    layout.setOnRefreshListener(new RefreshListener(this, layout, fragment));
  }
}
