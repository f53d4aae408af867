/*
 * Shows a single presentation with its cover, slide count, slide list, description, like control
 * and comment control. loadData reads the feature from the level cache and picks the item by id.
 * It uses the lesson collection for "LearningModule" features and the presentation list otherwise,
 * and fetches the single item from the server when the cached data lacks it. Clicks open the
 * slides or comments modal, or toggle a like through likeStore. A successful like or unlike is
 * posted as an ItemTypePair on EventBus, and onEvent rebinds the screen whenever an event carries
 * the shown presentation.
 */
package app.presentation

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feature.LessonRepository
import app.feature.PresentationListRepository
import app.feature.PresentationRepository
import app.feature.FragmentGuard
import app.likes.ItemTypePair
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.config.PreferenceStore
import de.greenrobot.event.EventBus
import app.ui.base.RetryLoadingFragment
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.feature.ResultCallback
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.presentations.SlidesModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.ItemCollection
import io.aida.plato.models.Presentation
import io.aida.plato.models.PresentationList
import io.aida.plato.models.UserItem
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.util.Locale

/**
 * Most handlers here dereference presentation with !!, so they rely on a load having completed
 * before they run.
 */
class PresentationFragment : RetryLoadingFragment() {

    //views
    lateinit var containerView: View
        /**
         * Other classes can read the root content view, but only initViews assigns it.
         */
        private set
    private lateinit var startContainer: RelativeLayout
    private lateinit var coverImage: CoverImageView
    private lateinit var slideCount: TextView
    private lateinit var startLabel: TextView
    private lateinit var description: TextView
    private lateinit var list: RecyclerView
    private lateinit var bottomBar: LinearLayout
    private lateinit var bottomBarBorder: View
    //data
    private lateinit var learningModuleLoader: LessonRepository
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var adapter: SlidesAdapter
    private lateinit var presentationLoader: PresentationListRepository
    /**
     * Stays null until loadData, fetchContent or onEvent sets it, and each of those replaces it
     * wholesale.
     */
    var presentation: Presentation? = null
    //like
    private var activity : FragmentActivity? = null
    /**
     * The three icons are tinted with the theme's secondary colour in onCreate; likedIcon marks a
     * presentation that the local store holds as liked.
     */
    private var likeIcon: Bitmap? = null
    private var commentIcon: Bitmap? = null
    private var likedIcon: Bitmap? = null
    /**
     * Sends like and unlike requests and keeps a local record of liked items, looked up by
     * presentation identity.
     */
    private lateinit var likeStore: PresentationRepository
    private lateinit var likeCount : TextView
    private lateinit var likeButton : ImageView
    private lateinit var commentButton: ImageView
    private lateinit var commentsCount: TextView

    override fun contentLayoutId(): Int {
        return R.layout.presentation
    }

    override fun initViews() {
        containerView = requireView().findViewById(R.id.container)
        coverImage = requireView().findViewById(R.id.cover_image)
        slideCount = requireView().findViewById(R.id.slide_count)
        startLabel = requireView().findViewById(R.id.start_label)
        startContainer = requireView().findViewById(R.id.start_container)
        bottomBar = requireView().findViewById(R.id.bottom_bar)
        bottomBarBorder = requireView().findViewById(R.id.bottom_bar_border)

        list = requireView().findViewById(R.id.list)

        likeButton = requireView().findViewById(R.id.like)
        likeCount = requireView().findViewById(R.id.like_count)
        description = requireView().findViewById(R.id.description)

        commentButton = requireView().findViewById(R.id.comment)
        commentsCount = requireView().findViewById(R.id.comments_count)

        // Uses the bitmaps built in onCreate, so those must exist before this runs or the buttons
        // get null images.
        commentButton.setImageBitmap(commentIcon)
        likeButton.setImageBitmap(likeIcon)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getFeatureId()!! throws here if the fragment has no feature id.
        presentationLoader = PresentationListRepository(requireActivity(), getFeatureId()!!, level)
        learningModuleLoader = LessonRepository(requireActivity(), getFeatureId()!!,
            level)
        layoutManager = LinearLayoutManager(getActivity())
        this.activity = getActivity()
        likeIcon = UiUtils.getTintedBitmap(activity!!, R.drawable.like, themer.getSecondaryColor())
        commentIcon = UiUtils.getTintedBitmap(activity!!, R.drawable.comments, themer.getSecondaryColor())
        likedIcon = UiUtils.getTintedBitmap(activity!!, R.drawable.like_filled, themer.getSecondaryColor())
        likeStore = PresentationRepository(activity!!, level, getFeatureId()!!)
    }

    override fun applyTheme() {
        super.applyTheme()
        val themer = themer
        themer.applyCardGradient(requireView())
        // Only slideCount and description take the accent text style; the empty list passes no
        // further views.
        themer.styleCardWithAccentText(containerView, listOf(slideCount, description), ArrayList())
        slideCount.alpha = 0.8f
        startLabel.text = localiser.getString("presentation.labels.start")
        themer.applySecondaryStyle(bottomBar, listOf(startLabel, likeCount, commentsCount))
        // The one-pixel-style border takes the body text colour rather than a secondary colour.
        themer.getBodyTextColor().also { bottomBarBorder.setBackgroundColor(it) }
    }

