/*
 * Plays one video full screen with ExoPlayer, taking its location from the "video_path" fragment
 * argument. onCreate stores that path, initViews finds the PlayerView, and bindViews then builds
 * an adaptive-track player, attaches it to the view, prepares a media source chosen by the path
 * and starts playback. The fragment's pause and resume callbacks stop and restart playback, and
 * onDestroyView detaches and releases the player.
 */
package app.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import app.ui.base.BaseStarterFragment;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;

import io.aida.plato.Plato;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public final class VideoFragment extends BaseStarterFragment {

    private SimpleExoPlayer player;
    private PlayerView playerView;
    private String videoPath;

    @Override
    protected int contentLayoutId() {
        return R.layout.full_screen_video;
    }

    @Override
    public void initViews() {
        playerView = (PlayerView) requireView().findViewById(R.id.video_player);
    }

    @Override
    protected void bindViews() {
        // An adaptive track selection factory driven by the app-wide bandwidth meter, which the
        // track selector below uses to pick tracks.
        AdaptiveTrackSelection.Factory httpDataSourceFactory = new AdaptiveTrackSelection.Factory(Plato.Companion.getBandwidthMeter());

        DefaultTrackSelector dataSourceFactory = new DefaultTrackSelector(httpDataSourceFactory);

        player = ExoPlayerFactory.newSimpleInstance(getActivity(), dataSourceFactory);

        playerView.setPlayer(player);

        // HTTP loader shared by both source types: user agent "plato", 8000 ms connect timeout,
        // 1800000 ms read timeout, and redirects between HTTP and HTTPS allowed.
        DefaultHttpDataSourceFactory playerDataSource = new DefaultHttpDataSourceFactory("plato", null, 8000, 1800000, true);

        Uri videoUri = Uri.parse(videoPath);
        // Paths matching "m3u8" get the HlsMediaSource with repeat off. Every other path uses
        // ExtractorMediaSource and repeats.
        if (videoPath != null && videoPath.contains("m3u8")) {
            HlsMediaSource videoSource = new HlsMediaSource(videoUri, playerDataSource, 1800000, new Handler(), null);
            player.prepare(videoSource);
            // repeat mode: off
            player.setRepeatMode(0);
        } else {
            ExtractorMediaSource videoSource = new ExtractorMediaSource.Factory(playerDataSource).createMediaSource(videoUri);
            player.prepare(videoSource);
            // repeat mode: all
            player.setRepeatMode(2);
        }

        if (player != null) {
            player.setPlayWhenReady(true);
        }
        showTooltipIfNeeded();
    }

    @Override
    public void applyTheme() {
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        // Requires the fragment to be created with arguments; a missing "video_path" key leaves
        // videoPath null.
        videoPath = getArguments().getString("video_path");
    }

    @Override
    public void onPause() {
        // Playback pauses whenever the fragment pauses. onResume starts
        // playback again.
        if (player != null) {
            player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Override
    public void onDestroyView() {
        if (player != null) {
            // The view is detached before release so it never holds a released player; clearing
            // the field makes later onPause or onResume calls skip the player.
            playerView.setPlayer(null);
            player.release();
            player = null;
        }
        super.onDestroyView();
    }
}
