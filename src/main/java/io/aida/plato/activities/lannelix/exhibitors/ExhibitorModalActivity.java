/*
 * Shows one exhibitor's details in a modal. onCreate requires an "exhibitor" JSON string extra,
 * parses it into an Exhibitor and reads "feature_id". It then hosts an ExhibitorDetailFragment
 * given the level, the exhibitor's identity as "item_id" and that feature id. Each resume asks the
 * fragment for content, the title is the exhibitor's company name, and closing finishes with a
 * fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.lannelix.exhibitors;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import app.exhibitor2.ExhibitorDetailFragment;
import app.json.JsonHelper;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Exhibitor;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class ExhibitorModalActivity extends ModalActivity {
    /**
     * Both fields are filled in onCreate before createFragment runs. createFragment dereferences
     * exhibitor, so the order matters.
     */
    private Exhibitor exhibitor;
    private String featureId;
    private BaseStarterFragment contentFragment;

    private final BaseStarterFragment createFragment() {
        ExhibitorDetailFragment fragment = new ExhibitorDetailFragment();

        Bundle parameters = new Bundle();
        LevelBundleKt.putLevel(parameters, getLevel());
        // The detail fragment gets the exhibitor's identity and feature id instead of the whole
        // JSON.
        parameters.putString("item_id", exhibitor.getIdentity());
        parameters.putString("feature_id", featureId);

        fragment.setArguments(parameters);

        return fragment;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void onScreenResumed() {

    }

    @Override
    public void applyTheme() {

    }

    @Override
    protected void onActionTriggered() {
        // Triggering an action only re-enables the actions.
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        // Placed after finish() so the exit uses these animations.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = this.getIntent().getExtras();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // The extras bundle and its "exhibitor" string are both required. If either is missing,
        // the activity fails here before any fragment is created.
        Intrinsics.checkNotNull(extras);
        String exhibitorJson = extras.getString("exhibitor");

        Intrinsics.checkNotNull(exhibitorJson);
        Intrinsics.checkNotNullExpressionValue(exhibitorJson, "extras!!.getString(\"exhibitor\")!!");
        JSONObject json = jsonHelper.parseObject(exhibitorJson);
        // Built before createFragment, which reads its identity.
        exhibitor = new Exhibitor(json);
        // May be null if the extra is absent; it is passed to the fragment unchanged.
        featureId = extras.getString("feature_id");
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        contentFragment = this.createFragment();
        Intrinsics.checkNotNull(contentFragment);
        // The commit is asynchronous. The action button is hidden because this modal offers none.
        transaction.replace(io.aida.plato.app.R.id.fragment_container, contentFragment).commit();
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.contentFragment;
        Intrinsics.checkNotNull(fragment);
        // Runs on every resume, so the details are requested again whenever the modal comes back.
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        Exhibitor current = exhibitor;
        Intrinsics.checkNotNull(current);
        // The title is the company name of the exhibitor parsed in onCreate.
        return current.getCompanyName();
    }
}
