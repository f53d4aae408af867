/*
 * Shows one card per venue with its title, its number of ticket logs and its number of unsynced
 * ticket logs. Both log lists are grouped once in the constructor by groupByPrimaryKey into maps
 * that each bind looks up by venue id. Tapping a card stores that venue's id as the ticketing
 * location for a level built from the organisation, then finishes the hosting screen, so the
 * context must be an Activity.
 */
package ticketing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.aida.plato.models.Network;
import io.aida.plato.models.Venue;
import io.aida.plato.models.LocationList5;
import io.aida.plato.models.TicketLogList;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.config.AppConfig;

import views.ViewIds;

import collections.CollectionUtils2;

public final class AnalyticsLocationsAdapter extends RecyclerView.Adapter<AnalyticsLocationsAdapter.AnalyticsLocationViewHolder> {
    private final Context context;
    private final OrganisationLevel level;
    private final Network organisation;
    private final LocationList5 locations;
    private final TicketLogList ticketLogs;
    private final TicketLogList unSyncedTMTicketLogs;
    /**
     * Filled in the constructor and read in onBindViewHolder with location.getId() as the key, so
     * the grouping key has to match venue ids.
     */
    private HashMap<String, TicketLogList> ticketLogsByLocation;
    private HashMap<String, TicketLogList> unSyncedLogsByLocation;
    private final LayoutInflater inflater;
    private final ThemeHelper levelHelper;

    public AnalyticsLocationsAdapter(Context context, OrganisationLevel level, Network organisation, LocationList5 locations, TicketLogList ticketLogs, TicketLogList unSyncedTMTicketLogs) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Intrinsics.checkNotNullParameter(locations, "locations");
        Intrinsics.checkNotNullParameter(ticketLogs, "ticketLogs");
        Intrinsics.checkNotNullParameter(unSyncedTMTicketLogs, "unSyncedTMTicketLogs");
        this.context = context;
        this.level = level;
        this.organisation = organisation;
        this.locations = locations;
        this.ticketLogs = ticketLogs;
        this.unSyncedTMTicketLogs = unSyncedTMTicketLogs;
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
        this.inflater = inflater;
        this.levelHelper = new ThemeHelper(context, level);
        // Grouping here turns each row's count into one map lookup instead of a pass over every
        // log.
        this.ticketLogsByLocation = ticketLogs.groupByPrimaryKey();
        this.unSyncedLogsByLocation = unSyncedTMTicketLogs.groupByPrimaryKey();

    }

    @Override
    public int getItemCount() {
        // One row per venue, so a venue with no logs still gets a row.
        return locations.size();
    }

    @Override
    public void onBindViewHolder(AnalyticsLocationViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Position comes from the range given by getItemCount, so it stays within 0 to
        // locations.size() - 1.
        Object obj = locations.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "locations[position]");
        Venue location = (Venue) obj;
        // The holder keeps the venue so its click handler saves whichever venue this recycled row
        // shows now.
        holder.setLocation(location);
        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(location.getTitle());

        // A venue with no logs has no entry in the map, so this is null.
        TicketLogList ticketLogList = ticketLogsByLocation.get(location.getId());
        // The unit acts as a flag: it is set only when a list was found, and otherwise the branch
        // below writes 0. A venue with 3 logs shows "Total Checkins - 3" and a venue missing from
        // the map shows "Total Checkins - 0". Both branches overwrite the text, so a recycled row
        // never keeps an earlier venue's count.
        Unit unit = null;
        if (ticketLogList != null) {
            ((TextView) holder.itemView.findViewById(ViewIds.total_checkins)).setText("Total Checkins - " + ticketLogList.size());
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            ((TextView) holder.itemView.findViewById(ViewIds.total_checkins)).setText("Total Checkins - " + 0);
        }

        // Works like the checkins count, but over the unsynced logs, so a venue with none shows
        // "Total Un-Synced - 0".
        TicketLogList unSyncedTMTicketLogList = unSyncedLogsByLocation.get(location.getId());
        Unit unSyncedUnit = null;
        if (unSyncedTMTicketLogList != null) {
            ((TextView) holder.itemView.findViewById(ViewIds.total_unsynced)).setText("Total Un-Synced - " + unSyncedTMTicketLogList.size());
            unSyncedUnit = Unit.INSTANCE;
        }
        if (unSyncedUnit == null) {
            ((TextView) holder.itemView.findViewById(ViewIds.total_unsynced)).setText("Total Un-Synced - " + 0);
        }
    }

    @Override
    public AnalyticsLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = inflater.inflate(R.layout.tm_analytics_location_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "inflater.inflate(R.layout.tm_analytics_location_item, parent, false)");
        return new AnalyticsLocationViewHolder(itemView);
    }

    public final class AnalyticsLocationViewHolder extends BaseViewHolder {
        private final View itemView;
        private Venue location;

        /**
         * Builds the level from the app's default platform id and the organisation's domain id and
         * id, not from the adapter's own level.
         */
        private static final void onLocationClick(AnalyticsLocationsAdapter this$0, AnalyticsLocationViewHolder this$1, View view) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(this$1, "this$1");
            PreferenceStore instance = PreferenceStore.instance;
            Context context = this$0.context;
            OrganisationLevel locationLevel = OrganisationLevel.Companion.forOrganisation(AppConfig.instance.getDefaultLevel().getPlatformId(), this$0.organisation.getDomainId(), this$0.organisation.getId());
            Venue clickedLocation = this$1.getLocation();
            // The id is null if the row was tapped before any bind, and null is then passed to
            // setTmLocation. The context is then cast to Activity and finished.
            instance.setTmLocation(context, locationLevel, clickedLocation == null ? null : clickedLocation.getId());
            ((Activity) this$0.context).finish();
        }

        public AnalyticsLocationViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.itemView = view;
            // Styling runs once per inflated view, not on each bind, because binds only change the
            // texts.
            bindLabels();
            // The listener reads getLocation when the tap happens, so it uses the latest bound
            // venue.
            view.setOnClickListener(clickedView -> onLocationClick(AnalyticsLocationsAdapter.this, this, clickedView));
        }

        public final Venue getLocation() {
            return this.location;
        }

        public final void setLocation(Venue location) {
            this.location = location;
        }

        public void bindLabels() {
            // The title and both counters get the accent text style, and an empty list is passed
            // for the third argument.
            levelHelper.styleCardWithAccentText(itemView, CollectionUtils2.asList(new TextView[]{(TextView) itemView.findViewById(ViewIds.title), (TextView) itemView.findViewById(ViewIds.total_checkins), (TextView) itemView.findViewById(ViewIds.total_unsynced)}), new ArrayList<>());
        }
    }
}
