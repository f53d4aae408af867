/*
 * Modal screen for one exhibitor. onCreate rebuilds the exhibitor from a JSON string extra and
 * hands it, with the feature id and level, to an ExhibitorFragment placed in the fragment
 * container. onResume then asks that fragment to load its content, and the title is the
 * exhibitor's company name.
 */
package app.exhibitor;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Objects;

import org.json.JSONObject;

public final class FeatureModalActivity2 extends ModalActivity {
  private Exhibitor exhibitor;
  private String featureId;

  private BaseStarterFragment presenter;

  /**
   * Needs exhibitor and featureId already set by onCreate; the exhibitor travels on in its
   * toString form under the "exhibitor" key.
   */
  private final BaseStarterFragment createModalFragment() {
    Bundle args = new Bundle();
    LevelBundleKt.putLevel(args, getLevel());
    args.putString("exhibitor", this.exhibitor.toString());
    args.putString("feature_id", this.featureId);
    ExhibitorFragment fragment = new ExhibitorFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void onActionTriggered() {
    this.enableActions();
  }

  @Override
  protected void closeModal() {
    this.finish();
    // Runs after finish so the pending transition applies to this close: the screen beneath fades
    // in while this one exits top to bottom.
    this.overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle extras = this.getIntent().getExtras();
    JsonHelper jsonHelper = JsonHelper.INSTANCE;
    String exhibitorJson = extras.getString("exhibitor");
    // A missing exhibitor extra fails here with NullPointerException, before any parsing.
    Objects.requireNonNull(exhibitorJson);
    JSONObject exhibitorObject = jsonHelper.parseObject(exhibitorJson);
    this.exhibitor = new Exhibitor(exhibitorObject);
    this.featureId = extras.getString("feature_id");
    FragmentManager manager = this.getSupportFragmentManager();
    FragmentTransaction transaction = manager.beginTransaction();
    // Kept in a field because onResume calls requestContent on this fragment.
    this.presenter = this.createModalFragment();
    transaction.replace(R.id.fragment_container, this.presenter).commit();
    this.hideActionButton();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, not only the first, so content is requested again each time the modal
    // returns to the foreground.
    this.presenter.requestContent();
  }

  @Override
  protected String getFeatureTitle() {
    return this.exhibitor.getCompanyName();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.feature_modal;
  }

  @Override
  public void initViews() {}

  @Override
  public void applyTheme() {}

  @Override
  public void onScreenResumed() {}
}
