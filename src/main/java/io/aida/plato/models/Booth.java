/*
 * Builds a read-only booth from one JSON object and keeps its name, capacity, attendee list and
 * cover image URL. Capacity and attendee count are exposed as display text. The raw JSON string is
 * handed to JsonModel before any field is read.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class Booth extends JsonModel {
    public Booth(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        String _id = helper.getStringOrNull(jsonObject, "id");
        // The id, status and capacity keys are required: if the helper returns null for any of
        // them, checkNotNull throws and construction stops there.
        Intrinsics.checkNotNull(_id);
        name = helper.getStringOr(jsonObject, "name", "");
        Integer _status = helper.getIntOrNull(jsonObject, "status");
        Intrinsics.checkNotNull(_status);
        _status.intValue();
        Integer _capacity = helper.getIntOrNull(jsonObject, "capacity");
        Intrinsics.checkNotNull(_capacity);
        capacity = _capacity.intValue();
        JSONObject _exhibitorData = helper.getObjectOrNull(jsonObject, "exhibitor");
        if (_exhibitorData != null) {
            new Exhibitor(_exhibitorData);
        }
        // A missing attendees key gives an empty array rather than null, so UserList always
        // receives an array.
        JSONArray _attendees = helper.getArrayOrEmpty(jsonObject, "attendees");
        attendees = new UserList(_attendees);
        // Null when cover1_url is absent, so callers of getCoverUrl must handle a null URL.
        coverUrl = helper.getStringOrNull(jsonObject, "cover1_url");
    }

    private final String name;
    private final int capacity;
    private final UserList attendees;
    private final String coverUrl;

    public String getName() {
        return name;
    }

    public String getCapacityText() {
        return String.valueOf(capacity);
    }

    public String getAttendeeCountText() {
        return String.valueOf(attendees.size());
    }

    public String getCoverUrl() {
        return coverUrl;
    }
}
