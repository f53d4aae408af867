/*
 * Opens a UserProfileFragment in a modal for one user together with that user's slot requests,
 * both taken as strings from the launching intent. onCreate stores the two extras and hands them
 * to the fragment under "user" and "slot_requests" along with the level. It then swaps the
 * fragment into fragment_container and hides the action button. onResume asks that same fragment
 * for its content, and closing finishes with a fade and a top-to-bottom exit.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import app.slots.UserProfileFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class MeetingsWithUserModalActivity extends ModalActivity {
  private BaseStarterFragment fragment;
  private String user;
  private String slotRequests;

  /**
   * Reads the fields when it is called, so it has to follow the intent reads in onCreate.
   * Otherwise both arguments would be null.
   */
  private final BaseStarterFragment createFragment() {
    UserProfileFragment newFragment = new UserProfileFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    arguments.putString("user", this.user);
    arguments.putString("slot_requests", this.slotRequests);
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    // Returns a fixed string; unlike most titles in these modals, it does not go through
    // getLocaliser.
    return "My Appointments";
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
    Intent intent = this.getIntent();
    this.user = intent.getStringExtra("user");
    this.slotRequests = intent.getStringExtra("slot_requests");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    // The reference is kept so onResume can reach this same instance without looking it up in the
    // FragmentManager.
    this.fragment = created;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Called on every resume, not only the first, so the profile content is requested again after
    // returning.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
