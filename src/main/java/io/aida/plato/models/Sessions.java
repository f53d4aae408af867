/*
 * Holds Session objects and supports track filtering, insert-or-replace and lookup by identity, a
 * list of distinct tracks, and selecting sessions that start after the current time. Only the JSON
 * constructor sorts. The collection and no-argument constructors keep whatever order they are
 * given, and neither addOrReplace nor getUpcoming re-sorts.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.collection.CollectionUtil;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.ZonedDateTime;
import org.json.JSONArray;
import org.json.JSONObject;

public final class Sessions extends AgendaModel<Session> {

    public Sessions() {
    }

    public Sessions(final JSONArray sessions) {
        Intrinsics.checkNotNullParameter(sessions, "sessions");
        int count = sessions.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(sessions, i);
                // A null element object throws, failing the whole parse.
                Intrinsics.checkNotNull(json);
                Session item = new Session(json);
                add(item);
            }
        }

        // Only this constructor sorts; the collection constructor below keeps the given order.
        Collections.sort(this);
    }

    public Sessions(final Collection<Session> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    @Override
    public Sessions filterByTracks(ModelList tracks){
        Intrinsics.checkNotNullParameter(tracks, "tracks");
        SessionTrackFilter filter = new SessionTrackFilter(tracks);
        List<Session> filtered = CollectionUtil.filter(this,filter);
        Intrinsics.checkNotNullExpressionValue(filtered, "sessions");
        return new Sessions(filtered);
    }



    /**
     * Replaces the first session with the same identity in place and returns its index, or appends
     * the session and returns -1. For example, with identities a, b, c, passing b gives 1, while
     * passing d appends it and gives -1. Nothing is re-sorted.
     */
    public final int addOrReplace(final Session session) {


        Intrinsics.checkNotNullParameter(session, "session");
        Iterator<Session> iterator = iterator();
        int n = 0;
        int index;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }

            // areEqual makes a null identity match another null identity.
            if (Intrinsics.areEqual(iterator.next().getIdentity(), session.getIdentity())) {
                index = n;
                break;
            }

            ++n;
        }

        if (index != -1) {
            set(index, session);
            return index;
        } else {
            add(session);
            return -1;
        }
    }

    /**
     * Returns the first session whose identity equals the argument, or null when none matches or
     * the list is empty.
     */
    public final Session findById(final String string) {
        Intrinsics.checkNotNullParameter(string, "itemId");
        Iterator<Session> iterator = iterator();
        Session session;
        do {
            if (!iterator.hasNext()) {
                return null;
            }

            session = iterator.next();
        } while (!Intrinsics.areEqual(session.getIdentity(), string));

        return session;
    }

    /**
     * Collects each distinct non-null track across all sessions in first-seen order, skipping any
     * already present by ModelList.contains.
     */
    public final ModelList getTracks() {
        final ModelList modelList = new ModelList();

        for (final Session sessions : this) {

            for (final ColoredTitle tracks : sessions.getTracks()) {
                if (tracks != null) {
                    if (!modelList.contains(tracks)) {
                        modelList.add(tracks);
                    }

                }
            }
        }

        return modelList;
    }

    public final Sessions getUpcoming() {
        // The clock is read once, so every session is compared with the same instant.
        ZonedDateTime now = ZonedDateTime.now();
        final Sessions sessions2 = new Sessions();
        final ArrayList list = new ArrayList<Session>();
        final Iterator<Session> iterator = iterator();

        while (iterator.hasNext()) {
            final Session sessions1;
            // isAfter is strict, so a session starting exactly now is left out.
            if ((sessions1 = iterator.next()).getStartTime().isAfter(now)) {
                list.add(sessions1);
            }
        }

        final Iterator<Session> loopIter = list.iterator();

        // Copies the selected sessions into the result in their current order; the result is not
        // sorted.
        while (loopIter.hasNext()) {
            sessions2.add(loopIter.next());
        }
        return sessions2;
    }


}
