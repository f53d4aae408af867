/*
 * Shows a scrolling list of timeline items for one feature, in either mode 0 (unpublished items)
 * or mode 1 (published items), as set by the fragment arguments. onCreate creates a
 * SocialRepository for the items and a TagsFeed for the social links. onLayoutReady loads the
 * stored items into a PageChangedEvent adapter that is paged by a GroupedScrollListener.
 * refreshItems fetches new data: mode 1 reloads the stored list after a remote fetch, while mode 0
 * rebuilds the adapter from the fetched feed. In mode 1, a floating menu offers a tweet button
 * built from the feature's handles. ItemTypeRecord events from EventBus remove matching items from
 * the list.
 */
package social

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.BaseStarterFragment
import de.greenrobot.event.EventBus
import app.likes.ItemTypeRecord
import app.feature.FragmentGuard
import app.feature.ResultCallback
import app.feature.SocialRepository
import app.feature.TagsFeed
import app.feed.GroupedScrollListener
import io.aida.plato.components.floatingactionbutton.FloatingActionButton
import io.aida.plato.components.floatingactionbutton.FloatingActionsMenu
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.Rankable2
import io.aida.plato.models.SocialLinks
import io.aida.plato.models.TimelineItemList
import io.aida.plato.models.Tweet
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.net.URLEncoder
import app.json.JsonHelper
import app.events2.RefreshAction as RefreshActionRunnable
import app.util.AuthGuard
import app.util.StringUtils
import app.util.UiUtils

class TimelineFragment : BaseStarterFragment() {
    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null until setupLoader or a mode 0 fetch has finished and built it.
     */
    private var adapter: PageChangedEvent? = null
    private var loadPending = false
    private var scrollListener: GroupedScrollListener<*>? = null
    private lateinit var tweetButton: FloatingActionButton
    private lateinit var overlay: View
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var loader: SocialRepository
    private lateinit var refresher: TagsFeed
    private lateinit var featureId: String
    private lateinit var menu: FloatingActionsMenu
    private lateinit var loadingContainer: View
    private var mode = 0
    /**
     * Holds the last SocialLinks applied, so refreshItems rebinds the tweet button only when a
     * fetch returns something different.
     */
    private var user = SocialLinks.empty()
    private var hashtags = ArrayList<String?>()

    override fun reload() {
        refreshItems(null)
    }

