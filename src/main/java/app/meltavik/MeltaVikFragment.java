/*
 * Shows a feature's offline contacts in a RecyclerView with sticky section headers, plus a
 * floating button that opens the editor for a new contact. onCreate reads the required feature id
 * from the arguments and builds the repository. onLayoutReady and reload both call loadContacts,
 * which asks the repository for the list and, in its callback, rebuilds the adapter and header
 * decoration from scratch. The adapter and decoration fields carry over between loads so that the
 * previous decoration can be detached before a new one is added.
 */
package app.meltavik;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import services.ListCallback;
import app.feature.OfflineRepository;

import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import io.aida.plato.activities.offline_contacts.EditOfflineContactModalActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Attendee;
import io.aida.plato.models.LocationList3;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.json.JsonObjectBuilder;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.events2.RefreshAction;

import ids.ViewIds;

public final class MeltaVikFragment extends BaseStarterFragment {
    /**
     * Replaced with a new instance on every load; it stays null until the first callback has run.
     */
    private MeltaVikAdapter adapter;
    /**
     * Kept so the next load can detach it; while it is null no load has finished yet, so there is
     * nothing to clean up.
     */
    private StickyHeaderDecoration itemDecoration;
    private OfflineRepository service;
    private String featureId;

    // Finds a view in the fragment's layout; null while the layout is not created.
    private View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Each call builds a fresh adapter instead of updating the old one, so a reload shows the
     * whole new list. The cachedData flag is not read, so cached and fresh results are drawn the
     * same way.
     */
    private final void loadContacts() {
        service.loadItems(new ListCallback<LocationList3>(this) {
            @Override
            protected void onFragmentReady(boolean cachedData, LocationList3 meltaVik) {
                Intrinsics.checkNotNullParameter(meltaVik, "meltaVik");
                MeltaVikFragment meltaVikFragment =
                        MeltaVikFragment.this;

                // Without removing the previous decoration, each reload would add another
                // StickyHeaderDecoration on top and headers would be drawn more than once;
                // removeAllViews drops the rows left by the old adapter.
                if (meltaVikFragment.itemDecoration != null) {
                    ((RecyclerView) meltaVikFragment.findViewById(ViewIds.offline_contact_list))
                            .removeItemDecoration(meltaVikFragment.itemDecoration);

                    ((RecyclerView) meltaVikFragment.findViewById(ViewIds.offline_contact_list))
                            .removeAllViews();
                }
                FragmentActivity activity = meltaVikFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                View rootView = meltaVikFragment.requireView();
                Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
                // Besides the data, the adapter gets the root view, level and feature id, so it
                // can act for this feature.
                meltaVikFragment.adapter = new MeltaVikAdapter(activity,
                        meltaVik, rootView, meltaVikFragment.getLevel(), meltaVikFragment.featureId);

                ((RecyclerView) meltaVikFragment.findViewById(ViewIds.offline_contact_list))
                        .setLayoutManager(new LinearLayoutManager(meltaVikFragment.getActivity()));

                ((RecyclerView) meltaVikFragment.findViewById(ViewIds.offline_contact_list))
                        .setHasFixedSize(true);
                RecyclerView list = (RecyclerView) meltaVikFragment.findViewById(ViewIds.offline_contact_list);

                MeltaVikAdapter currentAdapter = meltaVikFragment.adapter;
                if (currentAdapter == null) {
                    // Throws an uninitialised-property error; the field was assigned from a
                    // constructor just above, so this branch is not taken.
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                } else {
                    list.setAdapter(meltaVikFragment.wrapAdapter(currentAdapter));
                    // The decoration is built from the unwrapped adapter, while the list itself
                    // shows whatever wrapAdapter returned.
                    meltaVikFragment.itemDecoration = new StickyHeaderDecoration(meltaVikFragment.adapter);
                    ((RecyclerView) meltaVikFragment.findViewById(ViewIds.offline_contact_list))
                            .addItemDecoration(meltaVikFragment.itemDecoration);
                    currentAdapter = meltaVikFragment.adapter;
                    if (currentAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("adapter");
                        throw null;
                    } else {

                        currentAdapter.notifyDataSetChanged();
                        // Runs after every successful load, so the tooltip check repeats on each
                        // reload.
                        meltaVikFragment.showTooltipIfNeeded();
                    }
                }
            }
        });
    }

