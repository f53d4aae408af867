/*
 * Lists venues by title. Tapping one stores its id in PreferenceStore as the ticketing location
 * for a level built from the organisation, then finishes the hosting screen, so the context must
 * be an Activity. Each holder keeps the venue from its last bind, and the click handler reads it
 * from there.
 */
package ticketing;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.UiUtils;

import io.aida.plato.models.Organisation;
import io.aida.plato.models.Venue;
import io.aida.plato.models.LocationList5;
import io.aida.plato.app.R;

import java.util.ArrayList;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.config.AppConfig;

import views.ViewIds;

import collections.CollectionUtils2;

public final class LocationsAdapter extends RecyclerView.Adapter<LocationsAdapter.LocationViewHolder> {
    private final Context context;
    private final OrganisationLevel level;
    private final Organisation organisation;
    private final LocationList5 locations;
    private final LayoutInflater inflater;
    private final ThemeHelper levelHelper;

    public LocationsAdapter(Context context, OrganisationLevel level, Organisation organisation, LocationList5 locations) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Intrinsics.checkNotNullParameter(locations, "locations");
        this.context = context;
        this.level = level;
        this.organisation = organisation;
        this.locations = locations;
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
        this.inflater = inflater;
        this.levelHelper = new ThemeHelper(context, level);
    }

    @Override
    public int getItemCount() {
        // Each venue in locations gets exactly one row.
        return locations.size();
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object obj = locations.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "locations[position]");
        Venue location = (Venue) obj;
        // The holder keeps the bound venue so a tap on a recycled row saves the venue it shows
        // now, not the one it was created for.
        holder.setLocation(location);
        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(location.getTitle());
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row to the parent itself.
        View itemView = inflater.inflate(R.layout.tm_location_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "inflater.inflate(R.layout.tm_location_item, parent, false)");
        return new LocationViewHolder(itemView);
    }

    public final class LocationViewHolder extends BaseViewHolder {
        private final View itemView;
        private Venue location;

        /**
         * The adapter and the holder are passed in explicitly, and the level is rebuilt from the
         * default platform id plus the organisation's domain id and id.
         */
        private static final void onLocationClick(LocationsAdapter this$0, LocationViewHolder this$1, View view) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(this$1, "this$1");
            PreferenceStore instance = PreferenceStore.instance;
            Context context = this$0.context;
            OrganisationLevel locationLevel = OrganisationLevel.Companion.forOrganisation(AppConfig.instance.getDefaultLevel().getPlatformId(), this$0.organisation.getDomainId(), this$0.organisation.getId());
            Venue clickedLocation = this$1.getLocation();
            // A tap before any bind passes a null id to setTmLocation. The context is then cast to
            // Activity and finished.
            instance.setTmLocation(context, locationLevel, clickedLocation == null ? null : clickedLocation.getId());
            ((Activity) this$0.context).finish();
        }

        public LocationViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.itemView = view;
            bindLabels();
            // The venue is read when the tap happens, so it follows the latest onBindViewHolder.
            view.setOnClickListener(clickedView -> onLocationClick(LocationsAdapter.this, this, clickedView));
        }

        public final Venue getLocation() {
            return this.location;
        }

        public final void setLocation(Venue location) {
            this.location = location;
        }

        public void bindLabels() {
            // Only the title is styled, and this runs once per inflated view.
            levelHelper.styleCardWithAccentText(itemView, CollectionUtils2.listOf((TextView) itemView.findViewById(ViewIds.title)), new ArrayList<>());
            UiUtils.withAlpha(levelHelper.getAccentTextColor(), 0.2F);
        }
    }
}
