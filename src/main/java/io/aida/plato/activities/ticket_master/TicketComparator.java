/*
 * Sorts attendee tickets by full name; setupRecyclerView uses this before building its adapter.
 */
package io.aida.plato.activities.ticket_master;

import io.aida.plato.models.Attendee2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders tickets by full name
public final class TicketComparator implements Comparator<Attendee2>
{
    public TicketComparator()
    {
        super();
    }

    @Override
    public int compare(Attendee2 first, Attendee2 second)
    {
        String firstName = first.getFullName();
        String secondName = second.getFullName();
        // compareValues puts a null name before any non-null one and otherwise compares the
        // strings case-sensitively.
        return ComparisonsKt.compareValues(firstName, secondName);
    }
}
