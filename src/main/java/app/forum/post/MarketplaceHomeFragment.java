/*
 * Shows one forum category as a cover image above a three-column grid of its subcategories, and
 * reloads that category from the repository. onCreate reads feature_id from the arguments and
 * builds the ForumRepository, so it must run before updateRemote, which onLayoutReady and refresh
 * both call. A successful fetch replaces the held category only when the new one differs, then
 * rebuilds the grid and calls showTooltipIfNeeded. The public static accessors let the anonymous
 * fetch callback reach the private category field and methods, while initViews hides the view-all
 * label and applyTheme styles the card.
 */
package app.forum.post;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import app.feature.Callback;
import app.feature.ForumRepository;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.json.JsonObjectBuilder;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.util.TabLayoutFonts;

import io.aida.plato.components.aspectviews.CoverImageView;
import io.aida.plato.models.CategoryList5;
import io.aida.plato.models.CategoryInfo;
import io.aida.plato.models.CategoryList3;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ids.ViewIds;

public final class MarketplaceHomeFragment extends BaseStarterFragment {
    private ForumCategoryAdapter adapter;
    private String featureId;
    private ForumRepository presenter;
    /**
     * Starts as a category built from an empty JSON object, so the equality check in onSuccess has
     * a value to compare before the first fetch; any fetched category that differs replaces it.
     */
    private CategoryInfo category = new CategoryInfo(new JsonObjectBuilder().build());

    /**
     * Static accessors that take the fragment as an argument; the fetch callback uses them to read
     * and replace the category and to rerun grid setup and the tooltip check.
     */
    public static final CategoryInfo getCategory(MarketplaceHomeFragment $this) {
        return $this.category;
    }

    public static final void notifyDataChanged(MarketplaceHomeFragment $this) {
        $this.showTooltipIfNeeded();
    }

    public static final void updateCategories(MarketplaceHomeFragment $this) {
        $this.setupCategoryGrid();
    }

    public static final void setCategory(MarketplaceHomeFragment $this, CategoryInfo presentationSync) {
        $this.category = presentationSync;
    }

    /**
     * Rebuilds the screen from the current category on every call: it sets the cover, creates a
     * fresh 3-span GridLayoutManager, scroll listener and adapter, and attaches them to
     * categoryRecycler. It needs the fragment's view to exist and featureId to be set, because the
     * views it finds are cast and used without a null guard.
     */
    private final void setupCategoryGrid() {
        FragmentActivity activity = getActivity();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        View view = getView();
        ((CoverImageView) (view == null ? null : view.findViewById(ViewIds.coverImage))).setCover(this.category.getCover());
        CategoryAdapterListener categoryAdapterListener = new CategoryAdapterListener(gridLayoutManager);
        FragmentActivity hostActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
        CategoryList5 categories = this.category.getCategories();
        OrganisationLevel level = getLevel();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        String str = this.featureId;
        Intrinsics.checkNotNull((Object) str);
        this.adapter = new ForumCategoryAdapter(hostActivity, categories, level, categoryAdapterListener, requireView, str);
        // the adapter starts empty: the category set's list is handed to it as its first data
        this.adapter.setPendingItems(categories);
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.categoryRecycler))).setLayoutManager(gridLayoutManager);
        View view3 = getView();
        ((RecyclerView) (view3 == null ? null : view3.findViewById(ViewIds.categoryRecycler))).setHasFixedSize(true);
        View view4 = getView();
        RecyclerView recyclerView = (RecyclerView) (view4 == null ? null : view4.findViewById(ViewIds.categoryRecycler));
        ForumCategoryAdapter forumCategoryAdapter = this.adapter;
        Intrinsics.checkNotNull(forumCategoryAdapter);
        // The adapter goes through the base class's wrapAdapter before it is attached to the
        // recycler.
        recyclerView.setAdapter(wrapAdapter(forumCategoryAdapter));
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.marketplace_home;
    }

    @Override
    protected void onLayoutReady() {
        // A fetch starts each time the layout is ready; the grid is built only once that fetch
        // succeeds with a new category.
        updateRemote();
    }

    /**
     * Requires onCreate to have built the repository, or checkNotNull throws; results arrive
     * through the callback below.
     */
    public void updateRemote() {
        ForumRepository forumRepository = this.presenter;
        Intrinsics.checkNotNull(forumRepository);
        forumRepository.fetch(new Callback<CategoryList3>() {
            @Override
            public void onError(List<String> errors) {
            }

            @Override
            public void onSuccess(CategoryList3 data) {
                Intrinsics.checkNotNullParameter(data, "data");
                MarketplaceHomeFragment marketplaceHomeFragment = MarketplaceHomeFragment.this;
                // Results are applied only while isReady() holds; otherwise the response is
                // discarded.
                if (marketplaceHomeFragment.isReady()) {
                    CategoryInfo first = data.getSingle();
                    // A null result, or one equal to the held category, ends here, so a refresh
                    // that returns the same category does not rebuild the adapter.
                    if (first == null || Intrinsics.areEqual(MarketplaceHomeFragment.getCategory(MarketplaceHomeFragment.this), first)) {
                        return;
                    }
                    // The category must be stored before updateCategories, because
                    // setupCategoryGrid reads the cover and subcategories from this field.
                    MarketplaceHomeFragment.setCategory(MarketplaceHomeFragment.this, first);
                    MarketplaceHomeFragment.updateCategories(MarketplaceHomeFragment.this);
                    MarketplaceHomeFragment.notifyDataChanged(MarketplaceHomeFragment.this);
                }
            }
        });
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
        // A refresh action of any kind triggers the same fetch as the initial load.
        updateRemote();
    }

    @Override
    public void initViews() {
        // The view-all label is hidden here, although applyTheme still styles it.
        View view = getView();
        ((TextView) (view == null ? null : view.findViewById(ViewIds.viewAllCategories))).setVisibility(View.GONE);
    }

    @Override
    public void applyTheme() {
        // Styles the card and its two labels, then sets the label font, the link colour and the
        // translated heading; these calls come after styleCardWithText, so theirs are the last
        // values applied to those views.
        ThemeHelper themer = getThemer();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        TextView[] textViewArr = new TextView[2];
        View view = getView();
        textViewArr[0] = (TextView) (view == null ? null : view.findViewById(ViewIds.topCategoriesLabel));
        View view2 = getView();
        textViewArr[1] = (TextView) (view2 == null ? null : view2.findViewById(ViewIds.viewAllCategories));
        List<TextView> asList = Arrays.asList(textViewArr);
        Intrinsics.checkNotNullExpressionValue(asList, "asList<TextView>(top_categories_label, view_all_categories)");
        themer.styleCardWithText(requireView, asList, new ArrayList());
        View view3 = getView();
        ((TextView) (view3 == null ? null : view3.findViewById(ViewIds.topCategoriesLabel))).setTypeface(TabLayoutFonts.loadRobotoMedium(requireActivity()));
        View view4 = getView();
        ((TextView) (view4 == null ? null : view4.findViewById(ViewIds.viewAllCategories))).setTextColor(getThemer().getSecondaryColor());
        View view5 = getView();
        ((TextView) (view5 == null ? null : view5.findViewById(ViewIds.topCategoriesLabel))).setText(getLocaliser().translate("forum.labels.categories"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        Intrinsics.checkNotNull(arguments);
        this.featureId = arguments.getString("feature_id");
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String str = this.featureId;
        Intrinsics.checkNotNull((Object) str);
        this.presenter = new ForumRepository(activity, str, getLevel());
    }
}
