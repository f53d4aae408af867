/*
 * A predicate that accepts a session when it carries at least one of the given tracks;
 * Sessions.filterByTracks builds one per call.
 */
package io.aida.plato.models;

import app.collection.Predicate;
import kotlin.jvm.internal.Intrinsics;

public final class SessionTrackFilter extends Predicate<Session> {

    final ModelList tracks;

    SessionTrackFilter(final ModelList modelList) {
        super();
        tracks = modelList;
    }

    @Override
    public boolean apply(final Session session) {
        Intrinsics.checkNotNullParameter(session, "input");
        // Stops at the first shared track; an empty tracks list rejects every session.
        for(ColoredTitle track : tracks){
            if(session.getTracks().contains(track)){
                return true;
            }
        }
        return false;
    }

}
