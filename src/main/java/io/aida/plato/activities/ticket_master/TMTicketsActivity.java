/*
 * Shows one organisation's tickets and keeps them in step with newly published tickets and ticket
 * logs. onCreate resolves the organisation from the "organisation_id" extra and builds the ticket
 * and ticket-log services around it. Every onResume reruns refreshData, which reloads the
 * organisation and its stored location, lists the current tickets and starts a fetch chain. In
 * that chain fetchTickets pulls published tickets from a stored marker, its success starts
 * triggerTicketLogsLoad, and that success uploads unsynced logs and relists the tickets. Two
 * boolean flags keep each request from overlapping itself, and the shared progress bar stays
 * visible from the ticket fetch until a log fetch ends.
 */
package io.aida.plato.activities.ticket_master;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ticketing.ThemedActivity;
import ticketing.TicketsAdapter;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import app.feature.AuthorRepository;
import feature.Callback;
import app.feature.OrganisationFeature;
import app.feature.TicketLogManager;
import app.feature.TicketService;

import io.aida.plato.models.Venue;
import io.aida.plato.models.LocationList7;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.TicketLogList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import app.search.SearchBar;
import app.search.SearchCallback;

import com.arasthel.asyncjob.AsyncJob;

import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import views.ViewIds;
import android.view.View;

public final class TMTicketsActivity extends ThemedActivity
{
    private Organisation organisation;
    private TicketService tmTicketsService;
    private OrganisationFeature organisationsService;
    private TicketLogManager tmTicketLogsService;
    /**
     * Ticket list handed to the adapter; it starts empty, and loadTickets replaces it only when a
     * non-empty result differs from it by equals.
     */
    private LocationList7 tickets = new LocationList7();
    /**
     * Logs passed to TicketsAdapter together with the tickets; it starts empty.
     */
    TicketLogList ticketLogs = new TicketLogList();
    /**
     * Stays null until setupRecyclerView runs, so the search callbacks check it before filtering.
     */
    private TicketsAdapter ticketsAdapter;
    private SearchBar searchBar;
    /**
     * Id of the selected venue, or the empty string when none is stored or the stored one no
     * longer exists; it is sent to the scan screen, the create screen, the adapter and the log
     * query.
     */
    private String locationId = "";
    /**
     * Set while a published-ticket fetch is pending so a second fetchTickets call returns early;
     * both callbacks clear it.
     */
    private boolean loadingTickets;
    /**
     * Same guard for the log fetch; both of its callbacks clear it.
     */
    private boolean loadingLogs;

    public TMTicketsActivity()
    {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_tickets);

        // Extras must be present, because checkNotNull throws if the activity was started without
        // any; selectOrganisation then throws if no organisation carries the given id.
        setExtras(this.getIntent().getExtras());
        Bundle extras = this.getExtras2();
        Intrinsics.checkNotNull(extras);
        String organisationId = extras.getString("organisation_id");
        TMTicketsActivity activity = this;
        OrganisationLevel level = this.getLevel();
        new AuthorRepository(activity, level);
        this.selectOrganisation(organisationId);

        Organisation ticketsOrganisation = this.organisation;

        // The organisation was just set by selectOrganisation; this check throws
        // UninitializedPropertyAccessException if it were still null, and the throw null after it
        // is never reached.
        if (ticketsOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }

        OrganisationLevel ticketsLevel = this.getLevel();
        // Both services are bound to the organisation object resolved here; refreshData later
        // reselects the organisation but does not rebuild them.
        this.tmTicketsService = new TicketService(ticketsOrganisation, activity, ticketsLevel);
        Organisation logsOrganisation;
        logsOrganisation = this.organisation;

        if (logsOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }

