/*
 * Hosts a MySlotFragment in a modal titled with the "appointment.labels.your_slot" translation.
 * onCreate reads the user, slot, slot request and cancel values from the launching intent into
 * fields. createFragment then copies them into the fragment's arguments along with the level, and
 * the fragment replaces whatever is in fragment_container before the action button is hidden.
 * onResume asks that fragment for content on every return to the screen.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import app.slots.MySlotFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class MySlotModalActivity extends ModalActivity {
  /**
   * Written once in onCreate and read in onResume, which relies on that order.
   */
  private BaseStarterFragment fragment;
  private String user;
  private String slot;
  private String slotRequest;
  private boolean cancel;

  /**
   * Uses the same keys as the intent extras, so the fragment sees the values under the names the
   * caller used. Null strings pass through unchanged.
   */
  private final BaseStarterFragment createFragment() {
    MySlotFragment newFragment = new MySlotFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    arguments.putString("user", this.user);
    arguments.putString("slot", this.slot);
    arguments.putString("slot_request", this.slotRequest);
    arguments.putBoolean("cancel", this.cancel);
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    return this.getLocaliser().translate("appointment.labels.your_slot");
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
    this.slot = intent.getStringExtra("slot");
    // With no cancel extra this is false.
    this.cancel = intent.getBooleanExtra("cancel", false);
    this.slot = intent.getStringExtra("slot");
    this.slotRequest = intent.getStringExtra("slot_request");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    this.fragment = created;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    // Hidden after the fragment transaction is committed; the transaction itself is applied
    // asynchronously.
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Repeats on every resume, so content is requested again after the user comes back.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
