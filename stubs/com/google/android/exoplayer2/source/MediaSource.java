// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

/** A source of media at a URI. */
public interface MediaSource {
    Uri getUri();
}
