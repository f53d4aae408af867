/*
 * Shows one blog post in full: title, cover image, author avatar and name, relative creation time,
 * HTML body in a WebView, like and comment counts, a likers summary and a location row, with taps
 * opening modal activities or a share intent. loadData looks the post up in the repository's list
 * by itemId and falls back to a server fetch; both paths store the result in the shared `post`
 * field and call bindPost, which every click handler later reads with `!!`. The fragment registers
 * with EventBus in onViewCreated and unregisters in onDestroyView, and onEvent rebinds when a Blog
 * with the same identity arrives, including the payloads this fragment posts after a like or
 * unlike. BlogDisplaySettings, built in onCreate, decides whether the like, comment and share
 * controls appear at all.
 */
package app.blog

import agency.tango.android.avatarview.views.AvatarView
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.config.PreferenceStore
import app.feature.BlogEndpoints
import app.feature.BlogRepository
import app.feature.BlogViewEndpoint
import app.feature.ResultCallback
import app.feature.FragmentGuard
import app.feature.OrganisationRepository
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.ui.base.RetryLoadingFragment
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import de.greenrobot.event.EventBus
import agency.tango.android.avatarview.loader.PicassoLoader as AvatarLoader
import app.image.BitmapUtils
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Blog
import io.aida.plato.models.BlogList
import io.aida.plato.models.IdentityHolder
import io.aida.plato.models.Item
import io.aida.plato.models.User2
import io.aida.plato.models.UserItem
import io.aida.plato.app.R
import org.ocpsoft.prettytime.PrettyTime
import java.io.File
import java.io.IOException
import java.util.UUID

class BlogPostFragment: RetryLoadingFragment() {

    lateinit var container: View
    lateinit var image: CoverImageView
    private lateinit var contentView: WebView
    lateinit var name: TextView
    lateinit var time: TextView
    lateinit var title: TextView
    lateinit var author: AvatarView
    /**
     * Null until loadData, loadFromServer or onEvent assigns it; each assignment replaces the
     * whole object and is followed by bindPost.
     */
    var post: Blog? = null
    private lateinit var dateFormatter: PrettyTime
    /**
     * The outline and filled like bitmaps are tinted once in initViews and swapped on likeButton
     * to show the current like state.
     */
    private lateinit var likeBitmap: Bitmap
    private lateinit var likeFilledBitmap: Bitmap
    private lateinit var commentBitmap: Bitmap
    private lateinit var blogRepository: BlogRepository
    /**
     * Sends like and unlike requests and keeps the local like records keyed by post identity whose
     * presence refreshLikeState and toggleLike test.
     */
    private lateinit var likeRepository: BlogEndpoints
    private lateinit var shareBitmap: Bitmap
    private lateinit var locationBitmap: Bitmap
    private lateinit var likeButton: ImageView
    private lateinit var likeCount: TextView
    private lateinit var commentButton: ImageView
    private lateinit var commentCount: TextView
    private lateinit var locationIcon: ImageView
    private lateinit var shareButton: ImageView
    private lateinit var locationContainer: View
    private lateinit var locationTitle: TextView
    private lateinit var avatarLoader: AvatarLoader
    /**
     * Built in onCreate from the feature config and read in initViews and bindPost to hide like,
     * comment and share controls.
     */
    private lateinit var postFlags: BlogDisplaySettings
    private lateinit var bottomSeparator: View
    private lateinit var likersText: TextView

    override fun loadData(forceRefresh: Boolean) {
        // Binds from the locally loaded list when the post is there and fetches it from the server
        // otherwise. The view record happens in both cases.
        blogRepository.loadInBackground(object: FragmentGuard<BlogList>(this@BlogPostFragment) {
            override fun onFragmentReady(rootInitiated: Boolean, blogs: BlogList) {
                post = blogs.findById(itemId)
                if (post == null) {
                    loadFromServer(true)
                } else {
                    bindPost()
                }
                // Runs whether the post came from the list or is still being fetched, because it
                // keys on itemId rather than on `post`.
                loadCachedPost()
                showTooltipIfNeeded()
            }
        })
    }

