/*
 * Holds the current attendee's notes on media items in a per-user cache. It has no remote
 * endpoint.
 */
package app.feature;

import android.content.Context;

import app.sync.FeatureSync;

import io.aida.plato.models.MediaItem;
import io.aida.plato.models.NoteList;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.repository.UserEventNotesCache;

public final class ListingFeed extends FeatureSync<MediaItem, NoteList> {
    public ListingFeed(Context context, String featureId, OrganisationLevel level) {
        super(context, featureId, level, new UserEventNotesCache(context, level, PreferenceStore.instance.getAttendeeIdentity(context, level), featureId), false, false);
    }

    @Override
    public String endpointFor(String itemId) {
        // No item URL exists for this feed, so an empty string is returned.
        return "";
    }
}
