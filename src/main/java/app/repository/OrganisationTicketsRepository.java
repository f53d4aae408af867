/*
 * Stores ticket JSON for one organisation in the "organisation_tickets" table, with one row per
 * ticket_id tagged with that organisation's id. saveTicket parses the text into an Attendee2 and
 * upserts its row. loadTickets uses buildSelection and buildSelectionArgs to select rows whose
 * organisation_id matches, then joins each stored value into a JSON array that becomes a
 * LocationList7. The Organisation given to the constructor fixes the scope of both saves and
 * loads.
 */
package app.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import app.data.DatabaseRepository;
import app.json.JsonArrayBuilder;
import app.json.JsonHelper;

import io.aida.plato.models.Attendee2;
import io.aida.plato.models.LocationList7;
import io.aida.plato.models.Organisation;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OrganisationTicketsRepository extends DatabaseRepository {
    /**
     * Projection order matters: loadTickets reads the value column at index 3.
     */
    private static final String[] columns = new String[]{"id", "organisation_id", "ticket_id", "value"};
    private final Organisation organisation;

    public OrganisationTicketsRepository(@NotNull Organisation organisation, @NotNull Context context) {
        super(context);
        this.organisation = organisation;
    }

    /**
     * Matches on ticket_id alone, so a ticket already stored under another organisation is updated
     * and given this organisation's id instead of being inserted again.
     */
    private final boolean hasTicket(String ticketId) {
        Cursor cursor = getDatabase().rawQuery("Select * from organisation_tickets where ticket_id=?", new String[]{ticketId});
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    @NotNull
    public final Attendee2 saveTicket(@NotNull String ticketJson) {
        try {
            // new JSONObject throws JSONException on malformed text; the catch turns that into a
            // RuntimeException before anything is written.
            JSONObject jsonObject = new JSONObject(ticketJson);
            Attendee2 ticket = new Attendee2(jsonObject);
            ContentValues values = new ContentValues();
            String ticketId = ticket.getId();
            values.put("organisation_id", organisation.getId());
            values.put("ticket_id", ticket.getId());
            // The raw input text is stored, not a re-serialised form of the parsed ticket.
            values.put("value", ticketJson);
            if (this.hasTicket(ticket.getId())) {
                getDatabase().update("organisation_tickets", values, "ticket_id=?", new String[]{ticketId});
            } else {
                getDatabase().insert("organisation_tickets", null, values);
            }
            return ticket;
        } catch (Exception e) {
            Log.e("AuthorsRepository", "Error When Creating/Updating Authors" + ticketJson, e);
            throw new RuntimeException(e);
        }
    }

    @NotNull
    public final LocationList7 loadTickets() {
        String selection = this.buildSelection();
        String[] selectionArgs = this.buildSelectionArgs();
        Cursor cursor = null;

        // Labeled block: an empty result breaks out past the return to the empty-list fallback,
        // and the finally still closes the cursor.
        noTickets:
        {
            LocationList7 tickets;
            try {
                cursor = getDatabase().query("organisation_tickets", columns, selection, selectionArgs, null, null, null);
                if (cursor.getCount() == 0) {
                    break noTickets;
                }

                JsonArrayBuilder arrayBuilder = new JsonArrayBuilder();
                cursor.moveToFirst();

                // Walks every row from the first; each value is parsed as a JSON object and
                // appended in cursor order.
                while (!cursor.isAfterLast()) {
                    String jsonObject = cursor.getString(3);
                    JSONObject ticketObject = JsonHelper.INSTANCE.parseObject(jsonObject);
                    arrayBuilder.addObject(ticketObject);
                    cursor.moveToNext();
                }

                JSONArray organizations = arrayBuilder.build();
                tickets = new LocationList7(organizations);
            } finally {
                // The null check covers a query call that throws before the cursor is assigned.
                if (cursor != null) {
                    cursor.close();
                }

            }

            return tickets;
        }

        LocationList7 emptyTickets = new LocationList7();
        return emptyTickets;
    }

    @NotNull
    protected final String buildSelection() {
        Object[] formatArgs = new Object[]{"organisation_id"};
        // Yields "organisation_id=?"; the value is bound from buildSelectionArgs, so the two must
        // stay in step.
        String format = String.format("%s=?", Arrays.copyOf(formatArgs, formatArgs.length));
        return format;
    }

    @NotNull
    protected final String[] buildSelectionArgs() {
        // Exactly one argument, matching the single placeholder in buildSelection.
        return new String[]{this.organisation.getId()};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
