// Stand-in for ExoPlayer 2.11 (com.google.android.exoplayer:exoplayer, not served in that version by any registry): only the members this app calls.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/** Holds the prepared source and the playback flags; there is no decoder here, so nothing is rendered. */
public class SimpleExoPlayer implements Player {
    private MediaSource source;
    private boolean playWhenReady;
    private int repeatMode = REPEAT_MODE_OFF;
    private boolean released;
    private float volume = 1f;

    public void prepare(MediaSource mediaSource) {
        this.source = mediaSource;
    }

    public MediaSource getMediaSource() {
        return source;
    }

    @Override public void setPlayWhenReady(boolean playWhenReady) { this.playWhenReady = playWhenReady; }
    @Override public boolean getPlayWhenReady() { return playWhenReady; }
    @Override public void setRepeatMode(int repeatMode) { this.repeatMode = repeatMode; }
    @Override public int getRepeatMode() { return repeatMode; }
    @Override public void stop() { playWhenReady = false; }

    /** Stops; the reset flag changes nothing, as the stand-in holds no position or timeline. */
    public void stop(boolean reset) {
        stop();
    }

    /** The stand-in plays nothing, so there is no position to move. */
    public void seekTo(long positionMs) {
    }

    /** Kept, as the stand-in has no audio output. */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override public void release() { stop(); source = null; released = true; }

    public boolean isReleased() {
        return released;
    }
}
