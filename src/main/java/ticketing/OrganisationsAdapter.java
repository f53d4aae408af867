/*
 * Shows a card per organisation with its app name and icon, plus a button that is visible only for
 * organisations missing from localOrgs, the list returned by the OrganisationFeature service.
 * Tapping the button shows a progress wheel and fetches that organisation. On success, localOrgs
 * is reloaded, every row is redrawn and the tickets screen opens for the fetched id. Tapping the
 * card itself opens the same screen only when the organisation is already in localOrgs. localOrgs
 * is read on bind and on card tap and replaced after a fetch. Rows come from
 * filteredOrganisations, not from the list passed in.
 */
package ticketing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feature.ResultCallback;
import app.feature.OrganisationFeature;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.squareup.picasso.Picasso;

import app.util.IntentExtrasBuilder;

import io.aida.plato.activities.ticket_master.TMTicketsActivity;
import io.aida.plato.models.Network;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.models.AppInfo;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.List;

import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.util.StringUtils;

import app.image.AspectFitTransformation;

import views.ViewIds;

import collections.CollectionUtils2;

public final class OrganisationsAdapter extends RecyclerView.Adapter<OrganisationsAdapter.OrganisationViewHolder> {
    private final Context context;
    private final OrganisationLevel level;
    private final OrganisationList organisations;
    private final OrganisationFeature subOrganisationsService;
    /**
     * Set from organisations.copy() in the constructor. Item count and binding read only this
     * list.
     */
    private OrganisationList filteredOrganisations;
    private final LayoutInflater inflater;
    private final ThemeHelper levelHelper;
    /**
     * Read on each bind to show or hide the button and on each card tap. Null reads throw through
     * throwUninitializedPropertyAccessException.
     */
    private OrganisationList localOrgs;

