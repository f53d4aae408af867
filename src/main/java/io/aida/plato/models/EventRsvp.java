/*
 * Reads an RSVP made up of the event id, which must be present, the reply status and, optionally,
 * the event itself, which arrives as a JSON string and is parsed into an Event2.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class EventRsvp extends TimestampedModel {

    private final String eventId;
    private final Event2 event;
    private final String status;

    public EventRsvp(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        Intrinsics.checkNotNullExpressionValue(jsonObject.toString(), "jsonObject.toString()");
        JsonHelper helper = JsonHelper.INSTANCE;
        status = helper.getStringOrNull(jsonObject, "status");
        String eventIdString = helper.getStringOrNull(jsonObject, "event_id");
        // Throws when 'event_id' is absent, so every EventRsvp has an id for getDisplayText.
        Intrinsics.checkNotNull(eventIdString);
        eventId = eventIdString;

        String eventString = helper.getStringOrNull(jsonObject, "event");

        // The event is embedded as text, not as an object, so it is parsed a second time; without
        // that key the event stays null.
        event = eventString == null ? null : new Event2(helper.parseObject(eventString));
    }

    public final boolean isAttending() {
        // Only the exact string 'yes' counts; a null or any other status gives false.
        return Intrinsics.areEqual(status, "yes");
    }

    @Override
    public String getDisplayText() {
        return eventId;
    }

    public final Event2 getEvent() {
        return event;
    }
}
