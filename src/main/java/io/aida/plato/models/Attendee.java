/*
 * Builds an attendee record from one JSON object. The object's text goes to the TimestampedModel
 * base, and identity and contact fields are copied into final fields. item_id and first_name must
 * be present. The other text fields fall back to an empty string, so their getters do not return
 * null. getDisplayText exposes the item id, and getFullName joins the two names and trims the
 * result.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

import app.json.Json;
import app.util.StringUtils;
import org.json.JSONObject;

public final class Attendee extends TimestampedModel {

    private final String itemId;
    private final String firstName;
    private final String lastName;
    private final String email;
    private final String phone;
    private final String designation;
    private final String company;

    public Attendee(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json,"json");
        itemId = Json.INSTANCE.getStringOrNull(json,"item_id");
        Intrinsics.checkNotNull(itemId);
        firstName = Json.INSTANCE.getStringOrNull(json,"first_name");
        Intrinsics.checkNotNull(firstName);
        lastName = Json.INSTANCE.getStringOr(json,"last_name","");
        email = Json.INSTANCE.getStringOr(json,"email","");
        phone = Json.INSTANCE.getStringOr(json,"phone","");
        designation = Json.INSTANCE.getStringOr(json,"designation","");
        company = Json.INSTANCE.getStringOr(json,"company","");
        // When database_id is absent, the getLongOr default of -1 is what reaches setTimestamp.
        long databaseId = Json.INSTANCE.getLongOr(json,"database_id",-1L);
        setTimestamp(databaseId);
    }


    @Override
    public String getDisplayText() {
        return this.itemId;
    }

    public final String getCompany() {
        return company;
    }

    public final String getDesignation() {
        return designation;
    }

    public final String getEmail() {
        return email;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    public final String getFullName() {
        String fullName = this.firstName;
        // The separating space is added only for a non-empty last name, so a first name alone gets
        // no trailing space.
        if (StringUtils.isNotEmpty(lastName)) {
            fullName = fullName + " " + this.lastName;
        }

        Intrinsics.checkNotNull(fullName);

        // Strip characters up to and including the space from both ends
        int end = fullName.length() - 1;
        int start = 0;
        boolean startFound = false;

        // Two phases share this loop. While startFound is false, start moves right past characters
        // with code 32 or less; after that, end moves left until it meets a character above 32.
        // Example: " Ann" plus "Lee " gives " Ann Lee ", where start stops at 1 and end at 7,
        // giving "Ann Lee".
        while (start <= end) {

            boolean trimmable;

            int index;

            if (startFound) {
                index = end;
            } else {
                index = start;
            }

            if (Intrinsics.compare(fullName.charAt(index), 32) <= 0) {
                trimmable = true;
            } else {
                trimmable = false;
            }

            if (!startFound) {
                if (!trimmable) {
                    startFound = true;
                } else {
                    ++start;
                }
            } else {
                if (!trimmable) {
                    break;
                }

                --end;
            }
        }

        // For an all-blank name, start passes end and ends at end + 1, so the empty string is
        // returned rather than an exception.
        return fullName.subSequence(start, end + 1).toString();
    }

    public final String getPhone() {
        return phone;
    }



}
