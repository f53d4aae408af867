/*
 * Reacts to a pull gesture by switching the spinner on, then calling the fragment's refresh with a
 * StopRefreshAction tied to this listener's layout.
 */
package app.events2;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.base.BaseStarterFragment;

class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
  final SwipeRefreshLayout layout;
  final BaseStarterFragment fragment;

  RefreshListener(PullToRefreshBinder pullToRefreshBinder, SwipeRefreshLayout swipeRefreshLayout, BaseStarterFragment baseStarterFragment) {
    this.layout = swipeRefreshLayout;
    this.fragment = baseStarterFragment;
  }

  @Override
  public void onRefresh() {
    this.layout.setRefreshing(true);
    this.fragment.refresh(new StopRefreshAction(this));
  }
}
