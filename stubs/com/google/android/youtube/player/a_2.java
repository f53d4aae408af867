// Stand-in for the YouTube Android Player API's YouTubeInitializationResult under the minified name a_2 that the
// full-screen player (YouTubeFullScreenPlayerActivity) calls (not served by any registry).
package com.google.android.youtube.player;

public enum a_2 {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING
}
