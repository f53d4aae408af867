/*
 * Performs one fold step of TicketLogList.totalKids by adding a ticket's kids count to the running
 * total.
 */
package io.aida.plato.models;

import app.collection.Reducer;
import kotlin.jvm.internal.Intrinsics;

public final class KidsReducer extends Reducer<Ticket, Integer> {
    KidsReducer() {
    }

    @Override
    public Integer reduce(Ticket input, Integer reduced) {
        Intrinsics.checkNotNullParameter(input, "input");
        // The running total here, and the ticket's kids count below, must be non-null; either
        // being null throws instead of counting as zero.
        Intrinsics.checkNotNull(reduced);

        int total = reduced;
        Integer kids = input.getKids();
        Intrinsics.checkNotNull(kids);

        return total + kids.intValue();
    }
}