    @Override
    public void reload() {
        this.loadContacts();
    }

    @Override
    protected void onLayoutReady() {
        this.loadContacts();
    }

    /**
     * Left empty: refresh actions do not fetch data here; only reload and onLayoutReady do.
     */
    @Override
    public void refresh(RefreshAction refreshAction) {
    }

    @Override
    public void bindViews() {
        final MeltaVikFragment meltaVikFragment = this;
        ((FloatingActionButton) findViewById(ViewIds.add_contact_fab)).setOnClickListener((new OnClickListener() {
            public final void onClick(View view) {
                Intent intent = new Intent(meltaVikFragment.getContext(), EditOfflineContactModalActivity.class);
                (new IntentExtrasBuilder(intent)).putLevel(meltaVikFragment.getLevel()).putString("feature_id", meltaVikFragment.featureId).putString("offline_contact", (new Attendee((new JsonObjectBuilder()).putString("first_name", "").putString("item_id", "").build())).toString()).applyExtras();
                meltaVikFragment.requireActivity().startActivity(intent);
            }
        }));
    }

    @Override
    public void initViews() {
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View rootView = this.requireView();
        Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
        themer.applyCardGradient(rootView);
        ((FloatingActionButton) (this.findViewById(ViewIds.add_contact_fab))).setColorNormal(this.getThemer().getSecondaryColor());
        // getActivity can return null once detached, in which case the drawable gets null
        // resources; the plus icon is tinted with the theme's primary text colour.
        Activity activity;
        ((FloatingActionButton) (this.findViewById(ViewIds.add_contact_fab))).setIconDrawable(new BitmapDrawable((activity = this.getActivity()) != null ? activity.getResources() : null, UiUtils.getTintedBitmap(this.getActivity(), R.drawable.plus_black, this.getThemer().getPrimaryTextColor())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        // Throws if the fragment was created without arguments or without a feature_id string;
        // both are needed before the repository can be built.
        Intrinsics.checkNotNull(arguments);
        String id = arguments.getString("feature_id");
        Intrinsics.checkNotNull(id);
        Intrinsics.checkNotNullExpressionValue(id, "extras!!.getString(\"feature_id\")!!");
        this.featureId = id;
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Built once per fragment instance and reused by every later load.
        this.service = new OfflineRepository(activity, this.featureId, this.getLevel());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.offline_contacts;
    }

    /**
     * Static accessors let callers outside the instance read or replace the private state; the
     * setters only change the field and do not touch the RecyclerView.
     */
    public static final MeltaVikAdapter getAdapter(MeltaVikFragment meltaVikFragment) {
        return meltaVikFragment.adapter;
    }

    public static final StickyHeaderDecoration getItemDecoration(MeltaVikFragment meltaVikFragment) {
        return meltaVikFragment.itemDecoration;
    }

    public static final String getFeatureId(MeltaVikFragment meltaVikFragment) {
        return meltaVikFragment.featureId;
    }

    public static final OrganisationLevel getLevel(MeltaVikFragment meltaVikFragment) {
        return meltaVikFragment.getLevel();
    }

    public static final void showTooltipIfNeeded(MeltaVikFragment meltaVikFragment) {
        meltaVikFragment.showTooltipIfNeeded();
    }

    public static final void setAdapter(MeltaVikFragment meltaVikFragment, MeltaVikAdapter adapter) {
        meltaVikFragment.adapter = adapter;
    }

    public static final void setItemDecoration(MeltaVikFragment meltaVikFragment, StickyHeaderDecoration itemDecoration) {
        meltaVikFragment.itemDecoration = itemDecoration;
    }

}