    override fun bindViews() {
        startContainer.setOnClickListener { v ->
            val slideshow = presentation!!.getSlideshow()
            // A tap is ignored when there is no slideshow or it has zero slides, so the modal
            // never opens empty.
            if(slideshow == null || slideshow.slideCount <= 0){
                return@setOnClickListener
            }
            val intent = Intent(getActivity(), SlidesModalActivity::class.java)
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("feature_id", getFeatureId())
                .putString("presentation", presentation!!.toString())
                .applyExtras()
            requireActivity().startActivity(intent)
        }

        commentButton.setOnClickListener { v ->
            val intent = Intent(activity, CommentsModalActivity::class.java)
            // The comments modal gets the whole presentation plus its identity and TYPE, so
            // comments can be keyed to this item.
            IntentExtrasBuilder(intent)
                .putLevel(level)
                .putString("data", presentation!!.toString())
                .putString("identity", presentation!!.identity)
                .putString("feature_id", getFeatureId())
                .putString("type", Presentation.TYPE)
                .applyExtras()
            activity!!.startActivity(intent)
        }

        likeButton.setOnClickListener{ v ->
            AuthGuard.requireLogin(activity, level) {
                updateLike()
            }
        }
    }

    // Likes the presentation if the user has no stored like for it, otherwise removes the like.
    private fun updateLike() {
        val presentation = presentation!!
        // This record pairs the attendee identity with the item id; it is saved after a successful
        // like and deleted after a successful unlike.
        val likedItem = UserItem(JsonObjectBuilder()
            .putString("user_id", PreferenceStore.getAttendeeIdentity(activity!!, level))
            .putString("item_id", presentation.identity)
            .build())

        // Whether to like or unlike is decided from the local store alone, not from server state.
        val storedItem = likeStore.findItem(presentation.identity)
        if(storedItem == null){
            // The like path is optimistic: the filled icon shows at once and the button dims to
            // 0.5 while the request runs. An error restores the outline icon.
            showLikedIcon()
            likeButton.alpha = 0.5f
            likeStore.like(presentation, object : ResultCallback<String>() {
                override fun onSuccess(result: String) {
                    likeButton.alpha = 1f
                    likeStore.saveItem(likedItem)
                    showLikedIcon()
                    // Posting the server result lets onEvent in every registered fragment rebind
                    // with fresh counts, this one included.
                    EventBus.getDefault().post(ItemTypePair(result, Presentation.TYPE))
                }

                override fun onError(errors: MutableList<String>?) {
                    likeButton.alpha = 1f
                    ToastUtils.showToast(activity, localiser.getString("connection.message.error"))
                    showUnlikedIcon()
                }
            })
        } else {
            // The unlike path changes the icon only on success, so on error the button stays
            // filled and just regains full opacity.
            likeButton.alpha = 0.5f
            likeStore.unlike(presentation, object : ResultCallback<String>() {
                override fun onSuccess(result: String) {
                    likeButton.alpha = 1f
                    likeStore.deleteItem(likedItem)
                    showUnlikedIcon()
                    EventBus.getDefault().post(ItemTypePair(result, Presentation.TYPE))
                }

                override fun onError(errors: MutableList<String>?) {
                    likeButton.alpha = 1f
                    ToastUtils.showToast(activity, localiser.getString("connection.message.error"))
                }
            })
        }
    }

    /**
     * Syncs the icon with the local like record, for example after the presentation is rebound.
     */
    private fun updateLikeIcon() {
        if(likeStore.findItem(presentation!!.identity) != null){
            showLikedIcon()
        } else {
            showUnlikedIcon()
        }
    }

    override fun loadData(forceRefresh: Boolean) {
        // The feature is looked up in the cached organisation, and the trailing !! throws if that
        // id is absent.
        val cache = level.openCache(requireActivity())
        val feature = cache.getCachedOrganisation().getFeatureById(getFeatureId()!!)!!
        if(feature.isType("LearningModule")){
            learningModuleLoader.loadInBackground(object : FragmentGuard<ItemCollection>(this) {
                override fun onFragmentReady(fromCache: Boolean, result: ItemCollection) {
                    // For lesson collections the presentation is searched as a variant by item id
                    // instead of by identity in a plain list.
                    presentation = result.findVariantById(getItemId())
                    if(presentation == null){
                        // On a cache miss the content comes from the server instead, and that path
                        // binds the presentation itself on success.
                        fetchContent(true)
                    } else {
                        bindPresentation()
                    }
                    // Runs in both branches, even while a server fetch is still pending.
                    showTooltipIfNeeded()
                }
            })
        } else {
            presentationLoader.loadInBackground(object : FragmentGuard<PresentationList>(this) {
                public override fun onFragmentReady(fromCache: Boolean, result: PresentationList) {
                    presentation = result.findByIdentity(getItemId())
                    if(presentation == null){
                        fetchContent(true)
                    } else {
                        bindPresentation()
                    }
                    showTooltipIfNeeded()
                }
            })
        }
    }

