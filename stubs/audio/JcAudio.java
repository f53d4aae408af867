// Stand-in for JcPlayer's audio model (JcPlayer is not served by any registry; the app names it under the package
// `audio`): a title, a path, where the path points (JcAudioType), the id the app gives it and its place in the playlist.
package audio;

import io.aida.plato.components.jcplayer.JcAudioType;

public class JcAudio {
    private final String title;
    private final String path;
    private final JcAudioType origin;
    private final String id;
    private int position = -1;

    public JcAudio(String title, String path, JcAudioType origin, String id) {
        this.title = title;
        this.path = path;
        this.origin = origin;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public JcAudioType getOrigin() {
        return origin;
    }

    public String getId() {
        return id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
