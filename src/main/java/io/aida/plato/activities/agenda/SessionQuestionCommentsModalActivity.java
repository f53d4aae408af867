/*
 * Hosts a SessionQuestionCommentsFragment in a modal for one session question. onCreate first
 * reads type, identity and feature_id from the intent into fields. createFragment then copies
 * those fields, along with the question, session and votable values from getExtras, into the
 * fragment arguments. The fragment is committed into the container and asked for content on each
 * resume. Closing finishes with a fade-in and top-to-bottom exit.
 */
package io.aida.plato.activities.agenda;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;

import app.ui.base.BaseStarterFragment;

import app.sessions.SessionQuestionCommentsFragment;

public final class SessionQuestionCommentsModalActivity extends ModalActivity {

  private BaseStarterFragment fragment;
  private String type;
  private String identity;
  private String featureId;

  /**
   * Stores the new fragment in the field itself and also returns it; onCreate assigns the same
   * instance again, so both writes agree.
   */
  private final BaseStarterFragment createFragment() {
    this.fragment = new SessionQuestionCommentsFragment();
    Bundle bundle = new Bundle();
    LevelBundleKt.putLevel(bundle, this.getLevel());
    bundle.putString("session_question", this.getExtras().getString("session_question"));
    bundle.putString("session", this.getExtras().getString("session"));
    bundle.putString("identity", this.identity);
    bundle.putString("type", this.type);
    bundle.putString("feature_id", this.featureId);
    Bundle extras = this.getExtras();
    // A missing votable extra is treated as false.
    bundle.putBoolean("votable", extras.getBoolean("votable", false));
    BaseStarterFragment currentFragment = this.fragment;
    currentFragment.setArguments(bundle);
    currentFragment = this.fragment;
    return currentFragment;
  }

  @Override
  public void initViews() {
  }

  @Override
  public void applyTheme() {
  }

  @Override
  public void onScreenResumed() {
  }

  @Override
  protected void onActionTriggered() {
    this.enableActions();
  }

  @Override
  protected void closeModal() {
    this.finish();
    // Must follow finish so the custom animations replace the default transition.
    this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = this.getIntent().getExtras();
    this.type = extras.getString("type");
    this.identity = extras.getString("identity");
    this.featureId = extras.getString("feature_id");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    // The fields read just above must be set before this call, or the arguments carry null for
    // them.
    this.fragment = this.createFragment();
    BaseStarterFragment currentFragment = this.fragment;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, currentFragment).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment currentFragment = this.fragment;
    // Requests content again each time the modal resumes.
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
    // The title is the localised comments.action string, not an intent extra.
    String title = this.getLocaliser().getString("comments.action");
    return title;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }
}
