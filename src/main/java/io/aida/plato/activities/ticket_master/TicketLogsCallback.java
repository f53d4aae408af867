package io.aida.plato.activities.ticket_master;

import app.feature.ResultCallback;
import feature.Callback;

import app.util.ToastUtils;

import io.aida.plato.models.TicketLogList;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Handles the result of fetchLogsForLocation for the scan screen and restarts scanning on success.
 * For the tickets screen (made with its change flag), it stores the fetched ticket logs there and rebuilds the
 * ticket list when tickets or logs changed.
 */
public final class TicketLogsCallback extends Callback<TicketLogList> {
    final Ref.BooleanRef sync;
    final TMTicketsActivity ticketsActivity;

    TicketLogsCallback(TMOrganiserScanActivity activity) {
        super();
        this.activity = activity;
        this.ticketsActivity = null;
        this.sync = null;
    }

    TicketLogsCallback(TMTicketsActivity activity, Ref.BooleanRef sync) {
        super();
        this.activity = null;
        this.ticketsActivity = activity;
        this.sync = sync;
    }

    @Override
    public void onError(List<String> messages) {
        // The tickets screen ignores a failed load.
        if (this.activity != null) {
            onFailure(messages);
        }
    }

    public void onFailure(List<String> errors) {
        ToastUtils.showToast(this.activity, "Loading local ticket logs failed");
    }

    @Override
    public void onSuccess(TicketLogList data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.activity == null) {
            onSuccess(this.ticketsActivity, data);
            return;
        }
        // The grouped map is rebuilt only when the fetched list differs. The barcode callback
        // looks it up by ticket id.
        boolean changed = !Intrinsics.areEqual(TMOrganiserScanActivity.getLocalTicketLogs(this.activity), data);
        if (changed) {
            TMOrganiserScanActivity scanActivity;
            scanActivity = this.activity;
            TMOrganiserScanActivity.setLocalTicketLogs(scanActivity, data);
            scanActivity = this.activity;
            TMOrganiserScanActivity.setTicketLogs(scanActivity, TMOrganiserScanActivity.getLocalTicketLogs(scanActivity).groupBySecondaryKey());
        }
        // These calls run even when the logs are unchanged, so every successful load resumes the
        // scanner and clears the last scanned code.
        TMOrganiserScanActivity.restartScanning(this.activity);
        TMOrganiserScanActivity.setupBarcodeCallbackFromInner(this.activity);
    }

    // Stores fetched ticket logs and rebuilds the ticket list when tickets or logs changed
    private void onSuccess(TMTicketsActivity activity, TicketLogList data) {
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

    final TMOrganiserScanActivity activity;
}
