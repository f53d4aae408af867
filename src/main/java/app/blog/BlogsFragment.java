/*
 * Shows a feature's blog list and keeps it in step with the server and with app-wide events.
 * onCreate reads the feature id from the arguments and builds the repository. onLayoutReady then
 * loads the list in the background and wires a new feed adapter and scroll listener into the
 * RecyclerView. Each resume fetches from the server and rebuilds the list only when the result
 * differs from the list last shown. While the view exists the fragment is registered on the
 * EventBus, and blog updates and deletions patch the current adapter in place.
 */
package app.blog;
import app.views.ViewIds;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.diff.DiffCallback;
import app.events2.RefreshAction;
import app.feature.BlogRepository;
import app.feature.FragmentGuard;
import app.feature.ResultCallback;
import app.feed.BaseFilterAdapter;
import app.feed.GroupedScrollListener;
import app.json.JsonHelper;
import app.likes.ItemTypePair;
import app.likes.ItemTypeRecord;
import app.recycler.RecyclerUtils;
import app.sync.SyncRepository;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import com.flipboard.bottomsheet.BottomSheetLayout;
import de.greenrobot.event.EventBus;

import io.aida.plato.activities.blog.PostNewBlogActivity;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Blog;
import io.aida.plato.models.BlogList;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Organisation;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class BlogsFragment extends BaseStarterFragment {
    /**
     * Created in onCreate, so it exists before onLayoutReady or refresh use it.
     */
    private BlogRepository adapter;
    /**
     * Taken from the "feature_id" argument; reads before it is set throw an uninitialized-property
     * exception.
     */
    private String featureId;
    /**
     * Replaced on every load. It stays null until the first load finishes, and the event handlers
     * ignore events while it is null.
     */
    private BlogFeedAdapter controller;

    /**
     * The list currently shown; refresh compares fresh server data against it to decide whether to
     * rebuild.
     */
    private BlogList feature;
    /**
     * Kept so that a rebuild can detach the previous listener before attaching the new one.
     */
    private GroupedScrollListener scrollListener;
    /**
     * Passes a callback to AuthGuard.requireLogin that opens the new-post screen, carrying the
     * organisation level and the feature id as extras.
     */
    private static final void onAddBlogClicked(final BlogsFragment this$0, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        AuthGuard.requireLogin(this$0.getActivity(), this$0.getLevel(), ()->{
                Intent intent = new Intent(this$0.getActivity(), PostNewBlogActivity.class);
                IntentExtrasBuilder intentExtraBuilder = new IntentExtrasBuilder(intent).putLevel(this$0.getLevel());
                String featureId = this$0.featureId;
                if (featureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }
                intentExtraBuilder.putString("feature_id", featureId).applyExtras();
                this$0.startActivity(intent);
            });

    }

    /**
     * Can run more than once (first layout, then each changed refresh). Each run builds a fresh
     * layout manager, scroll listener and feed adapter rather than reusing the old ones.
     */
    private final void setupRecyclerView() {
        SyncRepository adapter = this.adapter;
        Intrinsics.checkNotNull(adapter);
        adapter.loadInBackground(new FragmentGuard<BlogList>(this) {
            @Override
            public void onFragmentReady(boolean fresh, BlogList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                FragmentActivity activity = BlogsFragment.this.getActivity();
                LinearLayoutManager linearLayoutInflater = new LinearLayoutManager(activity);
                // Stored before the adapter is built, because the adapter and later refresh
                // comparisons both read this field.
                BlogsFragment.this.feature = data;
                GroupedScrollListener scrollListener = new GroupedScrollListener(BlogsFragment.this.adapter, BlogsFragment.this.getView(), linearLayoutInflater, false, "", Collections.emptyMap());
                FragmentActivity hostActivity = BlogsFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                BlogList blogList = BlogsFragment.this.feature;
                Intrinsics.checkNotNull(blogList);
                View snackbarRootView = BlogsFragment.this.requireView();
                Intrinsics.checkNotNullExpressionValue(snackbarRootView, "requireView()");
                OrganisationLevel level = BlogsFragment.this.getLevel();
                String str = BlogsFragment.this.featureId;
                if (str == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                }
                View view1 = BlogsFragment.this.getView();
                // The adapter needs the bottom sheet; if the view or the sheet is missing, the
                // null check below throws.
                View bottomsheet = view1 == null ? null : view1.findViewById(ViewIds.bottomsheet);
                Intrinsics.checkNotNullExpressionValue(bottomsheet, "bottomsheet");
                BlogFeedAdapter controller = new BlogFeedAdapter(hostActivity, blogList, scrollListener, snackbarRootView, level, str, (BottomSheetLayout) bottomsheet);
                BlogsFragment.this.controller = controller;
                // the adapter starts empty: the loaded list is handed to it as its first data
                controller.setPendingItems(blogList);
                View view2 = BlogsFragment.this.getView();
                ((RecyclerView) (view2 == null ? null : view2.findViewById(ViewIds.list))).setLayoutManager(linearLayoutInflater);
                View view3 = BlogsFragment.this.getView();
                ((RecyclerView) (view3 != null ? view3.findViewById(ViewIds.list) : null)).setHasFixedSize(true);
                View view4 = BlogsFragment.this.getView();
                BlogFeedAdapter feedAdapter = BlogsFragment.this.controller;
                Intrinsics.checkNotNull(feedAdapter);
                ((RecyclerView) (view4 == null ? null : view4.findViewById(ViewIds.list))).setAdapter(BlogsFragment.this.wrapAdapter(feedAdapter));
                View view5 = BlogsFragment.this.getView();
                RecyclerView list = (RecyclerView) (view5 != null ? view5.findViewById(ViewIds.list) : null);
                // Without this removal, each rebuild would leave an extra listener from an earlier
                // load still reacting to scrolls.
                if (BlogsFragment.this.scrollListener != null) {
                    list.removeOnScrollListener(BlogsFragment.this.scrollListener);
                }
                list.addOnScrollListener(scrollListener);
                BlogsFragment.this.scrollListener = scrollListener;
                // Runs only after the list is attached, so the tooltip appears once content
                // exists.
                BlogsFragment.this.showTooltipIfNeeded();
            }
        });
    }

    @Override
    protected void onLayoutReady() {
        setupRecyclerView();
    }

    @Override
    public void onScreenResumed() {
        // An empty action: the resume path only needs the fetch and the possible rebuild.
        refresh(new RefreshAction() {
            @Override
            public void execute() {
            }
        });
    }

    @Override
    public void refresh(final RefreshAction action) {
        SyncRepository adapter2 = this.adapter;
        Intrinsics.checkNotNull(adapter2);

        adapter2.fetchRemote(new ResultCallback<BlogList>() {
            @Override
            public void onError(List<String> errors) {
            }

            @Override
            public void onSuccess(BlogList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                if (action != null) {
                    action.execute();
                }
                if (BlogsFragment.this.isReady() && !Intrinsics.areEqual(BlogsFragment.this.feature, data)) {
                    BlogsFragment.this.setupRecyclerView();
                }
            }
        });
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void initViews() {
        // Reads the feature from the cached organisation. If the id is not found, the config is
        // null and BlogDisplaySettings falls back to defaults, which hide the add button.
        OrganisationLevel level = getLevel();
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        Organisation organisation = level.openCache(activity).getCachedOrganisation();
        String str = this.featureId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        Feature foundFeature = organisation.getFeatureById(str);
        FeatureConfig foundSettings = foundFeature == null ? null : foundFeature.getConfig();
        BlogDisplaySettings blogDisplaySettings = new BlogDisplaySettings(foundSettings );
        if (blogDisplaySettings.isUserBlogsEnabled()) {
            View view = getView();
            ((FloatingActionButton) (view == null ? null : view.findViewById(ViewIds.addButton)))
                    .setOnClickListener(v -> {
                        onAddBlogClicked(BlogsFragment.this, v);
            });
        } else {
            View view2 = getView();
            ((FloatingActionButton) (view2 == null ? null : view2.findViewById(ViewIds.addButton))).setVisibility(View.GONE);
        }
        // Binds the fragment's subscriptions with the current themer.
        getSubscriptions().bind(this, getThemer());
    }

    @Override
    protected void onContentShown() {
        View view = getView();
        ((LinearLayout) (view == null ? null : view.findViewById(R.id.loading_container))).setVisibility(View.GONE);
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(R.id.list))).setVisibility(View.VISIBLE);
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View view = getView();
        themer.applyCardGradient(view == null ? null : view.findViewById(R.id.bottomsheet));
        View view5 = getView();
        ((FloatingActionButton) (view5 == null ? null : view5.findViewById(ViewIds.addButton)))
                .setColorNormal(getThemer().getSecondaryColor());
        View view6 = getView();
        ((FloatingActionButton) (view6 == null ? null : view6.findViewById(ViewIds.addButton))).
                setIconDrawable(new BitmapDrawable(UiUtils.getTintedBitmap(requireActivity(), R.drawable.plus_black, getThemer().getPrimaryTextColor())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        Intrinsics.checkNotNull(extras);
        String string = extras.getString("feature_id");
        Intrinsics.checkNotNull(string);
        Intrinsics.checkNotNullExpressionValue(string, "extras!!.getString(\"feature_id\")!!");
        featureId = string;
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String str = featureId;
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        this.adapter = new BlogRepository(activity, str, getLevel());
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so events are delivered only while the
        // view exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * For an event whose type is the blog type, parses the item JSON into a Blog and merges it
     * into the adapter. Items count as the same entry when their identities are equal. Events
     * arriving before the first load, or of other types, are skipped.
     */
    public final void onEvent(ItemTypePair event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (this.controller != null && Intrinsics.areEqual(event.getType(), Blog.companion.getTypeName())) {
            BaseFilterAdapter baseFilterAdapter = this.controller;
            Intrinsics.checkNotNull(baseFilterAdapter);
            baseFilterAdapter.updateWith(
                    new Blog(JsonHelper.INSTANCE.parseObject(event.getItem())), new DiffCallback<Blog>() {
                        @Override
                        public boolean isSameItem(Blog t1, Blog t22) {
                            Intrinsics.checkNotNullParameter(t1, "t1");
                            Intrinsics.checkNotNullParameter(t22, "t2");
                            return Intrinsics.areEqual(t1.getIdentity(), t22.getIdentity());
                        }
                    });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Registered after the base setup so handlers can reach a created view; undone in
        // onDestroyView.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.blogs;
    }

    /**
     * a deleted blog is removed from the list; records of other types, or any arriving before
     * the adapter exists, are dropped
     */
    public final void onEvent(ItemTypeRecord event) {
        Intrinsics.checkNotNullParameter(event, "event");
        Blog blog = null;
        // Parsing happens only for blog records, so JSON of other item types is never turned into
        // a Blog.
        if (Intrinsics.areEqual(event.getType(), Blog.companion.getTypeName()) ) {
            blog = new Blog(JsonHelper.INSTANCE.parseObject(event.getItem()));
        }
        BaseFilterAdapter baseFilterAdapter = this.controller;
        if (baseFilterAdapter != null && blog != null) {
            BaseFilterAdapter baseFilterAdapter2 = this.controller;
            Intrinsics.checkNotNull(baseFilterAdapter2);
            baseFilterAdapter2.remove(blog);
        }
    }
}
