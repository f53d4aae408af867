/*
 * Shows a NewSlotFragment in a modal titled with the "new_slot.action" translation. onCreate takes
 * the user, requestor, for-me flag and minimum date from the launching intent. createFragment
 * passes these on as arguments with the level, the fragment is swapped into fragment_container and
 * the action button is hidden. onResume asks the fragment for its content, and closing finishes
 * with a fade and a top-to-bottom exit.
 */
package io.aida.plato.activities.my_calendar;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.util.LevelBundleKt;

import app.slots.NewSlotFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

public final class NewSlotModalActivity extends ModalActivity {
  private BaseStarterFragment fragment;
  private String user;
  private String requestor;
  /**
   * Taken from the "for_me" extra and false when that extra is absent.
   */
  private boolean forMe;
  /**
   * Kept as the raw string from the intent; this class does no date parsing and leaves any
   * interpretation to the fragment.
   */
  private String minDate;

  /**
   * Key names match the intent extras, including "min_date" and "for_me". The fields must already
   * be filled, so this runs after the reads in onCreate.
   */
  private final BaseStarterFragment createFragment() {
    NewSlotFragment newFragment = new NewSlotFragment();
    Bundle arguments = new Bundle();
    LevelBundleKt.putLevel(arguments, this.getLevel());
    arguments.putString("user", this.user);
    arguments.putString("requestor", this.requestor);
    arguments.putString("min_date", this.minDate);
    arguments.putBoolean("for_me", this.forMe);
    newFragment.setArguments(arguments);
    return newFragment;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }

  @Override
  protected String getFeatureTitle() {
    return this.getLocaliser().translate("new_slot.action");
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
    this.requestor = intent.getStringExtra("requestor");
    this.forMe = intent.getBooleanExtra("for_me", false);
    this.minDate = intent.getStringExtra("min_date");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    BaseStarterFragment created = this.createFragment();
    this.fragment = created;
    // commit only schedules the replacement; the fragment reference is stored first so onResume
    // can use it.
    transaction.replace(io.aida.plato.app.R.id.fragment_container, created).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment current = this.fragment;
    // Requests content again on every resume, not just after creation.
    current.requestContent();
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
