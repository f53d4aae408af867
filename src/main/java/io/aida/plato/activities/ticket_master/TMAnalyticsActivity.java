/*
 * Shows ticket log analytics for each location of one organisation. initialize finds the
 * organisation whose id matches the "organisation_id" extra and builds a TicketLogManager for it.
 * Every onResume calls loadTicketLogs, which fetches all logs and then the unsynced logs. It then
 * rebuilds the list with a "None" entry followed by the organisation's locations. The sync button
 * pushes unsynced logs in the background and reloads when at least one was synced. loadTicketLogs
 * and syncTicketLogs throw unless initialize has already set ticketLogsService.
 */
package io.aida.plato.activities.ticket_master;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;
import app.feature.Callback;
import app.feature.TicketLogManager;
import app.feature.TicketService;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.json.JsonObjectBuilder;

import com.arasthel.asyncjob.AsyncJob;

import app.ui.base.ThemeHelper;

import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.models.LocationList5;
import io.aida.plato.models.Network;
import io.aida.plato.models.LocationList7;
import io.aida.plato.models.TicketLogList;
import io.aida.plato.models.Venue;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import ticketing.AnalyticsLocationsAdapter;
import ticketing.ThemedActivity;

import ids.ViewIds;

import kotlin.collections.CollectionsKt;

