/*
 * Runs the organiser's ticket scanner for one organisation and location, both taken from the
 * launch extras. On resume, once camera permission is granted, it loads the local tickets and then
 * the ticket logs for the location through TicketLogsCallback. That callback stores the logs
 * through the static accessors, resumes the scanner and installs the barcode handler. In parallel,
 * a background job uploads unsynced logs and reloads if any were sent. Each new scanned code is
 * matched against the loaded tickets by id and opens TMTicketActivity with the ticket, its logs
 * and both ids, while pausing the activity pauses the scanner.
 */
package io.aida.plato.activities.ticket_master;

import android.content.Intent;

import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;
import app.feature.ResultCallback;
import app.feature.TicketLogManager;
import app.feature.TicketService;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import app.json.JsonArrayBuilder;

import io.aida.plato.app.R;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.TicketLogList;
import io.aida.plato.models.Attendee2;
import io.aida.plato.models.LocationList7;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import com.google.zxing.ResultPoint;

import com.arasthel.asyncjob.AsyncJob;

import com.google.zxing.client.android.BeepManager;

import ticketing.ThemedActivity;

import kotlin.jvm.internal.Intrinsics;

import zl.ViewIds;

public final class TMOrganiserScanActivity extends ThemedActivity {
    private TicketService tmTicketsService;
    private TicketLogManager tmTicketLogsService;
    /**
     * Replaced by a successful listTickets result when it differs, and searched by id on every
     * scan.
     */
    private LocationList7 localTickets = new LocationList7();
    /**
     * Last fetched log list for the location; TicketLogsCallback compares each new fetch with it
     * and rebuilds the grouped map only when they differ.
     */
    private TicketLogList localTicketLogs = new TicketLogList();
    private BeepManager scanFeedback;
    /**
     * Text of the most recent handled code; a repeat of it is ignored until startScanning clears
     * it.
     */
    private String lastScannedCode;
    private Organisation organisation;
    private String selectedLocationId;
    /**
     * The log list grouped by groupBySecondaryKey; a scan looks up the matched ticket's id here,
     * and a missing entry is treated as a ticket with no logs.
     */
    private HashMap<String, TicketLogList> ticketLogs = new HashMap<>();
    private OrganisationFeature organisationsService;

    public TMOrganiserScanActivity() {
        super();
    }

