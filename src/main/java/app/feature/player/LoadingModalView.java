/*
 * Player view for the loading state: show hides only the loading layout and the action button, and
 * the other contract callbacks do nothing.
 */
package app.feature.player;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import app.views.ViewIds;

public final class LoadingModalView implements PlayerViewContract {
  private final View rootView;

  public LoadingModalView(
      @NonNull FragmentActivity activity,
      @NonNull View rootView
  ) {
    this.rootView = rootView;
  }

  /**
   * Only these two views change, so every other layout keeps whatever visibility an earlier view
   * set.
   */
  @Override
  public void show() {
    ((ConstraintLayout) rootView.findViewById(ViewIds.loadingLayout)).setVisibility(View.GONE);
    ((Button) rootView.findViewById(ViewIds.actionButton)).setVisibility(View.GONE);
  }

  @Override
  public void release() {

  }

  @Override
  public void onSpeakerStarted() {
    // Do nothing
  }

  @Override
  public void onSpeakerStopped() {
    // Do nothing
  }

  @Override
  public void setActive(boolean isActive) { }
}
