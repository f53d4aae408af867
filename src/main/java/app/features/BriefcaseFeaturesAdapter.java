/*
 * Shows a list of features as cards, each with its name and an icon, and opens a feature
 * configuration screen when a card is tapped. Every row is a TooltipHolder: its constructor styles
 * the card through the shared ThemeHelper, and its base class installs the click listener. Binding
 * stores the feature on the holder first. It then reads that feature back for the title and for
 * the icon, which FeatureFragmentFactory draws from the adapter's context, level and ThemeHelper.
 * The tap handler later reads the same stored feature and passes its id to
 * FeatureConfigModalActivity along with the level.
 */
package app.features;
import app.ids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.feature2.FeatureFragmentFactory;
import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;

import io.aida.plato.activities.profile.settings.FeatureConfigModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;


public final class BriefcaseFeaturesAdapter extends RecyclerView.Adapter<BriefcaseFeaturesAdapter.FeatureHolder> {
    private final Context context;
    private final FeatureList features;
    private final OrganisationLevel level;
    private final LayoutInflater inflater;
    /**
     * Built once in the constructor from the same context and level, and shared by every holder
     * for card styling and by each icon request.
     */
    private final ThemeHelper viewHelper;

    public BriefcaseFeaturesAdapter(Context context, FeatureList features, OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(features, "features");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.features = features;
        this.level = level;
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
        this.viewHelper = new ThemeHelper(context, level);
    }

    @Override
    public int getItemCount() {
        return this.features.size();
    }

    @Override
    public void onBindViewHolder(BriefcaseFeaturesAdapter.FeatureHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The feature must be stored before the lookups below, because the title, the icon and the
        // click handler all read it back through getFeature.
        holder.setFeature(this.features.get(position));
        // The cast holds because onCreateViewHolder only ever creates TooltipHolder instances.
        RecyclerView.ViewHolder boundHolder = (BriefcaseFeaturesAdapter.TooltipHolder)holder;
        TextView titleView = (TextView)boundHolder.itemView.findViewById(ViewIds.title);
        Feature feature = holder.getFeature();
        Intrinsics.checkNotNull(feature);
        titleView.setText(feature.getName());
        AppCompatImageView imageView = (AspectImageView)boundHolder.itemView.findViewById(ViewIds.image);
        FeatureFragmentFactory factory = FeatureFragmentFactory.INSTANCE;
        Context adapterContext = this.context;
        OrganisationLevel adapterLevel = this.level;
        ThemeHelper helper = this.viewHelper;
        Feature boundFeature = holder.getFeature();
        Intrinsics.checkNotNull(boundFeature);
        // The icon is drawn as a bitmap on every bind, so a recycled row shows the icon of the
        // feature it is bound to now, not the one it held before.
        Bitmap bitmap = factory.featureIcon(adapterContext, adapterLevel, helper, boundFeature, true);
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public BriefcaseFeaturesAdapter.FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.my_briefcase_item, parent, false);
        Intrinsics.checkNotNullExpressionValue(itemView, "inflater.inflate(R.layout.my_briefcase_item, parent, false)");
        return new BriefcaseFeaturesAdapter.TooltipHolder(itemView);
    }

    public final class TooltipHolder extends BriefcaseFeaturesAdapter.FeatureHolder {

        public TooltipHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            this.setUpTooltip();
        }

        public void setUpTooltip() {
            // Only the title view is passed as accent text, and the second group is an empty list.
            BriefcaseFeaturesAdapter.this.viewHelper.styleCardWithAccentText(this.itemView, Arrays.asList((TextView)this.itemView.findViewById(ViewIds.title)), new ArrayList<>());
        }
    }

    /**
     * Holds the feature last bound to this row; it stays null until onBindViewHolder first runs
     * for the row.
     */
    public abstract class FeatureHolder extends BaseViewHolder {
        private Feature feature;

        public FeatureHolder(final View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");

            // The listener reads the feature when the tap happens, so a recycled row opens the
            // feature it currently shows.
            itemView.setOnClickListener(view -> openFeatureConfig(BriefcaseFeaturesAdapter.this, BriefcaseFeaturesAdapter.FeatureHolder.this, view));

        }

        public final Feature getFeature() {
            return this.feature;
        }

        public final void setFeature(Feature feature) {
            this.feature = feature;
        }
    }

    /**
     * Starts FeatureConfigModalActivity from the adapter's context with the level and a feature_id
     * extra. If the holder was never bound, the extra is put as null.
     */
    private static final void openFeatureConfig(BriefcaseFeaturesAdapter adapter, BriefcaseFeaturesAdapter.FeatureHolder holder, View it) {
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(holder, "this$1");
        Intent intent = new Intent(adapter.context, FeatureConfigModalActivity.class);
        IntentExtrasBuilder builder = (new IntentExtrasBuilder(intent)).putLevel(adapter.level);
        Feature feature = holder.getFeature();
        builder.putString("feature_id", feature != null ? feature.getId() : null).applyExtras();
        adapter.context.startActivity(intent);
    }

    /**
     * These static accessors expose the adapter's private fields to any caller that holds an
     * adapter instance.
     */
    public static final Context getContext(BriefcaseFeaturesAdapter adapter) {
        return adapter.context;
    }

    public static final OrganisationLevel getLevel(BriefcaseFeaturesAdapter adapter) {
        return adapter.level;
    }

    public static final ThemeHelper getViewHelper(BriefcaseFeaturesAdapter adapter) {
        return adapter.viewHelper;
    }
}
