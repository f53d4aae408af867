/*
 * Shows one post in a modal screen. onCreate reads the item and feature ids from the intent
 * extras. It takes the like, comment and share flags from that feature's PostConfig and creates a
 * PostsFeed presenter. initViews then looks up the views and starts loadPost, which fetches the
 * post's raw JSON, parses it into a Post and binds it through a TimelineViewHolder. EventBus
 * handlers refresh the shown counts or close the modal when a matching post is recorded, and pause
 * and resume release and restart the holder's media.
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
import app.feature.OrganisationRepository
import app.feature.PostsFeed
import app.feed.FeedItem
import app.feed.TimelineViewHolder
import app.json.JsonHelper
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import app.util.AppBarHelper
import app.util.ToastUtils
import app.feed2.PostConfig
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

class PostModalActivity : ModalActivity() {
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
     * Copied from the feature's PostConfig in onCreate and passed positionally to
     * TimelineViewHolder in buildPostView.
     */
    private var showLikes: Boolean = false
    private var showComments: Boolean = false
    private var showShare: Boolean = false

    private var containerView: View? = null
    private var tabLayout: TabLayout? = null
    /**
     * Stays null until loadPost succeeds, so onEvent(ItemTypeRecord) checks it before comparing.
     */
    private var post: Rankable2? = null
    private var itemDetailView: TimelineViewHolder<Rankable2>? = null
    /**
     * Fixed to the Post type name in onCreate, which picks the branch both onEvent handlers take.
     */
    private var type: String? = null
    private var presenter: PostsFeed? = null

    /**
     * Hides empty counts: 3 gives "3", while both 0 and null give an empty string.
     */
    private fun formatCount(count: Int?): String{
        return if(count != null && count != 0) count.toString() else ""
    }

    /**
     * Makes a fresh holder over containerView on each call, resets it and binds the post at
     * position 0, since only one item is shown. It then requests a layout pass so the newly bound
     * content is measured. Requires post to be set.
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
     * Only the loading overlay is visible while the fetch runs. One of the callbacks then swaps it
     * for the retry overlay or the content. Needs presenter and itemId from onCreate and the views
     * from initViews.
     */
    protected fun loadPost(retry: Boolean) {
        containerView!!.setVisibility(View.GONE)
        retryOverlay!!.setVisibility(View.GONE)
        loadingOverlay!!.setVisibility(View.VISIBLE)
        progressWheel!!.spin()
        presenter!!.fetchRaw(itemId!!, object : ResultCallback<String>() {


            override fun onError(errors: List<String>?) {
                // The retry overlay shown next holds the button that initViews wires to call
                // loadPost again.
                ToastUtils.showToast(this@PostModalActivity, localiser.getString("post.message.loading_error"))
                loadingOverlay!!.setVisibility(View.GONE)
                retryOverlay!!.setVisibility(View.VISIBLE)
            }

            override fun onSuccess(data: String) {
                post = Post(JsonHelper.parseObject(data))
                // Binding happens before the container becomes visible, so the content appears
                // already filled.
                buildPostView()
                loadingOverlay!!.setVisibility(View.GONE)
                containerView!!.setVisibility(View.VISIBLE)
            }
        })
    }

    protected var loadingOverlay: View? = null

    private fun loadContent() {
        // Always fetches, because this activity receives only an id through its extras.
        loadPost(true)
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

        // Both overlays start hidden, and loadPost decides which one shows.
        loadingOverlay!!.setVisibility(View.GONE)
        retryOverlay!!.setVisibility(View.GONE)

        retryButton!!.setOnClickListener { loadPost(true) }

        val appBarLayout = findViewById<View>(ViewIds.appbarlayout) as ViewGroup
        AppBarHelper.setup(appBarLayout)
        loadContent()
    }

    override fun applyTheme() {
        // Every view is dereferenced with !!, so this works only after initViews has filled them.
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

        val extras = intent.getExtras()!!
        itemId = extras.getString("item_id")
        featureId = extras.getString("feature_id")

        // The feature comes from the cached organisation, and the !! throws if no feature has that
        // id.
        val feature = OrganisationRepository(this, level).getCachedOrganisation().getFeatureById(featureId!!)!!
        val postConfig = PostConfig(feature.getConfig())

        this.showLikes = postConfig.isShowLikes
        this.showComments = postConfig.isShowComments
        this.showShare = postConfig.isShowShare
        presenter = PostsFeed(this, level, featureId!!)
        type = Post.companion.typeName

        // A missing item_id is rejected with a RuntimeException, after the feature lookup has
        // already run.
        if (this.itemId == null)
            throw RuntimeException("item_id should be present")

        // (LevelActivity registers this activity on the event bus in onStart.)
    }

    override fun onDestroy() {
        // Stops EventBus delivery before teardown, so no handler runs against this activity
        // afterwards.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * EventBus calls this for each posted ItemTypePair. The event's JSON is parsed as the current
     * type, and its countValue and kind go through formatCount into the holder's like and comment
     * count views. The holder must already be built.
     */
    fun onEvent(event: ItemTypePair) {
        var item: IdentityHolder? = null
        if (this.type == Post.companion.typeName)
            item = Post(JsonHelper.parseObject(event.item))

        if (this.type == Notification2.getTypeName())
            item = Notification2(JsonHelper.parseObject(event.item))

        if (item != null) {
            itemDetailView!!.getLikeCount().text = formatCount(item.countValue)
            itemDetailView!!.getCommentsCount().text = formatCount(item.kind)
        }
    }

    override fun onPause() {
        // The holder is null until the first successful load, so media is released only when it
        // exists.
        if (itemDetailView != null) {
            itemDetailView!!.releaseVideo()
            itemDetailView!!.releaseAudio()
        }
        super.onPause()
    }

    override fun onScreenResumed() {
    }

    override fun onResume() {
        super.onResume()
        // Safe call, because the holder may not be built yet when the activity resumes.
        itemDetailView?.playVideo()
    }

    fun onEvent(event: ItemTypeRecord) {
        // Closes the modal when a Post record event carries a post equal to the one shown; == uses
        // Post's equals.
        if (event.type == Post.companion.typeName && this.type == Post.companion.typeName)
            if (this.post != null && Post(JsonHelper.parseObject(event.item)) == this.post)
                closeModal()
    }
}
