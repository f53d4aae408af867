/*
 * Screen for choosing agenda filters. onCreate reads "feature_id" and a "filter" JSON argument
 * holding the current track and location selections, and builds a SessionsService. When the layout
 * is ready it loads sessions in the background and builds a SessionFilterAdapter with sticky
 * headers from them and the current selections. Apply posts the adapter's selected tracks and
 * locations on the default EventBus, and the clear button resets the adapter.
 */
package app.agenda;
import views.ViewIds;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.feature.FragmentGuard;
import app.feature.SessionsService;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.UiUtils;

import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.LocationList5;
import io.aida.plato.models.ModelList;
import io.aida.plato.models.Sessions;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import de.greenrobot.event.EventBus;
import kotlin.jvm.internal.Intrinsics;

public final class SessionFilterFragment extends BaseStarterFragment {
    private SessionFilterAdapter adapter;
    private String featureId;
    private SessionsService sessionsService;
    private ModelList filteredTracks;
    private LocationList5 filteredLocations;

    /**
     * These static accessors let the lambda and the anonymous FragmentGuard reach private state.
     */
    public static final SessionFilterAdapter getAdapter(SessionFilterFragment sessionFilterFragment) {
        return sessionFilterFragment.adapter;
    }

    public static final String getFeatureId(SessionFilterFragment sessionFilterFragment) {
        return sessionFilterFragment.featureId;
    }

    public static final LocationList5 getFilteredLocations(SessionFilterFragment sessionFilterFragment) {
        return sessionFilterFragment.filteredLocations;
    }

    public static final ModelList getFilteredTracks(SessionFilterFragment sessionFilterFragment) {
        return sessionFilterFragment.filteredTracks;
    }

    public static final OrganisationLevel getLevel(SessionFilterFragment sessionFilterFragment) {
        OrganisationLevel organisationLevel = sessionFilterFragment.getLevel();
        return organisationLevel;
    }

    /**
     * Despite its name, this only calls showTooltipIfNeeded.
     */
    public static final void refreshList(SessionFilterFragment sessionFilterFragment) {
        sessionFilterFragment.showTooltipIfNeeded();
    }

    public static final void setAdapter(SessionFilterFragment sessionFilterFragment, SessionFilterAdapter sessionFilterAdapter) {
        sessionFilterFragment.adapter = sessionFilterAdapter;
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.session_filter;
    }

    @Override
    protected void onLayoutReady() {
        super.onLayoutReady();
        loadContent();
    }

    private void loadContent() {
        loadFilterList();
    }

    @Override
    public void bindViews() {
        Button button;
        View view = getView();
        if (view == null) {
            button = null;
        } else {
            button = (Button) view.findViewById(ViewIds.apply);
        }
        // onApplyClicked needs the adapter, so Apply is only meaningful after the background
        // session load has finished.
        button.setOnClickListener(v -> onApplyClicked(this, v));
    }

    @Override
    public void initViews() {
    }

    /**
     * Paints the background gradient and colours the clear button with the secondary colour. It
     * tints its icon with the primary text colour and styles Apply as a secondary button.
     */
    @Override
    public void applyTheme() {
        View view;
        ThemeHelper themer = getThemer();
        View view2 = getView();
        if (view2 == null) {
            view = null;
        } else {
            view = view2.findViewById(ViewIds.background);
        }
        Intrinsics.checkNotNullExpressionValue(view, "background");
        themer.applyCardGradient(view);
        View view3 = getView();
        ((FloatingActionButton) (view3 == null ? null : view3.findViewById(ViewIds.clear_filter))).setColorNormal(getThemer().getSecondaryColor());
        View view4 = getView();
        ((FloatingActionButton) (view4 == null ? null : view4.findViewById(ViewIds.clear_filter))).setIconDrawable(new BitmapDrawable(getResources(), UiUtils.getTintedBitmap(getActivity(), R.drawable.floating_clear_filter, getThemer().getPrimaryTextColor())));
        ThemeHelper themer2 = getThemer();
        View view5 = getView();
        themer2.styleSecondaryButtons(Arrays.asList((Button) (view5 == null ? null : view5.findViewById(ViewIds.apply))));
    }