        OrganisationLevel logsLevel = this.getLevel();
        this.tmTicketLogsService = new TicketLogManager(logsOrganisation, activity, logsLevel);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // 1018 is the request started by the settings button, and an OK result from it closes this
        // screen. Other results, including 1017 from ticket creation, need no branch because
        // onResume refreshes anyway.
        if (requestCode == 1018 && resultCode == Activity.RESULT_OK)
            this.finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on first show and after coming back from any launched screen, so new tickets or a
        // changed location appear without extra result handling.
        this.refreshData();
    }

    @Override
    public void setupViews()
    {
        this.searchBar = new SearchBar();
        SearchBar bar = this.searchBar;
        Intrinsics.checkNotNull(bar);
        TMTicketsActivity activity = this;
        ThemeHelper themer = this.getThemer();
        RelativeLayout container = (RelativeLayout)this.findViewById(ViewIds.search_container);
        SearchCallback callback = new SearchCallback() {

            @Override
            protected void onSearchOpened()
            {
            }

            @Override
            protected void onTextChanged(String s)
            {
                // Typing before the adapter exists is ignored, and the text is not reapplied once
                // the adapter is built.
                Intrinsics.checkNotNullParameter(s, "s");
                TicketsAdapter adapter = null;

                if (TMTicketsActivity.this.ticketsAdapter != null) {
                    adapter = TMTicketsActivity.this.ticketsAdapter;
                    Intrinsics.checkNotNull(adapter);
                    adapter.filter(s);
                }
            }

            @Override
            protected void onSearchClosed()
            {
                TicketsAdapter adapter = null;

                if (TMTicketsActivity.this.ticketsAdapter != null) {
                    adapter = TMTicketsActivity.this.ticketsAdapter;
                    Intrinsics.checkNotNull(adapter);
                    // Closing the search removes the filter by passing the empty string.
                    adapter.filter("");
                }
            }
        };
        bar.bind(activity, container, themer, Boolean.valueOf(false), null, callback);
        ((ImageView)this.findViewById(ViewIds.settings_button)).setOnClickListener(view -> {
            Intent intent = new Intent(this, TMSettingsActivity.class);
            IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(this.getLevel());
            Organisation current = this.organisation;

            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");

                throw null;
            }

            builder.putString("organisation_id", current.getId()).applyExtras();
            // Started for a result so that onActivityResult can close this screen when settings
            // return OK.
            this.startActivityForResult(intent, 1018);
        });
        ((ImageButton)this.findViewById(ViewIds.scan_button)).setOnClickListener(view -> {
            Intent intent = new Intent(this, TMOrganiserScanActivity.class);
            IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(this.getLevel());
            Organisation current = this.organisation;

            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");

                throw null;
            }

            // Sends the current locationId, which is the empty string when no venue is selected.
            builder.putString("organisation_id", current.getId()).putString("location_id", this.locationId).applyExtras();
            this.startActivity(intent);
        });
        ((TextView)this.findViewById(ViewIds.create_ticket)).setOnClickListener(view -> {
            Intent intent = new Intent(this, TMCreateTicketActivity.class);
            IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(this.getLevel());
            Organisation current = this.organisation;

            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");

                throw null;
            }

            builder.putString("organisation_id", current.getId()).putString("location_id", this.locationId).applyExtras();
            // Request code 1017 has no branch in onActivityResult; the new ticket shows up through
            // the refresh in onResume.
            this.startActivityForResult(intent, 1017);
        });
    }

    @Override
    public void loadData()
    {
    }

    @Override
    public void applyStyles()
    {
        super.applyStyles();
        ThemeHelper themer = this.getThemer();
        RelativeLayout container = (RelativeLayout)this.findViewById(ViewIds.big_container);
        Intrinsics.checkNotNullExpressionValue(container, "big_container");
        ArrayList extraViews = new ArrayList();
        TextView titleView = (TextView)this.findViewById(ViewIds.organisation_name);
        TextView locationView = (TextView)this.findViewById(ViewIds.location_name);

        TextView[] views = new TextView[2];
        views[0] = titleView;
        views[1] = locationView;

        List textViews = CollectionsKt.listOf(views);
        themer.applyTheme(container, extraViews, textViews);
        ((ImageView)this.findViewById(ViewIds.settings_button)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.modal_settings, this.getThemer().getSecondaryColor()));
        ((TextView)this.findViewById(ViewIds.create_ticket)).setTextColor(this.getThemer().getSecondaryColor());
        ((MaterialProgressBar)this.findViewById(ViewIds.progress_bar)).setIndeterminateTintList(
                ColorStateList.valueOf(UiUtils.adjustAlpha(
                        this.getThemer().getSecondaryColor(),
                        0.5f
                )));
        TextView nameView = (TextView)this.findViewById(ViewIds.organisation_name);
        // applyStyles needs the organisation to be selected already, otherwise this throws.
        Organisation current = this.organisation;

        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }

        nameView.setText(current.getName());
        // The scan button is tinted first, then its image is replaced by a bitmap tinted in the
        // primary text colour.
        this.getThemer().tintImageButtons(CollectionsKt.listOf((ImageButton)this.findViewById(ViewIds.scan_button)));
        ((ImageButton)this.findViewById(ViewIds.scan_button)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.qr_selected, this.getThemer().getPrimaryTextColor()));
    }

    final void setupRecyclerView()
    {
        RecyclerView recyclerView = null;
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // sortedTickets is the same object as this.tickets, so the sort reorders the field in
        // place and the adapter gets the sorted list; lists of zero or one item skip the sort.
        LocationList7 sortedTickets = this.tickets;

        if (sortedTickets.size() > 1)
            CollectionsKt.sortWith((List)sortedTickets, new TicketComparator());

        OrganisationLevel level = this.getLevel();
        LocationList7 adapterTickets = this.tickets;
        TicketLogList logs = this.ticketLogs;
        Organisation current = this.organisation;

        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }
        // A new adapter is built on each call from the current tickets, logs, organisation and
        // locationId, so it only sees later changes if this runs again.
        this.ticketsAdapter = new TicketsAdapter(this, level, adapterTickets, logs, current, this.locationId);

        recyclerView = (RecyclerView)this.findViewById(ViewIds.tickets_list);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        TicketsAdapter adapter = this.ticketsAdapter;
        Intrinsics.checkNotNull(adapter);
        // The adapter is wrapped by the base class before it is set on the list.
        recyclerView.setAdapter(wrapAdapter(adapter));
    }

    private final void loadTickets()
    {
        TicketService service = this.tmTicketsService;

        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");

            throw null;
        }

        service.listTickets(new Callback<LocationList7>() {
            @Override
            public void onSuccess(LocationList7 data) {
                Intrinsics.checkNotNullParameter(data, "data");

                // An empty result returns early, so the previous list stays on screen and no logs
                // are fetched.
                if (data.isEmpty()) {
                    return;
                }

                // Set when either the tickets or their logs differ from what is shown
                Ref.BooleanRef changed = new Ref.BooleanRef();
                // The changed flag stays false when equal tickets come back, and it is passed with
                // the activity into TicketLogsCallback.
                if (!Intrinsics.areEqual(TMTicketsActivity.this.tickets, data)) {
                    TMTicketsActivity.this.tickets = data;
                    changed.element = true;
                }

                TicketLogManager logsService = TMTicketsActivity.this.tmTicketLogsService;

                String location;

                TMTicketsActivity activity;
                if (logsService == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");

                    throw null;
                }
                activity = TMTicketsActivity.this;
                location = activity.locationId;

                // Logs are requested for the current location, which is the empty string when none
                // is selected.
                logsService.fetchLogsForLocation(location, new TicketLogsCallback(activity, changed));
            }

            @Override
            public void onError(List<String> messages) {
            }
        });
    }

    private final void fetchTickets()
    {
        OrganisationLevel.Factory factory = OrganisationLevel.Companion;
        String platformId = AppConfig.instance.getDefaultLevel().getPlatformId();
        Organisation domainOrganisation = this.organisation;

        if (domainOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }

        String domainId = domainOrganisation.getDomainId();
        Organisation idOrganisation = this.organisation;

        if (idOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }

        // The level is rebuilt from the default platform id plus the organisation's domain id and
        // own id, the same key loadLocation uses; here it keys the ticket marker and, later, the
        // log marker.
        OrganisationLevel level = factory.create(platformId, domainId, idOrganisation.getId());

        // A call made while a fetch is pending stops here, after the level is built but before the
        // progress bar is shown or a request is sent.
        if (this.loadingTickets)
            return;

        this.loadingTickets = true;
        ((MaterialProgressBar)this.findViewById(ViewIds.progress_bar)).setVisibility(View.VISIBLE);
        TicketService service = this.tmTicketsService;

        if (service == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketsService");

            throw null;
        }

        // The marker stored for this level is passed to listPublished together with the callback.
        String marker = PreferenceStore.instance.getTicketMarker(this, level);
        Callback<LocationList7> callback = new Callback<LocationList7>() {

            @Override
            public void onSuccess(LocationList7 data) {
                Intrinsics.checkNotNullParameter(data, "data");

                TMTicketsActivity.this.loadingTickets = false;
                // Success leaves the progress bar visible; the log request started here, or one
                // already pending, hides it when it finishes. For example, 3 returned tickets give
                // the toast "3 new tickets loaded".
                TMTicketsActivity.this.triggerTicketLogsLoad(level);

                if (!data.isEmpty())
                    ToastUtils.showInfoToast(TMTicketsActivity.this, data.size() + " new tickets loaded");
            }

            @Override
            public void onError(List<String> messages) {
                // On failure the chain stops here: no log fetch starts, so the bar is hidden in
                // this callback.
                TMTicketsActivity.this.loadingTickets = false;
                ((MaterialProgressBar)TMTicketsActivity.this.findViewById(ViewIds.progress_bar)).setVisibility(View.INVISIBLE);
            }
        };

        service.listPublished(marker, callback);
    }

    private final void triggerTicketLogsLoad(OrganisationLevel level)
    {
        // Returns without touching the progress bar; the pending log request's callbacks hide it.
        if (this.loadingLogs)
            return;

        this.loadingLogs = true;
        TicketLogManager logsService = this.tmTicketLogsService;

        if (logsService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");

            throw null;
        }

        PreferenceStore prefs = PreferenceStore.instance;
        TMTicketsActivity activity = this;
        // level comes from fetchTickets and must not be null.
        Intrinsics.checkNotNull(level);
        // The log marker is keyed by the same level, and the device id is sent along with it.
        String marker = prefs.getTicketLogMarker(activity, level);
        String deviceId = prefs.getDeviceId(activity);
        Callback<TicketLogList> callback = new Callback<TicketLogList>() {

            @Override
            public void onSuccess(TicketLogList data) {
                Intrinsics.checkNotNullParameter(data, "data");

                ((MaterialProgressBar)TMTicketsActivity.this.findViewById(ViewIds.progress_bar)).setVisibility(View.INVISIBLE);
                TMTicketsActivity.this.loadingLogs = false;
                // After logs arrive, pending logs are uploaded in the background, and loadTickets
                // rereads the tickets, which fetches logs for the location again.
                TMTicketsActivity.this.syncTicketLogs();
                TMTicketsActivity.this.loadTickets();

                if (!data.isEmpty())
                    ToastUtils.showInfoToast(TMTicketsActivity.this, data.size() + " new ticket logs loaded");
            }

            @Override
            public void onError(List<String> messages) {
                ((MaterialProgressBar)TMTicketsActivity.this.findViewById(ViewIds.progress_bar)).setVisibility(View.INVISIBLE);
                TMTicketsActivity.this.loadingLogs = false;
            }
        };

        logsService.fetchRemoteLogs(marker, deviceId, callback);
    }

    private final void refreshData()
    {
        // Reselecting by the current id rereads the organisation from a new OrganisationFeature,
        // so its name and locations are current before the location is resolved.
        Organisation current = this.organisation;

        if (current == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");

            throw null;
        }

        this.selectOrganisation(current.getId());
        this.loadLocation();
        // loadTickets shows what the service lists now, while fetchTickets pulls newly published
        // tickets and sets off the log chain.
        this.loadTickets();
        this.fetchTickets();
    }

    private final void selectOrganisation(String organisationId)
    {
        OrganisationFeature feature = null;
        feature = new OrganisationFeature(
                this,
                this.getLevel().getOrganisationId(),
                this.getLevel()
        );
        this.organisationsService = feature;
        List organisations = feature.getOrganisations();
        Object match = null;

        // A linear search keeps the first organisation whose id equals organisationId; with ids a
        // and b and organisationId c nothing matches, and checkNotNull below throws.
        for(Object candidate: organisations){
            boolean found = Intrinsics.areEqual((Object)((Organisation)candidate).getId(), (Object)organisationId);
            if (found) {
                match = candidate;
                break;
            }
        }

        Intrinsics.checkNotNull(match);
        this.organisation = (Organisation)match;
    }

    // Shows the stored location of this organisation, or "None" when none is stored or it no longer exists
    private final void loadLocation()
    {
        PreferenceStore prefs = PreferenceStore.instance;
        OrganisationLevel.Factory factory = OrganisationLevel.Companion;
        String platformId = AppConfig.instance.getDefaultLevel().getPlatformId();
        Organisation domainOrganisation = this.organisation;

        if (domainOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        String domainId = domainOrganisation.getDomainId();
        Organisation idOrganisation = this.organisation;

        if (idOrganisation == null) {
            Intrinsics.throwUninitializedPropertyAccessException("organisation");
            throw null;
        }

        // The key matches the one fetchTickets builds; a null result means no location was stored
        // for this organisation.
        String s = prefs.getTmLocation(this, factory.create(platformId, domainId, idOrganisation.getId()));
        if (s != null) {
            Organisation current = this.organisation;
            if (current == null) {
                Intrinsics.throwUninitializedPropertyAccessException("organisation");
                throw null;
            }

            // A stored id that is missing from the organisation's locations falls through to the
            // None case below.
            Venue location = current.getLocations().findById(s);

            if (location != null) {
                String id = location.getId();
                Intrinsics.checkNotNull(id);
                this.locationId = id;
                ((TextView)this.findViewById(ViewIds.location_name)).setText(location.getTitle());
                return;
            }
        }

        // The empty string stands for no location everywhere locationId is used.
        this.locationId = "";
        ((TextView)this.findViewById(ViewIds.location_name)).setText("None");
    }

    // Uploads pending ticket logs off the main thread and reloads the tickets when any were synced
    private final void syncTicketLogs()
    {
        AsyncJob.AsyncJobBuilder builder = new AsyncJob.AsyncJobBuilder();

        // syncUnsyncedLogs runs on a background thread, and its result is the count shown in the
        // toast.
        AsyncJob.AsyncJobBuilder withWork = builder.doInBackground(() -> {
            TicketLogManager logsService = this.tmTicketLogsService;

            if (logsService == null) {
                Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");

                throw null;
            }

            return logsService.syncUnsyncedLogs();
        });

        AsyncJob.AsyncJobBuilder withResult = withWork.doWhenFinished(result -> {
            // A null or zero result does nothing; a result of 2 reloads the tickets and shows "2
            // Ticket Logs synced".
            if (result != null && (int)result > 0) {
                this.loadTickets();
                ToastUtils.showInfoToast(this, result + " Ticket Logs synced");
            }
        });

        withResult.create().start();
    }
}
