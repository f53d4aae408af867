/*
 * Shows sponsor categories in a list with sticky headers, a search bar and a slide-in filter
 * panel. Categories are loaded in the background from the feed service once the layout is ready,
 * and a remote fetch starts when the content is shown; ServiceCallback triggers a reload when the
 * remote result differs. The list adapter is rebuilt on every load, while the filter selection and
 * search text live in fields and are reapplied to each new adapter. Filter choices arrive as
 * FilterEvent on the default EventBus, registered from onViewCreated until onDestroyView; onCreate
 * must run first because it builds the service that every load and fetch uses.
 */
package app.sponsors;
import views.ViewIds;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import de.greenrobot.event.EventBus;
import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;
import app.events2.RefreshAction;
import app.feature.FragmentGuard;
import app.feature.SponsorCategoriesFeed;
import app.json.JsonObjectBuilder;
import app.search.SearchBar;
import app.search.SearchCallback;
import app.util.LevelBundleKt;
import app.util.UiUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.CategoryList2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Objects;

public final class SponsorsFragment extends BaseStarterFragment {
    private String featureId;
    /**
     * Full category list from the latest load; ServiceCallback compares fetched data against it to
     * decide whether to reload.
     */
    private CategoryList2 categories;
    /**
     * Categories chosen in the filter screen; an empty list means no filter is active. Replaced by
     * each FilterEvent and passed to the filter screen as its starting selection.
     */
    private CategoryList2 filteredCategories;
    /**
     * Current search text; reset to empty when the search bar closes.
     */
    private String searchText;
    /**
     * Null until the first load finishes, so every use checks for null.
     */
    private SponsorAdapter adapter;
    /**
     * Kept so the next load can remove it before adding a new one; otherwise decorations would
     * pile up across reloads.
     */
    private StickyHeaderDecoration decoration;
    /**
     * Built in onCreate; refresh and loadCategories fail if called before it exists.
     */
    private SponsorCategoriesFeed service;
    private SearchBar searchView;

    /**
     * Empty starting values mean getCategories, applyFilter and createFilterFragment never see
     * null before the first load.
     */
    public SponsorsFragment() {
        super();
        this.categories = new CategoryList2();
        this.filteredCategories = new CategoryList2();
        this.searchText = "";
    }

    CategoryList2 getCategories() {
        return this.categories;
    }

    void setCategories(CategoryList2 categories) {
        this.categories = categories;
    }

    /**
     * Reloads from the service rather than showing the list ServiceCallback just set;
     * loadCategories overwrites categories with the loaded result.
     */
    void reloadCategories() {
        this.loadCategories();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.sponsors;
    }

    @Override
    protected void bindViews() {
    }

    @Override
    protected void onLayoutReady() {
        this.loadCategories();
    }

    @Override
    protected void onContentShown() {
        // A remote fetch runs each time the content is shown, with no follow-up action.
        this.refresh(new NoOpCallback());
    }

    @Override
    public void refresh(RefreshAction action) {
        this.service.fetchRemote(new ServiceCallback(action, this));
    }

    /**
     * Filters by both the filter selection and the search text together; before the first load
     * creates an adapter this does nothing, and the next load applies the stored values instead.
     */
    public final void applyFilter() {
        if (this.adapter != null) {
            this.adapter.filter(this.filteredCategories, this.searchText);
        }
    }

    @Override
    public void initViews() {
        this.getSubscriptions().bind(this, this.getThemer());
        this.searchView = new SearchBar();
        SearchBar searchView = this.searchView;
        FragmentActivity activity = this.getActivity();
        View requireView = this.requireView();
        ThemeHelper themer = this.getThemer();
        // Captured because inside the anonymous callback below, this refers to the callback, not
        // the fragment.
        SponsorsFragment self = this;
        SearchCallback callback = new SearchCallback() {

            @Override
            protected void onSearchOpened() {
            }

            @Override
            protected void onTextChanged(String s) {
                // The text is stored even without an adapter, so a later load still applies it.
                self.searchText = s;
                SponsorAdapter currentAdapter = self.adapter;
                if (currentAdapter != null) {
                    currentAdapter.filter(self.filteredCategories, self.searchText);
                }
            }

            @Override
            protected void onSearchClosed() {
                // Calls the callback's own onTextChanged, which clears the stored text and
                // re-filters, so closing search shows the list filtered only by the selection.
                this.onTextChanged("");
                UiUtils.hideKeyboard(self.getActivity());
            }
        };
        searchView.bind(activity, requireView, themer, false, null, callback);
        View root = this.getView();
        FloatingActionButton floatingActionButton =
                (FloatingActionButton) (root == null ? null : root.findViewById(R.id.filter_button));
        // Each click builds a fresh filter screen seeded with the current selection.
        floatingActionButton.setOnClickListener(v -> onFilterClicked(self, v));
    }