    /**
     * Hides the content and retry overlay and spins the progress wheel until the fetch answers. On
     * error it shows a toast and the retry overlay; on success it parses the JSON string into a
     * Blog, binds it and reveals the container. Every view change is gated by isReady because the
     * callback arrives asynchronously.
     */
    fun loadFromServer(rootInitiated: Boolean) {
        container.visibility = View.GONE
        retryOverlay.visibility = View.GONE
        loadingOverlay.visibility = View.VISIBLE
        progressWheel.spin()
        blogRepository.fetchItem(itemId, object : ResultCallback<String>() {
            override fun onError(errors: MutableList<String>?) {
                if (isReady()) {
                    ToastUtils.showToast(activity, localiser.getString("blog.message.error"))
                    loadingOverlay.visibility = View.GONE
                    retryOverlay.visibility = View.VISIBLE
                }
            }

            override fun onSuccess(data: String) {
                if (isReady()) {
                    post = Blog(JsonHelper.parseObject(data))
                    bindPost()
                    loadingOverlay.visibility = View.GONE
                    container.visibility = View.VISIBLE
                }
            }
        })
    }

    /**
     * Builds the likers line from up to two names in `settings` and the total in countValue. For
     * example, one entry "Ann" gives "Ann <one label>"; two entries with countValue 2 give "Ann &
     * Bo <two label>".
     */
    fun buildLikersText(likable: IdentityHolder) : String {
        if (likable.settings.size == 0) {
            return ""
        }
        if (likable.settings.size == 1) {
            return "${likable.settings[0].fullName} ${localiser.getString("like_likers.labels.one")}"
        }
        if (likable.settings.size == 2 && likable.countValue == 2) {
            return "${likable.settings[0].fullName} & ${likable.settings[1].fullName} ${localiser.getString("like_likers.labels.two")}"
        }

        // Counts the likers beyond the two named ones: with countValue 5 this is 3, giving "Ann,
        // Bo & 3 <more label>".
        val attendeesCount = likable.countValue - 2

        return "${likable.settings[0].fullName}, ${likable.settings[1].fullName} & $attendeesCount ${localiser.getString("like_likers.labels.more")}"
    }

    /**
     * Wires each tappable view to its handler; all handlers except the share button's use of the
     * cover view read `post`, so they act on whatever bindPost last showed.
     */
    override fun bindViews() {
        image.setOnClickListener{
            this@BlogPostFragment.onImageClick(it)
        }
        likersText.setOnClickListener {
            this@BlogPostFragment.onLikersClick(it)
        }
        shareButton.setOnClickListener {
            this@BlogPostFragment.onShareClick(it)
        }
        likeButton.setOnClickListener {
            this@BlogPostFragment.onLikeClick(it)
        }
        commentButton.setOnClickListener {
            this@BlogPostFragment.onCommentsClick(it)
        }
        author.setOnClickListener {
            this@BlogPostFragment.onAuthorClick(it)
        }
        locationContainer.setOnClickListener {
            onLocationClick(it)
        }
    }

    /**
     * Tints the icons with the theme's secondary colour, looks up every view from the inflated
     * layout and then hides the controls that postFlags turns off. requireView means this only
     * works once the view exists.
     */
    override fun initViews() {
        this.likeBitmap = UiUtils.getTintedBitmap(requireActivity(), R.drawable.like, themer.secondaryColor)
        this.commentBitmap = UiUtils.getTintedBitmap(requireActivity(), R.drawable.comments, themer.secondaryColor)
        this.likeFilledBitmap = UiUtils.getTintedBitmap(requireActivity(), R.drawable.like_filled, themer.secondaryColor)
        this.locationBitmap = UiUtils.getTintedBitmap(requireActivity(), R.drawable.location_black_filled, themer.secondaryColor)
        this.shareBitmap = UiUtils.getTintedBitmap(requireActivity(), R.drawable.share, themer.secondaryColor)
        this.container = requireView().findViewById(R.id.container)
        this.image = requireView().findViewById(R.id.image)
        this.title = requireView().findViewById(R.id.title)
        this.contentView = requireView().findViewById(R.id.content)
        this.name = requireView().findViewById(R.id.name)
        this.time = requireView().findViewById(R.id.time)
        this.author = requireView().findViewById(R.id.author)
        this.likeButton = requireView().findViewById(R.id.like)
        this.likeCount = requireView().findViewById(R.id.like_count)
        this.shareButton = requireView().findViewById(R.id.share)
        this.commentButton = requireView().findViewById(R.id.comment)
        this.commentCount = requireView().findViewById(R.id.comments_count)
        this.locationIcon = requireView().findViewById(R.id.location)
        this.locationContainer = requireView().findViewById(R.id.location_container)
        this.locationTitle = requireView().findViewById(R.id.location_title)
        this.bottomSeparator = requireView().findViewById(R.id.bottom_separator)
        this.likersText = requireView().findViewById(R.id.likers_text)

        this.commentButton.setImageBitmap(this.commentBitmap)
        this.likeButton.setImageBitmap(this.likeBitmap)
        this.locationIcon.setImageBitmap(this.locationBitmap)
        this.shareButton.setImageBitmap(this.shareBitmap)

        if (!postFlags.showShare()) {
            shareButton.visibility = View.GONE
        }
        if (!postFlags.showLikes()) {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
            likersText.visibility = View.GONE
        }
        if (!postFlags.showComments()) {
            commentButton.visibility = View.GONE
            commentCount.visibility = View.GONE
        }
        // The separator sits above the action row, so it is hidden only when like, comment and
        // share are all off.
        if(!postFlags.showLikes() && !postFlags.showComments() && !postFlags.showShare()) {
            bottomSeparator.visibility = View.GONE
        }
    }

