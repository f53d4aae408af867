/*
 * Builds an agenda appointment from JSON and implements Trackable so it can be compared and shown
 * alongside other tracked items. The constructor reads the ids and status, the optional nested
 * user, requestor and location objects, and the start and end times. The title is taken from the
 * user's full name. Comparison orders appointments by the start field through getDuration.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import app.util.DateUtils;
import java.util.Objects;
import org.json.JSONObject;

public final class Appointment extends TimestampedModel implements Trackable {
    private final User2 requestor;
    private final String userId;
    private final String slotId;
    private final Integer status;
    private final String id;
    private final User2 user;
    private final String title;
    private final ModelList notes;
    private final org.threeten.bp.ZonedDateTime start;
    private final org.threeten.bp.ZonedDateTime end;
    private final Venue location;
    private Titled session;

    public Appointment(JSONObject jsonObject) {
        super(jsonObject.toString());
        
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        this.userId = jsonHelper.getStringOrNull(jsonObject, "user_id");
        jsonHelper.getStringOrNull(jsonObject, "requestor_id");
        this.slotId = jsonHelper.getStringOrNull(jsonObject, "slot_id");
        // Status defaults to 0 when the key is absent, so isConfirmed returns false unless the
        // JSON carries 1.
        this.status = (Integer) jsonHelper.getIntOr(jsonObject, "status", 0);
        
        // The id is required: if it is missing, requireNonNull throws NullPointerException and
        // construction stops.
        this.id = Objects.requireNonNull(jsonHelper.getStringOrNull(jsonObject, "id"));
        // The timestamp comes from database_id and is -1 when that key is absent.
        this.setTimestamp(jsonHelper.getLongOr(jsonObject, "database_id", -1L));
        // The nested object is looked up twice, once to test that it exists and once to build from
        // it. When it is absent the field stays null; requestor and location work the same way.
        this.user = jsonHelper.getObjectOrNull(jsonObject, "user") != null ? new User2(Objects.requireNonNull(jsonHelper.getObjectOrNull(jsonObject, "user"))) : null;
        this.requestor = jsonHelper.getObjectOrNull(jsonObject, "requestor") != null ? new User2(Objects.requireNonNull(jsonHelper.getObjectOrNull(jsonObject, "requestor"))) : null;
        User2 owner = this.user;
        String fullName = owner != null ? owner.getFullName() : null;
        // Falls back to an empty string when there is no user or the user's full name is null, so
        // getTitle never returns null.
        this.title = fullName != null ? fullName : "";
        // Notes start as an empty list, and getTracks returns this same list object.
        this.notes = new ModelList();
        this.start = jsonHelper.getLocalDateTime(jsonObject,"start");
        this.end = jsonHelper.getLocalDateTime(jsonObject, "end");
        this.location = jsonHelper.getObjectOrNull(jsonObject, "location") != null ? new Venue(Objects.requireNonNull(jsonHelper.getObjectOrNull(jsonObject, "location"))) : null;
    }

    @Override
    public org.threeten.bp.ZonedDateTime getStartTime() {
        return this.end;
    }

    @Override
    public String getTitleWithDescription() {
        return this.getTitle();
    }

    @Override
    public Titled getBanner() {
        return this.session;
    }

    @Override
    public org.threeten.bp.LocalDate getEndTime() {
        // Builds a LocalDate from the year, month and day of the start field, dropping the time of
        // day and the zone.
        org.threeten.bp.LocalDate date = org.threeten.bp.LocalDate.of(getDuration().getYear(), getDuration().getMonthValue(), getDuration().getDayOfMonth());
        return date;
    }

    @Override
    public String getDisplayText() {
        return this.id;
    }

    @Override
    public int compareTo(Trackable another) {
        // Orders by the start field; ZonedDateTime.compareTo compares the instant first, then the
        // local date-time.
        return this.getDuration().compareTo(another.getDuration());
    }

    public final User2 getRequestor() {
        return this.requestor;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public Venue getLocation() {
        return this.location;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public final User2 getUser() {
        return this.user;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final String getSlotId() {
        return this.slotId;
    }

    public final Integer getStatus() {
        return this.status;
    }

    public final String getTimeRangeText() {
        // Joins three parts, each formatted by DateUtils: the start's short date with year, the
        // start's time, and after " - " the time returned by getStartTime, which is the end field.
        return DateUtils.formatShortDateYear(getDuration()) + ' ' + DateUtils.formatAmPmDateTime(getDuration()) + " - " + DateUtils.formatAmPmDateTime(getStartTime());
    }

    @Override
    public org.threeten.bp.ZonedDateTime getDuration() {
        return this.start;
    }

    public final boolean isConfirmed() {
        Integer status = this.status;
        if (status != null) {
            // Only status 1 counts as confirmed; null or any other value returns false.
            if (status==1) {
                return true;
            }
        }
        return false;

    }

    @Override
    public ModelList getTracks() {
        return this.notes;
    }

    @Override
    public org.threeten.bp.LocalDate getProgress() {
        // Returns the calendar date of getStartTime, which reads the end field, without the time
        // of day or the zone.
        org.threeten.bp.LocalDate date = org.threeten.bp.LocalDate.of(getStartTime().getYear(), getStartTime().getMonthValue(), getStartTime().getDayOfMonth());
        return date;
    }
}
