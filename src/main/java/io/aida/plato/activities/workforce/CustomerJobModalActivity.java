/*
 * Shows one customer job in a modal by hosting a CustomerJobFragment, with a phone action that
 * dials the feature's support number. onCreate copies the intent extras and finds the feature in
 * the cached organisation. It builds JobSettings from that feature's config, hides the action when
 * no phone is set, and installs the fragment. The fragment gets the level, feature id, item and
 * item id, and it is asked for content on every resume.
 */
package io.aida.plato.activities.workforce;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.feature.OrganisationRepository;
import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Organisation;
import app.jobs.CustomerJobFragment;
import app.jobs.JobSettings;
import app.ui.base.BaseStarterFragment;
import app.util.LevelBundleKt;
import app.util.StringUtils;

public final class CustomerJobModalActivity extends ModalActivity {
    /**
     * Read from the extras in onCreate before createFragment runs, which copies it into the
     * fragment's arguments.
     */
    private String featureId;
    private BaseStarterFragment fragment;
    /**
     * Built from the feature's config in onCreate; its support phone decides both whether the
     * action is shown and which number is dialled.
     */
    private JobSettings customerJob;


    /**
     * Must run after setExtras and the featureId assignment in onCreate; "item" and "item_id" pass
     * through unchanged and are null when absent.
     */
    private BaseStarterFragment createFragment() {
        CustomerJobFragment fragment = new CustomerJobFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", featureId);
        bundle.putString("item", getExtras().getString("item"));
        bundle.putString("item_id", getExtras().getString("item_id"));

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user places the call
        // and no call permission is needed.
        Uri number = Uri.parse("tel:" + customerJob.getSupportPhone());
        Intent dial = new Intent(Intent.ACTION_DIAL, number);
        startActivity(dial);
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }

    @Override
    protected int getActionIconRes() {
        return io.aida.plato.app.R.drawable.notification_phone;
    }

    @Override
    protected String getFeatureTitle() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setExtras(getIntent().getExtras());
        featureId = getExtras().getString("feature_id");
        Organisation organisation = new OrganisationRepository(this, getLevel())
                .getCachedOrganisation();
        Feature feature = organisation.getFeatureById(featureId);
        customerJob = new JobSettings(feature.getConfig());

        // no support phone configured: nothing to dial
        if (StringUtils.isEmpty(customerJob.getSupportPhone())) hideActionButton();

        // Runs on every onCreate, recreation included, so replace puts a new fragment in place of
        // any restored one in the container.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragment = createFragment();
        fragmentTransaction.replace(io.aida.plato.app.R.id.fragment_container, fragment).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so content is reloaded every time and not only on
        // first display.
        fragment.requestContent();
    }


    @Override
    public void initViews() {}

    @Override
    public void onScreenResumed() {}

    @Override
    public void applyTheme() {}
}