    public void startAutomaticRefresh() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        String string = arguments.getString("feature_id");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras!!.getString(\"feature_id\")!!");
        this.featureId = string;
        // "filter" must be present. Its "tracks" and "locations" values are strings that hold JSON
        // array text and are parsed a second time into lists.
        String filter = arguments.getString("filter");
        Intrinsics.checkNotNull(filter);
        Intrinsics.checkNotNullExpressionValue(filter, "extras.getString(\"filter\")!!");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        JSONObject object = jsonHelper.parseObject(filter);
        String tracksJson = jsonHelper.getString(object, "tracks");
        // If JsonHelper.getString gives null for a key, checkNotNull throws a NullPointerException
        // and the fragment fails in onCreate.
        Intrinsics.checkNotNull(tracksJson);
        JSONArray tracksArray = jsonHelper.parseArray(tracksJson);
        this.filteredTracks = new ModelList(tracksArray);
        String locationsJson = jsonHelper.getString(object, "locations");
        Intrinsics.checkNotNull(locationsJson);
        JSONArray locationsArray = jsonHelper.parseArray(locationsJson);
        filteredLocations = new LocationList5(locationsArray);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String id = this.featureId;
        if (id == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        OrganisationLevel level = getLevel();
        sessionsService = new SessionsService(activity, id, level);
    }

    private final void loadFilterList() {
        View view = getView();
        Button button = (Button) (view == null ? null : view.findViewById(ViewIds.apply));
        StringResolver localiser = getLocaliser();
        // The Apply label is set from the localiser before the load starts.
        button.setText(localiser.getString("agenda_filter.labels.apply"));
        SessionsService sessionsService2 = sessionsService;
        if (sessionsService2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sessionsService");
            sessionsService2 = null;
        }
        // The guard receives this fragment. Everything that needs the session data is built inside
        // onFragmentReady.
        sessionsService2.loadInBackground(new FragmentGuard<Sessions>(this) {
            @Override
            public void onFragmentReady(boolean success, Sessions sessionList) {
                Intrinsics.checkNotNullParameter(sessionList, "data");
                LinearLayoutManager aManager = new LinearLayoutManager(SessionFilterFragment.this.getActivity());
                SessionFilterFragment filterFragment2 = SessionFilterFragment.this;
                FragmentActivity activity = filterFragment2.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                OrganisationLevel level = SessionFilterFragment.getLevel(filterFragment2);
                String featureId = SessionFilterFragment.getFeatureId(SessionFilterFragment.this);
                if (featureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }
                ModelList filteredTracks = SessionFilterFragment.getFilteredTracks(SessionFilterFragment.this);
                if (filteredTracks == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("filteredTracks");
                    throw null;
                }
                LocationList5 filteredLocations = SessionFilterFragment.getFilteredLocations(SessionFilterFragment.this);
                if (filteredLocations == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("filteredLocations");
                    throw null;
                }
                // The adapter gets the loaded sessions plus the tracks and locations parsed from
                // the filter argument.
                SessionFilterAdapter filterAdapter = new SessionFilterAdapter(activity, sessionList, level, featureId, filteredTracks, filteredLocations);
                SessionFilterFragment sessionFilterFragment = SessionFilterFragment.this;
                // The adapter is stored before the decoration step, which reads it back through
                // getAdapter.
                SessionFilterFragment.setAdapter(sessionFilterFragment, filterAdapter);
                View view1 = sessionFilterFragment.getView();
                ((RecyclerView) (view1 == null ? null : view1.findViewById(ViewIds.list))).setLayoutManager(aManager);
                View view2 = sessionFilterFragment.getView();
                ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.list))).setHasFixedSize(true);
                View view3 = sessionFilterFragment.getView();
                ((RecyclerView) (view3 == null ? null : view3.findViewById(ViewIds.list))).setAdapter(sessionFilterFragment.wrapAdapter(filterAdapter));
                View view4 = sessionFilterFragment.getView();
                RecyclerView recyclerView = (RecyclerView) (view4 == null ? null : view4.findViewById(ViewIds.list));
                SessionFilterAdapter currentAdapter = SessionFilterFragment.getAdapter(sessionFilterFragment);
                if (currentAdapter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                    throw null;
                }
                recyclerView.addItemDecoration(new StickyHeaderDecoration(currentAdapter));
                View view5 = sessionFilterFragment.getView();
                ((FloatingActionButton) (view5 == null ? null : view5.findViewById(ViewIds.clear_filter))).setOnClickListener(new FilterApplyListener(filterAdapter));
                SessionFilterFragment.refreshList(SessionFilterFragment.this);
            }
        });
    }

    private static final void onApplyClicked(SessionFilterFragment fragment, View v) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        if (fragment.adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // Posts the selection as a TracksAndLocations event to any EventBus subscriber. This
        // method does not close the fragment.
        EventBus.getDefault().post(new TracksAndLocations(fragment.adapter.getSelectedTracks(), fragment.adapter.getSelectedLocations()));
    }
}
