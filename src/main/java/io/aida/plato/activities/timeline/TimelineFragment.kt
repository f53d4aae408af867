/*
 * Shows one feature's timeline of posts in a list, lets the user narrow it by hashtag or by group
 * filters, and starts the flows that create text, photo, video and audio posts. onCreate reads the
 * arguments and the feature's PostConfig. onLayoutReady then calls loadContent, which builds the
 * adapter and picks either a local load or a filtered remote query. reload and refresh later call
 * refreshItems, which takes the same branch. groupIds and hashtag are the shared state that
 * decides that branch; the filter dialog, the filter chips and Clear All change groupIds and then
 * rebuild everything through loadContent. Capture and picker screens report back through
 * onActivityResult, which hands the media to NewPostActivity; a successful post sets needsRefresh
 * so the next refresh scrolls to the top, while EventBus events update single items in the adapter
 * as long as the view exists.
 */
package io.aida.plato.activities.timeline
import views.ViewIds

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.TimelineFeature

import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.ToastUtils
import app.util.UiUtils

import app.likes.ItemTypePair
import app.likes.ItemTypeRecord

import app.recycler.RecyclerUtils

import app.feed.GroupedScrollListener

import app.events2.RefreshAction

import app.feed2.Group
import app.feed2.GroupList
import app.feed2.TimelineAdapter
import app.feed2.PostConfig

import app.config.OrganisationLevel

import app.ui.base.BaseStarterFragment
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper

import app.json.JsonHelper
import app.json.Json

import de.greenrobot.event.EventBus

import io.aida.plato.activities.admin.AdminModalActivity
import io.aida.plato.activities.posts.FramedPhotoActivity
import io.aida.plato.activities.posts.NewPostActivity
import io.aida.plato.components.camera.CameraActivity
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.models.Notification2
import io.aida.plato.models.Post
import io.aida.plato.models.Rankable2
import io.aida.plato.models.TimelineList
import io.aida.plato.models.ProfileEntity
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

import com.crowdfire.cfalertdialog.CFAlertDialog
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.karumi.dexter.listener.single.BasePermissionListener
import com.pnikosis.materialishprogress.ProgressWheel

import java.io.File
import java.io.IOException
import java.util.Arrays
import java.util.UUID

/**
 * Extends BaseStarterFragment and overrides its hooks; level, themer, localiser, userService and
 * subscriptions come from that base class and are used throughout.
 */
class TimelineFragment : BaseStarterFragment() {
    /**
     * Null until loadContent builds it, and replaced on every loadContent. The event handlers and
     * cleanUp check for null, but refreshItems assumes an adapter already exists.
     */
    private var adapter: TimelineAdapter? = null
    private var featureId: String? = null
    /**
     * Replaced on every loadContent, together with the adapter and the scroll listener that
     * receives it.
     */
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Tinted once in onCreate with the theme's body text colour and set on more_icon in
     * applyTheme, so onCreate must run before applyTheme.
     */
    private lateinit var moreIcon: Bitmap
    /**
     * Created in onCreate for featureId and level. It serves local loads, remote fetches and
     * filtered queries, and it is handed to each scroll listener.
     */
    private var loader: TimelineFeature? = null
    /**
     * Taken from the "hashtag" argument. A non-null value forces the filtered path in loadContent
     * and refreshItems, and it is passed as "prefill" to every new-post screen.
     */
    private var hashtag: String? = null
    /**
     * Set when NewPostActivity returns RESULT_OK. The next successful refreshItems that has no
     * RefreshAction scrolls the list to position 0 and clears it; a refresh with an action leaves
     * it set.
     */
    private var needsRefresh = false
    /**
     * Rebuilt by loadContent only while groupIds is non-empty; otherwise the previous one stays
     * attached to the hidden chip row.
     */
    private var filterAdapter: TimelineFilterAdapter? = null
    /**
     * Built from the feature config in onCreate. It decides which post buttons are shown, which
     * groups the filter dialog offers, and the maximum video length.
     */
    private lateinit var timelineConfig: PostConfig
    /**
     * Active group filter ids. When the list is non-empty, buildGroupQueryParams returns a
     * non-empty map, and both loadContent and refreshItems take the filtered path.
     */
    private var groupIds: ArrayList<String> = ArrayList()
    /**
     * The selection being edited in the open filter dialog. It becomes groupIds on Apply.
     */
    private var pendingGroupIds: ArrayList<String> = ArrayList()
    /**
     * Media file waiting to be handed to NewPostActivity. Its path is saved in onSaveInstanceState
     * and restored in onCreate, so a photo capture result can still find the file after the
     * activity is recreated.
     */
    private var pendingFile: File? = null

    /**
     * Reads all arguments and config before any view work. The arguments bundle, "feature_id" and
     * a matching feature in the cached organisation are all required; a missing one throws at the
     * !! operators below.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored first so that onActivityResult, which can arrive after recreation, sees the
        // file of the capture that was in progress.
        savedInstanceState?.getString("pending_file_path")?.let { pendingFile = File(it) }
        val args = arguments
        featureId = args!!.getString("feature_id")
        hashtag = args.getString("hashtag")

        // A missing "group_ids" argument means the timeline starts unfiltered.
        groupIds  = args.getStringArrayList("group_ids") ?: ArrayList()


        val org = level.openCache(requireActivity()).cachedOrganisation
        // getFeatureById(...)!! throws if the cached organisation has no feature with this id.
        val feature = org.getFeatureById(featureId!!)!!
        val config = feature.config
        timelineConfig  = PostConfig(config)

        loader = TimelineFeature(requireActivity(), featureId!!, level)
        moreIcon = UiUtils.getTintedBitmap(context, R.drawable.expand_arrow, themer.bodyTextColor)
    }

    /**
     * Only pendingFile is persisted. Filter changes made in the dialog are not saved here, so a
     * recreated fragment starts again from the "group_ids" argument.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        pendingFile?.let { outState.putString("pending_file_path", it.absolutePath) }
    }

    override fun contentLayoutId(): Int {
        return R.layout.timeline
    }

    /**
     * loadContent reads the view through getView()!!, so it can only run once the layout exists.
     */
    override fun onLayoutReady() {
        loadContent()
    }