    public OrganisationsAdapter(Context context, OrganisationLevel level, OrganisationList organisations) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(organisations, "organisations");
        this.context = context;
        this.level = level;
        this.organisations = organisations;
        // The service is created for the level's organisation id. It supplies localOrgs and
        // performs the fetch.
        this.subOrganisationsService = new OrganisationFeature(context, level.getOrganisationId(), level);
        this.filteredOrganisations = organisations.copy();
        LayoutInflater inflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(inflater, "from(context)");
        this.inflater = inflater;
        this.levelHelper = new ThemeHelper(context, level);
        this.localOrgs = this.subOrganisationsService.getOrganisations();
    }

    @Override
    public int getItemCount() {
        OrganisationList filtered = this.filteredOrganisations;
        // checkNotNull throws if the list is null. The constructor sets it, so it is non-null
        // unless something later clears it.
        Intrinsics.checkNotNull(filtered);
        return filtered.size();
    }

    @Override
    public void onBindViewHolder(OrganisationViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        OrganisationList organisationList = this.filteredOrganisations;
        Intrinsics.checkNotNull(organisationList);
        Object obj = organisationList.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "filteredOrganisations!![position]");
        Network organisation = (Network) obj;
        // When a recycled row is bound to a different organisation, any spinner left from an
        // earlier fetch is stopped and hidden and the button is enabled again. When the same
        // organisation is rebound, a fetch in progress keeps its spinner.
        if (holder.getOrganisation() != organisation) {
            ProgressWheel wheel = (ProgressWheel) holder.itemView.findViewById(ViewIds.progress_wheel_organisation);
            wheel.stopSpinning();
            wheel.setVisibility(View.GONE);
            ((Button) holder.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setEnabled(true);
        }
        holder.setOrganisation(organisation);
        AppInfo config = organisation.getStoreConfig();
        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(config.getAppName());
        // An empty icon URL loads the failure placeholder instead. Both images go through
        // AspectFitTransformation(600).
        if (StringUtils.isNotEmpty(config.getIconUrl())) {
            Picasso picasso = Picasso.get();
            String iconUrl = config.getIconUrl();
            picasso.load(iconUrl).transform(new AspectFitTransformation(600)).into((ImageView) holder.itemView.findViewById(ViewIds.image));
        } else {
            Picasso.get().load(R.drawable.image_loading_failed_placeholder).transform(new AspectFitTransformation(600)).into((ImageView) holder.itemView.findViewById(ViewIds.image));
        }
        Bitmap colorImage = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        colorImage.eraseColor(organisation.getStatusColor());
        OrganisationList organisationList2 = this.localOrgs;
        // A null localOrgs throws. Otherwise the button is hidden when the organisation is already
        // local and shown when it is not.
        if (organisationList2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("localOrgs");
            throw null;
        } else if (organisationList2.hasOrganisation(organisation)) {
            ((Button) holder.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setVisibility(View.GONE);
        } else {
            ((Button) holder.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public OrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the row.
        View itemView = inflater.inflate(R.layout.tm_oraganisation_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "inflater.inflate(R.layout.tm_oraganisation_item, parent, false)");
        return new OrganisationViewHolder(itemView);
    }

    public final class OrganisationViewHolder extends BaseViewHolder {
        private final View itemView;
        private Network organisation;

        /**
         * A card tap opens tickets only for an organisation already in localOrgs. Otherwise
         * nothing happens, and the button is the way to fetch it.
         */
        private static final void onOrganisationClick(OrganisationsAdapter this$0, OrganisationViewHolder this$1, View view) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(this$1, "this$1");
            OrganisationList localOrgs = this$0.localOrgs;
            if (localOrgs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("localOrgs");
                throw null;
            }
            Network clickedOrganisation = this$1.getOrganisation();
            // Throws if the card is tapped before the row was ever bound.
            Intrinsics.checkNotNull(clickedOrganisation);
            if (localOrgs.hasOrganisation(clickedOrganisation)) {
                Intent intent = new Intent(this$0.context, TMTicketsActivity.class);
                IntentExtrasBuilder putLevel = new IntentExtrasBuilder(intent).putLevel(this$0.level);
                Network current = this$1.getOrganisation();
                // The tickets screen gets the adapter's level and the organisation id under
                // "organisation_id".
                putLevel.putString("organisation_id", current == null ? null : current.getId()).applyExtras();
                this$0.context.startActivity(intent);
            }
        }

        /**
         * The parameter order is the reverse of onOrganisationClick: holder first, then adapter.
         */
        private static final void onCheckButtonClick(OrganisationViewHolder this$0, OrganisationsAdapter this$1, View view) {
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            // Before the request starts, the button is disabled and hidden and the wheel is shown
            // and spun.
            Intrinsics.checkNotNullParameter(this$1, "this$1");
            ((Button) this$0.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setEnabled(false);
            ((Button) this$0.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setVisibility(View.GONE);
            ((ProgressWheel) this$0.itemView.findViewById(ViewIds.progress_wheel_organisation)).setVisibility(View.VISIBLE);
            ((ProgressWheel) this$0.itemView.findViewById(ViewIds.progress_wheel_organisation)).spin();
            OrganisationFeature service = this$1.subOrganisationsService;
            // The selected organisation is captured so both callbacks can tell whether this row
            // was rebound to another organisation while the request ran.
            Network selected = this$0.getOrganisation();
            Intrinsics.checkNotNull(selected);
            service.fetchOrganisation(selected, new ResultCallback<Network>() {
                @Override
                public void onSuccess(Network data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // The wheel is touched only if the row still shows the fetched organisation. A
                    // rebound row was already reset in onBindViewHolder.
                    if (this$0.getOrganisation() == selected) {
                        ((ProgressWheel) this$0.itemView.findViewById(ViewIds.progress_wheel_organisation)).stopSpinning();
                        ((ProgressWheel) this$0.itemView.findViewById(ViewIds.progress_wheel_organisation)).setVisibility(View.GONE);
                    }
                    // localOrgs is reloaded from the service and every row is redrawn, so each
                    // button's visibility is recomputed from the new list.
                    this$1.localOrgs = this$1.subOrganisationsService.getOrganisations();
                    this$1.notifyDataSetChanged();
                    Intent intent = new Intent(this$1.context, TMTicketsActivity.class);
                    // The screen opens with the id from the fetched result, even if the row has
                    // since been rebound.
                    new IntentExtrasBuilder(intent).putLevel(this$1.level).putString("organisation_id", data.getId()).applyExtras();
                    this$1.context.startActivity(intent);
                }

                @Override
                public void onError(List<String> list) {
                    // A row now showing another organisation is left alone, because its bind
                    // already set its controls.
                    if (this$0.getOrganisation() != selected) {
                        return;
                    }
                    ((ProgressWheel) this$0.itemView.findViewById(ViewIds.progress_wheel_organisation)).stopSpinning();
                    ((ProgressWheel) this$0.itemView.findViewById(ViewIds.progress_wheel_organisation)).setVisibility(View.GONE);
                    ((Button) this$0.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setVisibility(View.VISIBLE);
                    ((Button) this$0.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setEnabled(true);
                }
            }, false);
        }

        /**
         * Styling and both listeners are set once per inflated view. The listeners read the
         * organisation from the holder when tapped.
         */
        public OrganisationViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.itemView = view;
            bindViews();
            view.setOnClickListener(clickedView -> onOrganisationClick(OrganisationsAdapter.this, this, clickedView));
            ((Button) this.itemView.findViewById(ViewIds.circular_progress_button_organisation)).setOnClickListener(clickedView -> onCheckButtonClick(this, OrganisationsAdapter.this, clickedView));
        }

        public final Network getOrganisation() {
            return this.organisation;
        }

        public final void setOrganisation(Network organisation) {
            this.organisation = organisation;
        }

        public void bindViews() {
            levelHelper.styleCardWithAccentText(this.itemView, CollectionUtils2.listOf((TextView) this.itemView.findViewById(ViewIds.title)), new ArrayList<>());
            // The button gets the outlined style, and the wheel is coloured with the secondary
            // theme colour.
            levelHelper.styleOutlinedButtons(CollectionUtils2.listOf((Button) this.itemView.findViewById(ViewIds.circular_progress_button_organisation)));
            ((ProgressWheel) this.itemView.findViewById(ViewIds.progress_wheel_organisation)).setBarColor(levelHelper.getSecondaryColor());
        }
    }
}