    private fun bindPresentation() {

        // Callbacks and EventBus events can arrive after the view is gone, so binding stops unless
        // the base class reports the fragment ready.
        if(!isReady()){
            return
        }
        val presentation = presentation!!
        // Binding assumes a slideshow exists; getSlideshow()!! throws if it is null.
        val slideshow = presentation.getSlideshow()!!
        if(slideshow.hasCover()){
            coverImage.visibility = View.VISIBLE
            coverImage.setCover(slideshow.cover)
        } else {
            coverImage.visibility = View.GONE
        }
        val slideCount = slideshow.slideCount
        // With 12 slides and a label of "slides" this gives "12 SLIDES", upper-cased in the device
        // locale.
        val slideCountLabel = localiser.getString("presentation.labels.slides").uppercase(Locale.getDefault())
        this.slideCount.text = "$slideCount $slideCountLabel"

        // A new adapter is built on every bind, so a rebind from onEvent replaces the whole slide
        // list.
        adapter = SlidesAdapter(requireActivity(), level, getFeatureId()!!, presentation, slideshow)
        list.visibility = View.VISIBLE
        list.layoutManager = layoutManager
        list.setHasFixedSize(true)
        list.adapter = wrapAdapter(adapter)

        // The comment count comes from kind and the like count from countValue, and each is
        // formatted so that zero shows as blank.
        commentsCount.text = formatCount(presentation.kind)
        likeCount.text = formatCount(presentation.countValue)
        // The like icon is refreshed only for a logged-in user; otherwise it keeps the outline
        // icon set in initViews.
        AuthGuard.ifLoggedIn(activity, level) {
            updateLikeIcon()
        }

        if(StringUtils.hasText(slideshow.description)){
            description.visibility = View.VISIBLE
            description.text = slideshow.description
        } else {
            description.visibility = View.GONE
        }
    }

    /**
     * A count of 5 gives "5", while 0 gives an empty string so that no number sits next to the
     * icon.
     */
    private fun formatCount(count: Int?): String {
        return if(count == 0) "" else count.toString()
    }

    // Loads the single presentation from the server when it is not in the cached list.
    fun fetchContent(showLoading: Boolean) {
        // Hides both the content and the retry overlay and shows only the spinner while the
        // request runs.
        containerView.visibility = View.GONE
        getRetryOverlay().visibility = View.GONE
        getLoadingOverlay().visibility = View.VISIBLE

        getProgressWheel().spin()

        presentationLoader.fetchItem(getItemId()!!, object : ResultCallback<String>() {
            override fun onSuccess(presentationJson: String) {
                // Results are dropped unless the fragment is still ready, since the response may
                // arrive after the view is destroyed.
                if (isReady()) {
                    // The response body is parsed as a JSON object into a fresh Presentation
                    // before binding.
                    presentation = Presentation(JsonHelper.parseObject(presentationJson))
                    bindPresentation()
                    getLoadingOverlay().visibility = View.GONE
                    containerView.visibility = View.VISIBLE
                }
            }

            override fun onError(errors: MutableList<String>?) {
                if (isReady()) {
                    ToastUtils.showToast(
                        getActivity(),
                        localiser.getString("presentation.message.error")
                    )
                    getLoadingOverlay().visibility = View.GONE
                    // A failure leaves the content hidden and swaps the loading overlay for the
                    // retry overlay.
                    getRetryOverlay().visibility = View.VISIBLE
                }

            }
        })

    }

    // Shows or hides the comment and like controls as the feature's settings allow.
    override fun onScreenResumed() {
        // Settings are read from the cache on every resume, so a changed feature config takes
        // effect the next time the screen resumes.
        val featureData = level.openCache(requireActivity()).getCachedOrganisation().getFeatureById(getFeatureId()!!)!!
        val settings = PresentationSettings(featureData.config)
        val showComments = settings.showComments()
        val commentsVisibility = if(showComments) View.VISIBLE else View.GONE
        commentsCount.visibility = commentsVisibility
        commentButton.visibility = commentsVisibility
        val showLikes = settings.showLikes()
        val likeVisibility = if(showLikes) View.VISIBLE else View.GONE
        likeCount.visibility = likeVisibility
        likeButton.visibility = likeVisibility
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration is tied to the view's lifetime, pairing with onDestroyView, so events never
        // reach a fragment without views.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun onEvent(event : ItemTypePair){
        // Only presentation events are considered, and the rest are ignored before any JSON is
        // parsed.
        if(event.getType().equals(Presentation.TYPE)){
            val updated = Presentation(JsonHelper.parseObject(event.getItem()))
            // Events for presentations other than the one on screen are ignored even though they
            // were parsed.
            if(updated.identity.equals(presentation?.identity)){
                presentation = updated
                bindPresentation()
            }
        }
    }

    /**
     * Called by both like paths and by updateLikeIcon to show the filled icon.
     */
    fun showLikedIcon() {
        likeButton.setImageBitmap(likedIcon)
    }

    /**
     * Counterpart of showLikedIcon that restores the outline icon tinted in onCreate.
     */
    fun showUnlikedIcon() {
        likeButton.setImageBitmap(likeIcon)
    }

}
