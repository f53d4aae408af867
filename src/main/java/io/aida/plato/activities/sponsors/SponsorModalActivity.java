/*
 * Shows the details of one sponsor in a modal screen. onCreate reads the sponsor JSON string from
 * the intent extras, parses it into a Person and puts a SponsorDetailFragment into the fragment
 * container. That fragment's arguments carry the level and the same sponsor JSON. Each onResume
 * asks the fragment to request its content, and the modal's title is the sponsor's company name.
 * createFragment, onResume and getFeatureTitle all throw unless onCreate has already stored
 * sponsor and fragment.
 */
package io.aida.plato.activities.sponsors;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import kotlin.jvm.internal.Intrinsics;

import app.json.JsonHelper;

import app.sponsors.SponsorDetailFragment;

import app.ui.base.BaseStarterFragment;

import io.aida.plato.activities.navigation.ModalActivity;

import io.aida.plato.models.JsonModel;
import io.aida.plato.models.Person;

import org.json.JSONObject;

public final class SponsorModalActivity
  extends ModalActivity
{
  /**
   * Parsed from the "sponsor" extra in onCreate; stays null until then.
   */
  private Person sponsor;

  private BaseStarterFragment fragment;

  /**
   * Serializes sponsor back to a string under the same "sponsor" key, so the fragment gets the
   * JSON this activity received. Throws if sponsor has not been set.
   */
  private final BaseStarterFragment createFragment()
  {
    SponsorDetailFragment sponsorDetailFragment = new SponsorDetailFragment();
    Bundle bundle = new Bundle();
    LevelBundleKt.putLevel(bundle, getLevel());
    JsonModel sponsorModel = this.sponsor;
    Intrinsics.checkNotNull(sponsorModel);
    bundle.putString("sponsor", sponsorModel.toString());
    sponsorDetailFragment.setArguments(bundle);
    return sponsorDetailFragment;
  }

  @Override
  protected void onActionTriggered()
  {
   // Triggering the action does nothing but re-enable the actions.
   enableActions();
  }

  @Override
  protected void closeModal()
  {
    finish();
    // The fade-in applies to the screen shown after finish, while this modal leaves with a
    // top-to-bottom exit animation.
    overridePendingTransition(R.anim.abc_fade_in,
      io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Bundle extras = getIntent().getExtras();
    JsonHelper jsonHelper = JsonHelper.INSTANCE;
    // A missing extras bundle or a missing "sponsor" string throws here, before any fragment is
    // added.
    Intrinsics.checkNotNull(extras);
    String sponsorJson = extras.getString("sponsor");
    Intrinsics.checkNotNull(sponsorJson);
    Intrinsics.checkNotNullExpressionValue(sponsorJson, "extras!!.getString(\"sponsor\")!!");
    JSONObject sponsorJsonObject = jsonHelper.parseObject(sponsorJson);
    // Must be set before createFragment runs two steps later, because createFragment reads it.
    sponsor = new Person(sponsorJsonObject);
    FragmentManager manager = getSupportFragmentManager();
    Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
    FragmentTransaction transaction = manager.beginTransaction();
    Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
    BaseStarterFragment f = createFragment();
    // Kept so that onResume can reach the fragment later.
    this.fragment = f;
    Intrinsics.checkNotNull(f);
    transaction.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, f)
      .commit();

    hideActionButton();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    BaseStarterFragment f = this.fragment;
    Intrinsics.checkNotNull(f);
    // Runs on every resume, so the details are requested again each time the modal comes back into
    // view.
    f.requestContent();
  }

  @Override
  protected String getFeatureTitle()
  {
    Person person = sponsor;
    Intrinsics.checkNotNull(person);
    // The modal title is the sponsor's company name.
    return person.getCompanyName();
  }

  @Override
  protected int getLayoutResId()
  {
    return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
  }

  @Override
  public void initViews()
  {
  }

  @Override
  public void onScreenResumed()
  {
  }

  @Override
  public void applyTheme()
  {
  }
}