    @Override
    public void initialize() {
        setContentView(R.layout.tm_organiser_scan);

        new AuthorRepository(this, getLevel());
        this.scanFeedback = new BeepManager(this);

        // Both ids are required: a missing organisation_id or location_id fails at the null checks
        // before any service is built.
        String selectedOrganisationId = this.getExtras().getString("organisation_id");
        Intrinsics.checkNotNull(selectedOrganisationId);
        String locationId = this.getExtras().getString("location_id");
        Intrinsics.checkNotNull(locationId);
        Intrinsics.checkNotNullExpressionValue(locationId, "extras!!.getString(\"location_id\")!!");
        this.selectedLocationId = locationId;
        new AuthorRepository(this, getLevel());
        this.organisationsService = new OrganisationFeature(this, getLevel().getOrganisationId(), getLevel());

        Organisation match = null;
        // Linear search over the organisations from OrganisationFeature; the first one whose id
        // equals the extra is taken.
        for (Iterator iterator = this.organisationsService.getOrganisations().iterator(); iterator.hasNext(); ) {
            Organisation org = (Organisation) iterator.next();
            if (Intrinsics.areEqual(org.getId(), selectedOrganisationId)) {
                match = org;
                break;
            }
        }

        // If no organisation has that id, initialisation stops here, so the ticket and log
        // services are never built without one.
        Intrinsics.checkNotNull(match);
        this.organisation = match;
        Organisation currentOrganisation = this.organisation;
        if (currentOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        // Both services are bound to the chosen organisation; loadTickets and syncTicketLogs
        // dereference them and would fail if initialize had not set them.
        this.tmTicketsService = new TicketService(currentOrganisation, this, getLevel());
        currentOrganisation = this.organisation;
        if (currentOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
        }

        this.tmTicketLogsService = new TicketLogManager(currentOrganisation, this, getLevel());
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

    /**
     * Registers a continuous decode handler; it is installed from TicketLogsCallback after the
     * logs are stored, so lookups see the loaded tickets and grouped logs.
     */
    private final void setupBarcodeCallback() {
        DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) this.findViewById(ViewIds.barcodeScanner);
        Intrinsics.checkNotNull(barcodeView);
        barcodeView.decodeContinuous(new BarcodeCallback() {

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                Intrinsics.checkNotNullParameter(resultPoints, "resultPoints");
            }

            @Override
            public void barcodeResult(BarcodeResult result) {
                Intrinsics.checkNotNullParameter(result, "result");
                String code = result.getText();
                // Decode results without text are dropped.
                if (code != null) {
                    // Repeated reads of the same code while it stays in view are ignored
                    if (!Intrinsics.areEqual(code, TMOrganiserScanActivity.this.lastScannedCode)) {
                        // The code is recorded before the beep, so reading A, A, B beeps and
                        // navigates once for A and once for B.
                        TMOrganiserScanActivity.this.lastScannedCode = result.getText();
                        BeepManager beepManager = TMOrganiserScanActivity.this.scanFeedback;
                        Intrinsics.checkNotNull(beepManager);
                        beepManager.playBeepSoundAndVibrate();
                        TMOrganiserScanActivity activity = TMOrganiserScanActivity.this;
                        String scannedCode = TMOrganiserScanActivity.this.lastScannedCode;
                        if (scannedCode != null) {
                            // A null match means the code is not among the loaded tickets, and a
                            // toast is shown instead of navigating.
                            Attendee2 match = activity.localTickets.findById(scannedCode);
                            if (match != null) {
                                TicketLogList logs = activity.ticketLogs.get(match.getId());
                                String ticketLogsString;
                                // A ticket with no grouped logs gets an empty JSON array string,
                                // so tm_ticket_logs is always array text.
                                if (logs != null) {
                                    ticketLogsString = logs.toString();
                                    Intrinsics.checkNotNullExpressionValue(ticketLogsString, "logs.toString()");
                                } else {
                                    ticketLogsString = (new JsonArrayBuilder()).build().toString();
                                    Intrinsics.checkNotNullExpressionValue(ticketLogsString, "JsonArrayBuilder().build().toString()");
                                }

                                // The ticket screen receives the level, organisation id, ticket
                                // and logs as strings via toString, and the location id;
                                // applyExtras writes them onto the intent before it is started.
                                Intent intent = new Intent(activity, TMTicketActivity.class);
                                IntentExtrasBuilder extrasBuilder = (new IntentExtrasBuilder(intent)).putLevel(TMOrganiserScanActivity.this.getLevel());
                                Organisation currentOrganisation = TMOrganiserScanActivity.this.organisation;
                                if (currentOrganisation == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("organisation");
                                }

                                extrasBuilder = extrasBuilder.putString("organisation_id", currentOrganisation.getId()).putString("tm_ticket", match.toString()).putString("tm_ticket_logs", ticketLogsString);
                                String locationId = TMOrganiserScanActivity.this.selectedLocationId;
                                if (locationId == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("selectedLocationId");
                                }

                                extrasBuilder.putString("location_id", locationId).applyExtras();
                                // lastScannedCode stays set while the ticket screen is open; on
                                // return, onResume reloads and, once the logs load, startScanning
                                // clears it so the same ticket can be scanned again.
                                activity.startActivity(intent);
                            } else {
                                ToastUtils.showToast(activity, "Ticket not found");
                            }
                        } else {
                            ToastUtils.showErrorToast(TMOrganiserScanActivity.this, "Scanned null ?!?!");
                        }

                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The permission check runs on every resume; only a grant starts the ticket load and log
        // sync, and without it nothing here resumes the scanner.
        Dexter.withActivity(this).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                TMOrganiserScanActivity.this.loadTickets();
                TMOrganiserScanActivity.this.syncTicketLogs();
            }
        }).check();
    }

    /**
     * First step of the load chain: tickets, then logs for selectedLocationId, whose success
     * resumes scanning. A failure at either step shows a toast and scanning is not resumed.
     */
    private final void loadTickets() {
        TicketService ticketService = this.tmTicketsService;
        if (ticketService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");
        }
        ticketService.listTickets(new ResultCallback<LocationList7>() {
            @Override
            public void onError(List<String> errors) {
                ToastUtils.showToast(TMOrganiserScanActivity.this, "Loading local tickets failed");
            }

            @Override
            public void onSuccess(LocationList7 data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // The field is reassigned only when the new list differs.
                if (!Intrinsics.areEqual(TMOrganiserScanActivity.this.localTickets, data)) {
                    TMOrganiserScanActivity.this.localTickets = data;
                }
                TicketLogManager logsService = TMOrganiserScanActivity.this.tmTicketLogsService;
                if (logsService == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
                }

                String locationId = TMOrganiserScanActivity.this.selectedLocationId;
                if (locationId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("selectedLocationId");
                }

                logsService.fetchLogsForLocation(locationId, new TicketLogsCallback(TMOrganiserScanActivity.this));
            }
        });
    }

    private final void startScanning() {
        // Called through restartScanning after logs load; the view lookup tolerates a layout
        // without the scanner view.
        if ((DecoratedBarcodeView) this.findViewById(ViewIds.barcodeScanner) != null) {
            DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) this.findViewById(ViewIds.barcodeScanner);
            Intrinsics.checkNotNull(barcodeView);
            barcodeView.resume();
        }

        // Forget the last code so it can be scanned again
        this.lastScannedCode = (String) null;
    }

    private final void stopScanning() {
        if ((DecoratedBarcodeView) this.findViewById(ViewIds.barcodeScanner) != null) {
            DecoratedBarcodeView barcodeView = (DecoratedBarcodeView) this.findViewById(ViewIds.barcodeScanner);
            Intrinsics.checkNotNull(barcodeView);
            barcodeView.pause();
        }

    }

    @Override
    protected void onPause() {
        // The scanner is paused before the superclass's onPause, so the camera stops with the
        // activity.
        this.stopScanning();
        super.onPause();
    }

    private final void syncTicketLogs() {
        final TMOrganiserScanActivity activity = this;
        // Uploads unsynced logs off the main thread; syncUnsyncedLogs returns a count that is
        // handled when the job finishes.
        new AsyncJob.AsyncJobBuilder<>().doInBackground(() -> {
            TicketLogManager logsService = activity.tmTicketLogsService;
            if (logsService == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
            }

            return logsService.syncUnsyncedLogs();
        }).doWhenFinished(result -> {
            // A null or zero count does nothing; a positive count, e.g. 3, reloads tickets and
            // logs and shows "3 Ticket Logs synced".
            if (result != null && ((Integer) result).intValue() > 0) {
                activity.loadTickets();
                ToastUtils.showInfoToast(activity, result + " Ticket Logs synced");
            }
        }).create().start();
    }

    /**
     * Static accessors let TicketLogsCallback read and replace the private log state, restart
     * scanning and install the barcode handler.
     */
    public static final TicketLogList getLocalTicketLogs(TMOrganiserScanActivity activity) {
        return activity.localTicketLogs;
    }

    public static final void setLocalTicketLogs(TMOrganiserScanActivity activity, TicketLogList localTicketLogs) {
        activity.localTicketLogs = localTicketLogs;
    }

    public static final void setTicketLogs(TMOrganiserScanActivity activity, HashMap<String, TicketLogList> ticketLogs) {
        activity.ticketLogs = ticketLogs;
    }

    public static final void restartScanning(TMOrganiserScanActivity activity) {
        activity.startScanning();
    }

    public static final void setupBarcodeCallbackFromInner(TMOrganiserScanActivity activity) {
        activity.setupBarcodeCallback();
    }
}