public final class TMAnalyticsActivity
  extends ThemedActivity
{
  /**
   * Replaced with a new instance each time setupList runs.
   */
  private AnalyticsLocationsAdapter adapter;

  /**
   * Set in initialize to the organisation picked by the "organisation_id" extra; setupList throws
   * if it is still unset.
   */
  private Network organisation;

  private OrganisationFeature organisationsService;

  private TicketLogManager ticketLogsService;

  /**
   * All logs from the last successful fetch; an empty list until then.
   */
  private TicketLogList ticketLogs;

  /**
   * Unsynced logs from the last successful fetch; the adapter receives them beside ticketLogs.
   */
  private TicketLogList ticketLogsBackup;

  /**
   * Both log lists start empty, so the adapter never receives null even before a fetch finishes.
   */
  public TMAnalyticsActivity()
  {
    new LocationList7();
    ticketLogs = new TicketLogList();
    ticketLogsBackup = new TicketLogList();
  }

  /**
   * Chains two requests: fetchAllLogs, and only when it succeeds, fetchUnsyncedLogs. The list is
   * rebuilt only after both succeed. An error in either request is ignored and leaves the current
   * list as it is.
   */
  private final void loadTicketLogs()
  {
    TicketLogManager ticketLogsService2 = this.ticketLogsService;
    if(ticketLogsService2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
      throw null;
    }
    ticketLogsService2.fetchAllLogs(
      new Callback<TicketLogList>() {
        @Override
        public void onError(List<String> errorMessage)
        {
        }

        @Override
        public void onSuccess(TicketLogList data)
        {
          Intrinsics.checkNotNullParameter(data, "data");
          // The stored list is swapped only when the new result differs from the one held.
          if(!Intrinsics.areEqual(TMAnalyticsActivity.this.ticketLogs, data)) {
            TMAnalyticsActivity.this.ticketLogs = data;
          }
          TicketLogManager ticketLogsService3 = TMAnalyticsActivity.this.ticketLogsService;
          if(ticketLogsService3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
            throw null;
          }
          ticketLogsService3.fetchUnsyncedLogs(
            new Callback<TicketLogList>() {
              @Override
              public void onError(List<String> errorMessage)
              {
              }

              @Override
              public void onSuccess(TicketLogList backupData)
              {
                Intrinsics.checkNotNullParameter(backupData, "data");
                if(!Intrinsics.areEqual(TMAnalyticsActivity.this.ticketLogsBackup, backupData)) {
                  TMAnalyticsActivity.this.ticketLogsBackup = backupData;
                }
                // Called only here, after both results are stored, so the adapter is built with
                // both lists up to date.
                TMAnalyticsActivity.this.setupList();
              }
            });
        }
      });
  }

  /**
   * Builds a fresh location list and adapter on every call and replaces the RecyclerView's
   * adapter.
   */
  private final void setupList()
  {
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    LocationList5 locations = new LocationList5();
    // A placeholder venue with an empty id and the title "None" is always first. For example, an
    // organisation with two locations gives the adapter three entries, with "None" at index 0.
    JSONObject json = new JsonObjectBuilder().putString("id", "").putString("title", "None").build();
    locations.add(new Venue(json));
    Network network = this.organisation;
    if(network == null) {
      Intrinsics.throwUninitializedPropertyAccessException("organisation");
      throw null;
    }
    locations.addAll(network.getLocations());
    OrganisationLevel level = getLevel();
    Network network2 = this.organisation;
    if(network2 == null) {
      Intrinsics.throwUninitializedPropertyAccessException("organisation");
      throw null;
    }
    TicketLogList logs = this.ticketLogs;
    TicketLogList logsBackup = this.ticketLogsBackup;
    AnalyticsLocationsAdapter adapter = new AnalyticsLocationsAdapter(this, level, network2, locations, logs, logsBackup);
    this.adapter = adapter;
    RecyclerView listView = (RecyclerView)findViewById(ViewIds.list);
    Intrinsics.checkNotNull(listView);
    listView.setLayoutManager(layoutManager);
    RecyclerView listView2 = (RecyclerView)findViewById(ViewIds.list);
    Intrinsics.checkNotNull(listView2);
    listView2.setHasFixedSize(true);
    RecyclerView listView3 = (RecyclerView)findViewById(ViewIds.list);
    Intrinsics.checkNotNull(listView3);
    AnalyticsLocationsAdapter adapter2 = this.adapter;
    Intrinsics.checkNotNull(adapter2);
    listView3.setAdapter(wrapAdapter(adapter2));
  }

  /**
   * Runs syncUnsyncedLogs off the main thread, and the count it returns is passed to the finish
   * callback.
   */
  private final void syncTicketLogs()
  {
    TMAnalyticsActivity activity = this;
    new AsyncJob.AsyncJobBuilder<>().doInBackground(() -> {
      TicketLogManager ticketLogsService = activity.ticketLogsService;
      if(ticketLogsService == null) {
        Intrinsics.throwUninitializedPropertyAccessException("tmTicketLogsService");
        throw null;
      }
      return ticketLogsService.syncUnsyncedLogs();
    }).doWhenFinished(count -> {
      // A null or zero count does nothing. A count of 3 reloads the logs and shows "3 Ticket Logs
      // synced".
      if(count != null && ((Integer)count).intValue() > 0) {
        activity.loadTicketLogs();
        ToastUtils.showInfoToast(activity, count + " Ticket Logs synced");
      }
    }).create().start();
  }

  @Override
  public void registerListeners()
  {
      ((ImageView)findViewById(ViewIds.closeButton)).setOnClickListener(new View.OnClickListener() {
          @Override
          public final void onClick(View it)
        {
          Intrinsics.checkNotNullParameter(TMAnalyticsActivity.this, "this$0");
          TMAnalyticsActivity.this.finish();
        }
      });
      ((TextView)findViewById(ViewIds.syncButton)).setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it)
        {
          Intrinsics.checkNotNullParameter(TMAnalyticsActivity.this, "this$0");
          TMAnalyticsActivity.this.syncTicketLogs();
        }
      });
  }

  /**
   * Must run before the first onResume, because it sets organisation and ticketLogsService, which
   * loadTicketLogs needs.
   */
  @Override
  public void initialize()
  {
    setContentView(R.layout.tm_analytics);
    OrganisationLevel level = getLevel();
    new AuthorRepository(this, level);

    // The intent extras are stored through setExtras and then read back through getExtras.
    setExtras(getIntent().getExtras());
    Bundle extras = getExtras();
    Intrinsics.checkNotNull(extras);
    String organisationId = extras.getString("organisation_id");

    String organisationPackage = getLevel().getOrganisationPackage();
    OrganisationFeature organisationFeature = new OrganisationFeature(this, organisationPackage, getLevel());
    this.organisationsService = organisationFeature;
    // A linear search for the first organisation whose id equals the extra. If none matches,
    // element ends as null and checkNotNull throws. If the extra is missing, only an organisation
    // with a null id would match.
    Iterator iterator = organisationFeature.getOrganisations().iterator();

    Object element;
    do {
      if(!iterator.hasNext()) {
        element = null;
        break;
      }

      element = iterator.next();
    } while(!Intrinsics.areEqual(((Network)element).getId(), organisationId));

    Intrinsics.checkNotNull(element);
    Network organisation = (Network)element;
    this.organisation = organisation;
    if(organisation == null) {
      Intrinsics.throwUninitializedPropertyAccessException("organisation");
      throw null;
    }

    new TicketService(organisation, this, getLevel());
    Network network = this.organisation;
    if(network == null) {
      Intrinsics.throwUninitializedPropertyAccessException("organisation");
      throw null;
    }

    OrganisationLevel ticketLogsLevel = getLevel();
    // Shared by loadTicketLogs and syncTicketLogs; built for the organisation found above.
    this.ticketLogsService = new TicketLogManager(network, this, ticketLogsLevel);
  }

  @Override
  public void applyStyles()
  {
    // Styles the container with the analytics title as its text, tints the close icon with the
    // body text colour and gives the sync button the secondary colour.
    super.applyStyles();
    ThemeHelper themer = this.getThemer();
    RelativeLayout container = (RelativeLayout)this.findViewById(ViewIds.container);
    Intrinsics.checkNotNullExpressionValue(container, "container");
    themer.style(container, new ArrayList<>(), CollectionsKt.listOf((TextView)this.findViewById(ViewIds.analyticsTitle)));
    ((ImageView)this.findViewById(ViewIds.closeButton)).setImageBitmap(UiUtils.getColoredBitmap(this, R.drawable.modal_close, this.getThemer().getBodyTextColor()));
    ((TextView)this.findViewById(ViewIds.syncButton)).setTextColor(this.getThemer().getSecondaryColor());
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Reloads the logs every time the screen is resumed, including the first time.
    loadTicketLogs();
  }
}
