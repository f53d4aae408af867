// Stand-in for the YouTube Android Player API's YouTubePlayer under the minified name b_2 that the full-screen player
// (YouTubeFullScreenPlayerActivity) calls (not served by any registry): d loadVideo, c play, e setFullscreen, h
// setFullscreenControlFlags, f setPlayerStateChangeListener. b_3 is OnInitializedListener (a success, b failure),
// e_2 Provider, c_2 PlayerStateChangeListener (a loading, b loaded, c ad started, e video started, d video ended,
// f error), a_2 ErrorReason.
package com.google.android.youtube.player;

public interface b_2 {
    void d(String videoId);

    void c();

    void e(boolean fullscreen);

    void h(int flags);

    void f(c_2 listener);

    interface e_2 {
    }

    interface b_3 {
        void a(e_2 provider, b_2 player, boolean wasRestored);

        void b(e_2 provider, com.google.android.youtube.player.a_2 result);
    }

    interface c_2 {
        void a();

        void b(String videoId);

        void c();

        void d();

        void e();

        void f(a_2 reason);
    }

    enum a_2 { NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }
}
