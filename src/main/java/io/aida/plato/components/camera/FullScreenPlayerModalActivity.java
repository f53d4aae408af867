/*
 * A modal screen that plays one video. onCreate reads video_path from the launch intent and
 * installs a VideoFragment built with that path and the serialized level, and each onResume asks
 * that fragment to load its content. Closing finishes the activity with a fade-in and a
 * top-to-bottom exit animation. The view, theme and resume hooks of ModalActivity are empty, and
 * the title is blank.
 */
package io.aida.plato.components.camera;

import android.os.Bundle;

import com.facebook.R;

import io.aida.plato.activities.navigation.ModalActivity;

import app.video.VideoFragment;
import app.ui.base.BaseStarterFragment;

public class FullScreenPlayerModalActivity extends ModalActivity {
    private String videoPath;
    private BaseStarterFragment playerFragment;

    private BaseStarterFragment createPlayerFragment() {
        BaseStarterFragment videoFragment = new VideoFragment();
        Bundle extras = new Bundle();
        // The level travels as JSON text under the key level, beside the path under video_path.
        extras.putString("level", getLevel().toJson());
        extras.putString("video_path", videoPath);
        videoFragment.setArguments(extras);
        return videoFragment;
    }

    @Override
    public void initViews() {
        // NOOP
    }

    @Override
    public void applyTheme() {
        // NOOP
    }

    @Override
    public void onScreenResumed() {
        // NOOP
    }

    @Override
    protected void onActionTriggered() {
        enableActions();
    }

    @Override
    protected void closeModal() {
        finish();
        overridePendingTransition(R.anim.abc_fade_in, io.aida.plato.app.R.anim.top_to_bottom_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        videoPath = extras.getString("video_path");
        // videoPath must be set before createPlayerFragment runs, because the fragment's arguments
        // capture it at that point.
        getSupportFragmentManager().beginTransaction()
                .replace(io.aida.plato.app.R.id.fragment_container, playerFragment = createPlayerFragment()).commit();
        hideActionButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // playerFragment is assigned in every onCreate, which precedes onResume, so it is set by
        // the time this runs.
        playerFragment.requestContent();
    }

    @Override
    protected String getFeatureTitle() {
        return "";
    }

    @Override
    protected int getLayoutResId() {
        return io.aida.plato.app.R.layout.feature_modal;
    }
}
