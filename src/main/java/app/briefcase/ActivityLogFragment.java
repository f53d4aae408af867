/*
 * Shows a recent-activity feed in a recycler list that two toggle buttons can narrow to polls or
 * images. The activeFilters list is shared by the toggle handlers, the fetch in loadFeed, each new
 * paged scroll listener and applyTheme. Every filter change goes through setupList, which starts a
 * fetch and installs a fresh empty adapter, layout manager and scroll listener. Fetches are
 * numbered, so only the newest response fills the adapter and hides the progress wheel. While the
 * view exists, bus events whose type matches the post type are parsed into posts and passed to the
 * current adapter's update.
 */
package app.briefcase;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ActivityLogRepository;
import app.feature.Callback;

import com.pnikosis.materialishprogress.ProgressWheel;

import app.util.UiUtils;

import app.likes.ItemTypePair;
import app.likes.ItemTypeRecord;

import io.aida.plato.models.Post;
import io.aida.plato.models.TimelineList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.List;

import app.json.JsonHelper;

import app.recycler.RecyclerUtils;

import app.feed.PagedFeedScrollListener;

import de.greenrobot.event.EventBus;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

public final class ActivityLogFragment extends BaseStarterFragment {
    /**
     * Created in onCreate. It runs the first-page fetch and is handed to each new scroll listener
     * for later pages.
     */
    private ActivityLogRepository feedPresenter;
    private CardAdapter adapter;
    /**
     * Kept so setupList can detach the previous listener before attaching a new one. Without this,
     * every rebuild would leave another listener on the same RecyclerView.
     */
    private PagedFeedScrollListener currentScrollListener;
    /**
     * Raised by each loadFeed call. Callbacks capture their own value and compare it with this
     * field to tell the newest fetch from older ones.
     */
    private int feedRequestId;
    private ProgressWheel progressWheel;
    private RecyclerView recyclerView;
    /**
     * Holds the tokens "Polls" and "Image", each present at most once because the handlers add a
     * token only when it is missing. The same list object is passed to the fetch and to every
     * scroll listener.
     */
    private final ArrayList<String> activeFilters = new ArrayList<String>();
    private ImageView pollsButton;
    private ImageView imagesButton;
    /**
     * The four tinted bitmaps are built once in initViews. Each button swaps between its plain and
     * its selected bitmap.
     */
    private Bitmap pollsIcon;
    private Bitmap pollsSelectedIcon;
    private Bitmap imagesSelectedIcon;
    private Bitmap imagesIcon;
    private View listHeader;

    @Override
    protected int contentLayoutId() {
        return R.layout.activity_log;
    }

    /**
     * Toggles "Polls": when absent it is added and the selected icon is shown, otherwise it is
     * removed and the plain icon returns. The list is then rebuilt with the new filter set.
     * Example: [] becomes ["Polls"] on the first tap and [] again on the second.
     */
    private static final void onPollsFilterClicked(ActivityLogFragment fragment, View view) {
        if (!fragment.activeFilters.contains("Polls")) {
            fragment.pollsButton.setImageBitmap(fragment.pollsSelectedIcon);
            fragment.activeFilters.add("Polls");
        } else {
            fragment.pollsButton.setImageBitmap(fragment.pollsIcon);
            fragment.activeFilters.remove("Polls");
        }

        fragment.setupList();
    }

    /**
     * Same toggle as for polls, but for the "Image" token and the gallery icons. Both filters can
     * be active at once, for example ["Polls", "Image"].
     */
    private static final void onImagesFilterClicked(ActivityLogFragment fragment, View view) {
        if (!fragment.activeFilters.contains("Image")) {
            fragment.imagesButton.setImageBitmap(fragment.imagesSelectedIcon);
            fragment.activeFilters.add("Image");
        } else {
            fragment.imagesButton.setImageBitmap(fragment.imagesIcon);
            fragment.activeFilters.remove("Image");
        }

        fragment.setupList();
    }

    /**
     * Bound to the list header. It resets both icons and empties the filters in one step, then
     * rebuilds the list.
     */
    private static final void onClearFiltersClicked(ActivityLogFragment fragment, View view) {
        fragment.imagesButton.setImageBitmap(fragment.imagesIcon);
        fragment.pollsButton.setImageBitmap(fragment.pollsIcon);
        fragment.activeFilters.clear();
        fragment.setupList();
    }

