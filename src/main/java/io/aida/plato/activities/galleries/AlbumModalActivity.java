/*
 * Shows one album in a modal screen. onCreate rebuilds an Album from the JSON string in the
 * "album" extra and keeps the "feature_id" extra. It then places an AlbumFragment, built from both
 * plus the screen level, into fragment_container. Each onResume asks that same fragment to request
 * its content, so onCreate must have run first. The album's title becomes the screen title, and
 * closing finishes the activity with a fade-in and top-to-bottom exit animation.
 */
package io.aida.plato.activities.galleries;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.R;

import app.util.LevelBundleKt;

import app.json.JsonHelper;

import kotlin.jvm.internal.Intrinsics;

import app.ui.base.BaseStarterFragment;

import albums.AlbumFragment;

import io.aida.plato.activities.navigation.ModalActivity;
import io.aida.plato.models.Album;
import io.aida.plato.models.JsonModel;

import org.json.JSONObject;

public final class AlbumModalActivity extends ModalActivity {
    private String featureId;
    private Album album;
    private BaseStarterFragment contentFragment;

    /**
     * Builds the arguments the AlbumFragment reads: the level via LevelBundleKt.putLevel, the
     * album and the feature id; album must already be set by onCreate or the null check throws.
     */
    private final BaseStarterFragment createFragment() {
        BaseStarterFragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        LevelBundleKt.putLevel(bundle, getLevel());
        JsonModel albumModel = album;
        Intrinsics.checkNotNull(albumModel);
        // The fragment receives the album under the same "album" key, as the Album's toString
        // form.
        bundle.putString("album", albumModel.toString());
        // featureId may be null here, since the "feature_id" extra is read without any check.
        bundle.putString("feature_id", featureId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in,
                io.aida.plato.organization.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // Both the extras bundle and the "album" string are required; a missing one throws before
        // any fragment is created, while "feature_id" may be absent.
        Intrinsics.checkNotNull(extras);
        String albumJson = extras.getString("album");
        Intrinsics.checkNotNull(albumJson);
        Intrinsics.checkNotNullExpressionValue(albumJson, "extras!!.getString(\"album\")!!");
        JSONObject albumObject = jsonHelper.parseObject(albumJson);
        album = new Album(albumObject);
        featureId = extras.getString("feature_id");
        FragmentManager manager = getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(manager, "supportFragmentManager");
        FragmentTransaction transaction = manager.beginTransaction();
        Intrinsics.checkNotNullExpressionValue(transaction, "manager.beginTransaction()");
        // The fragment is kept in contentFragment so onResume reaches the same instance; replace
        // drops whatever fragment was in fragment_container before.
        contentFragment = this.createFragment();
        Intrinsics.checkNotNull(contentFragment);
        transaction.replace(io.aida.plato.organization.R.id.fragment_container, contentFragment).commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseStarterFragment fragment = contentFragment;
        Intrinsics.checkNotNull(fragment);
        // Runs on every resume, including the first one after onCreate, so content is requested
        // again each time the screen comes back.
        fragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        Album gallery = album;
        Intrinsics.checkNotNull(gallery);
        String title = gallery.getTitle();
        // A Album without a title makes this throw rather than show an empty title.
        Intrinsics.checkNotNull(title);
        return title;
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.organization.R.layout.feature_modal;
    }

    @Override
    public void initViews() {}

    @Override
    public void applyTheme() {}

    @Override
    public void onScreenResumed() {}
}
