// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment under its minified name c_2 (not served by
// any registry): q() is newInstance, p(key, listener) initialize. The player it hands over plays nothing: it keeps the
// style, the loaded video and whether it plays.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class c_2 extends Fragment implements YouTubePlayer.Provider {
    private final Player player = new Player();

    public static c_2 q() {
        return new c_2();
    }

    public void p(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    static final class Player implements YouTubePlayer {
        PlayerStyle style = PlayerStyle.DEFAULT;
        String videoId;
        boolean playing;
        boolean released;
        PlayerStateChangeListener listener;

        @Override
        public void setPlayerStyle(PlayerStyle style) {
            this.style = style;
        }

        @Override
        public void d(String videoId) {
            this.videoId = videoId;
            if (listener != null) listener.onLoaded(videoId);
        }

        @Override
        public void c() {
            playing = videoId != null && !released;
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
