/*
 * Performs one fold step of TicketLogList.totalAdults by adding a ticket's adult count to the
 * running total.
 */
package io.aida.plato.models;

import app.collection.Reducer;
import kotlin.jvm.internal.Intrinsics;

public final class AdultsReducer extends Reducer<Ticket, Integer> {
    AdultsReducer() {
    }

    @Override
    public Integer reduce(Ticket input, Integer reduced) {
        Intrinsics.checkNotNullParameter(input, "input");
        // The running total here, and the ticket's adult count below, must be non-null; either
        // being null throws instead of counting as zero.
        Intrinsics.checkNotNull(reduced);

        int total = reduced;
        Integer adults = input.getAdults();
        Intrinsics.checkNotNull(adults);

        return total + adults.intValue();
    }
}