    /**
     * Shows the filter container, overlay and close button, then places a new FilterFragment into
     * filter_view. When the fragment has no activity the transaction is skipped, but
     * requestContent still runs.
     */
    private static void onFilterClicked(
            SponsorsFragment fragment,
            View view) {
        BaseStarterFragment filterFragment = fragment.createFilterFragment();
        View root = fragment.getView();
        ((FrameLayout) (root == null ? null : root.findViewById(R.id.filter_container))).setVisibility(View.VISIBLE);
        ((FrameLayout) (root == null ? null : root.findViewById(R.id.filter_container))).bringToFront();
        ((CircleImageView) (root == null ? null : root.findViewById(R.id.close_filter_button))).setVisibility(View.VISIBLE);
        (root == null ? null : root.findViewById(R.id.filter_overlay)).setVisibility(View.VISIBLE);
        FragmentActivity activity = fragment.getActivity();
        FragmentManager fragmentManager = activity != null ? activity.getSupportFragmentManager() : null;
        FragmentTransaction transaction = fragmentManager != null
                ? fragmentManager.beginTransaction()
                : null;
        if (transaction != null) {
            FragmentTransaction replaced = transaction.replace(
                    R.id.filter_view,
                    filterFragment);
            if (replaced != null) {
                replaced.commit();
            }
        }
        filterFragment.requestContent();
        ((CircleImageView) (root == null ? null : root.findViewById(R.id.close_filter_button))).bringToFront();
        ((CircleImageView) (root == null ? null : root.findViewById(R.id.close_filter_button))).setOnClickListener(clicked -> {
            // Closing only hides the panel; the selection stays as the last FilterEvent set it.
            onCloseFilterClicked(fragment, clicked);
        });
    }

    private static void onCloseFilterClicked(
            SponsorsFragment fragment,
            View view) {
        fragment.hideFilterPanel();
    }

    /**
     * Hides the container, overlay and close button; the filter fragment remains in filter_view
     * until the next click replaces it.
     */
    private final void hideFilterPanel() {
        View root = this.getView();
        ((FrameLayout) (root == null ? null : root.findViewById(R.id.filter_container))).setVisibility(View.GONE);
        (root == null ? null : root.findViewById(R.id.filter_overlay)).setVisibility(View.GONE);
        ((CircleImageView) (root == null ? null : root.findViewById(R.id.close_filter_button))).setVisibility(View.GONE);
    }

    /**
     * Arguments carry the level, the feature id and a JSON object whose categories key holds the
     * string form of the current selection.
     */
    private final BaseStarterFragment createFilterFragment() {
        BaseStarterFragment feedStarterFragment = new FilterFragment();
        // The filter screen receives the current selection as a JSON argument
        String targetStr = new JsonObjectBuilder()
                .putString("categories", this.filteredCategories.toString())
                .build()
                .toString();
        Bundle args = new Bundle();
        LevelBundleKt.putLevel(args, this.getLevel());
        args.putString("feature_id", this.featureId);
        args.putString("filter", targetStr);
        feedStarterFragment.setArguments(args);
        return feedStarterFragment;
    }

    /**
     * Loads categories in the background and, through FragmentGuard, rebuilds the whole list:
     * removes the old decoration and child views, creates a new adapter from the full list,
     * reapplies filter and search, attaches it with a new sticky-header decoration and refreshes.
     */
    private final void loadCategories() {
        this.service.loadInBackground(new FragmentGuard<CategoryList2>(this) {
            @Override
            public void onFragmentReady(boolean isFragmentViewAvailable, CategoryList2 data) {
                SponsorsFragment fragment = SponsorsFragment.this;
                // This replaces whatever setCategories stored, so the list always shows the loaded
                // result.
                fragment.categories = data;
                StickyHeaderDecoration oldDecoration = fragment.decoration;
                if (oldDecoration != null) {
                    View root = fragment.getView();
                    ((RecyclerView) (root == null ? null : root.findViewById(R.id.sponsor_list))).removeItemDecoration(oldDecoration);
                }
                View root = fragment.getView();
                ((RecyclerView) (root == null ? null : root.findViewById(R.id.sponsor_list))).removeAllViews();
                LinearLayoutManager layoutManager = new LinearLayoutManager(fragment.getActivity());
                FragmentActivity requireActivity = fragment.requireActivity();
                // A new adapter starts from the full loaded categories. The current selection and
                // search text are applied to it right away.
                fragment.adapter = new SponsorAdapter(
                        requireActivity,
                        fragment.categories,
                        fragment.getLevel());
                // Runs before the adapter is attached, so the list first appears already filtered.
                fragment.applyFilter();
                ((RecyclerView) (root == null ? null : root.findViewById(R.id.sponsor_list))).setLayoutManager(layoutManager);
                ((RecyclerView) (root == null ? null : root.findViewById(R.id.sponsor_list))).setHasFixedSize(true);
                RecyclerView list = (RecyclerView) (root == null ? null : root.findViewById(R.id.sponsor_list));
                // The list gets the base class's wrapped adapter, while the decoration and
                // filtering use the unwrapped one.
                list.setAdapter(fragment.wrapAdapter(fragment.adapter));
                fragment.decoration = new StickyHeaderDecoration(fragment.adapter);
                ((RecyclerView) (root == null ? null : root.findViewById(R.id.sponsor_list))).addItemDecoration(fragment.decoration);
                RecyclerView.Adapter currentAdapter = fragment.adapter;
                if (currentAdapter != null) {
                    currentAdapter.notifyDataSetChanged();
                }
                // Called after the list is set up on every load, not only the first.
                fragment.showTooltipIfNeeded();
            }
        });
    }

