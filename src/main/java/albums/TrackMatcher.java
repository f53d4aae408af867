/*
 * Predicate that picks the gallery item whose id equals the id of the audio in a player status,
 * identifying the track now playing.
 */
package albums;

import functional.Predicate;

import io.aida.plato.components.jcplayer.JcStatus;
import io.aida.plato.models.GalleryItem2;

import java.util.Objects;

public final class TrackMatcher extends Predicate<GalleryItem2> {
    final JcStatus jcStatus;

    @Override
    public boolean matches(GalleryItem2 input) {
        return Objects.equals(input.getId(), this.jcStatus.getJcAudio().getId());
    }

    TrackMatcher(JcStatus jcStatus) {
        this.jcStatus = jcStatus;
    }
}
