/*
 * RecyclerView adapter that shows organisations as cards with an icon, a name and a short
 * description. An entry whose id is "-1" is drawn as a placeholder card for creating an app.
 * Binding stores each organisation on its holder, and the card click handler reads it back. For
 * the placeholder, the handler opens the job editor after getting Workforce job states from cache
 * or from the network. For a real organisation, it starts PreSplashActivity with that
 * organisation's storage level. The theme helper, localiser and tinted placeholder icon are built
 * once in the constructor and shared by all holders.
 */
package app.myevents;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feature.JobsConfigFeed;
import app.feature.Callback;
import app.feature.ResultCallback;

import com.squareup.picasso.Picasso;

import app.sync.SyncRepository;

import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import io.aida.plato.activities.container.splash.PreSplashActivity;
import io.aida.plato.activities.workforce.EditAdditionalJobFieldsActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Job;
import io.aida.plato.models.JobModel;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.OrganisationList;
import io.aida.plato.app.R;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import app.ui.base.BaseViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.config.OrganisationLevel;

public final class OrganisationGridAdapter extends RecyclerView.Adapter<OrganisationGridAdapter.OrganisationViewHolder> {
        private final OrganisationList organisations;
        private final Context context;
        private final LayoutInflater inflater;
        private final Bitmap newAppIcon;
        private final OrganisationLevel level;
        private final ThemeHelper styler;
        private final StringResolver localiser;

        public OrganisationGridAdapter(Context context, OrganisationList organisations, OrganisationLevel organisationLevel, String featureId) {
        this.context = context;
        this.organisations = organisations;
        this.level = organisationLevel;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.inflater = layoutInflater;
        // The theme helper is created before the icon, because the icon tint needs its secondary
        // color.
        this.styler = new ThemeHelper(context, organisationLevel);

        this.newAppIcon = UiUtils.getTintedBitmap(context, R.drawable.new_app, styler.getSecondaryColor());
        this.localiser = new StringResolver(context, organisationLevel);

        }

        /**
         * Starts the editor for a new, empty job with the customer flag set and store selection
         * off. The active transition from the given job states is required, and a null value makes
         * requireNonNull throw.
         */
        private final void launchJobEditor(JobModel jobStates, String featureId) {
        Job job = new Job(new JSONObject());

        Intent intent = new Intent(context, EditAdditionalJobFieldsActivity.class);
        new IntentExtrasBuilder(intent).putLevel(level).putString("feature_id", featureId).putString("job", job.toString()).putBoolean("is_customer", true).putString("job_transition", Objects.requireNonNull(jobStates.getJobStates().getActiveJobTransition()).toString()).putString("title", localiser.getString("customer_new_job.action")).putBoolean("select_store", false).applyExtras();
        context.startActivity(intent);
        }

@Override
public int getItemCount() {
        return organisations.size();
        }

@Override
public void onBindViewHolder(final OrganisationViewHolder holder, int position) {
        // Each entry is cast to Organisation, so any other element type throws ClassCastException.
        Object item = organisations.get(position);

        Organisation organisation = (Organisation) item;

        // The "-1" entry is the "create app" placeholder card
        if (Objects.equals(organisation.getId(), "-1")) {
        // Cancels any pending Picasso load on this recycled view, so an icon requested for an
        // earlier organisation cannot overwrite the placeholder bitmap.
        Picasso.get().cancelRequest(holder.getIconView());
        holder.getIconView().setImageBitmap(newAppIcon);
        holder.getTitleView().setText(localiser.getString("container.labels.create_app"));
        holder.getShortDescView().setText("");
        } else {
        Picasso.get().load(organisation.getStoreConfig().getIconUrl()).into(holder.getIconView());
        holder.getTitleView().setText(organisation.getName());
        holder.getShortDescView().setText(organisation.getStoreConfig().getShortDescription());
        }
        // Stored on the holder so that the click handler acts on whatever organisation was bound
        // most recently.
        holder.setOrganisation(organisation);
        }

@Override
public OrganisationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the card to the parent itself.
        View view = this.inflater.inflate(R.layout.sub_organisation_grid_card, parent, false);
        return new OrganisationViewHolder(view);
        }
