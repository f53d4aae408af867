// Stand-in for the YouTube Android Player API's YouTubePlayerSupportFragment under its minified name c_2 (not served by
// any registry): q() is newInstance, p(key, listener) initialize. The player it hands over plays nothing: it keeps the
// style, the loaded video and whether it plays. As b_2 (the full-screen player's name for it), play tells its state
// listener, on the main thread, that the video loads, starts and, having no frames, ends.
package com.google.android.youtube.player;

import androidx.fragment.app.Fragment;

public class c_2 extends Fragment implements YouTubePlayer.Provider, b_2.e_2 {
    private final Player player = new Player();

    public static c_2 q() {
        return new c_2();
    }

    public void p(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    public void p(String developerKey, b_2.b_3 listener) {
        listener.a(this, player, false);
    }

    static final class Player implements YouTubePlayer, b_2 {
        PlayerStyle style = PlayerStyle.DEFAULT;
        String videoId;
        boolean playing;
        boolean released;
        PlayerStateChangeListener listener;
        b_2.c_2 stateListener;
        boolean fullscreen;
        int fullscreenFlags;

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
            if (!playing) return;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (stateListener == null) return;
                stateListener.a();
                stateListener.b(videoId);
                stateListener.e();
                playing = false;
                stateListener.d();
            });
        }

        @Override
        public void e(boolean fullscreen) {
            this.fullscreen = fullscreen;
        }

        @Override
        public void h(int flags) {
            this.fullscreenFlags = flags;
        }

        @Override
        public void f(b_2.c_2 listener) {
            this.stateListener = listener;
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
