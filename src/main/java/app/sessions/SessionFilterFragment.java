/*
 * Shows a list of tracks and locations for choosing a session filter, then broadcasts the choice.
 * onCreate reads the feature id and the current filter from the arguments. onLayoutReady loads all
 * sessions in the background and builds the adapter from them plus the current filter. The apply
 * button posts a TrackLocationFilter with the adapter's selections on the default EventBus, and
 * the clear button resets the selection through ApplyClickListener.
 */
package app.sessions;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.greenrobot.event.EventBus;
import app.config.OrganisationLevel;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.SessionsService;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.util.UiUtils;
import views.ViewIds;

import io.aida.plato.app.R;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.LocationList5;
import io.aida.plato.models.ModelList;
import io.aida.plato.models.Sessions;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SessionFilterFragment extends BaseStarterFragment {

	/**
	 * Assigned only inside the sessions load callback, so it is null until that load has
	 * delivered; both the apply and clear handlers read it.
	 */
	private SessionFilterAdapter adapter;

	private SessionsService sessionsService;

	private String featureId;

	private ModelList filteredTracks;

	private LocationList5 filteredLocations;

	@Override
	protected void onLayoutReady() {
		this.setupFilterList();
	}

	@Override
	protected int contentLayoutId() {
		return R.layout.session_filter;
	}

	/**
	 * Refresh actions are ignored; the filter list is built once per layout.
	 */
	@Override
	public void refresh(RefreshAction action) {
	}

	@Override
	protected void bindViews() {
		((Button) getView().findViewById(ViewIds.apply)).setOnClickListener((View view) -> {
			final EventBus bus = EventBus.getDefault();
			// Receivers get the adapter's current selections, not the tracks and locations this
			// screen was opened with.
			bus.post(new TrackLocationFilter(adapter.getSelectedTracks(), adapter.getSelectedLocations()));
		});
	}

	@Override
	public void initViews() {
	}

	@Override
	public void applyTheme() {
		this.getThemer().applyCardGradient(getView().findViewById(ViewIds.background));
		FloatingActionButton fab = (FloatingActionButton) getView().findViewById(ViewIds.clear_filter);
		// The button body takes the secondary color and its icon is a bitmap tinted with the
		// primary text color.
		fab.setColorNormal(this.getThemer().getSecondaryColor());
		((FloatingActionButton) getView().findViewById(ViewIds.clear_filter)).setIconDrawable(new BitmapDrawable(this.getResources(), UiUtils.getTintedBitmap(getActivity(), R.drawable.floating_clear_filter, this.getThemer().getPrimaryTextColor())));
		List<Button> buttons = Arrays.asList((Button) getView().findViewById(ViewIds.apply));
		this.getThemer().styleSecondaryButtons(buttons);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = this.getArguments();
		Objects.requireNonNull(extras);
		// Both the feature id and the filter are required; a missing one throws
		// NullPointerException here, before any view is built.
		featureId = Objects.requireNonNull(extras.getString("feature_id"));
		String filter = extras.getString("filter");
		Objects.requireNonNull(filter);
		// The filter argument is a JSON object whose tracks and locations entries are themselves
		// strings holding JSON arrays, so each entry is read as a string and then parsed a second
		// time.
		final JSONObject filterJson = JsonHelper.INSTANCE.parseObject(filter);
		final JsonHelper json2 = JsonHelper.INSTANCE;
		final String tracks = json2.getStringOrNull(filterJson, "tracks");
		Objects.requireNonNull(tracks);
		final JSONArray tracksJson = json2.parseArray(tracks);
		this.filteredTracks = new ModelList(tracksJson);
		final JsonHelper json3 = JsonHelper.INSTANCE;
		final String locations = json3.getStringOrNull(filterJson, "locations");
		Objects.requireNonNull(locations);
		final JSONArray locationsJson = json3.parseArray(locations);
		this.filteredLocations = new LocationList5(locationsJson);
		final FragmentActivity activity = this.requireActivity();
		// Bound to this feature and organisation level; setupFilterList loads the sessions from
		// it.
		this.sessionsService = new SessionsService(activity, featureId, this.getLevel());
	}

	private void setupFilterList() {
		final Button getString = (Button) getView().findViewById(ViewIds.apply);
		getString.setText(getLocaliser().getString("agenda_filter.labels.apply"));
		// All list setup below waits until this background load delivers the sessions.
		this.sessionsService.loadInBackground(new FragmentGuard<Sessions>(this) {
			public void onFragmentReady(boolean loaded, Sessions list) {
				final FragmentActivity activity = getActivity();
				final LinearLayoutManager listLayoutManager = new LinearLayoutManager(activity);
				final FragmentActivity hostActivity = requireActivity();
				final OrganisationLevel contextType = getLevel();
				final String featureId = SessionFilterFragment.this.featureId;
				final ModelList sessionTracks = filteredTracks;
				final LocationList5 sessionLocations = filteredLocations;
				// The adapter receives the full session list together with the tracks and
				// locations from the incoming filter.
				adapter = new SessionFilterAdapter(hostActivity, list, contextType, featureId, sessionTracks, sessionLocations);
				RecyclerView filterList = (RecyclerView) getView().findViewById(ViewIds.list);
				filterList.setLayoutManager(listLayoutManager);
				filterList.setHasFixedSize(true);
				((RecyclerView) getView().findViewById(ViewIds.list)).setAdapter(wrapAdapter(adapter));
				RecyclerView view = (RecyclerView) getView().findViewById(ViewIds.list);
				// The adapter also serves as the header source for the sticky decoration, which
				// keeps section headers pinned while the list scrolls.
				view.addItemDecoration(new StickyHeaderDecoration(adapter));
				((FloatingActionButton) getView().findViewById(ViewIds.clear_filter)).setOnClickListener(new ApplyClickListener(adapter));
				showTooltipIfNeeded();
			}
		});
	}
}