public final class OrganisationViewHolder extends BaseViewHolder {
        private final ImageView iconView;
        private final TextView titleView;
        private Organisation organisation;
        private final TextView shortDescView;
        private final View titleCard;
        private final View card;

        public OrganisationViewHolder(View itemView) {
        super(itemView);
        View title = itemView.findViewById(com.facebook.R.id.title);
        this.titleView = (TextView) title;

        View shortDesc = itemView.findViewById(R.id.short_desc);
        this.shortDescView = (TextView) shortDesc;
        View titleCardView = itemView.findViewById(R.id.title_card);
        titleCard = titleCardView;

        View cardView = itemView.findViewById(R.id.card);
        card = cardView;

        View appIcon = itemView.findViewById(R.id.app_icon);
        this.iconView = (ImageView) appIcon;

        // The listener is set once per holder. It reads the organisation at click time, so it
        // follows later rebinds.
        card.setOnClickListener(v -> OrganisationViewHolder.this.onCardClick(OrganisationGridAdapter.this, v));
        // Themed on creation using the outer adapter's theme helper, which the constructor has
        // already set before any holder exists.
        applyTheme();
        }

private final void onCardClick(OrganisationGridAdapter adapter, View view) {
        Organisation organisation = this.organisation;
        // Throws if the card is clicked before a bind has stored an organisation.
        Objects.requireNonNull(organisation);
        if (Objects.equals(organisation.getId(), "-1")) {
        // Looks up the Workforce feature in the cached organisation. Without that feature, a
        // placeholder click does nothing.
        Feature feature = adapter.level.openCache(adapter.context).getCachedOrganisation().getFeatureByType("Workforce");
        if (feature != null) {

                Context context = adapter.context;
                String id = feature.getId();
                Objects.requireNonNull(id);
                OrganisationLevel level = adapter.level;
                SyncRepository<JobModel> statusDAO2 = new JobsConfigFeed(context, id, level);

                // Use the cached job states when they already hold a transition, else fetch them
                JobModel jobStatus2 = statusDAO2.readAll();
                // For example, cached states with an active transition open the editor at once. A
                // null read, or states with no transition, trigger a remote fetch instead.
                if (jobStatus2 != null && jobStatus2.getJobStates().getActiveJobTransition() != null) {
                        adapter.launchJobEditor(jobStatus2, id);
                } else {
                        statusDAO2.fetchRemote(new Callback<JobModel>() {

                                @Override
                                public void onSuccess(JobModel data) {
                                        // A fetched result with no active transition is dropped,
                                        // so the editor only opens once a transition exists.
                                        if (data.getJobStates().getActiveJobTransition() != null) {
                                                adapter.launchJobEditor(data, id);
                                        }
                                }

                                @Override
                                public void onError(List<String> errors) {
                                        // Failures are ignored
                                }
                        });
                }
        }
} else {
        final Organisation organisation2 = this.organisation;
        Objects.requireNonNull(organisation2);

        // The organisation's storage key is serialised to JSON and passed as the "level" extra for
        // the splash screen.
        final OrganisationLevel level = organisation2.getStorageKey();
        final Context context = adapter.context;
        Intent intent = new Intent(context, PreSplashActivity.class);
        new IntentExtrasBuilder(intent).putString("level", level.toJson()).applyExtras();
        adapter.context.startActivity(intent);
}
        }

        public final ImageView getIconView() {
                return iconView;
                }

        public final TextView getTitleView() {
                return titleView;
                }

        public final Organisation getOrganisation() {
                return organisation;
                }

        public final TextView getShortDescView() {
                return shortDescView;
                }

        public final void setOrganisation(Organisation organisation) {
                this.organisation = organisation;
                }

public void applyTheme() {
        // The short description and the title are passed as separate lists. This runs from the
        // holder constructor, so each card is themed once, when it is created.
        styler.styleCardWithAccentText(card, Arrays.asList(shortDescView), Arrays.asList(titleView));
        }
}
}
