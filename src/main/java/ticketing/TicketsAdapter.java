/*
 * Shows an organisation's tickets as cards and opens one in TMTicketActivity when its card is
 * tapped. The constructor indexes the location's logs once into logsByTicket, and both
 * onBindViewHolder and open look tickets up there by id. A ticket with no logs therefore shows 0
 * checked in and opens with an empty JSON array. filter replaces filteredTickets from the full
 * tickets list and redraws. Each TicketViewHolder styles its row once and hands the ticket bound
 * last to open.
 */
package ticketing;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.json.JsonArrayBuilder;
import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import collections.CollectionUtils2;
import io.aida.plato.activities.ticket_master.TMTicketActivity;
import io.aida.plato.app.R;
import io.aida.plato.models.Attendee2;
import io.aida.plato.models.LocationList7;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.TicketLogList;
import views.ViewIds;

/**
 * Lists an organisation's tickets (TMTicketsActivity) with the guests checked in on each at the current location (its
 * logs, grouped by ticket). filter keeps the tickets whose name or a code holds the search text; tapping a ticket opens
 * it in TMTicketActivity with its logs, as a scan does.
 */
public final class TicketsAdapter extends RecyclerView.Adapter<TicketsAdapter.TicketViewHolder> {
    private final Context context;
    private final OrganisationLevel level;
    /**
     * The full list. filter always starts from it, so a search never narrows an earlier result.
     */
    private final LocationList7 tickets;
    private final Organisation organisation;
    private final String locationId;
    /**
     * Built once in the constructor; bind and open only read it.
     */
    private final HashMap<String, TicketLogList> logsByTicket;
    /**
     * What the rows show. It starts as a copy of tickets, so every ticket shows before any search,
     * and filter swaps it whole.
     */
    private LocationList7 filteredTickets;
    private final LayoutInflater inflater;
    /**
     * Styles each row's card and text colours for the organisation level.
     */
    private final ThemeHelper levelHelper;

    public TicketsAdapter(Context context, OrganisationLevel level, LocationList7 tickets, TicketLogList ticketLogs, Organisation organisation, String locationId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(tickets, "tickets");
        Intrinsics.checkNotNullParameter(ticketLogs, "ticketLogs");
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Intrinsics.checkNotNullParameter(locationId, "locationId");
        this.context = context;
        this.level = level;
        this.tickets = tickets;
        this.organisation = organisation;
        this.locationId = locationId;
        // Bind and open look entries up by ticket.getId(), so these groups must be keyed by ticket
        // id.
        this.logsByTicket = ticketLogs.groupBySecondaryKey();
        this.filteredTickets = tickets.copy();
        this.inflater = LayoutInflater.from(context);
        this.levelHelper = new ThemeHelper(context, level);
    }

    /** Shows the tickets that match the text (all of them for ""). */
    public final void filter(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        // Rebuilding from the full list means deleting characters widens the result again. The
        // whole list is replaced, so every row is redrawn.
        this.filteredTickets = this.tickets.filterBy(text);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Sized from filteredTickets, the same list that onBindViewHolder indexes by position.
        return this.filteredTickets.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        return new TicketViewHolder(this.inflater.inflate(R.layout.tm_ticket_item, parent, false));
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Attendee2 ticket = this.filteredTickets.get(position);
        // Kept on the holder for its click handler.
        holder.ticket = ticket;
        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(ticket.getFullName());
        ((TextView) holder.itemView.findViewById(ViewIds.ticketType)).setText(ticket.getTicketType().getName() + " · " + ticket.getCode());
        TicketLogList logs = this.logsByTicket.get(ticket.getId());
        // A ticket with no log entry counts 0. Logs totalling 2 guests on a ticket of 5 read
        // "Checked in 2 / 5".
        int checkedIn = logs == null ? 0 : logs.totalGuests();
        ((TextView) holder.itemView.findViewById(ViewIds.status)).setText("Checked in " + checkedIn + " / " + ticket.getTotalCount());
    }

    /** Opens the ticket with its logs at this location (an empty list when it has none). */
    private void open(Attendee2 ticket) {
        TicketLogList logs = this.logsByTicket.get(ticket.getId());
        // Without logs, an empty JSON array is sent, so the tm_ticket_logs extra is always
        // present.
        String ticketLogs = logs != null ? logs.toString() : new JsonArrayBuilder().build().toString();
        Intent intent = new Intent(this.context, TMTicketActivity.class);
        // Ticket and logs travel as their toString texts, together with the level, organisation id
        // and location id.
        new IntentExtrasBuilder(intent).putLevel(this.level)
                .putString("organisation_id", this.organisation.getId())
                .putString("tm_ticket", ticket.toString())
                .putString("tm_ticket_logs", ticketLogs)
                .putString("location_id", this.locationId)
                .applyExtras();
        // Starts from the context given to the constructor.
        this.context.startActivity(intent);
    }

    public final class TicketViewHolder extends BaseViewHolder {
        private Attendee2 ticket;

        public TicketViewHolder(View view) {
            super(view);
            // The type and status lines get the accent style and the title gets the other one.
            // This is done once per holder, not on every bind.
            levelHelper.styleCardWithAccentText(view, CollectionUtils2.listOf((TextView) view.findViewById(ViewIds.ticketType),
                    (TextView) view.findViewById(ViewIds.status)), CollectionUtils2.listOf((TextView) view.findViewById(ViewIds.title)));
            // Reads the ticket bound last, so a recycled row opens the ticket it shows.
            view.setOnClickListener(clicked -> {
                // The ticket is null until the holder is first bound.
                if (this.ticket != null) {
                    open(this.ticket);
                }
            });
        }
    }
}
