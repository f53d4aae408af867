// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2.extractor;

/** The extractors of every container format ExoPlayer reads. */
public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
