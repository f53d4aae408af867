/*
 * Hosts a fixed two-row settings list. When the layout is ready, it builds an in-memory group
 * holding two fields, App Configs and Feature Settings. It wraps that group in a SettingsAdapter
 * with the fragment's level, theme and localiser, then attaches it with a vertical layout manager
 * to the list view. The adapter's click handling compares against the row types assigned here,
 * which the companion exposes. The reload, page and refresh hooks leave the list as built.
 */
package app.features;
import app.views.ViewIds;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.json.JsonArrayBuilder;
import app.json.JsonObjectBuilder;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.ProfileField2;
import io.aida.plato.app.R;

import java.util.UUID;

public final class SettingsFragment extends BaseStarterFragment {
    /**
     * Lets SettingsAdapter read the feature settings type so it can compare a clicked field
     * against it.
     */
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Negative data types mark the two local rows. SettingsAdapter opens a screen only for -2.
     */
    private static final int FEATURE_SETTINGS_TYPE = -2;

    private static final int APP_CONFIGS_TYPE = -1;

    private SettingsAdapter adapter;

    /**
     * Runs only once the layout exists, because setupAdapter looks up the list view through
     * getView and throws if it is absent.
     */
    @Override
    protected void onLayoutReady() {
        setupAdapter();
        showTooltipIfNeeded();
    }

    public void reloadData() {
    }

    public void onPageShown() {
    }

    public void onPageHidden() {
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.settings;
    }

    /**
     * Delegates to reloadData, which has an empty body, so a refresh leaves the list unchanged.
     */
    @Override
    public void refresh(RefreshAction refreshAction) {
        reloadData();
    }

    /**
     * Builds the list as JSON: two fields, App Configs (-1) and Feature Settings (-2), each with a
     * fresh random id. They sit in a group with kind 1, an empty name and position -1, which is
     * then parsed into a ProfileField2.
     */
    private final void setupAdapter() {
        JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
        jsonArrayBuilder.addObject(new JsonObjectBuilder()
                .putString("id", UUID.randomUUID().toString())
                .putString("name", "App Configs")
                .putInt("data_type", APP_CONFIGS_TYPE)
                .build()
        );
        jsonArrayBuilder.addObject(new JsonObjectBuilder()
                .putString("id", UUID.randomUUID().toString())
                .putString("name", "Feature Settings")
                .putInt("data_type", FEATURE_SETTINGS_TYPE)
                .build()
        );
        ProfileField2 profileField2 = new ProfileField2(
                new JsonObjectBuilder()
                        .putString("id", UUID.randomUUID().toString())
                        .putInt("kind", 1)
                        .putString("name", "")
                        .putArray("additional_user_fields", jsonArrayBuilder.build())
                        .putInt("position", -1)
                        .build()
        );

        // getActivity can return null, and the layout manager takes whatever it returns. The
        // adapter uses requireActivity, which throws if the fragment is not attached.
        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        this.adapter = new SettingsAdapter(requireActivity, profileField2, getLevel(), getThemer(), getLocaliser());
        View view = getView();
        View recyclerView = view == null ? null : view.findViewById(ViewIds.myBriefcaseRecyclerView);
        Intrinsics.checkNotNull(recyclerView);
        ((RecyclerView) recyclerView).setLayoutManager(linearLayoutManager);
        View view2 = getView();
        View recyclerView2 = view2 == null ? null : view2.findViewById(ViewIds.myBriefcaseRecyclerView);
        Intrinsics.checkNotNull(recyclerView2);
        RecyclerView briefcaseList = (RecyclerView) recyclerView2;
        SettingsAdapter settingsAdapter = this.adapter;
        Intrinsics.checkNotNull(settingsAdapter);
        // The list receives the result of wrapAdapter rather than the adapter itself.
        briefcaseList.setAdapter(wrapAdapter(settingsAdapter));
    }

    @Override
    public void bindViews() {
    }

    /**
     * requireView throws if this runs before the fragment's view exists.
     */
    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View view = requireView();
        Intrinsics.checkNotNullExpressionValue(view, "requireView()");
        themer.applyCardGradient(view);
    }

    /**
     * Opens the organisation level's cache with the host activity and reads its cached
     * organisation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        OrganisationLevel level = getLevel();
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        level.openCache(requireActivity).getCachedOrganisation();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Returns -2, the data type given to the Feature Settings row.
         */
        public final int getFeatureType() {
            return FEATURE_SETTINGS_TYPE;
        }
    }
}
