/*
 * A list of Ticket entries parsed from a JSON array, with helpers that split it into groups and
 * sum guest counts. The two groupBy methods build a fresh map of new sublists, keyed by location
 * id or ticket id, and leave this list unchanged. totalAdults and totalKids fold the list from 0
 * with AdultsReducer and KidsReducer, and totalGuests adds the two. The Object-typed contains,
 * indexOf, lastIndexOf and remove reject non-Ticket arguments before using the ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import app.collection.CollectionUtil;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class TicketLogList extends ArrayList<Ticket> {

    public TicketLogList() {
    }

    public boolean containsItem(Ticket item) {
        return super.contains(item);
    }

    public final  boolean contains(Object o) {
        if (!(o instanceof Ticket)) {
            return false;
        }
        return containsItem((Ticket) o);
    }

    public int rawSize() {
        return super.size();
    }

    /**
     * Groups by getLocationId(): the first ticket seen for an id creates its sublist, and tickets
     * keep this list's order within each group. For example, locations A, B, A give {A: [1st,
     * 3rd], B: [2nd]}. A null id, if returned, becomes HashMap's null key.
     */
    public final HashMap<String, TicketLogList> groupByPrimaryKey() {
        HashMap<String, TicketLogList> groups = new HashMap<>();
        Iterator<Ticket> iterator = this.iterator();
        while (iterator.hasNext()) {
            Ticket ticketLog = iterator.next();

            if (!groups.containsKey(ticketLog.getLocationId())) {
                groups.put(ticketLog.getLocationId(), new TicketLogList());
            }

            Object group = groups.get(ticketLog.getLocationId());
            Intrinsics.checkNotNull(group);
            ((TicketLogList) group).add(ticketLog);
        }
        return groups;
    }

    /**
     * Same grouping as groupByPrimaryKey, keyed by getTicketId().
     */
    public final HashMap<String, TicketLogList> groupBySecondaryKey() {
        HashMap<String, TicketLogList> groups = new HashMap<>();
        Iterator<Ticket> iterator = this.iterator();
        while (iterator.hasNext()) {
            Ticket ticketLog = iterator.next();

            if (!groups.containsKey(ticketLog.getTicketId())) {
                groups.put(ticketLog.getTicketId(), new TicketLogList());
            }

            Object group = groups.get(ticketLog.getTicketId());
            Intrinsics.checkNotNull(group);
            ((TicketLogList) group).add(ticketLog);
        }
        return groups;
    }

    public int rawIndexOf(Ticket item) {
        return super.indexOf(item);
    }

    public final  int indexOf(Object o) {
        if (!(o instanceof Ticket)) {
            return -1;
        }
        return rawIndexOf((Ticket) o);
    }

    public int rawLastIndexOf(Ticket item) {
        return super.lastIndexOf(item);
    }

    public boolean rawRemove(Ticket item) {
        return super.remove(item);
    }

    public final  int lastIndexOf(Object o) {
        if (!(o instanceof Ticket)) {
            return -1;
        }
        return rawLastIndexOf((Ticket) o);
    }

    public final int totalAdults() {
        int totalAdults = 0;

        // An empty list returns 0 without calling reduce. Otherwise, any ticket whose adult count
        // is null makes AdultsReducer throw.
        if (this.size() != 0) {
            Object adults = CollectionUtil.reduce(this, new AdultsReducer(), 0);
            Intrinsics.checkNotNullExpressionValue(adults, "reduce(this, object : Reducer<TMTicketLog, Int>() {\n            override fun reduce(input: TMTicketLog, reduced: Int?): Int? {\n                return reduced!! + input.adults!!\n            }\n        }, 0)");
            // The reduced value comes back as Object and is read as a Number; for example, adult
            // counts 2 and 3 give 5.
            totalAdults = ((Number) adults).intValue();
        }

        return totalAdults;
    }

    public final int totalGuests() {
        // For example, 5 adults and 2 kids give 7 guests. This walks the list twice, once for each
        // total.
        return this.totalAdults() + this.totalKids();
    }

    public final int totalKids() {
        int totalKids = 0;
        // Works like totalAdults but with KidsReducer, so a null kids count on any ticket throws.
        if (this.size() != 0) {
            Object kids = CollectionUtil.reduce(this, new KidsReducer(), 0);
            Intrinsics.checkNotNullExpressionValue(kids, "reduce(this, object : Reducer<TMTicketLog, Int>() {\n            override fun reduce(input: TMTicketLog, reduced: Int?): Int? {\n                return reduced!! + input.kids!!\n            }\n        }, 0)");
            totalKids = ((Number) kids).intValue();
        }

        return totalKids;
    }

    public final  boolean remove(Object o) {
        if (!(o instanceof Ticket)) {
            return false;
        }
        return rawRemove((Ticket) o);
    }

    public final  int size() {
        return rawSize();
    }

    public TicketLogList(JSONArray logs) {
        Intrinsics.checkNotNullParameter(logs, "logs");

        int numOfLogs = logs.length();

        if (0 < numOfLogs) {
            int i = 0;

            do {

                int j = i;
                i = j + 1;

                // Each element must be an object; a null from getObjectAt fails the check. An
                // empty array gives an empty list.
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(logs, j);
                Intrinsics.checkNotNull(objectAt);

                JSONObject jsonLog = objectAt;
                add(new Ticket(jsonLog));
            } while (i < numOfLogs);
        }
    }
}
