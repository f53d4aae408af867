/*
 * Shows one worker's targets for a period in a modal. onCreate reads the feature id, period and
 * worker from the intent extras into fields. createFragment copies them, with the level, into the
 * arguments of a WorkerTargetsFragment, which replaces the contents of the fragment container and
 * is kept in a field. Each onResume asks that fragment to request its content. The phone-icon
 * action opens the dialer with the contact settings' support phone. Closing finishes the activity
 * with a fade-in and a top-to-bottom exit animation.
 */
package io.aida.plato.activities.workforce.target_ach_focus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.ui.base.BaseStarterFragment;
import io.aida.plato.activities.navigation.ModalActivity;
import app.jobs.JobSettings;
import app.util.LevelBundleKt;
import workforce.WorkerTargetsFragment;

public final class WorkerTargetAchWorkforceModalActivity extends ModalActivity {
    private BaseStarterFragment fragment;
    private String featureId;
    private String period;
    private String worker;
    /**
     * Supplies the support phone number used by onActionTriggered.
     */
    private JobSettings contact;

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
    }


    @Override
    public void onScreenResumed() {
    }

    private BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new WorkerTargetsFragment();
        Bundle arguments = new Bundle();
        LevelBundleKt.putLevel(arguments, this.getLevel());
        // The worker value comes from the intent's "worker" extra, so the fragment receives
        // whatever worker the caller passed, or null if that key was absent.
        arguments.putString("worker", this.worker);
        arguments.putString("feature_id", this.featureId);
        arguments.putString("period", this.period);
        fragment.setArguments(arguments);
        return fragment;
    }

    // Opens the dialer with the contact's phone number.
    @Override
    protected void onActionTriggered() {
        // Prefixes the support phone with the tel: scheme, for example 5551234 gives tel:5551234.
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        Uri uri = Uri.parse("tel:" + this.contact.getSupportPhone());
        this.startActivity(new Intent("android.intent.action.DIAL", uri));
        // Actions are re-enabled only after the dial intent has been started.
        this.enableActions();
    }

    @Override
    protected void closeModal() {
        this.finish();
        this.overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry extras. All three fields are read here, before
        // createFragment uses them.
        Bundle extras = this.getIntent().getExtras();
        this.featureId = extras.getString("feature_id");
        this.period = extras.getString("period");
        this.worker = extras.getString("worker");
        FragmentManager manager = this.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        BaseStarterFragment fragment = this.createFragment();
        this.fragment = fragment;
        transaction.replace(io.aida.plato.app.R.id.fragment_container, fragment).commit();
        // The action button starts hidden, even though getActionIconRes defines a phone icon for
        // it.
        this.hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = this.fragment;
        // Requests content on every resume, not just after creation, so returning from the dialer
        // reloads the targets.
        fragment.requestContent();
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

}
