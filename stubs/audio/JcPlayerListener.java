// Stand-in for JcPlayer's listener (not served by any registry; the app names it under the package `audio`): what the
// player view tells the app about the audio it plays.
package audio;

import io.aida.plato.components.jcplayer.JcStatus;

public interface JcPlayerListener {
    void onClosed();

    void onPaused(JcStatus status);

    void onContinued(JcStatus status);

    void onPlaying(JcStatus status);

    void onTimeChanged(JcStatus status);

    void onAudioChanged(JcStatus status);

    void onPrepared(JcStatus status);
}
