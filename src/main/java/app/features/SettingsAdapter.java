/*
 * Shows each additional field of a ProfileField2 group as one themed row in a RecyclerView and
 * turns a tap into navigation. onCreateViewHolder always builds a FaqViewHolder, which styles its
 * card once. onBindViewHolder stores the field on the holder and fills in the title and icon.
 * Later, the click listener set in the holder's constructor reads that stored field and either
 * opens the feature settings screen with the organisation level or shows a toast. The
 * constructor's parameter checks throw on null arguments before any state is set.
 */
package app.features;
import app.views.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.ui.base.BaseViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.activities.profile.settings.FeatureSettingsModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.ProfileField;
import io.aida.plato.models.ProfileField2;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class SettingsAdapter extends RecyclerView.Adapter<SettingsAdapter.SettingsViewHolder> {
    private final Context context;
    private final ProfileField2 settingsGroup;
    private final OrganisationLevel level;
    private final ThemeHelper themer;
    private final LayoutInflater inflater;

    public SettingsAdapter(Context context, ProfileField2 additionalUserFieldGroup, OrganisationLevel level, ThemeHelper themer, StringResolver localiser) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(additionalUserFieldGroup, "additionalUserFieldGroup");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        this.context = context;
        this.settingsGroup = additionalUserFieldGroup;
        this.level = level;
        this.themer = themer;
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
    }

    /**
     * One row per additional field. The list is read from the group on each call.
     */
    @Override
    public int getItemCount() {
        return this.settingsGroup.getAdditionalFields().size();
    }

    /**
     * The view type is the field's data type, so SettingsFragment's rows report -1 or -2.
     * onCreateViewHolder ignores it and builds the same holder for every type.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = this.settingsGroup.getAdditionalFields().get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "additionalUserFieldGroup.additionalUserFields[position]");
        return ((ProfileField) obj).getDataType();
    }

    /**
     * Stores the field on the holder first, because the click handler reads it back through
     * getItem. It then sets the title to the field name and the icon to a settings image tinted
     * with the theme's secondary color.
     */
    @Override
    public void onBindViewHolder(SettingsViewHolder settingsViewHolder, final int i) {
        Intrinsics.checkNotNullParameter(settingsViewHolder, "holder");
        Object obj = this.settingsGroup.getAdditionalFields().get(i);
        Intrinsics.checkNotNullExpressionValue(obj, "additionalUserFieldGroup.additionalUserFields[position]");
        final ProfileField profileField = (ProfileField) obj;
        settingsViewHolder.setItem(profileField);
        // The cast holds because onCreateViewHolder only ever returns FaqViewHolder instances.
        RecyclerView.ViewHolder faqViewHolder = (FaqViewHolder) settingsViewHolder;
        ((TextView) faqViewHolder.itemView.findViewById(ViewIds.title)).setText(profileField.getFieldName());
        ((AspectImageView) faqViewHolder.itemView.findViewById(ViewIds.icon)).setImageBitmap(UiUtils.getTintedBitmap(this.context, R.drawable.settings, this.themer.getSecondaryColor()));
    }

    /**
     * Inflates the row without attaching it to the parent, because the RecyclerView attaches rows
     * itself.
     */
    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = this.inflater.inflate(R.layout.my_briefcase_item, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.my_briefcase_item, parent, false)");
        return new FaqViewHolder(inflate);
    }

    /**
     * The only concrete row holder. It styles the card once, at creation, so binding only has to
     * change the title and the icon.
     */
    public final class FaqViewHolder extends SettingsViewHolder {
        public FaqViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(SettingsAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(view, "itemView");
            setupViews();
        }

        /**
         * Styles the card with the title as its only accent text and an empty second list, then
         * sets the trailing more icon, tinted with the secondary color.
         */
        public void setupViews() {
            themer.styleCardWithAccentText(
                    this.itemView,
                    Arrays.asList((TextView) this.itemView.findViewById(ViewIds.title)),
                    new ArrayList()
            );

            ((ImageView) this.itemView.findViewById(ViewIds.moreIcon))
                    .setImageBitmap(UiUtils.getTintedBitmap(SettingsAdapter.this.context, R.drawable.faqs_more, SettingsAdapter.this.themer.getSecondaryColor()));
        }
    }

    /**
     * Keeps the field last bound to this row and sends every click on the row to handleClick.
     */
    public abstract class SettingsViewHolder extends BaseViewHolder {
        private ProfileField item;

        public SettingsViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(SettingsAdapter.this, "this$0");
            Intrinsics.checkNotNullParameter(view, "itemView");

            // The listener is attached once per holder but reads the item when clicked, so a
            // recycled holder acts on its most recent binding.
            view.setOnClickListener(v -> handleClick(SettingsViewHolder.this, SettingsAdapter.this, v));
        }

        /**
         * A field whose data type equals the feature settings type (-2) opens
         * FeatureSettingsModalActivity with the adapter's organisation level added as extras. Any
         * other type, such as -1 for App Configs, only shows a Coming Soon error toast.
         */
        private final void handleClick(SettingsViewHolder holder, SettingsAdapter adapter, View view) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            Intrinsics.checkNotNullParameter(adapter, "this$1");
            ProfileField field = holder.getItem();
            // Throws if the row is clicked before onBindViewHolder has set an item.
            Intrinsics.checkNotNull(field);
            if (field.getDataType() == SettingsFragment.companion.getFeatureType()) {
                Intent intent = new Intent(adapter.context, FeatureSettingsModalActivity.class);
                new IntentExtrasBuilder(intent).putLevel(adapter.level).applyExtras();
                adapter.context.startActivity(intent);
            } else {
                ToastUtils.showErrorToast(adapter.context, "Coming Soon");
            }
        }

        public final ProfileField getItem() {
            return this.item;
        }

        public final void setItem(ProfileField profileField) {
            this.item = profileField;
        }
    }
}
