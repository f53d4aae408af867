// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2.source.dash;

/** Loads the chunks of a DASH representation. */
public interface DashChunkSource {
    interface Factory {
    }
}
