// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment (not served by any registry). The player
// it hands over plays nothing: it keeps the style, the loaded video, the full-screen settings and whether it plays;
// play tells its state listener, on the main thread, that the video loads, starts and, having no frames, ends.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private final Player player = new Player();

    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    static final class Player implements YouTubePlayer {
        PlayerStyle style = PlayerStyle.DEFAULT;
        String videoId;
        boolean playing;
        boolean released;
        PlayerStateChangeListener listener;
        boolean fullscreen;
        int fullscreenFlags;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
        }

        @Override
        public void play() {
            playing = videoId != null && !released;
            if (!playing) return;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (listener == null) return;
                listener.onLoading();
                listener.onLoaded(videoId);
                listener.onVideoStarted();
                playing = false;
                listener.onVideoEnded();
            });
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            this.fullscreenFlags = flags;
        }

        @Override
        public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            released = true;
            playing = false;
        }
    }
}