    /**
     * Rebuilds the whole list: the filter header, layout manager, scroll listener and a new
     * adapter. This is also how filter changes take effect. It picks its path with the same test
     * refreshItems uses: a hashtag or any group id means the filtered path.
     */
    fun loadContent() {


        // With active groups the "all posts" row is hidden and the chip row shows how many ids are
        // active. For example, groupIds of size 3 shows "3" in filter_count.
        if(groupIds.isNotEmpty()){
            getView()!!.findViewById<LinearLayout>(ViewIds.all_posts_container).visibility = View.GONE
            getView()!!.findViewById<LinearLayout>(ViewIds.filters_container).visibility = View.VISIBLE
            getView()!!.findViewById<TextView>(ViewIds.filter_count).text = groupIds.size.toString()
            getView()!!.findViewById<RecyclerView>(ViewIds.filters_list).layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            // Chips come from groupsAsFilters in config order, keeping only the groups whose id is
            // in groupIds. An id that is not in the config still filters the query but gets no
            // chip.
            filterAdapter = TimelineFilterAdapter(requireActivity(), GroupList(timelineConfig.groupsAsFilters.filter { groupIds.contains(it.id) }), themer, level)
            getView()!!.findViewById<RecyclerView>(ViewIds.filters_list).adapter = filterAdapter
        }else{
            getView()!!.findViewById<LinearLayout>(ViewIds.all_posts_container).visibility = View.VISIBLE
            getView()!!.findViewById<LinearLayout>(ViewIds.filters_container).visibility = View.GONE
        }

        // The filtered path starts the adapter with an empty TimelineList and fills it through
        // refreshItems(null). The unfiltered path shows what is stored locally and does not call
        // refresh here.
        if (hashtag != null || buildGroupQueryParams().isNotEmpty()){
            // filtered by hashtag or groups
            layoutManager = LinearLayoutManager(activity)
            // When hashtag is null an empty string is passed instead; refreshItems does the same
            // with hashtag ?: "".
            val hashtagFilter = if (hashtag == null) "" else hashtag!!

            // The listener receives the same hashtag and group params that refreshItems sends, so
            // it stays consistent with the query that fills this adapter.
            val onScrollListener = GroupedScrollListener(loader, view, layoutManager, false, hashtagFilter,buildGroupQueryParams())
            adapter = TimelineAdapter(requireActivity(), level,  featureId!!, TimelineList(), onScrollListener, requireView(), getView()!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet), groupIds)
            getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).layoutManager = layoutManager
            getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).setHasFixedSize(false)
            // The base class's wrapAdapter result is what the RecyclerView gets. The field keeps
            // the unwrapped adapter, which replaceAll, addItems and update are called on.
            getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).adapter = wrapAdapter(adapter!!)
            // Cleared first because loadContent runs again on every filter change and each run
            // adds a new listener. Without clearing, listeners built for an older filter would
            // keep receiving scroll events.
            getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).clearOnScrollListeners()
            getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).addOnScrollListener(onScrollListener)
            RecyclerUtils.disableChangeAnimations(getView()!!.findViewById<RecyclerView>(R.id.timeline_list))
            // Passing no action means the results are appended with addItems and a pending
            // needsRefresh scroll can apply.
            refreshItems(null);
        }else{
            // unfiltered timeline: show the locally available items first
            loader!!.loadInBackground(object : FragmentGuard<TimelineList>(this){
                // The success flag is not checked; whatever list the local load returns is shown.
                // On this path the server is queried only later, when reload or refresh calls
                // refreshItems.
                override fun onFragmentReady(success: Boolean, timelineItems: TimelineList) {
                    layoutManager = LinearLayoutManager(activity)
                    val onScrollListener = GroupedScrollListener(loader,view, layoutManager, false, "",buildGroupQueryParams())
                    adapter = TimelineAdapter(requireActivity(), level,  featureId!!, timelineItems, onScrollListener, requireView(), getView()!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet), groupIds)
                    getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).layoutManager = layoutManager
                    getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).setHasFixedSize(false)
                    getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).adapter = wrapAdapter(adapter!!)
                    getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).clearOnScrollListeners()
                    getView()!!.findViewById<RecyclerView>(ViewIds.timeline_list).addOnScrollListener(onScrollListener)
                    RecyclerUtils.disableChangeAnimations(getView()!!.findViewById<RecyclerView>(R.id.timeline_list))
                    // The tooltip check runs here for the unfiltered path, and in both callbacks
                    // of the filtered query in refreshItems.
                    showTooltipIfNeeded()
                }
            })
        }
    }

    /**
     * Nothing to refresh before loadContent has built an adapter.
     */
    override fun cleanUp() {
        super.cleanUp()
        if (adapter != null) {
            adapter!!.refreshHolders()
        }
    }

    /**
     * No action is passed, so items are appended rather than replaced, and a pending needsRefresh
     * scroll can apply.
     */
    override fun reload() {
        refreshItems(null)
    }

    /**
     * With an action the adapter's items are replaced. The action runs once the server answers,
     * whether with success or an error.
     */
    override fun refresh(action: RefreshAction) {
        refreshItems(action)
    }

    /**
     * Requires loadContent to have built the adapter, since every success path calls adapter!!.
     * Example: with no action and needsRefresh true, the items are added, the list smooth-scrolls
     * to 0 and the flag is cleared. With an action, the action runs first, replaceAll follows, and
     * needsRefresh is untouched.
     */
    fun refreshItems(refreshAction: RefreshAction?) {
        // Same branch test as loadContent, so a refresh always matches how the adapter was first
        // filled.
        if (hashtag == null && buildGroupQueryParams().isEmpty()) {
            // The list passed to onSuccess here is not used. After a successful fetch the list is
            // read again with loadInBackground, and that result is what reaches the adapter.
            loader!!.fetchRemote(object : ResultCallback<TimelineList>() {

                override fun onSuccess(timelineList: TimelineList) {
                    // The action runs before the adapter gets new data. It also runs in onError,
                    // so a caller waiting on it is released in both outcomes.
                    if (refreshAction != null) refreshAction.execute()

                    loader!!.loadInBackground(object : FragmentGuard<TimelineList>(this@TimelineFragment) {
                        override fun onFragmentReady(success: Boolean, data: TimelineList) {
                            if (refreshAction != null) {
                                adapter!!.replaceAll(data)
                            } else {
                                adapter!!.addItems(data)
                                if (needsRefresh) {
                                    getView()!!.findViewById<RecyclerView>(R.id.timeline_list).smoothScrollToPosition(0)
                                    needsRefresh = false
                                }
                            }
                        }
                    })
                }

                override fun onError(errors: List<String>) {
                    if (refreshAction != null) refreshAction.execute()
                }
            })
        }else {
            // hashtag and groups are both sent; either one alone is enough to reach this branch.
            val hashtagFilter = hashtag ?: ""

            // The overlay covers the list until the query answers; both callbacks below hide it
            // again.
            getView()!!.findViewById<LinearLayout>(ViewIds.loading_overlay_container).visibility = View.VISIBLE
            // Only the hashtag and the group params map come from this fragment's state; the other
            // three arguments are constant.
            loader!!.execute("", "", hashtagFilter, emptyMap(), buildGroupQueryParams(), object : ResultCallback<TimelineList>() {

                override fun onSuccess(timelineList: TimelineList) {
                    getView()!!.findViewById<LinearLayout>(ViewIds.loading_overlay_container).visibility = View.GONE
                    showTooltipIfNeeded()
                    if (refreshAction != null) refreshAction.execute()

                    // Same replace-or-append rule as the unfiltered branch: an action means
                    // replaceAll, no action means addItems plus the optional scroll to the top.
                    if (refreshAction != null) {
                        adapter!!.replaceAll(timelineList)
                    } else {
                        adapter!!.addItems(timelineList)
                        if (needsRefresh) {
                            getView()!!.findViewById<RecyclerView>(R.id.timeline_list).smoothScrollToPosition(0)
                            needsRefresh = false
                        }

                    }
                }

                // The overlay is hidden and the action still runs, so a failed query leaves the
                // screen usable and the caller released.
                override fun onError(errors: List<String>) {
                    showTooltipIfNeeded()
                    getView()!!.findViewById<LinearLayout>(ViewIds.loading_overlay_container).visibility = View.GONE
                    if (refreshAction != null) refreshAction.execute()
                }
            })
        }
    }

    /**
     * Installs the floating button and filter button click handlers, then binds the base
     * subscriptions with the themer.
     */
    override fun bindViews() {
        setupFabListeners()
        subscriptions.bind(this, themer)
    }

    /**
     * Hides both loading layers and stops the wheel so the list becomes visible.
     */
    override fun onContentShown() {
        getView()!!.findViewById<LinearLayout>(ViewIds.loading_container).visibility = View.GONE
        getView()!!.findViewById<LinearLayout>(ViewIds.loading_overlay_container).visibility = View.GONE
        getView()!!.findViewById<ProgressWheel>(ViewIds.progress_wheel).stopSpinning()
    }

    /**
     * Themes the header, the chip row, the floating buttons and the loading overlay, and sets the
     * localised labels. more_icon receives the bitmap tinted in onCreate.
     */
    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        themer.styleBodyText(listOf(
                getView()!!.findViewById<TextView>(ViewIds.all_posts_label),
                getView()!!.findViewById<TextView>(ViewIds.filters_label)
        ), emptyList())

        themer.styleSecondaryWithText(getView()!!.findViewById<TextView>(R.id.filter_count),
                listOf(getView()!!.findViewById<TextView>(ViewIds.filter_count)),
                emptyList())

        getView()!!.findViewById<RecyclerView>(R.id.filters_list).setBackgroundColor(themer.surfaceColor)
        themer.applyTextColor(listOf(getView()!!.findViewById<TextView>(R.id.filters_header)), themer.bodyTextColor)

        // floating buttons
        getView()!!.findViewById<FloatingActionsMenu>(R.id.fab_menu).setmAddButtonColorNormal(themer.primaryColor)
        getView()!!.findViewById<FloatingActionsMenu>(R.id.fab_menu).setmAddButtonPlusColor(themer.primaryTextColor)

        getView()!!.findViewById<FloatingActionButton>(R.id.fab_message).setColorNormal(themer.primaryColor)
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_message).setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_post, themer.primaryTextColor)))

        getView()!!.findViewById<FloatingActionButton>(R.id.fab_admin).setColorNormal(themer.primaryColor)
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_admin).setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_admin, themer.primaryTextColor)))

        getView()!!.findViewById<FloatingActionButton>(R.id.fab_photo).setColorNormal(themer.primaryColor)
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_photo).setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_camera, themer.primaryTextColor)))

        getView()!!.findViewById<FloatingActionButton>(R.id.fab_video).setColorNormal(themer.primaryColor)
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_video).setIconDrawable(BitmapDrawable(requireActivity().resources, UiUtils.getTintedBitmap(requireActivity(), R.drawable.floating_video, themer.primaryTextColor)))

        getView()!!.findViewById<FloatingActionButton>(R.id.fab_audio).setColorNormal(themer.primaryColor)
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_audio).setIconDrawable(BitmapDrawable(requireActivity().resources,UiUtils.getTintedBitmap(requireActivity(),R.drawable.mic, themer.primaryTextColor)))

        getView()!!.findViewById<ImageView>(ViewIds.more_icon).setImageBitmap(moreIcon)

        // Titles come from localiser keys; fab_audio is not given a title here.
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_message).title = localiser.getString("timeline.labels.message")

        getView()!!.findViewById<FloatingActionButton>(R.id.fab_photo).title = localiser.getString("timeline.labels.photo")
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_video).title = localiser.getString("timeline.labels.video")
        getView()!!.findViewById<FloatingActionButton>(R.id.fab_admin).title = localiser.getString("timeline.labels.admin")
        getView()!!.findViewById<TextView>(R.id.all_posts_label).text = localiser.getString("timeline.labels.filter_all_posts")
        getView()!!.findViewById<TextView>(R.id.filters_label).text = localiser.getString("timeline.labels.filters")
        // The loading overlay uses the card style with accent text, and the progress wheel below
        // uses the same accent colour.
        themer.styleCardWithAccentText(getView()!!.findViewById<View>(R.id.loading_overlay_container), Arrays.asList(getView()!!.findViewById<TextView>(R.id.loading_text)), ArrayList())
        getView()!!.findViewById<ProgressWheel>(R.id.progress_wheel).barColor = themer.accentTextColor
    }

    /**
     * Sets button visibility on every resume from the current user and PostConfig. Admins see
     * every button. For anyone else the admin button is hidden. Example: a non-admin whose groups
     * are all outside a non-empty allowPostingTo loses the whole menu. A null user skips that
     * check and gets only the per-type rules.
     */
    override fun onScreenResumed() {
        // role check
        val user = userService.currentUser()
        if (user != null && user.admin) {
            // user is admin
            getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu).visibility = View.VISIBLE
            getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_message).visibility = View.VISIBLE
            getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_photo).visibility = View.VISIBLE
            getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_video).visibility = View.VISIBLE
            getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_audio).visibility = View.VISIBLE
            getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_admin).visibility = View.VISIBLE
        } else {
            // user is not an admin
            getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_admin).visibility = View.GONE
            // All three must hold to hide the whole menu: a non-empty posting list, a logged-in
            // user, and none of that user's groups in the list. A null user falls through to the
            // per-type checks, and tapping a button then goes through AuthGuard.
            if (!timelineConfig.allowPostingTo.isEmpty() && user != null && !timelineConfig.allowPostingTo.hasMatchingGroup(user.groups)) {
                getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu).visibility = View.GONE
                getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_message).visibility = View.GONE
                getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_photo).visibility = View.GONE
                getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_video).visibility = View.GONE
                getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_audio).visibility = View.GONE
            } else {
                if (!timelineConfig.canPost()) {
                    // INVISIBLE rather than GONE, so the menu keeps its space in the layout while
                    // being neither shown nor tappable.
                    getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu).visibility = View.INVISIBLE
                }

                if (!timelineConfig.isPostText()) {
                    getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_message).visibility = View.GONE
                }
                if (!timelineConfig.isPostImage()) {
                    getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_photo).visibility = View.GONE
                }
                // One video button covers both recording and picking from the gallery, so it stays
                // visible if either is allowed; routeVideoAction chooses between them on tap.
                if (timelineConfig.isPostVideo() || timelineConfig.isPostVideoFromGallery()) {
                    //shown no need to hide
                }else{
                    getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_video).visibility = View.GONE
                }
                if (!timelineConfig.isPostAudio()) {
                    getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_audio).visibility = View.GONE
                }
            }
        }
        // The filter button appears only when the config defines groups that can act as filters;
        // the dialog builds its choices from that same list.
        if (timelineConfig.groupsAsFilters.isEmpty()){
            getView()!!.findViewById<RelativeLayout>(ViewIds.filter_button).visibility = View.GONE
        }else{
            getView()!!.findViewById<RelativeLayout>(ViewIds.filter_button).visibility = View.VISIBLE
        }
    }

    /**
     * This EventBus version delivers events to public methods named onEvent by parameter type.
     * Only records of the post type are handled; any other type leaves item null and is ignored.
     */
    fun onEvent(event: ItemTypeRecord) {
        var item : Post? = null
        if (event.type == Post.companion.typeName) {
            item = Post(Json.INSTANCE.parseObject( event.item))
        }
        // The adapter can still be null if an event arrives before loadContent's local load has
        // finished.
        if (adapter != null && item!=null) { //adapter was created
            adapter!!.update(item)
        }
    }

    /**
     * Pair events can carry a post, a notification or a profile. For a profile, a ProfileEntity is
     * built without reading event.item. Any unlisted type is ignored.
     */
    fun onEvent(event: ItemTypePair) {
        var item : Rankable2? = null
        if (event.type == Post.companion.typeName) {
            item = Post(Json.INSTANCE.parseObject( event.item))
        }else if (event.type == Notification2.getTypeName()) {
            item = Notification2(Json.INSTANCE.parseObject( event.item))
        }else if (event.type == ProfileEntity.getDefaultName()) {
            item = ProfileEntity()
        }
        if (adapter != null && item!=null) { //adapter was created
            adapter!!.update(item)
        }
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view's lifetime, paired with unregister in onDestroyView,
        // because the handlers update the adapter built for this view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Results are handled only when isReady() is true. Each media result launches NewPostActivity
     * under REQUEST_NEW_POST, with the hashtag as prefill and the feature id, and that screen's
     * RESULT_OK later sets needsRefresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isReady()) {
            when (requestCode) {
                REQUEST_VIDEO_CAPTURE -> if (resultCode == Activity.RESULT_OK) {
                    val intent = Intent(activity, NewPostActivity::class.java)
                    // The path comes from the capture screen's "video_path" extra; data!! relies
                    // on RESULT_OK always arriving with an Intent.
                    IntentExtrasBuilder(intent)
                        .putString("video_path", data!!.getStringExtra("video_path"))
                        .putLevel(level)
                        .putBoolean("post_video", true)
                        .putString("prefill", hashtag)
                        .putString("feature_id", featureId)
                        .applyExtras()

                    startActivityForResult(intent, REQUEST_NEW_POST)
                } else {
                    ToastUtils.showToast(activity, "Unable to access video")
                }
                // A gallery video is passed on as a content URI in "video_uri_path" rather than as
                // a file path.
                REQUEST_VIDEO_GALLERY -> if (resultCode == Activity.RESULT_OK && data != null) {
                    val uri = data.data
                    try {
                        val intent = Intent(activity, NewPostActivity::class.java)
                        IntentExtrasBuilder(intent)
                            .putParcelable("video_uri_path", uri)
                            .putLevel(level)
                            .putBoolean("post_video", true)
                            .putString("prefill", hashtag)
                            .putString("feature_id", featureId)
                            .applyExtras()
                        startActivityForResult(intent, REQUEST_NEW_POST)
                    } catch (e: IOException) {
                        ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }
                } else {
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
                // The recorder was started with pendingFile's path as "audio_path"; the path
                // forwarded here is the one it returns.
                REQUEST_AUDIO_CAPTURE -> if (resultCode == Activity.RESULT_OK) {
                    val intent = Intent(activity, NewPostActivity::class.java)
                    IntentExtrasBuilder(intent)
                        .putString("audio_path", data!!.getStringExtra("audio_path"))
                        .putLevel(level)
                        .putBoolean("post_audio", true)
                        .putString("prefill", hashtag)
                        .putString("feature_id", featureId)
                        .applyExtras()
                    startActivityForResult(intent, REQUEST_NEW_POST)
                } else {
                    ToastUtils.showToast(activity, "Unable to access audio")
                }
                // FramedPhotoActivity returns the image path in "path"; a cancelled result falls
                // through with no message.
                FRAMED_PHOTO_CAPTURE -> if (resultCode == Activity.RESULT_OK) {
                    val path = data!!.getStringExtra("path")
                    val intent = Intent(activity, NewPostActivity::class.java)
                    IntentExtrasBuilder(intent)
                        .putString("path", path)
                        .putLevel(level)
                        .putBoolean("post_image", true)
                        .putString("prefill", hashtag)
                        .putString("feature_id", featureId)
                        .applyExtras()
                    startActivityForResult(intent, REQUEST_NEW_POST)
                }
                // On success pendingFile's path is forwarded; on cancel the file is deleted. The
                // field is cleared in both cases so a later result cannot reuse the same file.
                REQUEST_PHOTO_CAPTURE -> {
                    if (resultCode == Activity.RESULT_OK) {
                        val intent = Intent(activity, NewPostActivity::class.java)
                        IntentExtrasBuilder(intent)
                            .putString("path", pendingFile!!.absolutePath)
                            .putLevel(level)
                            .putBoolean("post_image", true)
                            .putString("prefill", hashtag)
                            .putString("feature_id", featureId)
                            .applyExtras()
                        startActivityForResult(intent, REQUEST_NEW_POST)
                    } else {
                        pendingFile?.delete()
                    }
                    pendingFile = null
                }
                REQUEST_PHOTO_GALLERY -> if (resultCode == Activity.RESULT_OK && data != null) {
                    val uri = data.data
                    try {
                        // Decodes the full picture from the content URI and saves it again as a
                        // JPEG in the cache directory, so NewPostActivity receives a file path
                        // just as it does in the camera flows.
                        val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, uri)
                        if (bitmap != null) {
                            // Sets pendingFile to the new JPEG; an IOException raised while saving
                            // ends in the catch below with the failure toast.
                            saveBitmapToTempFile(bitmap)

                            val intent = Intent(activity, NewPostActivity::class.java)
                            IntentExtrasBuilder(intent)
                                .putString("path", pendingFile!!.absolutePath)
                                .putLevel(level)
                                .putBoolean("post_image", true)
                                .putString("prefill", hashtag)
                                .putString("feature_id", featureId)
                                .applyExtras()
                            startActivityForResult(intent, REQUEST_NEW_POST)
                            // Cleared after the hand-off; the file itself stays on disk for
                            // NewPostActivity to read.
                            pendingFile = null
                        } else {
                            ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        }
                    } catch (e: IOException) {
                        ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                        e.printStackTrace()
                    }
                } else {
                    ToastUtils.showToast(activity, localiser.getString("global.message.image_setting_failure"))
                }
                REQUEST_NEW_POST -> if (resultCode == Activity.RESULT_OK) {
                    // Picked up by the next refreshItems call that has no RefreshAction.
                    needsRefresh = true
                }
                else -> {
                }
            }
        }
    }

    /**
     * Called from bindViews. The hint icon is visible only while the menu is collapsed. Every
     * floating button routes to its own click method, and the filter button opens the dialog.
     */
    private fun setupFabListeners() {
        getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu).setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuExpanded() {
                getView()!!.findViewById<ImageView>(ViewIds.menu_hint_icon).visibility = View.GONE
            }

            override fun onMenuCollapsed() {
                getView()!!.findViewById<ImageView>(ViewIds.menu_hint_icon).visibility = View.VISIBLE
            }
        })
        getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_message).setOnClickListener { view -> onMessageClick(view) }
        getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_audio).setOnClickListener { view -> onAudioClick(view) }
        getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_admin).setOnClickListener { view -> onAdminClick(view) }
        getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_photo).setOnClickListener { view -> onPhotoClick(view) }
        getView()!!.findViewById<FloatingActionButton>(ViewIds.fab_video).setOnClickListener { view -> onVideoClick(view) }
        getView()!!.findViewById<RelativeLayout>(ViewIds.filter_button).setOnClickListener { showFilterDialog() }
    }

    /**
     * Handles taps in the photo sheet and closes the sheet before acting. "From gallery" asks for
     * READ_EXTERNAL_STORAGE and then opens a chooser for any image type, whose result comes back
     * as REQUEST_PHOTO_GALLERY. "Take photo" asks for CAMERA and opens FramedPhotoActivity. Only
     * the granted callbacks are overridden, so a denial leaves the screen as it is. Returning true
     * marks the click as handled.
     */
    private fun onPhotoSheetItemClick(a: TimelineFragment,item: MenuItem): Boolean {
        val bottomSheet = a.view!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet)
        if (bottomSheet.isSheetShowing) {
            val bottomSheet2 = a.view!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet)
            bottomSheet2.dismissSheet()
        }
        if (item.itemId == R.id.from_gallery) {
            Dexter.withActivity(a.activity)
                    .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {

                            val photoPickerIntent = Intent()
                            photoPickerIntent.type = "image/*"
                            photoPickerIntent.action = Intent.ACTION_GET_CONTENT
                            a.startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"),
                                    REQUEST_PHOTO_GALLERY)
                        }
                    }).check()
        } else if (item.itemId == R.id.take_photo) {
            Dexter.withActivity(a.activity)
                    .withPermission(Manifest.permission.CAMERA)
                    .withListener(object : BasePermissionListener() {
                        override fun onPermissionGranted(response: PermissionGrantedResponse) {
                            a.launchFramedPhoto()
                        }
                    }).check()
        }
        return true
    }

    /**
     * No permission is asked for here, because pickVideoFromGallery and recordVideo each request
     * their own.
     */
    private fun onVideoSheetItemClick(a: TimelineFragment,item: MenuItem): Boolean {
        val bottomSheet = a.view!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet)
        if (bottomSheet.isSheetShowing) {
            val bottomSheet2 = a.view!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet)
            bottomSheet2.dismissSheet()
        }
        if (item.itemId == R.id.from_gallery) {
           a.pickVideoFromGallery()
        } else if (item.itemId == R.id.take_video) {
            a.recordVideo()
        }
        return true
    }

    /**
     * Inflates the pick_image menu, replaces its titles with localised strings, and sends clicks
     * to onPhotoSheetItemClick.
     */
    private fun showPhotoSheet() {
        val bottomSheet = MenuSheetView(
                requireActivity(),
                MenuSheetView.MenuType.LIST,
                localiser.getString("timeline.labels.upload_photo"),
                MenuSheetView.OnMenuItemClickListener { item -> onPhotoSheetItemClick(this,item) })
        bottomSheet.inflateMenu(R.menu.pick_image)
        val menu = bottomSheet.getMenu()
        val fromGallery = menu.findItem(R.id.from_gallery)
        val takePhoto = menu.findItem(R.id.take_photo)
        fromGallery.setTitle(localiser.getString("timeline.labels.from_gallery"))
        takePhoto.setTitle(localiser.getString("timeline.labels.take_photo"))
        val layout = getView()!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet)
        layout.showWithSheetView(bottomSheet)
    }

    /**
     * Reached only when both recording and gallery picking are allowed; otherwise routeVideoAction
     * skips the sheet.
     */
    private fun showVideoSheet() {
        val bottomSheet = MenuSheetView(requireActivity(),
            MenuSheetView.MenuType.LIST,
            localiser.getString("timeline.labels.upload_video"),
            MenuSheetView.OnMenuItemClickListener { item -> onVideoSheetItemClick(this,item)
            })
        bottomSheet.inflateMenu(R.menu.pick_video)
        val menu = bottomSheet.getMenu()
        val fromGallery = menu.findItem(R.id.from_gallery)
        val takeVideo = menu.findItem(R.id.take_video)
        fromGallery.setTitle(localiser.getString("timeline.labels.from_gallery"))
        takeVideo.setTitle(localiser.getString("timeline.labels.take_photo"))
        val layout = getView()!!.findViewById<BottomSheetLayout>(ViewIds.bottom_sheet)
        layout.showWithSheetView(bottomSheet)
    }

    /**
     * Opens the framed camera without toolbar or status bar; its result returns as
     * FRAMED_PHOTO_CAPTURE.
     */
    private fun launchFramedPhoto() {
        val intent = Intent(activity, FramedPhotoActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .putString("feature_id", featureId)
            .putBoolean("hide_toolbar", true)
            .putBoolean("hide_status_bar", true).applyExtras()
        startActivityForResult(intent, FRAMED_PHOTO_CAPTURE)
    }

    /**
     * Every floating button passes its launch step as the lambda to AuthGuard.requireLogin,
     * together with the level.
     */
    private fun onMessageClick(v: View) {
        AuthGuard.requireLogin(activity, level) { launchNewPost() }
    }

    private fun onAdminClick(v: View) {
        AuthGuard.requireLogin(
                activity, level
        ) { launchAdminModal() }
    }

    /**
     * Started with startActivity, so no result comes back and this flow never sets needsRefresh.
     */
    private fun launchAdminModal() {
        val button = getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu)
        button.collapse()
        val intent = Intent(activity, AdminModalActivity::class.java)
        IntentExtrasBuilder(intent)
            .putLevel(level)
            .applyExtras()

        startActivity(intent)
    }

    private fun onAudioClick(v: View) {
        AuthGuard.requireLogin(activity, level) { launchAudioRecorder() }
    }

    /**
     * The recorder gets the path of a fresh .m4a temp file. pendingFile keeps that file, and
     * onActivityResult forwards the path the recorder returns.
     */
    private fun launchAudioRecorder() {
        //file created before launching
        val button = getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu)
        button.collapse()
        pendingFile = StorageFiles.createInternalTempFile(
                activity, level, ".m4a"
        )
        val intent = Intent(activity, AudioRecorderActivity::class.java)
        IntentExtrasBuilder(intent)
                .putString("audio_path", pendingFile?.absolutePath)
                .putLevel(level)
                .applyExtras()
        startActivityForResult(intent, REQUEST_AUDIO_CAPTURE)
    }

    private fun onVideoClick(v: View) {
        AuthGuard.requireLogin(activity, level) { routeVideoAction() }
    }

    /**
     * Both options allowed shows the sheet; only gallery opens the picker; only recording opens
     * the camera. If neither is allowed, nothing happens, which matches the hidden video button in
     * onScreenResumed.
     */
    private fun routeVideoAction() {
        val button = getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu)
        button.collapse()

        if(timelineConfig.isPostVideoFromGallery() && timelineConfig.isPostVideo()) {
            showVideoSheet()
        }else if(timelineConfig.isPostVideoFromGallery()) {
            pickVideoFromGallery()
        }else if(timelineConfig.isPostVideo()) {
            recordVideo()
        }
    }

    /**
     * After READ_EXTERNAL_STORAGE is granted, opens a chooser for any video type; the picked URI
     * returns as REQUEST_VIDEO_GALLERY.
     */
    private fun pickVideoFromGallery(){
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .withListener(object : BasePermissionListener() {
                    override fun onPermissionGranted(response: PermissionGrantedResponse) {
                        val pickPhoto = Intent()
                        pickPhoto.type = "video/*"
                        pickPhoto.action = Intent.ACTION_GET_CONTENT
                        startActivityForResult(
                                Intent.createChooser(pickPhoto, "Select Video"),
                                REQUEST_VIDEO_GALLERY
                        )
                    }
                }).check()
    }

    /**
     * Needs both CAMERA and RECORD_AUDIO. If only one is granted nothing happens, and report!!
     * relies on the report being non-null. CameraActivity receives maxVideoLength from the config
     * and runs only on Lollipop or later; older versions get a toast instead.
     */
    private fun recordVideo() {
        Dexter.withActivity(activity)
                .withPermissions(
                        Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
                )
                .withListener(object : BaseMultiplePermissionsListener() {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        if (report!!.areAllPermissionsGranted()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                val intent = Intent(activity, CameraActivity::class.java)
                                IntentExtrasBuilder(intent)
                                        .putInt("max_video_length", timelineConfig.maxVideoLength)
                                        .putString("feature_id", featureId)
                                        .applyExtras()
                                startActivityForResult(
                                        intent,
                                        REQUEST_VIDEO_CAPTURE
                                )
                            } else {
                                ToastUtils.showToast(
                                        activity,
                                        "Requires android 5.0 LOLLIPOP and above to record video"
                                )
                            }
                        }
                    }
                }).check()
    }

    /**
     * Collapses the menu before the photo sheet slides up over the list.
     */
    private fun onPhotoAllowed() {
        val button = getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu)
        button.collapse()
        showPhotoSheet()
    }

    private fun onPhotoClick(v: View) {
        AuthGuard.requireLogin(activity, level) { onPhotoAllowed() }
    }

    /**
     * Starts a text-only post: an empty path and both media flags false, with the same prefill and
     * feature id as the media flows.
     */
    private fun launchNewPost() {
        val button = getView()!!.findViewById<FloatingActionsMenu>(ViewIds.fab_menu)
        button.collapse()
        val intent = Intent(activity, NewPostActivity::class.java)
        IntentExtrasBuilder(intent)
            .putString("path", "")
            .putLevel(level)
            .putBoolean("post_image", false)
            .putBoolean("post_audio", false)
            .putString("prefill", hashtag)
            .putString("feature_id", featureId)
            .applyExtras()
        startActivityForResult(intent, REQUEST_NEW_POST)
    }

    /**
     * Writes the bitmap as a JPEG to a file in the cache directory, named with a random UUID
     * prefix, and points pendingFile at it. Any IOException propagates to the caller. The bitmap
     * passed in is returned unchanged.
     */
    @Throws(IOException::class)
    private fun saveBitmapToTempFile(bitmap: Bitmap): Bitmap {
        val outputDir = requireActivity().cacheDir
        val outputFile = File.createTempFile(UUID.randomUUID().toString(), ".jpg", outputDir)
        val dest = outputFile
        StorageFiles.saveBitmapAsJpeg(bitmap, dest)
        pendingFile = File(outputFile.path)
        return bitmap
    }

    /**
     * Opens a multi-choice dialog over groupsAsFilters. Ticks change only pendingGroupIds; Apply
     * copies them into groupIds, while Clear All empties groupIds; both then rebuild the list.
     */
    private fun showFilterDialog() {

        // A copy, so ticking boxes does not touch groupIds before Apply, and closing the dialog
        // any other way keeps the current filters.
        pendingGroupIds = ArrayList(groupIds)

        // create the builder
        val builder = CFAlertDialog
            .Builder(activity)
            .setDialogStyle(CFAlertDialog.CFAlertStyle.NOTIFICATION)
            .setTitle(localiser.getString("timeline.labels.filter"))

        // items and selections come from the same list in the same order, so dialog index i is
        // groupsAsFilters[i], the same index onFilterToggled uses.
        val items = timelineConfig.groupsAsFilters.map { it.name }.toTypedArray()

        // groups without a title are selected only when no filter is active
        val selections = timelineConfig.groupsAsFilters.map{
            if(it.name.isNullOrBlank()){
                groupIds.isEmpty()
            }else {
                groupIds.contains(it.id)
            }
        }.toBooleanArray()

        builder.setMultiChoiceItems(
            items,
            selections
        ) { dialog, position, selected -> onFilterToggled(dialog, position, selected) }

        val p1Color = themer.primaryTextColor
        val p1Text = "Apply"
        val p1btnColor = themer.primaryColor
        // Apply runs onFilterApplied and Clear All runs onFiltersCleared; both dismiss the dialog
        // after reloading.
        builder.addButton(p1Text, p1Color, p1btnColor,
            CFAlertDialog.CFAlertActionStyle.POSITIVE,
            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED
        ) { dialog, which -> onFilterApplied(dialog, which) }

        val p2text = "Clear All"
        builder.addButton(p2text, themer.primaryColor, themer.secondaryColor,
            CFAlertDialog.CFAlertActionStyle.DEFAULT,
            CFAlertDialog.CFAlertActionAlignment.JUSTIFIED
        ) { dialog, which -> onFiltersCleared(dialog, which) }



        // show the dialog
        builder.show()
    }

    /**
     * The index points into timelineConfig.groupsAsFilters, which has the same order as the dialog items.
     * Ticking a box changes only pendingGroupIds. Apply copies it to groupIds and reloads the
     * content.
     */
    private fun onFilterToggled(dialog: DialogInterface, selectedIndex: Int, selected: Boolean) {
        if (selected) {
            pendingGroupIds.add( timelineConfig.groupsAsFilters[selectedIndex].id)
        }else {
            pendingGroupIds.remove(timelineConfig.groupsAsFilters[selectedIndex].id)
        }
    }

    /**
     * Copied again so that toggles in a later dialog do not change groupIds through a shared list.
     */
    private fun onFilterApplied(dialog: DialogInterface, which: Int) {
        groupIds = ArrayList(pendingGroupIds)
        loadContent()
        dialog.dismiss()
    }

    /**
     * pendingGroupIds is ignored. With groupIds empty and no hashtag, loadContent switches to the
     * "all posts" header and the unfiltered local load.
     */
    private fun onFiltersCleared(dialog: DialogInterface, which: Int) {
        groupIds.clear()
        loadContent()
        dialog.dismiss()
    }

    /**
     * Example: groupIds ["1", "2"] gives {"group_id": ["1", "2"]}, and an empty list gives an
     * empty map. An empty map with a null hashtag is what selects the unfiltered path.
     */
    private fun buildGroupQueryParams(): Map<String, List<String>> {
        return if (groupIds.isNotEmpty()) {
            mapOf("group_id" to groupIds)
        }else {
            emptyMap()
        }
    }

    /**
     * Shows one chip for each active group filter in the horizontal filters_list; tapping a chip
     * removes that group through removeFilter.
     */
    inner class TimelineFilterAdapter(private val context: Context,private val groupFilters: GroupList,
                          private val themer: ThemeHelper,level: OrganisationLevel) : RecyclerView.Adapter<TimelineFilterAdapter.FilterViewHolder>() {
        private val inflater: LayoutInflater

        init {
            inflater = LayoutInflater.from(context)
            UiUtils.getTintedBitmap(context, R.drawable.faqs_more, themer.accentTextColor)
        }

        override fun getItemCount(): Int {
            return groupFilters.size
        }


        override fun onBindViewHolder(holder: FilterViewHolder, position: Int) {
            // Position indexes the GroupList already narrowed to active ids in loadContent.
            val filter = groupFilters[position]
            holder.filter = filter
            val dialTextView = holder.itemView.findViewById<TextView>(ViewIds.filter_item)
            val filter2 = holder.filter
            // The label is the group name followed by two spaces and an "x", which marks the chip
            // as removable.
            dialTextView.text = filter2?.name + "  x"
        }

        override fun onCreateViewHolder(parent: ViewGroup, position: Int): FilterViewHolder {
            val itemView = inflater.inflate(R.layout.timeline_filter_item, parent, false)
            return FilterViewHolder(itemView)
        }

        /**
         * The click listener is set once, when the holder is created, and reads holder.filter at
         * click time. A recycled holder therefore removes the group it is currently bound to.
         */
        inner class FilterViewHolder(itemView: View) : BaseViewHolder(itemView) {


            var filter: Group? = null

            init {
                val closeTextView = itemView.findViewById<View>(ViewIds.filter_item) as TextView
                closeTextView.setOnClickListener { view -> onFilterClicked(this@TimelineFragment,this, view) }
                styleViews()
            }

            fun styleViews() {
                themer.styleBodyText(listOf(itemView.findViewById<TextView>(R.id.filter_item)), emptyList())
            }

            private fun onFilterClicked(a: TimelineFragment,holder: FilterViewHolder, view: View) {
                val filter = holder.filter
                // filter is set in onBindViewHolder, which runs before the chip can be shown and
                // tapped.
                a.removeFilter(filter!!)

            }

        }
    }

    /**
     * Removes one id and rebuilds. Removing the last id empties groupIds, so loadContent shows the
     * "all posts" header and, without a hashtag, loads unfiltered.
     */
    fun removeFilter(filter: Group){

        groupIds.remove(filter.id)
        loadContent()

    }

    /**
     * Request codes for startActivityForResult. The values are distinct, and each one is matched
     * by one branch of the when in onActivityResult.
     */
    companion object {

        private val REQUEST_PHOTO_CAPTURE = 1000
        private val REQUEST_PHOTO_GALLERY = 1001
        private val REQUEST_NEW_POST = 1002
        private val REQUEST_VIDEO_CAPTURE = 1012
        private val REQUEST_VIDEO_GALLERY = 1020
        private val REQUEST_AUDIO_CAPTURE = 1022
        private val FRAMED_PHOTO_CAPTURE = 1023
    }
}