    override fun applyTheme() {
        super.applyTheme()
        themer.applyCardGradient(requireView())
        themer.styleCardWithAccentText(container, listOf(title, name, time, likeCount, commentCount, locationTitle, likersText), arrayListOf())
        // A transparent WebView lets the card gradient applied to the root view show behind the
        // post body.
        contentView.setBackgroundColor(Color.TRANSPARENT)
        bottomSeparator.setBackgroundColor(themer.accentTextColor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PrettyTime renders createdAt as relative text in the locale the app config gives for
        // this level.
        this.dateFormatter = PrettyTime().setLocale(AppConfig.getLocale(requireActivity(),level))
        this.blogRepository = BlogRepository(requireActivity(), featureId, level)
        this.likeRepository = BlogEndpoints(requireActivity(), level, featureId)
        this.avatarLoader = AvatarLoader()
        // Reads the config of this feature from the cached organisation, so display flags come
        // from local data without a network call.
        this.postFlags = BlogDisplaySettings(OrganisationRepository(requireActivity(), level).cachedOrganisation.getFeatureById(featureId).config)
    }

    override fun onDestroyView() {
        // Unregisters before the view is torn down, pairing with the register call in
        // onViewCreated so no event rebinds a destroyed view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Greenrobot EventBus delivers ItemTypePair posts to this method by its onEvent name. Only
     * Blog payloads whose identity matches the shown post replace `post`, so updates to other
     * posts are ignored.
     */
    fun onEvent(typePair: ItemTypePair) {
        if (typePair.type == Blog.itemType()) {
            var blog = Blog(JsonHelper.parseObject(typePair.item))
            if (blog.identity == post?.identity) {
                post = blog
                bindPost()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun contentLayoutId(): Int {
        return R.layout.blog
    }

    /**
     * Blank for zero so the count label shows nothing, e.g. 0 gives "" and 12 gives "12".
     */
    private fun formatCount(count: Int?) : String {
        return if (count == 0) "" else count.toString()
    }

    /**
     * Returns early when the fragment is not ready; otherwise it requires a non-null `post` and
     * redraws every field from it.
     */
    private fun bindPost() {
        if(!isReady()) {
            return
        }

        val post = this.post!!

        this.title.text = post.title

        if (post.hasImage()) {
            this.image.visibility = View.VISIBLE
            this.image.setCover(post.cover)
        } else {
            this.image.visibility = View.GONE
        }
        // The likers line shows only when likes are enabled and buildLikersText is non-empty, i.e.
        // at least one liker is listed.
        if (postFlags.showLikes()) {
            if (StringUtils.isPresent(buildLikersText(post))) {
                likersText.visibility = View.VISIBLE
                likersText.text = buildLikersText(post)
            } else {
                likersText.visibility = View.GONE
            }
        } else {
            likersText.visibility = View.GONE
        }
        val postAuthor = post.author
        // With no author the avatar and name keep their previous content.
        if (postAuthor != null) {
            this.avatarLoader.loadImage(this.author, postAuthor.photoUrl, postAuthor.firstName)
            this.name.text = postAuthor.fullName
        }
        this.time.text = this.dateFormatter.format(post.createdAt)
        val textColor = themer.config.textCardColor
        // Wraps the post body in a page that sets the card text colour, loads Roboto-Light by a
        // relative URL and caps image width at the view width so wide pictures do not scroll
        // sideways.
        val contentHtml = "<html><head><style>body{color: ${textColor}}" +
                "@font-face{font-family: RobotoLight;src: url('Roboto-Light.ttf')}" +
                "body{font-family: RobotoLight;}" +
                "figure{margin:0;display:block}" +
                "figure img{max-width:100%;margin-top:1em;vertical-align:top}" +
                "img{max-width:100%;margin-top:1em;vertical-align:top}" +
                "figure:first-child img{margin-top:0}" +
                "</style></head><body>${post.content}</body></html>"

        // The asset base URL makes the relative 'Roboto-Light.ttf' resolve to the app's bundled
        // assets.
        this.contentView.loadDataWithBaseURL(
                "file:///android_asset/",
                contentHtml,
                "text/html",
                "UTF-8",
                null)

        // The accessibility description mirrors the visible count and is cleared when the count is
        // blank, e.g. 3 comments reads "3 Comments".
        val commentCount = formatCount(post.commentsCount)
        this.commentCount.text = commentCount
        if (StringUtils.isPresent(commentCount)) {
            this.commentCount.contentDescription = "$commentCount Comments"
        } else {
            this.commentCount.contentDescription = ""
        }

        val likesCount = formatCount(post.countValue)
        this.likeCount.text = likesCount
        if (StringUtils.isPresent(likesCount)) {
            this.likeCount.contentDescription = "$likesCount Likes"
        } else {
            this.likeCount.contentDescription = ""
        }

        // Like state depends on a per-user local record, so it is refreshed only for a logged-in
        // user; otherwise the icon keeps its current bitmap.
        AuthGuard.ifLoggedIn(activity, level) {
            refreshLikeState()
        }

        if (post.location != null) {
            locationContainer.visibility = View.VISIBLE
            val location = post.location
            this.locationTitle.text = location?.title
        } else {
            locationContainer.visibility = View.GONE
        }
    }

    /**
     * Only a logged-in user gets a record, since the record carries the attendee identity.
     */
    private fun loadCachedPost() {
        AuthGuard.ifLoggedIn(activity, level) {
            cachePostIfMissing()
        }
    }

    /**
     * Saves a record pairing the attendee identity with itemId only when findItem returns null, so
     * repeated loads of the same post add no second record.
     */
    private fun cachePostIfMissing() {
        val repo = BlogViewEndpoint(requireActivity(), featureId, level)
        var item = repo.findItem(itemId)
        if (item == null) {

            val item = JsonObjectBuilder()
                    .putString("user_id", PreferenceStore.getAttendeeIdentity(requireActivity(), level))
                    .putString("item_id", itemId)
                    .build()

            repo.saveItem(Item(item))
        }
    }

    /**
     * Shows the filled icon when a local like record exists for the post identity and the outline
     * icon otherwise.
     */
    private fun refreshLikeState() {
        val likeItem: UserItem? =  this.likeRepository.findItem(this.post!!.identity) as UserItem?
        if (likeItem != null) {
            this.showLiked()
        } else {
            this.showUnliked()
        }
    }

    private fun showLiked() {
        likeButton.setImageBitmap(this.likeFilledBitmap)
    }

    private fun showUnliked() {
        likeButton.setImageBitmap(this.likeBitmap)
    }

    private fun openUserProfile(user: User2) {
        val userIntent = Intent(activity, UserModalActivity::class.java)
        IntentExtrasBuilder(userIntent).putLevel(level).putString("user", user.toString()).applyExtras()
        requireActivity().startActivity(userIntent)
    }

    /**
     * Picks like or unlike by whether a local like record exists for the post identity. userItem
     * is built up front with the same user_id and item_id so the record saved after a like matches
     * the one deleted after an unlike. The button is dimmed to half alpha while a request is
     * pending.
     */
    private fun toggleLike() {
        val post = this.post

        val likeItem = JsonObjectBuilder()
                .putString("user_id", PreferenceStore.getAttendeeIdentity(requireActivity(), level))
                .putString("item_id", post!!.identity)
                .build()
        val userItem = UserItem(likeItem)

        val likeIten = likeRepository.findItem(post.identity)
        if (likeIten == null) {
            // Shows the filled icon before the server answers; onError restores the outline icon
            // and full alpha.
            showLiked()
            likeButton.alpha = 0.5f
            likeRepository.like(post, object : ResultCallback<String>() {
                override fun onError(errors: MutableList<String>?) {
                    ToastUtils.showToast(activity, localiser.getString("connection.message.error"))
                    likeButton.setImageBitmap(likeBitmap)
                    likeButton.alpha = 1f
                }

                override fun onSuccess(data: String) {
                    if (isReady()) {
                        likeButton.alpha = 1f
                        if (isReady()) {
                            // On success the local record, the counts taken from the returned post
                            // and an EventBus post keep this screen and other subscribers in step;
                            // onEvent then rebinds this fragment with the same data.
                            likeRepository.saveItem(userItem)
                            showLiked()
                            var blog = Blog(JsonHelper.parseObject(data))
                            likeCount.text = formatCount(blog.countValue)
                            commentCount.text = formatCount(blog.commentsCount)
                            EventBus.getDefault().post(ItemTypePair(data, Blog.itemType()))
                        }
                    }
                }
            })
        } else {
            // Unlike keeps the filled icon until the server confirms, then deletes the record and
            // switches to the outline icon.
            likeButton.alpha = 0.5f
            likeRepository.unlike(post, object : ResultCallback<String>() {
                override fun onError(errors: MutableList<String>?) {
                    ToastUtils.showToast(activity, localiser.getString("connection.message.error"))
                    likeButton.alpha = 1f
                }

                override fun onSuccess(data: String) {
                    if (isReady()) {
                        likeButton.alpha = 1f
                        if (isReady()) {
                            likeRepository.deleteItem(userItem)
                            showUnliked()
                            var blog = Blog(JsonHelper.parseObject(data))
                            likeCount.text = formatCount(blog.countValue)
                            commentCount.text = formatCount(blog.commentsCount)
                            EventBus.getDefault().post(ItemTypePair(data, Blog.itemType()))
                        }
                    }
                }
            })
        }
    }

    /**
     * Opens the full-size image modal only when the post has an image, passing its imageUrl.
     */
    private fun onImageClick(view: View) {
        if (post!!.hasImage()) {
            val intent = Intent(activity, ShowImageModalActivity::class.java)
            val intentExtrasBuilder = IntentExtrasBuilder(intent).putLevel(level)
            intentExtrasBuilder.putString("url", post!!.imageUrl).applyExtras()
            requireActivity().startActivity(intent)
        }
    }

    /**
     * Passes the post identity, its likable type and the feature id so the likes modal can load
     * the list of likers.
     */
    private fun onLikersClick(view: View) {
        val intent = Intent(activity, LikesModalActivity::class.java)
        IntentExtrasBuilder(intent).putLevel(level)
                .putString("identity", post!!.identity)
                .putString("type", post!!.likableType)
                .putString("feature_id", featureId)
                .applyExtras()

        requireActivity().startActivity(intent)
    }

    /**
     * Sends the title as subject and the HTML body flattened to styled text by Html.fromHtml. When
     * the cover view holds a bitmap it is written as a PNG into the level's temp directory and
     * attached through a FileProvider whose authority is the package name; otherwise the share is
     * plain text. An IOException from creating or saving the file is printed and no share starts.
     */
    private fun onShareClick(view: View) {
        try {
            val share = Intent(Intent.ACTION_SEND)
            val item = post!!

            if (StringUtils.isPresent(item.title)) {
                share.putExtra(Intent.EXTRA_SUBJECT, item.title)
            }

            if (StringUtils.isPresent(item.content)) {
                @Suppress("DEPRECATION")
                share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(item.content))
            }

            // `as?` yields null when the cover drawable is not a BitmapDrawable, which sends the
            // share down the text-only branch.
            val bitmap = (image.drawable as? BitmapDrawable)?.bitmap
            if (post!!.hasImage() && bitmap != null) {
                val shareFile = File.createTempFile(UUID.randomUUID().toString(), ".png", StorageFiles.getTempDir(activity, level))
                BitmapUtils.save(bitmap, shareFile)
                share.type = "image/*"
                share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(requireActivity(), requireActivity().packageName, shareFile))
            } else {
                share.type = "text/plain"
            }

            requireActivity().startActivity(share)
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Toggling runs only for a logged-in user, since like records carry the attendee identity.
     */
    private fun onLikeClick(view: View) {
        AuthGuard.requireLogin(activity, level) {
            toggleLike()
        }
    }

    /**
     * Hands the whole post as JSON text plus its identity, feature id and Blog item type to the
     * comments modal.
     */
    private fun onCommentsClick(view: View) {
        val intent = Intent(activity, CommentsModalActivity::class.java)
        IntentExtrasBuilder(intent).putLevel(level).putString("data", post!!.toString())
            .putString("identity", post!!.identity)
            .putString("feature_id", featureId)
            .putString("type", Blog.itemType())
            .applyExtras()

        requireActivity().startActivity(intent)
    }

    /**
     * A post without an author does nothing on tap.
     */
    private fun onAuthorClick(view: View) {
        val author = post!!.author
        if (author != null) {
            openUserProfile(author)
        }
    }

    /**
     * Opens the map modal only when the location has an address or coordinates, so a title-only
     * location stays inert.
     */
    private fun onLocationClick(view: View) {
        val location = post!!.location
        if (location != null && (location.hasAddress() || location.hasCoordinates())) {
            val intent = Intent(activity, LocationModalActivity::class.java)
            IntentExtrasBuilder(intent).putLevel(level).putString("location", location.toString()).applyExtras()
            requireActivity().startActivity(intent)
        }
    }
}
