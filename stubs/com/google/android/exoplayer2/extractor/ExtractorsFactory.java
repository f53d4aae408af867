// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2.extractor;

/** Makes the extractors that read a container format. */
public interface ExtractorsFactory {
}
