/*
 * Opens a blog post in a modal: a BlogPostFragment receives the level plus the blog and feature_id
 * intent extras as arguments and is committed into the fragment container. onCreate also finds the
 * blog's Feature in the level's cached organisation by that feature_id, and the modal title is
 * that feature's name. The fragment is asked for content on each resume; closing finishes with a
 * fade-in and top-to-bottom exit.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.blog.BlogPostFragment;

import com.facebook.R;

import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;

import app.ui.base.BaseStarterFragment;

public final class BlogModalActivity extends ModalActivity {

  private BaseStarterFragment fragment;
  private Feature blog;

  /**
   * Reads the intent extras directly rather than the base class extras, so it needs no setExtras
   * call first.
   */
  private final BaseStarterFragment createFragment() {
    BaseStarterFragment starterFragment = new BlogPostFragment();
    Bundle bundle = new Bundle();
    LevelBundleKt.putLevel(bundle, this.getLevel());
    Bundle extras = this.getIntent().getExtras();
    bundle.putString("blog", extras.getString("blog"));
    extras = this.getIntent().getExtras();
    bundle.putString("feature_id", extras.getString("feature_id"));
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
    // Called after finish so the custom pair replaces the default transition.
    this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    this.fragment = this.createFragment();
    BaseStarterFragment currentFragment = this.fragment;
    transaction.replace(io.aida.plato.app.R.id.fragment_container, currentFragment).commit();
    Bundle extras = this.getIntent().getExtras();
    String featureId = extras.getString("feature_id");
    // Looked up from the cache only; getFeatureTitle reads this.blog, so the title depends on this
    // lookup having run.
    Network network = this.getLevel().openCache(this).getCachedOrganisation();
    this.blog = network.getFeatureById(featureId);
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    BaseStarterFragment currentFragment = this.fragment;
    // Asks the fragment to load again on every resume.
    currentFragment.requestContent();
  }

  @Override
  public void applyTheme() {
  }

  @Override
  public void onScreenResumed() {
  }

  @Override
  public void initViews() {
  }

  @Override
  protected String getFeatureTitle() {
    Feature feature = this.blog;
    String title = feature.getName();
    return title;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }
}