    /**
     * Shows and spins the wheel, then numbers the request. Example: two quick filter taps start
     * fetches 1 and 2. If response 1 arrives after fetch 2 has started, 1 != 2, so it is ignored
     * and the wheel stays up for fetch 2.
     */
    private void loadFeed() {
        this.progressWheel.setVisibility(View.VISIBLE);
        this.progressWheel.spin();
        final int requestId = ++this.feedRequestId;
        this.feedPresenter.fetchRecentActivityLog(new Callback<TimelineList>() {
            @Override
            public void onSuccess(TimelineList data) {
                // A result for a fragment that is no longer ready, or for an older fetch, is dropped.
                if (!isReady() || requestId != feedRequestId) {
                    return;
                }

                // The fetched page goes to whichever adapter the field holds at callback time,
                // which is the one setupList installed after starting this fetch.
                adapter.setPendingItems(data);
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onError(List<String> data) {
                if (!isReady() || requestId != feedRequestId) {
                    return;
                }

                // On error only the wheel is hidden, so the adapter keeps the empty list it was
                // created with.
                progressWheel.setVisibility(View.GONE);
            }
        }, activeFilters);
    }

    private void refreshFeed() {
        setupList();
    }

    private void setupList() {
        // The fetch starts before the new adapter is assigned below. Because onSuccess reads the
        // adapter field when it runs, the latest fetch's response that arrives after this method
        // returns goes to that new adapter. Responses of earlier fetches are dropped.
        loadFeed();

        // The new adapter starts with an empty timeline. Its first items come from the pending
        // fetch through setPendingItems, and later pages come from the scroll listener.
        TimelineList timelineItems = new TimelineList();
        FragmentActivity activity = getActivity();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        PagedFeedScrollListener scrollListener = new PagedFeedScrollListener(this.feedPresenter,
                getView(),
                linearLayoutManager,
                false,
                this.activeFilters);
        // requireActivity and requireView throw if the fragment is detached or has no view, so
        // this method depends on being reached only after the layout is ready, as onLayoutReady
        // and the click handlers ensure.
        Context context = requireActivity();
        OrganisationLevel level = this.getLevel();
        View requireView = this.requireView();
        this.adapter = new CardAdapter(context, level, timelineItems, scrollListener, requireView, null);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setHasFixedSize(false);
        // The RecyclerView receives the base class's wrapped adapter, while the field keeps the
        // raw CardAdapter for update and pauseAllCards.
        this.recyclerView.setAdapter(this.wrapAdapter(this.adapter));
        // The field is null on the first build, when no listener has been attached yet.
        if (this.currentScrollListener != null) {
            this.recyclerView.removeOnScrollListener(this.currentScrollListener);
        }
        this.currentScrollListener = scrollListener;
        this.recyclerView.addOnScrollListener(scrollListener);
        RecyclerUtils.disableChangeAnimations(this.recyclerView);
    }

    @Override
    protected void onLayoutReady() {
        this.refreshFeed();
        this.showTooltipIfNeeded();
    }

    @Override
    public void cleanUp() {
        super.cleanUp();
        if (this.adapter != null) {
            this.adapter.pauseAllCards();
        }

    }

    @Override
    public void bindViews() {
        this.pollsButton.setOnClickListener(view -> onPollsFilterClicked(ActivityLogFragment.this, view));
        this.imagesButton.setOnClickListener(view -> onImagesFilterClicked(ActivityLogFragment.this, view));
        this.listHeader.setOnClickListener(view -> onClearFiltersClicked(ActivityLogFragment.this, view));

    }

    @Override
    public void initViews() {
        this.recyclerView = (RecyclerView)this.requireView().findViewById(R.id.list);
        this.progressWheel = (ProgressWheel)this.requireView().findViewById(R.id.progress_wheel);
        this.progressWheel.setVisibility(View.GONE);
        this.pollsButton = (ImageView)this.requireView().findViewById(R.id.polls);
        this.imagesButton = (ImageView)this.requireView().findViewById(R.id.images);
        this.listHeader = this.requireView().findViewById(R.id.list_header);
        this.pollsIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.poll_filter, this.getThemer().getAccentTextColor());
        this.pollsSelectedIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.poll_filter_selected, this.getThemer().getAccentTextColor());
        this.imagesSelectedIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.gallery_selected, this.getThemer().getAccentTextColor());
        this.imagesIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.gallery, this.getThemer().getAccentTextColor());
        this.progressWheel.setBarColor((this.getThemer().getAccentTextColor()));
    }

    @Override
    public void applyTheme() {
        ThemeHelper themer = this.getThemer();
        View view = this.requireView();
        themer.applyCardGradient(view);
        if (this.activeFilters.contains("Polls")) {
            this.pollsButton.setImageBitmap(this.pollsSelectedIcon);
        } else {
            this.pollsButton.setImageBitmap(this.pollsIcon);
        }

        if (this.activeFilters.contains("Image")) {
            this.imagesButton.setImageBitmap(this.imagesSelectedIcon);
        } else {
            this.imagesButton.setImageBitmap(this.imagesIcon);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
        Context context = this.requireActivity();
        OrganisationLevel level = this.getLevel();
        this.feedPresenter = new ActivityLogRepository(context, level);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    public void onFragmentVisible() {}

    /**
     * Greenrobot EventBus delivers events to methods named onEvent by parameter type. Items of any
     * other type give a null post and are ignored, and nothing happens before the first adapter
     * exists.
     */
    public void onEvent(ItemTypePair event) {
        Post post = Intrinsics.areEqual(event.getType(), Post.companion.getTypeName()) ? new Post(JsonHelper.INSTANCE.parseObject(event.getItem())) : null;
        if (this.adapter != null) {
            if (post != null) {
                this.adapter.update(post);
            }
        }
    }

    /**
     * Same handling as for ItemTypePair, applied to record events.
     */
    public void onEvent(ItemTypeRecord event) {
        Post post = Intrinsics.areEqual(event.getType(), Post.companion.getTypeName()) ? new Post(JsonHelper.INSTANCE.parseObject(event.getItem())) : null;
        if (this.adapter != null) {
            if (post != null) {
                this.adapter.update(post);
            }
        }
    }

}
