/*
 * Shows a timeline filtered to one hashtag inside a modal screen. onCreate reads the feature id,
 * hashtag and group ids from the required intent extras, copies them with the level into the
 * arguments of a new TimelineFragment, and places it in the fragment container. onResume then asks
 * that fragment to load its content each time the screen resumes. The hashtag doubles as the
 * title, and the action button closes the modal the same way as back.
 */
package io.aida.plato.activities.timeline;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.base.BaseStarterFragment;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import app.util.LevelBundleKt;

public final class TimelineSearchModalActivity extends ModalActivity {

    private BaseStarterFragment fragment;

    private String featureId;
    private String hashtag;
    private ArrayList<String> groupIds;

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.layout.feature_modal;
    }

    @Override
    protected void onActionTriggered() {
        onBackPressed();
    }

    @Override
    protected void closeModal() {
        finish();
        // The transition is set right after finish so closing uses this fade-in and slide-down
        // pair.
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.anim.top_to_bottom_exit);
    }

    /**
     * Must run after onCreate copies the extras into the fields, because it reads them; a missing
     * group list is passed on as null.
     */
    private BaseStarterFragment createFragment() {

        TimelineFragment fragment = new TimelineFragment();

        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        bundle.putString("feature_id", featureId);
        bundle.putString("hashtag", hashtag);
        bundle.putStringArrayList("group_ids", groupIds);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();
        // Throws NullPointerException when the activity was started without extras.
        Intrinsics.checkNotNull(extras);
        featureId = extras.getString("feature_id");
        hashtag = extras.getString("hashtag");
        groupIds = extras.getStringArrayList("group_ids");

        // Begin the transaction
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        fragment = createFragment();
        Intrinsics.checkNotNull(fragment);
        ft.replace(io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R.id.fragment_container, fragment);
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on onCreate having built the fragment; content is requested on every resume, not
        // only the first.
        Intrinsics.checkNotNull(fragment);
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        // String.valueOf turns a missing hashtag into the text null instead of a null title.
        return String.valueOf(hashtag);
    }

    @Override
    public void applyTheme() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onScreenResumed() {

    }
}
