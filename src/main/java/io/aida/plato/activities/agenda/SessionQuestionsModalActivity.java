/*
 * Shows the question list for a session in a modal. onCreate stores the intent extras in the base
 * class, then builds a SessionQuestionsFragment whose arguments carry the level, session,
 * feature_id and item_id, and commits it into the fragment container. Each resume asks that
 * fragment for content, and closing plays a fade-in with a top-to-bottom exit.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import app.ui.base.BaseStarterFragment;

import app.sessions.SessionQuestionsFragment;

public final class SessionQuestionsModalActivity extends ModalActivity {

  private BaseStarterFragment fragment;

  @Override
  public void initViews() {
  }

  @Override
  public void applyTheme() {
  }

  @Override
  public void onScreenResumed() {
  }

  /**
   * Reads getExtras, so it runs only after setExtras in onCreate.
   */
  private final BaseStarterFragment createFragment() {
    BaseStarterFragment starterFragment = new SessionQuestionsFragment();
    Bundle bundle = new Bundle();
    LevelBundleKt.putLevel(bundle, this.getLevel());
    bundle.putString("session", this.getExtras().getString("session"));
    bundle.putString("feature_id", this.getExtras().getString("feature_id"));
    Bundle extras = this.getExtras();
    // An absent item_id is passed on as an empty string rather than null.
    bundle.putString("item_id", extras.getString("item_id", ""));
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
    // Placed right after finish so these animations override the default exit.
    this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Has to come before createFragment below.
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
    // The field is set in onCreate, which the lifecycle runs before any resume.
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
    // Falls back to the default instead of null when no title was sent.
    String title = extras2.getString("title", "");
    return title;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }
}
