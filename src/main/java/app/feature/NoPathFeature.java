/*
 * Syncs session notes for media items through the feature-sync base. It uses a notes repository
 * scoped to the level, the tag and the stored attendee identity.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.SessionNotesRepository;
import app.sync.FeatureSync;
import io.aida.plato.models.MediaItem;
import io.aida.plato.models.NoteList;

public final class NoPathFeature extends FeatureSync<MediaItem, NoteList> {
  public NoPathFeature(Context context, String tag, OrganisationLevel level) {
    super(context, tag, level,
        new SessionNotesRepository(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), tag),
        false, false);
  }

  @Override
  public String endpointFor(String identifier) {
    // The identifier is ignored, and every item gets the same value.
    return "";
  }
}