    /**
     * Hides the header row above the list.
     */
    public void hideExtraViews() {
        View root = this.getView();
        ((LinearLayout) (root == null ? null : root.findViewById(R.id.header_layout))).setVisibility(View.GONE);
    }

    /**
     * Tints the filter button with the secondary color, draws its outline icon in the primary text
     * color and the close icon in the subtle text color. The outline icon matches the no-selection
     * state that onEvent sets for an empty filter.
     */
    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View root = this.getView();
        View findViewById = root == null ? null : root.findViewById(ViewIds.container);
        themer.applyCardGradient(findViewById);
        ((FloatingActionButton) (root == null ? null : root.findViewById(R.id.filter_button)))
                .setColorNormal(this.getThemer().getSecondaryColor());
        FloatingActionButton fab = (FloatingActionButton) (root == null ? null : root.findViewById(R.id.filter_button));
        FragmentActivity activity = this.getActivity();
        Resources resources = activity != null ? activity.getResources() : null;
        Bitmap bitmap = UiUtils.getTintedBitmap(
                this.getActivity(),
                R.drawable.floating_filter,
                this.getThemer().getPrimaryTextColor());
        fab.setIconDrawable(new BitmapDrawable(resources, bitmap));
        ((CircleImageView) (root == null ? null : root.findViewById(R.id.close_filter_button))).setImageBitmap(
                UiUtils.getTintedBitmap(
                        this.getActivity(),
                        R.drawable.close_filled,
                        this.getThemer().getSubtleTextColor()));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = this.getArguments();
        // Throws if the fragment was created without a feature_id argument, so the service is
        // never built with a null id.
        String featureIdArg = Objects.requireNonNull(arguments.getString("feature_id"));
        this.featureId = featureIdArg;
        this.service = new SponsorCategoriesFeed(
                this.requireActivity(),
                this.getLevel(),
                this.featureId);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, so no FilterEvent reaches a fragment without a
        // view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only once the view exists, because onEvent looks up views.
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers each FilterEvent here. It stores the selection and shows the filled icon
     * when any category is selected, the outline icon when none is. It then re-filters the list
     * and closes the panel.
     */
    public final void onEvent(FilterEvent event) {
        this.filteredCategories = event.getFilteredCategories();
        View root = this.getView();
        if (event.getFilteredCategories().isEmpty()) {
            FloatingActionButton fab = (FloatingActionButton) (root == null ? null : root.findViewById(R.id.filter_button));
            Resources resources = this.getResources();
            Bitmap bitmap = UiUtils.getTintedBitmap(
                    this.getActivity(),
                    R.drawable.floating_filter,
                    this.getThemer().getPrimaryTextColor());
            fab.setIconDrawable(new BitmapDrawable(resources, bitmap));
        } else {
            FloatingActionButton floatingActionButton =
                    (FloatingActionButton) (root == null ? null : root.findViewById(R.id.filter_button));
            Resources resources2 = this.getResources();
            Bitmap bitmap2 = UiUtils.getTintedBitmap(
                    this.getActivity(),
                    R.drawable.floating_filter_filled,
                    this.getThemer().getPrimaryTextColor());
            floatingActionButton.setIconDrawable(new BitmapDrawable(
                    resources2,
                    bitmap2));
        }
        // Filtering first means the list is already updated when the panel disappears.
        this.applyFilter();
        this.hideFilterPanel();
    }
}
