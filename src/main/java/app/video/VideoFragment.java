package app.video;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.exoplayer2.ui.PlayerView;

import a6.h_2;

import app.ui.base.BaseStarterFragment;

import i5.f0_2;
import i5.j_2;

import io.aida.plato.Plato;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import q6.a_2;
import q6.c_2;

import s6.p_2;

public final class VideoFragment extends BaseStarterFragment {

    private f0_2 player;
    private PlayerView playerView;
    private String videoPath;

    @Override
    protected int getLayoutId() {
        return R.layout.full_screen_video;
    }

    @Override
    public void findViews() {
        playerView = (PlayerView) requireView().findViewById(R.id.video_player);
    }

    @Override
    protected void populateViews() {
        a_2.a_3 httpDataSourceFactory = new a_2.a_3(Plato.Companion.getBandwidthMeter());

        c_2 dataSourceFactory = new c_2(httpDataSourceFactory);

        player = j_2.a(getActivity(), dataSourceFactory);

        playerView.setPlayer(player);

        p_2 playerDataSource = new p_2("plato", null, 8000, 1800000, true);

        Uri videoUri = Uri.parse(videoPath);
        // Paths matching "m3u8" get the f6.j_2 source with repeat off. Every other path uses
        // h_2.d_2 and repeats.
        if (videoPath != null && co.g_2.g(videoPath, "m3u8", false, 2, null)) {
            f6.j_2 videoSource = new f6.j_2(videoUri, playerDataSource, 1800000, new Handler(), null);
            player.p(videoSource);
            // repeat mode: off
            player.v(0);
        } else {
            h_2 videoSource = new h_2.d_2(playerDataSource).a(videoUri);
            player.p(videoSource);
            // repeat mode: all
            player.v(2);
        }

        if (player != null) {
            player.l(true);
        }
        showTooltipIfNeeded();
    }

    @Override
    public void applyStyles() {
    }

    @Override
    public void bindListeners() {
    }

    @Override
    public void onCreate(Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        // Arguments must be set with a "video_path" entry before onCreate. populateViews reads
        // videoPath later.
        videoPath = getArguments().getString("video_path");
    }

    @Override
    public void onPause() {
        // Playback stops whenever the fragment pauses. onResume only calls super, so nothing here
        // starts playback again.
        if (player != null) {
            player.stop();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
