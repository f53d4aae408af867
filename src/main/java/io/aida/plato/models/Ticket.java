/*
 * Parses a ticket record from JSON into its ticket id, author, location, database id, party counts
 * and marker, all exposed through getters. Only the ticket id is required; every other key read
 * has a fallback.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class Ticket extends JsonModel {
    private final String authorId;
    private final String ticketId;
    private final String locationId;
    /**
     * -1 marks a ticket with no database id; the constructor overwrites it with the value read,
     * which also falls back to -1.
     */
    private long databaseId = -1;
    private final Integer adults;
    private final Integer kids;
    private final Double marker;

    public Ticket(final JSONObject jo) {
        super(jo.toString());
        databaseId = JsonHelper.INSTANCE.getLongOr(jo, "database_id", -1);
        String organisationId = JsonHelper.INSTANCE.getStringOr(jo, "organisation_id", "");
        String s = JsonHelper.INSTANCE.getStringOrNull(jo, "ticket_id");
        // A null ticket id stops construction with an exception.
        Intrinsics.checkNotNull(s);
        ticketId = s;
        locationId = JsonHelper.INSTANCE.getStringOr(jo, "location_id", "");
        String eventId = JsonHelper.INSTANCE.getStringOr(jo, "event_id", "");
        String authorId1 = JsonHelper.INSTANCE.getStringOr(jo, "author_id", "");
        authorId = authorId1;
        String deviceId = JsonHelper.INSTANCE.getStringOr(jo, "device_id", "");
        // adults and kids fall back to 0 and marker to -1.0; all three are stored as boxed values.
        adults = JsonHelper.INSTANCE.getIntOr(jo, "adults", 0);
        kids = JsonHelper.INSTANCE.getIntOr(jo, "kids", 0);
        marker = JsonHelper.INSTANCE.getDoubleOr(jo, "marker", -1.0);
        long clientTimestamp = JsonHelper.INSTANCE.getLongOr(jo, "client_timestamp", -1);
    }

    public final Integer getAdults() {
        return adults;
    }

    public final String getAuthorId() {
        return authorId;
    }

    public final long getDatabaseId() {
        return databaseId;
    }

    public final Integer getKids() {
        return kids;
    }

    public final String getLocationId() {
        return locationId;
    }

    public final Double getMarker() {
        return marker;
    }

    public final String getTicketId() {
        return ticketId;
    }
}
