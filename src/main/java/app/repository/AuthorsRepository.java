/*
 * Stores ticket logs as raw JSON rows in the organisation_ticket_logs table, scoped to the
 * organisation given at construction, and reads them back as TicketLogList values. saveTicketLog
 * parses the JSON into a Ticket only to fill the key columns, then inserts a row that keeps the
 * raw JSON in "value" along with a dirty flag. The three loaders filter by organisation, by
 * organisation and location, or by organisation and dirty=1. Each loader copies the "value" column
 * of every row into one JSON array. loadDirtyLogs also attaches each row's id, which markLogClean
 * then matches through getDatabaseId to reset that row's flag, so a log should come from
 * loadDirtyLogs before it is marked clean.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.data.DatabaseRepository;
import app.json.JsonArrayBuilder;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import io.aida.plato.models.Organisation;
import io.aida.plato.models.Ticket;
import io.aida.plato.models.TicketLogList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AuthorsRepository extends DatabaseRepository {
    /**
     * Every insert, query and update below filters on this organisation's id, so one instance
     * never reads or changes another organisation's rows.
     */
    private final Organisation organisation;

    public AuthorsRepository(Organisation organisation, String authorId, Context context) {
        super(context);
        this.organisation = organisation;
    }

    /**
     * Any failure, whether malformed JSON or a failed insert, is logged together with the input
     * text and rethrown unchecked, so callers get a RuntimeException rather than a checked one.
     * Passing clean=true stores the row with dirty=0.
     */
    public Ticket saveTicketLog(String ticketLogJson, boolean clean) {
        try {
            Ticket ticket = new Ticket(new JSONObject(ticketLogJson));
            ContentValues values = new ContentValues();
            values.put("organisation_id", organisation.getId());
            values.put("ticket_id", ticket.getTicketId());
            values.put("author_id", ticket.getAuthorId());
            values.put("location_id", ticket.getLocationId());
            values.put("event_id", "");
            // Logs that are not already clean stay dirty until they are marked clean.
            values.put("dirty", clean ? 0 : 1);
            values.put("value", ticketLogJson);
            // insertOrThrow raises an SQLException on failure where insert would return -1, so a
            // failed write reaches the catch block instead of passing silently.
            getDatabase().insertOrThrow("organisation_ticket_logs", null, values);
            return ticket;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + ticketLogJson, e);
            throw new RuntimeException(e);
        }
    }

    public TicketLogList loadAllLogs() {
        // This yields "organisation_id=?", and the id is bound through selectionArgs rather than
        // spliced into the SQL.
        String selection = String.format("%s=?", new Object[]{"organisation_id"});
        String[] selectionArgs = new String[]{organisation.getId()};
        Cursor cursor = null;

        TicketLogList result;
        try {
            cursor = getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            // With no rows, an empty list comes back; the finally block still closes the cursor on
            // this early return.
            if (cursor.getCount() == 0) {
                return new TicketLogList();
            }

            JsonArrayBuilder builder = new JsonArrayBuilder();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                // Index 7 is "value" in COLUMNS order, so reordering COLUMNS would silently read a
                // different column here.
                String jsonObject = cursor.getString(7);
                builder.addObject(JsonHelper.INSTANCE.parseObject(jsonObject));
                cursor.moveToNext();
            }

            result = new TicketLogList(builder.build());
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }

        return result;
    }

    public TicketLogList loadLogsForLocation(String locationId) {
        // The placeholders and arguments come from overridable helpers, which must stay in step:
        // organisation id first, then location id.
        String selection = buildLocationSelection();
        String[] selectionArgs = buildLocationArgs(locationId);
        Cursor cursor = null;

        TicketLogList result;
        try {
            cursor = getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return new TicketLogList();
            }

            JsonArrayBuilder builder = new JsonArrayBuilder();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                String jsonObject = cursor.getString(7);
                builder.addObject(JsonHelper.INSTANCE.parseObject(jsonObject));
                cursor.moveToNext();
            }

            result = new TicketLogList(builder.build());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public TicketLogList loadDirtyLogs() {
        String organisationSelection = String.format("%s=?", new Object[]{"organisation_id"});
        // The dirty flag is compared as a literal, so only the organisation id needs binding.
        String selection = organisationSelection + " and dirty=1";
        String[] selectionArgs = new String[]{organisation.getId()};
        Cursor cursor = null;

        TicketLogList result;
        try {
            cursor = getDatabase().query("organisation_ticket_logs", COLUMNS, selection, selectionArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return new TicketLogList();
            }

            JsonArrayBuilder builder = new JsonArrayBuilder();
            cursor.moveToFirst();

            while(!cursor.isAfterLast()) {
                String jsonObject = cursor.getString(7);
                // Column 0 is "id" in COLUMNS, and that value is attached below as database_id.
                JSONObject json = JsonHelper.INSTANCE.parseObject(jsonObject);
                // The row id travels with the log so it can be marked clean later.
                builder.addObject(
                        new JsonObjectBuilder(json).putLong("database_id", cursor.getLong(0)).build());
                cursor.moveToNext();
            }

            JSONArray array = builder.build();

            result = new TicketLogList(array);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * If the log's id matches no row for this organisation, the update changes zero rows and
     * reports nothing.
     */
    public void markLogClean(Ticket log) {
        ContentValues values = new ContentValues();
        values.put("dirty", 0);
        String organisationSelection = String.format("%s=?", new Object[]{"organisation_id"});

        // For example, a database id of 42 gives "organisation_id=? and id=42".
        String selection = organisationSelection + " and id=" + log.getDatabaseId();
        String[] selectionArgs = new String[]{organisation.getId()};
        getDatabase().update("organisation_ticket_logs", values, selection, selectionArgs);
    }

    /**
     * This produces "organisation_id=? and location_id=?", matching the two-element array from
     * buildLocationArgs.
     */
    protected String buildLocationSelection() {
        String selection = String.format("%s=? and %s=?", new Object[]{"organisation_id", "location_id"});
        return selection;
    }

    protected String[] buildLocationArgs(String locationId) {
        return new String[]{organisation.getId(), locationId};
    }

    /**
     * The cursor reads in the loaders use fixed positions in this array: 0 for id and 7 for value.
     */
    private static final String[] COLUMNS = new String[]{"id", "author_id", "organisation_id", "location_id", "event_id", "ticket_id", "dirty", "value"};

}
