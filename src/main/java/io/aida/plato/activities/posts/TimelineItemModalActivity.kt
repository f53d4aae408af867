/*
 * Shows one timeline item, either a Post or a Notification2, in a modal screen. onCreate takes
 * everything from the intent extras: the item JSON when given, the ids, the show flags and the
 * type. For the Post type it creates a PostsFeed presenter and parses any data; for any other type
 * it parses the data as a Notification2. initViews then calls loadContent, which binds an already
 * parsed item directly and otherwise fetches it through loadPost with loading and retry overlays.
 * EventBus handlers refresh counts or close the modal, and pause and resume manage the holder's
 * media.
 */
package io.aida.plato.activities.posts

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import de.greenrobot.event.EventBus
import app.feature.Callback
import app.feature.ResultCallback
import app.feature.PostsFeed
import app.feed.FeedItem
import app.feed.TimelineViewHolder
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import app.util.AppBarHelper
import app.util.ToastUtils
import com.google.android.material.tabs.TabLayout
import com.karumi.dexter.R
import com.pnikosis.materialishprogress.ProgressWheel
import io.aida.plato.activities.navigation.ModalActivity
import io.aida.plato.models.IdentityHolder
import io.aida.plato.models.Notification2
import io.aida.plato.models.Post
import io.aida.plato.models.Rankable2
import io.aida.plato.app.R.id as ViewIds
import java.util.Arrays

class TimelineItemModalActivity : ModalActivity() {
    protected var retryOverlay: View? = null
    private var retryButton: Button? = null
    private var retryContainer: View? = null
    private var retryText: TextView? = null
    private var loadingContainer: View? = null
    private var loadingText: TextView? = null
    private var itemId: String? = null
    private var featureId: String? = null
    private var progressWheel: ProgressWheel? = null
    /**
     * Read straight from the intent extras in onCreate; Bundle.getBoolean yields false for a
     * missing key.
     */
    private var showLikes: Boolean = false
    private var showComments: Boolean = false
    private var showShare: Boolean = false

    private var containerView: View? = null
    private var tabLayout: TabLayout? = null
    /**
     * Holds either a Post or a Notification2. It is set in onCreate when data is passed, and
     * otherwise by a successful loadPost.
     */
    private var post: Rankable2? = null
    private var itemDetailView: TimelineViewHolder<Rankable2>? = null
    /**
     * Comes from the type extra and decides both how onCreate parses the data and which onEvent
     * branches run.
     */
    private var type: String? = null
    private var presenter: PostsFeed? = null

    /**
     * Blank for null or zero: 5 gives "5", while 0 and null give an empty string.
     */
    private fun formatCount(count: Int?): String{
        return if(count != null && count != 0) count.toString() else ""
    }

    /**
     * Each call wraps containerView in a new holder, resets it, binds post at position 0 and
     * requests a layout pass for the bound content. post must be non-null.
     */
    private fun buildPostView() {
        itemDetailView = TimelineViewHolder(
                this.containerView!!,
                this.level,
                this,
                this.themer,
                false,
                false,
                this.showComments,
                this.showLikes,
                this.showShare,
                null,
                null,
                ArrayList()
        )

        itemDetailView!!.resetViews()
        itemDetailView!!.setItemAndBind(0, this.post!!)
        itemDetailView!!.itemView.requestLayout()
    }

    override fun getFeatureTitle(): String = ""

    override fun getLayoutResId(): Int = io.aida.plato.app.R.layout.timeline_item


    override fun onActionTriggered() {
        enableActions()
    }

    /**
     * Hides the content and retry overlay and spins the wheel while the fetch runs. The callbacks
     * below then reveal either the retry overlay or the bound content. Uses the presenter that
     * onCreate creates only for the Post type.
     */
    protected fun loadPost(retry: Boolean) {
        containerView!!.setVisibility(View.GONE)
        retryOverlay!!.setVisibility(View.GONE)
        loadingOverlay!!.setVisibility(View.VISIBLE)
        progressWheel!!.spin()
        presenter!!.fetchRaw(itemId!!, object : ResultCallback<String>() {


            override fun onError(errors: List<String>?) {
                // The retry button shown with this overlay calls loadPost again, as set up in
                // initViews.
                ToastUtils.showToast(this@TimelineItemModalActivity, localiser.getString("post.message.loading_error"))
                loadingOverlay!!.setVisibility(View.GONE)
                retryOverlay!!.setVisibility(View.VISIBLE)
            }

            override fun onSuccess(data: String) {
                // A fetched item is always parsed as a Post and bound before the container is
                // shown.
                post = Post(JsonHelper.parseObject(data))
                buildPostView()
                loadingOverlay!!.setVisibility(View.GONE)
                containerView!!.setVisibility(View.VISIBLE)
            }
        })
    }

