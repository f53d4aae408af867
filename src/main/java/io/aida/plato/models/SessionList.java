/*
 * An agenda of Event2 sessions built either from a JSON array, then sorted by Event2's natural
 * order, or from an existing AgendaModel, kept in its order. Lookups scan the list: findByIdentity
 * matches by identity, getTopics gathers distinct banners, getLocations gathers distinct venues,
 * and filterByMonth keeps sessions whose formatted month matches a given label.
 */
package io.aida.plato.models;

import java.util.Collections;
import java.util.Iterator;

import app.json.JsonHelper;
import app.util.DateUtils;
import app.util.StringUtils;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionList extends AgendaModel<Event2> {
    public SessionList() {
    }

    /**
     * First match wins; null when no session has that identity.
     */
    public final Event2 findByIdentity(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        Iterator<Event2> it = iterator();
        while (it.hasNext()) {
            Event2 next = it.next();
            if (Intrinsics.areEqual(next.getIdentity(), itemId)) {
                return next;
            }
        }
        return null;
    }

    public final EventList getTopics() {
        EventList arrayList = new EventList();
        Iterator<Event2> it = iterator();
        while (it.hasNext()) {
            Event2 next = it.next();
            Event3 event = next.getBanner();
            // Skips sessions without a banner or with an empty banner title; the contains check
            // keeps each banner once, in the order first seen.
            if (event != null && StringUtils.isNotEmpty(event.getTitle()) && !arrayList.contains(event)) {
                arrayList.add(event);
            }
        }
        return arrayList;
    }

    @Override
    public AgendaModel<Trackable> filterByMonth(String selectedMonth) {
        Intrinsics.checkNotNullParameter(selectedMonth, "selectedMonth");
        AgendaModel<Trackable> arrayList = new AgendaModel<>();
        Iterator<Event2> it = iterator();
        while (it.hasNext()) {
            Event2 next = it.next();
            // Compares whole strings, so selectedMonth must be in exactly the form
            // DateUtils.formatMonthYearDateTime produces for a session's duration.
            if (Intrinsics.areEqual(selectedMonth, DateUtils.formatMonthYearDateTime(next.getDuration()))) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    @Override
    public LocationList5 getLocations() {
        LocationList5 arrayList = new LocationList5();
        Iterator<Event2> it = iterator();
        while (it.hasNext()) {
            Venue location = it.next().getLocation();
            // Venues with no title are left out, and a venue shared by several sessions is added
            // once.
            if (location != null && StringUtils.isNotEmpty(location.getTitle()) && !arrayList.contains(location)) {
                arrayList.add(location);
            }
        }
        return arrayList;
    }

    public SessionList(JSONArray sessions) {
        Intrinsics.checkNotNullParameter(sessions, "sessions");
        int length = sessions.length();
        if (length > 0) {
            int i = 0;
            do {
                i++;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                JSONObject objectAt = jsonHelper.getObjectAt(sessions, i - 1);
                Intrinsics.checkNotNull(objectAt);
                add(new Event2(objectAt));
            } while (i < length);
        }
        // Only the JSON path sorts.
        Collections.sort(this);
    }

    public SessionList(AgendaModel<Trackable> calendarEvents) {
        Intrinsics.checkNotNullParameter(calendarEvents, "calendarEvents");
        Iterator<Trackable> it = calendarEvents.iterator();
        while (it.hasNext()) {
            Trackable next = it.next();
            // Every element must be an Event2; any other Trackable throws ClassCastException.
            add((Event2) next);
        }
    }
}
