/*
 * Lists the locations of one organisation, picked by the organisation_id extra, in a themed card.
 * initialize resolves the organisation from OrganisationFeature, and applyTheme styles the card,
 * title and close icon. onPostCreate fills the RecyclerView with a "None" entry followed by the
 * organisation's active locations, passing the adapter through wrapAdapter. The close button
 * finishes the activity.
 */
package io.aida.plato.activities.ticket_master;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.AuthorRepository;
import app.feature.OrganisationFeature;

import app.util.UiUtils;

import app.json.JsonObjectBuilder;

import io.aida.plato.app.R;
import io.aida.plato.models.Venue;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.LocationList5;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

import collections.CollectionUtils2;

import ticketing.LocationsAdapter;
import ticketing.ThemedActivity;

import kotlin.jvm.internal.Intrinsics;

import zl.ViewIds;

public final class TMSelectLocationActivity extends ThemedActivity {
    private Organisation organisation;
    private LocationsAdapter adapter;
    private OrganisationFeature organisationsService;

    @Override
    public void initialize() {
        setContentView(R.layout.tm_analytics);
        new AuthorRepository(this, getLevel());

        // Extras are copied from the launching intent into the base class before being read; a
        // missing bundle fails at the null check.
        this.setExtras(this.getIntent().getExtras());
        Bundle extras = this.getExtras();
        Intrinsics.checkNotNull(extras);
        String selectedOrganisation = extras.getString("organisation_id");

        this.organisationsService = new OrganisationFeature(this, getLevel().getOrganisationId(), getLevel());
        OrganisationFeature service = this.organisationsService;

        Organisation match = null;
        // The first organisation whose id equals the extra is used; if none matches, checkNotNull
        // fails and organisation stays unset.
        for (Iterator iterator = service.getOrganisations().iterator(); iterator.hasNext(); ) {
            Organisation org = (Organisation) iterator.next();
            if (Intrinsics.areEqual(org.getId(), selectedOrganisation)) {
                match = org;
                break;
            }
        }

        Intrinsics.checkNotNull(match);
        this.organisation = match;
    }

    @Override
    public void setupListeners() {
        ((ImageView) this.findViewById(ViewIds.closeButton)).setOnClickListener(v -> {
            this.finish();
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // Styles the container card with an empty first list and only the title as its text; the
        // close icon is tinted with the theme's body text colour.
        this.getThemer().styleCardWithText((RelativeLayout) this.findViewById(ViewIds.container), new ArrayList<>(), CollectionUtils2.listOf((TextView) this.findViewById(ViewIds.title)));
        ((ImageView) this.findViewById(ViewIds.closeButton)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.modal_close, this.getThemer().getBodyTextColor()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setupLocationList dereferences organisation, so initialize must have resolved it before
        // this point.
        this.setupLocationList();
    }

    private final void setupLocationList() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        LocationList5 locationList = new LocationList5();

        // Leading "None" entry with an empty id
        JSONObject noneLocation = new JsonObjectBuilder().putString("id", "").putString("title", "None").build();

        // Example: an organisation with three locations, two of them active, gives three rows:
        // None and the two active ones.
        locationList.add(new Venue(noneLocation));

        locationList.addAll(this.organisation.getLocations().filterActive());

        this.adapter = new LocationsAdapter(this, getLevel(), this.organisation, locationList);
        RecyclerView recyclerView = (RecyclerView) this.findViewById(ViewIds.locationList);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView = (RecyclerView) this.findViewById(ViewIds.locationList);
        Intrinsics.checkNotNull(recyclerView);
        recyclerView.setHasFixedSize(true);

        recyclerView = (RecyclerView) this.findViewById(ViewIds.locationList);
        Intrinsics.checkNotNull(recyclerView);
        LocationsAdapter locationsAdapter = this.adapter;
        Intrinsics.checkNotNull(locationsAdapter);
        // The RecyclerView gets the adapter as returned by wrapAdapter, not the stored field
        // itself; its layout manager and fixed size are set first.
        recyclerView.setAdapter(this.wrapAdapter(locationsAdapter));
    }
}