    protected var loadingOverlay: View? = null

    /**
     * Binds at once when onCreate already parsed the item from the data extra, and fetches by id
     * only when it did not.
     */
    private fun loadContent() {
        if (this.post != null) {
            buildPostView()
        } else {
            loadPost(true)
        }
    }

    override fun initViews() {
        containerView = findViewById(R.id.container)
        tabLayout = findViewById(ViewIds.tabs)
        loadingOverlay = findViewById(ViewIds.loading_overlay)
        loadingContainer = findViewById(ViewIds.loading_container)
        loadingText = findViewById(ViewIds.loading_text)
        progressWheel = findViewById(ViewIds.progress_wheel)
        retryOverlay = findViewById(ViewIds.retry_overlay)
        retryContainer = findViewById(ViewIds.retry_container)
        retryText = findViewById(ViewIds.retry_text)
        retryButton = findViewById(ViewIds.retry)

        // Both overlays start hidden, so only loadPost toggles them.
        loadingOverlay!!.setVisibility(View.GONE)
        retryOverlay!!.setVisibility(View.GONE)

        retryButton!!.setOnClickListener { loadPost(true) }

        val appBarLayout = findViewById<View>(ViewIds.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBarLayout)
        loadContent()
    }

    override fun applyTheme() {
        // All views here are dereferenced with !!, so this needs initViews to have run.
        themer.applyCardGradient(containerView!!)
        tabLayout!!.setBackgroundColor(themer.dividerColor)
        tabLayout!!.setSelectedTabIndicatorColor(themer.tabTextColor)

        themer.styleSecondaryButtons(Arrays.asList(retryButton!!))
        themer.styleCardWithAccentText(retryContainer!!, Arrays.asList(retryText!!), ArrayList<TextView>())
        themer.styleCardWithAccentText(loadingContainer!!, Arrays.asList(loadingText!!), ArrayList<TextView>())

        progressWheel!!.setBarColor(themer.accentTextColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The extras bundle is required, and the !! throws when it is absent.
        val extras = intent.getExtras()!!
        val data = extras.getString("data")
        itemId = extras.getString("item_id")
        featureId = extras.getString("feature_id")

        this.showLikes = extras.getBoolean("show_likes")
        this.showComments = extras.getBoolean("show_comments")
        this.showShare = extras.getBoolean("show_share")

        this.type = extras.getString("type")

        // For the Post type, passed data takes priority over item_id, and the launch is rejected
        // only when both are missing.
        if (this.type == Post.companion.typeName) {
            presenter = PostsFeed(this, level, featureId!!)

            if (data != null) {
                this.post = Post(JsonHelper.parseObject(data))
            } else if (this.itemId == null)
                throw RuntimeException("Either data or item_id should be present")
        }else{
            // Any other type is parsed as a Notification2, so the data extra must be present or
            // the !! throws.
            this.post = Notification2(JsonHelper.parseObject(data!!))
        }
        // (LevelActivity registers this activity on the event bus in onStart.)
    }

    override fun onDestroy() {
        // Ends EventBus delivery before the activity is torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * EventBus calls this for every ItemTypePair. The item is parsed as the type this screen
     * shows, and its countValue and kind are written through formatCount into the holder's like
     * and comment count views. The holder must already be bound.
     */
    fun onEvent(event: ItemTypePair) {
        var item: IdentityHolder? = null;
        if(this.type == Post.companion.typeName)
            item = Post(JsonHelper.parseObject(event.item))

        if(this.type == Notification2.getTypeName())
            item = Notification2(JsonHelper.parseObject(event.item))

        if(item != null) {
            itemDetailView!!.getLikeCount().text = formatCount(item.countValue)
            itemDetailView!!.getCommentsCount().text = formatCount(item.kind)
        }
    }

    override fun onPause() {
        // The holder exists only once an item has been bound, hence the null check before
        // releasing video and audio.
        if(itemDetailView != null) {
            itemDetailView!!.releaseVideo()
            itemDetailView!!.releaseAudio()
        }
        super.onPause()
    }

    override fun onScreenResumed() {
    }

    override fun onResume() {
        super.onResume()
        // Safe call, since the holder may still be missing on resume.
        itemDetailView?.playVideo()
    }

    fun onEvent(event: ItemTypeRecord) {
        // Both the event and this screen must be of the Post type, so a Notification2 view is
        // never closed here. The modal closes when the recorded post equals the shown one through
        // Post's equals.
        if (event.type == Post.companion.typeName && this.type == Post.companion.typeName)
            if (this.post != null && Post(JsonHelper.parseObject(event.item)) == this.post)
                closeModal()
    }
}
