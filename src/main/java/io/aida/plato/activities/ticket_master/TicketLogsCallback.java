package io.aida.plato.activities.ticket_master;

import app.feature.ResultCallback;

import app.util.ToastUtils;

import io.aida.plato.models.TicketLogList;

import java.util.List;

import app.collections.Intrinsics;

/**
 * Handles the result of fetchLogsForLocation for the scan screen and restarts scanning on success.
 */
public final class TicketLogsCallback extends ResultCallback<TicketLogList> {

    TicketLogsCallback(TMOrganiserScanActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFailure(List<String> errors) {
        ToastUtils.showToast(this.activity, "Loading local ticket logs failed");
    }

    @Override
    public void onSuccess(TicketLogList data) {
        Intrinsics.checkNotNullParameter(data, "data");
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

    final TMOrganiserScanActivity activity;
}
