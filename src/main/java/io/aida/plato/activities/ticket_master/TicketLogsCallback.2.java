package io.aida.plato.activities.ticket_master;

import feature.Callback;

import io.aida.plato.models.TicketLogList;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// Stores fetched ticket logs and rebuilds the ticket list when tickets or logs changed
public final class TicketLogsCallback extends Callback<TicketLogList> {
    final Ref.BooleanRef sync;
    final TMTicketsActivity activity;

    TicketLogsCallback(TMTicketsActivity activity, Ref.BooleanRef sync) {
        super();
        this.activity = activity;
        this.sync = sync;
    }

    @Override
    public void onSuccess(TicketLogList data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Compared by equals. Equal logs leave the flag as the ticket step set it.
        if (!Intrinsics.areEqual(activity.ticketLogs, data)) {
            activity.ticketLogs = data;
            this.sync.element = true;
        }
        // Rebuilds when the tickets changed before this fetch or the logs changed now. Otherwise
        // the current adapter and its filter stay in place.
        if (this.sync.element) {
            activity.setupRecyclerView();
        }
    }

    @Override
    public void onError(List<String> messages) {
    }
}
