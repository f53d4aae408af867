// Stand-in for JcPlayer's audio origin (JcPlayer is not served by any registry): where an audio's path points.
package io.aida.plato.components.jcplayer;

public enum JcAudioType {
    URL, FILE_PATH
}
