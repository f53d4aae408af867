/*
 * Shows a session's notes in a modal. onCreate stores the intent extras in the base class and
 * builds a SessionNotesFragment from them. It commits that fragment into the container and keeps
 * it in a field for later lifecycle calls, which ask it for content on each resume and forward
 * activity results to it.
 */
package io.aida.plato.activities.agenda;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import app.ui.base.BaseStarterFragment;

public final class SessionNotesModalActivity extends ModalActivity {

  private BaseStarterFragment fragment;

  @Override
  public void applyTheme() {
  }

  /**
   * Packs the level plus the session and feature_id extras into the fragment arguments. It reads
   * getExtras, so it must run after setExtras in onCreate.
   */
  private final BaseStarterFragment createFragment() {
    BaseStarterFragment starterFragment = new SessionNotesFragment();
    Bundle bundle = new Bundle();
    LevelBundleKt.putLevel(bundle, this.getLevel());
    bundle.putString("session", this.getExtras().getString("session"));
    bundle.putString("feature_id", this.getExtras().getString("feature_id"));
    starterFragment.setArguments(bundle);
    return starterFragment;
  }

  @Override
  protected void onActionTriggered() {
    this.enableActions();
  }

  @Override
  protected void closeModal() {
    this.finish();
    // Called straight after finish so these animations replace the default window transition.
    this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passes every result on to the hosted fragment once the base class has handled it; the field
    // is set in onCreate, which the lifecycle runs first.
    BaseStarterFragment currentFragment = this.fragment;
    currentFragment.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must precede createFragment below, which reads these extras.
    this.setExtras(this.getIntent().getExtras());
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    this.fragment = this.createFragment();
    BaseStarterFragment currentFragment = this.fragment;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, currentFragment).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment currentFragment = this.fragment;
    // Runs on every resume, including the first after onCreate, so content is requested again each
    // time the modal returns to the foreground.
    currentFragment.requestContent();
  }

  public void onSecondaryAction() {
  }

  public void onTertiaryAction() {
  }

  public void onPrimaryAction() {
  }

  @Override
  protected String getFeatureTitle() {
    Bundle extras2 = this.getExtras();
    // Returns the default instead of null when the launcher sent no title.
    String title = extras2.getString("title", "");
    return title;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }
}
