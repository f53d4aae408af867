/*
 * Shows a MyCalendarFragment in a modal titled from the "profile.labels.my_sessions" translation.
 * It reads no intent extras, so the fragment's arguments carry only the level. onCreate places the
 * fragment in fragment_container and hides the action button. onResume asks the fragment for
 * content each time the screen returns, and closing finishes with a fade and a top-to-bottom exit.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import app.slots.MyCalendarFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class MyCalendarModalActivity extends ModalActivity {
  /**
   * Set in onCreate before any resume; onResume depends on it being non-null.
   */
  private BaseStarterFragment fragment;

  /**
   * Only the level is put into the arguments, so the fragment gets no user or slot data from this
   * screen.
   */
  private final BaseStarterFragment createFragment() {
    MyCalendarFragment newFragment = new MyCalendarFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    return this.getLocaliser().translate("profile.labels.my_sessions");
  }

  @Override
  protected void onActionTriggered() {
    this.enableActions();
  }

  @Override
  protected void closeModal() {
    this.finish();
    this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.getIntent();
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    this.fragment = created;
    // Replacing rather than adding leaves a single fragment in the container.
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Runs each time the activity resumes, so the calendar content is requested again after
    // returning from another screen.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
