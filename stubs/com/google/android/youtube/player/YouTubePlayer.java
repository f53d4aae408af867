// Stand-in for the YouTube Android Player API (YouTubeAndroidPlayerApi.jar, not served by any registry): only the
// members this app calls, some under the minified names the code calls them by. No media: the player keeps what it
// is asked to show and play.
package com.google.android.youtube.player;

public interface YouTubePlayer {
    enum PlayerStyle { DEFAULT, MINIMAL, CHROMELESS }

    enum ErrorReason { NOT_PLAYABLE, NETWORK_ERROR, UNKNOWN }

    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** a: loading, c: ad started, e: video started, d: video ended (minified names). */
    interface PlayerStateChangeListener {
        void a();

        void onLoaded(String videoId);

        void c();

        void e();

        void d();

        void onError(ErrorReason reason);
    }

    void setPlayerStyle(PlayerStyle style);

    /** loadVideo (minified name). */
    void d(String videoId);

    /** play (minified name). */
    void c();

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void release();
}
