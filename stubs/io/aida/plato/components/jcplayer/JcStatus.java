// Stand-in for JcPlayer's status (JcPlayer is not served by any registry): the audio the player is on, where it is in
// it and whether it plays.
package io.aida.plato.components.jcplayer;

import audio.JcAudio;

public final class JcStatus {
    private final JcAudio jcAudio;
    private final long currentPosition;
    private final boolean playing;

    JcStatus(JcAudio jcAudio, long currentPosition, boolean playing) {
        this.jcAudio = jcAudio;
        this.currentPosition = currentPosition;
        this.playing = playing;
    }

    public JcAudio getJcAudio() {
        return jcAudio;
    }

    public long getCurrentPosition() {
        return currentPosition;
    }

    public boolean isPlaying() {
        return playing;
    }
}
