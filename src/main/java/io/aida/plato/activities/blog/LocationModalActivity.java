/*
 * Shows a venue in a modal. onCreate parses the location JSON extra into a Venue, then builds a
 * LocationFragment whose arguments carry the level and that Venue written back out as a string. It
 * commits the fragment into the container. The Venue also supplies the modal title, the fragment
 * is asked for content on each resume, and closing plays a fade-in with a top-to-bottom exit.
 */
package io.aida.plato.activities.blog;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.json.JsonHelper;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.JsonModel;
import io.aida.plato.models.Venue;

import app.agenda.filter.LocationFragment;

import org.json.JSONObject;

import app.ui.base.BaseStarterFragment;

public final class LocationModalActivity extends ModalActivity {

  private BaseStarterFragment fragment;
  private Venue location;

  /**
   * Depends on this.location, so onCreate must parse the venue before calling it.
   */
  private final BaseStarterFragment createFragment() {
    BaseStarterFragment starterFragment = new LocationFragment();
    Bundle bundle = new Bundle();
    LevelBundleKt.putLevel(bundle, this.getLevel());
    JsonModel locationModel = this.location;
    // Passes the parsed model on as its toString text instead of the raw extra.
    bundle.putString("location", locationModel.toString());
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
    // Follows finish so the custom animations replace the default ones.
    this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    JsonHelper jsonHelper = JsonHelper.INSTANCE;
    Bundle extras = this.getIntent().getExtras();
    String locationJson = extras.getString("location");
    // Parsing happens before the fragment is built so createFragment and getFeatureTitle have a
    // Venue to read.
    JSONObject json = jsonHelper.parseObject(locationJson);
    this.location = new Venue(json);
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
    currentFragment.requestContent();
  }

  public void onSecondaryAction() {
  }

  public void onTertiaryAction() {
  }

  public void onPrimaryAction() {
  }

  @Override
  public void applyTheme() {
  }

  @Override
  protected String getFeatureTitle() {
    Venue venue = this.location;
    // The title comes from the parsed venue rather than a title extra.
    String title = venue.getTitle();
    return title;
  }

  @Override
  protected int getLayoutResId() {
    return io.aida.plato.app.R.layout.feature_modal;
  }
}