    protected fun setupLoader() {
        loader.loadInBackground(object : FragmentGuard<TimelineItemList>(this) {
            override fun onFragmentReady(localFilter: Boolean, result: TimelineItemList) {
                // A new layout manager and scroll listener are created together, because the
                // listener is built around this exact layout manager.
                layoutManager = LinearLayoutManager(activity)
                val listener = GroupedScrollListener(loader, view, layoutManager, false, "", emptyMap())
                adapter = PageChangedEvent(
                        requireActivity(), level, result, listener, requireView())
                recyclerView.setLayoutManager(layoutManager)
                recyclerView.setHasFixedSize(false)
                recyclerView.setAdapter(wrapAdapter(adapter!!))
                recyclerView.addOnScrollListener(listener)
                scrollListener = listener
                showTooltipIfNeeded()
            }
        })
    }

    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        menu.setmAddButtonColorNormal(themer.secondaryColor)
        tweetButton.setColorNormal(themer.secondaryColor)
        tweetButton.setIconDrawable(BitmapDrawable(UiUtils.getTintedBitmap(requireActivity(), R.drawable.twitter_selected, themer.primaryTextColor)))
        tweetButton.title = localiser!!.getString("social.labels.tweet")
    }

    override fun onLayoutReady() {
        setupLoader()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * An item counts when its published flag matches this page's mode: published for mode 1,
     * unpublished for mode 0. Example: a published tweet reaching a mode 0 page leaves item null,
     * so nothing is removed. Types other than post and tweet are ignored.
     */
    fun onEvent(event: ItemTypeRecord) {
        val itemType = event.type
        var item: Rankable2? = null
        if (itemType == InstagramPost.itemType()) {
            val post = InstagramPost(JsonHelper.parseObject(event.item))
            item = if (post.published!! && mode == 1 ||
                    !post.published!! && mode == 0) {
                post
            } else {
                null
            }
        } else if (event.type == Tweet.itemType()) {
            val tweet = Tweet(JsonHelper.parseObject(event.item))
            item = if (tweet.published!! && mode == 1 ||
                    !tweet.published!! && mode == 0) {
                tweet
            } else {
                null
            }
        }
        // Events that arrive before the first load has built the adapter are dropped.
        if (adapter != null && item != null) {
            adapter!!.remove(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = this.arguments!!
        // The feature_id argument is required, because the !! throws when it is absent.
        featureId = arguments.getString("feature_id")!!
        mode = arguments.getInt("mode")
        loader = SocialRepository(requireActivity(), featureId, level)
        refresher = TagsFeed(requireActivity(), featureId, level)
    }

    private fun setupTweetButton() {
        refresher.loadInBackground(object : FragmentGuard<SocialLinks>(this) {
            override fun onFragmentReady(modified: Boolean, result: SocialLinks) {
                // With no handles there is nothing to tweet, so the whole floating menu is hidden.
                if (result.twitterHandles.isEmpty()) {
                    menu.visibility = View.GONE
                } else {
                    menu.visibility = View.VISIBLE
                }
                // The click handler captures this load's result. Each call to setupTweetButton
                // replaces the handler, so the latest handles are used.
                tweetButton.setOnClickListener(View.OnClickListener {
                    AuthGuard.requireLogin(activity, level) {
                    menu.collapse()
                    // Example: handles ["@a", "@b"] are joined as "@a @b" and encoded as
                    // "%40a+%40b" before being placed in the text parameter.
                    val tweetUrl = String.format("https://twitter.com/intent/tweet?text=%s",
                            URLEncoder.encode(StringUtils.join(result.twitterHandles, " ")))
                    val tweetIntent = Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl))
                    val infos = requireActivity().packageManager.queryIntentActivities(tweetIntent, 0)
                    // If an installed app's package name contains the matched string, the intent
                    // is pinned to that app, and the last match wins. With no match, the system
                    // chooses which app handles the view intent.
                    for (info in infos) {
                        if (info.activityInfo.packageName.lowercase().contains("com.twitter")) {
                            tweetIntent.setPackage(info.activityInfo.packageName)
                        }
                    }
                    startActivity(tweetIntent)
                }
                })
            }
        })
    }

    override fun bindViews() {
        // The tweet menu exists only for mode 1. Mode 0 pages never set up the button or its
        // listener.
        if (mode == 1) {
            setupMenuListener()
            setupTweetButton()
        }
        subscriptions.bind(this, themer)
    }

    override fun contentLayoutId(): Int {
        return R.layout.social_feed
    }

    override fun initViews() {
        recyclerView = requireView().findViewById(R.id.list)
        tweetButton = requireView().findViewById(R.id.tweet_btn)
        overlay = requireView().findViewById(R.id.overlay)
        menu = requireView().findViewById(R.id.timeline_posts)
        loadingContainer = requireView().findViewById(R.id.loading_container)
        loadingContainer.visibility = View.GONE
    }

    override fun onDestroyView() {
        // Unregisters here to match the registration in onViewCreated, so events stop once the
        // view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun setupMenuListener() {
        menu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            override fun onMenuExpanded() {
                overlay.visibility = View.GONE
            }

            override fun onMenuCollapsed() {
                overlay.visibility = View.VISIBLE
            }
        })
    }

    override fun refresh(action: RefreshActionRunnable) = refreshItems(action)

    /**
     * In mode 1, a remote fetch is followed by a reload from the repository. A user refresh
     * (non-null action) replaces every item, while reload() stages the result as pending items
     * instead. In mode 0, the fetched feed becomes a brand-new adapter. In both modes, the social
     * links are fetched as well.
     */
    fun refreshItems(action: RefreshActionRunnable?) {
        if (mode == 1) {
            loader.fetchRemote(object : ResultCallback<TimelineItemList>() {
                override fun onSuccess(timelineItemList: TimelineItemList) {
                    // The action runs before the readiness check, so it still runs when the
                    // fragment is no longer ready to update its views.
                    action?.execute()
                    if (isReady()) {
                        loader.loadInBackground(object : FragmentGuard<TimelineItemList>(this@TimelineFragment) {
                            override fun onFragmentReady(localFilter: Boolean, result: TimelineItemList) {
                                if (action != null) {
                                    adapter!!.replaceAll(result)
                                } else {
                                    adapter!!.setPendingItems(result)
                                    if (loadPending) {
                                        adapter!!.reset()
                                        loadPending = false
                                    }
                                }
                            }
                        })
                    }
                }

                // On failure, only the caller's action runs and the current list stays as it is.
                override fun onError(errors: List<String>) {
                    action?.execute()
                }
            })
        } else {
            loader.fetchFeed(object : ResultCallback<TimelineItemList>() {
                override fun onSuccess(timelineItemList: TimelineItemList) {
                    action?.execute()
                    if (isReady()) {
                        layoutManager = LinearLayoutManager(activity)
                        val listener = GroupedScrollListener(loader, view, layoutManager, false, "", emptyMap())
                        adapter = PageChangedEvent(
                                requireActivity(), level, timelineItemList, listener, requireView())
                        recyclerView.setLayoutManager(layoutManager)
                        recyclerView.setHasFixedSize(false)
                        recyclerView.setAdapter(wrapAdapter(adapter!!))
                        // The previous scroll listener is removed first, so only the new adapter's
                        // listener is left paging the list.
                        scrollListener?.let { recyclerView.removeOnScrollListener(it) }
                        recyclerView.addOnScrollListener(listener)
                        scrollListener = listener
                        adapter!!.reset()
                    }
                }

                override fun onError(errors: List<String>) {
                    action?.execute()
                }
            })
        }

        // This fetch runs in both modes, but its result is applied only for mode 1 pages.
        refresher.fetchRemote(object : ResultCallback<SocialLinks>() {
            override fun onSuccess(result: SocialLinks) {
                if (isReady()) {
                    // rebind the tweet button only when the links changed
                    if (mode == 1 && user != result) {
                        user = result
                        setupTweetButton()
                    }
                }
            }

            override fun onError(errors: List<String>) {}
        })
    }
}
