/*
 * Shows a VideoCallFragment in a modal for a user and a slot request read from the launching
 * intent's extras. onCreate stores both values, builds the fragment with them and the level as
 * arguments, swaps it into fragment_container and hides the action button. onResume asks that
 * fragment for its content, and closing finishes with a fade and a top-to-bottom exit.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import app.slots.VideoCallFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class VideoCallModalActivity extends ModalActivity {
  private BaseStarterFragment fragment;
  private String user;
  private String slotRequest;

  /**
   * The argument keys "user" and "slot_request" match the extras read in onCreate, which must run
   * first to fill the fields.
   */
  private final BaseStarterFragment createFragment() {
    VideoCallFragment newFragment = new VideoCallFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    arguments.putString("user", this.user);
    arguments.putString("slot_request", this.slotRequest);
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    // The title is a fixed string and is not looked up through getLocaliser.
    return "Video Call";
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
    // getExtras is null when the intent carries no extras, so the caller must supply at least one
    // extra or the reads below throw.
    Bundle extras = this.getIntent().getExtras();
    this.user = extras.getString("user");
    this.slotRequest = extras.getString("slot_request");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    this.fragment = created;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Called on each resume, so the fragment is asked for content again whenever the user returns.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
