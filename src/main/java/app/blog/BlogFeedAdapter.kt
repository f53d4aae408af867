/*
 * Shows blog posts as cards in a filterable, endlessly scrolling list. Each card shows the post's
 * title, cover, author, relative time, counts, likers line, location and HTML body. Its buttons
 * open the detail screen, comments, likers, location or author profile, or start a share. The
 * adapter builds shared resources once in init, and every BlogViewHolder reads them. Each holder
 * hides controls once at creation, and bind refreshes the post-specific content whenever a row is
 * reused. Liking swaps the icon before the request completes and keeps a locally saved item, which
 * later decides the liked state; a long press gives admins an options sheet.
 */
package app.blog

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.feature.ResultCallback
import app.feature.BlogEndpoints
import app.feature.BlogRepository
import app.feature.UserService
import app.feature.OrganisationRepository
import app.feed.BaseFilterAdapter
import app.feed.EndlessScrollListener
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import app.json.JsonObjectBuilder
import agency.tango.android.avatarview.loader.PicassoLoader
import app.feature2.FeatureItemFactory
import app.image.BitmapUtils
import io.aida.plato.activities.blog.LocationModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.blog.UrlImageGetter
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Blog
import io.aida.plato.models.BlogList
import io.aida.plato.models.User2
import io.aida.plato.models.UserItem
import io.aida.plato.app.R
import java.io.File
import java.io.IOException
import java.util.UUID
import de.greenrobot.event.EventBus
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import org.ocpsoft.prettytime.PrettyTime
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity

/**
 * Passes blogs, listener and layout to BaseFilterAdapter, which supplies the visibleItems read in
 * onBindViewHolder; featureId picks both the endpoints client and the feature config read in init.
 */
class BlogFeedAdapter(
    private val context: Context,
    blogs: BlogList,
    listener: EndlessScrollListener,
    layout: View,
    private val level: OrganisationLevel,
    private val featureId: String,
    private val bottomSheet: BottomSheetLayout
) : BaseFilterAdapter<Blog, BlogFeedAdapter.BlogViewHolder>(context, level, blogs, listener, layout) {

    /**
     * Formats each post's createdAt relative to now, in the locale AppConfig returns for this
     * context and level.
     */
    private val prettyTime: PrettyTime
    private val inflater: LayoutInflater
    /**
     * The icons are tinted once with the theme's secondary color and shared by every holder;
     * likeIcon versus likeFilledIcon is the only visual difference between unliked and liked.
     */
    private val likeIcon: Bitmap?
    private val commentIcon: Bitmap?
    private val likeFilledIcon: Bitmap?
    private val shareIcon: Bitmap?
    private val locationIcon: Bitmap?
    private val repository: BlogEndpoints
    private val themeConfig: ThemeHelper
    /**
     * Loads author avatars into the AvatarView during bind, given the photo URL and first name.
     */
    private val selection: PicassoLoader
    protected val strings: StringResolver
    /**
     * Built from the feature's config; its showLikes, showComments and showShare results decide
     * which controls each holder hides.
     */
    private val permissions: BlogDisplaySettings

    /**
     * Builds the likers line from the names in settings and the total countValue, and returns
     * empty when settings is empty, which bind uses to hide the line. For example, one name "Ann"
     * gives "Ann " plus the one label, and two names with a count of 2 give "Ann & Bo " plus the
     * two label.
     */
    fun likersLabel(likable: Blog): String {
        if (likable.settings.size == 0) return ""
        return if (likable.settings.size == 1) {
            likable.settings[0].fullName + " " + strings.getString("like_likers.labels.one")
        } else if (likable.settings.size == 2 && likable.countValue == 2) {
            likable.settings[0].fullName + " & " + likable.settings[1].fullName + " " + strings.getString("like_likers.labels.two")
        } else {
            // Only the first two names are shown and the rest are summed up as countValue minus
            // two, whatever the list size: two names with a total of 5 give "Ann, Bo & 3 " plus
            // the more label.
            val more = likable.countValue - 2
            likable.settings[0].fullName + ", " + likable.settings[1].fullName + " & " +
                    more + " " + strings.getString("like_likers.labels.more")
        }
    }

    init {
        this.prettyTime = PrettyTime().setLocale(AppConfig.getLocale(context, level))
        this.inflater = LayoutInflater.from(context)
        // themeConfig must be set before the icon lines below, because each tint reads its
        // secondaryColor.
        this.themeConfig = ThemeHelper(context, level)
        this.likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like, themeConfig.secondaryColor)
        this.shareIcon = UiUtils.getTintedBitmap(context, R.drawable.share, themeConfig.secondaryColor)
        this.commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, themeConfig.secondaryColor)
        this.likeFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, themeConfig.secondaryColor)
        this.locationIcon = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, themeConfig.secondaryColor)
        this.repository = BlogEndpoints(context, level, featureId)
        this.strings = StringResolver(context, level)
        this.selection = PicassoLoader()
        // The feature is looked up in the cached organisation and force-unwrapped, so constructing
        // the adapter throws if featureId is not in that cache.
        val feature = OrganisationRepository(context, level).cachedOrganisation.getFeatureById(featureId)!!
        this.permissions = BlogDisplaySettings(feature.config)
    }

    override fun onBindViewHolder(holder: BlogViewHolder, position: Int) {
        // position indexes the filtered visibleItems from BaseFilterAdapter, not the blogs list
        // passed to the constructor.
        holder.bind(visibleItems[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlogViewHolder {
        // Inflating against the parent without attaching it gives the row the parent's layout
        // params while leaving the attachment to the list.
        val view = inflater.inflate(R.layout.blog_item, parent, false)
        return BlogViewHolder(view, bottomSheet)
    }

    /**
     * Being an inner class, the holder reads the adapter's shared icons, settings, strings and
     * repository; a null bottomSheet means long press shows nothing.
     */
    inner class BlogViewHolder(itemView: View, private val bottomSheet: BottomSheetLayout?) : BaseViewHolder(itemView), View.OnLongClickListener {
        private val container: View
        val coverImage: CoverImageView
        private val title: TextView
        private val name: TextView
        private val time: TextView
        private val authorAvatar: AvatarView
        private val shareButton: ImageView
        private val likeButton: ImageView
        private val likeCount: TextView
        private val commentButton: ImageView
        private val commentCount: TextView
        private val likersText: TextView
        private val locationButton: ImageView
        private val locationContainer: View
        private val locationTitle: TextView
        private val content: TextView
        private val bottomSeparator: View

        /**
         * Set in bind; every click handler below reads it, so they rely on bind having run for
         * this row.
         */
        lateinit var blog: Blog

        /**
         * Each read builds a new UserService and asks it for the current user; nothing is cached.
         */
        private val currentUser: User2?
            get() = UserService(context, level).currentUser()

        override fun onLongClick(v: View): Boolean {
            // The long press is always reported as handled, even when the user is not logged in or
            // is not an admin.
            AuthGuard.ifLoggedIn(context, level) { showPostOptions() }
            return true
        }

        // Only admins get the post options sheet.
        private fun showPostOptions() {
            if (bottomSheet != null) {
                val currentUser = currentUser
                // Reached only through AuthGuard.ifLoggedIn; the current user is force-unwrapped,
                // so a null user would throw here.
                if (currentUser!!.admin) {
                    val menuSheetView = MenuSheetView(context, MenuSheetView.MenuType.LIST, "") { menuItem -> onPostOptionSelected(menuItem) }
                    menuSheetView.inflateMenu(R.menu.post_options)
                    val menu = menuSheetView.menu
                    val edit = menu.findItem(R.id.edit_post)
                    val delete = menu.findItem(R.id.delete_post)
                    // The edit title is a fixed string while the delete title comes from the
                    // resolver; choosing edit only closes the sheet, since onPostOptionSelected
                    // acts on delete alone.
                    edit.title = "Edit"
                    delete.title = strings.getString("timeline.labels.delete")
                    bottomSheet.showWithSheetView(menuSheetView)
                }
            }
        }

        private fun onPostOptionSelected(menuItem: MenuItem): Boolean {
            // Any choice closes the sheet first; only delete_post leads further, to a confirmation
            // dialog.
            if (bottomSheet!!.isSheetShowing) {
                bottomSheet.dismissSheet()
            }
            val id = menuItem.itemId
            if (id == R.id.delete_post) {
                val builder = AlertDialog.Builder(context)
                builder.setMessage(strings.getString("timeline.message.confirm_delete"))
                // Yes runs deletePost; No runs ignoreClick, which does nothing, and the dialog
                // closes on its own after either button.
                builder.setPositiveButton(strings.getString("timeline.labels.yes")) { dialog, which -> deletePost(dialog, which) }
                builder.setNegativeButton(strings.getString("timeline.labels.no")) { dialog, i -> ignoreClick(dialog, i) }
                val alertDialog = builder.create()
                alertDialog.show()
            }
            return true
        }

        private fun ignoreClick(dialog: DialogInterface, i: Int) {
        }

        /**
         * On success, an ItemTypeRecord keyed by blog.toString() is posted on the EventBus. This
         * holder does not remove the row from the list itself.
         */
        private fun deletePost(dialog: DialogInterface, i: Int) {
            // Uses a fresh BlogRepository for this call, separate from the adapter's
            // BlogEndpoints.
            val repository = BlogRepository(context, featureId, level)
            repository.updateBlog(blog, object : ResultCallback<Blog>() {
                override fun onSuccess(data: Blog) {
                    EventBus.getDefault().post(ItemTypeRecord(blog.toString(), Blog.companion.typeName))
                    ToastUtils.showInfoToast(context, "Post Deleted")
                }

                override fun onError(errors: List<String>) {
                    ToastUtils.showToast(context, "Deleting Post Failed")
                }
            })
        }

        /**
         * Every view whose content or visibility depends on the post is set in both branches,
         * because holders are reused and would otherwise show the previous post's state.
         */
        fun bind(blog: Blog) {
            this.blog = blog

            title.text = blog.title
            if (blog.hasCover()) {
                coverImage.visibility = View.VISIBLE
                coverImage.setCover(blog.cover)
            } else {
                coverImage.visibility = View.GONE
            }

            // The likers line needs the likes setting on and a non-empty label; likersLabel is
            // computed twice, once to test and once to display.
            if (permissions.showLikes() && StringUtils.isNotEmpty(likersLabel(blog))) {
                likersText.visibility = View.VISIBLE
                likersText.text = likersLabel(blog)
            } else {
                likersText.visibility = View.GONE
            }

            val user = blog.firstCreator
            // The name and avatar are filled only when the post has a first creator.
            if (user != null) {
                name.text = user.fullName
                selection.loadImage(authorAvatar, user.photoUrl, user.firstName)
            }

            time.text = prettyTime.format(blog.createdAt)

            // formatCount turns null or 0 into "", so a post without comments shows blank text and
            // a blank content description instead of "0". The count is read from blog.kind: a kind
            // of 3 gives "3" and "3 Comments".
            val commentText = formatCount(blog.kind)
            commentCount.text = commentText
            if (StringUtils.isNotEmpty(commentText)) {
                commentCount.contentDescription = commentText + " Comments"
            } else {
                commentCount.contentDescription = ""
            }

            // Same rule for likes: a countValue of 12 gives "12" and "12 Likes", and 0 gives
            // blank.
            val likeText = formatCount(blog.countValue)
            likeCount.text = likeText
            if (StringUtils.isNotEmpty(likeText)) {
                likeCount.contentDescription = likeText + " Likes"
            } else {
                likeCount.contentDescription = ""
            }

            // Only logged-in users get the like icon checked against the local store.
            AuthGuard.ifLoggedIn(context, level) { updateLikeButton(blog) }

            if (blog.location != null) {
                locationContainer.visibility = View.VISIBLE
                locationTitle.text = blog.location!!.title
            } else {
                locationContainer.visibility = View.GONE
            }

            if (StringUtils.isNotEmpty(blog.content)) {
                content.visibility = View.VISIBLE
                val imageGetter = UrlImageGetter(content, context)
                // The HTML body is rendered with inline images fetched by UrlImageGetter and list
                // tags handled by ListTagHandler; END ellipsizing trims text cut off by the view's
                // line limit.
                content.text = Html.fromHtml(blog.content, imageGetter, ListTagHandler())
                content.ellipsize = TextUtils.TruncateAt.END
            } else {
                content.visibility = View.GONE
            }
        }

        private fun updateLikeButton(blog: Blog) {
            if (repository.findItem(blog.identity) != null) {
                showLiked()
            } else {
                showUnliked()
            }
        }

        fun showLiked() {
            likeButton.setImageBitmap(likeFilledIcon)
        }

        fun showUnliked() {
            likeButton.setImageBitmap(likeIcon)
        }

        /**
         * Styles the card and its text with the accent text color and colors the separator to
         * match; it runs once from init, not on each bind.
         */
        fun applyTheme() {
            val textViews = listOf(title, name, time, likeCount,
                    commentCount, locationTitle, content,
                    likersText)
            val imageViews = ArrayList<TextView>()
            themeConfig.styleCardWithAccentText(container, textViews, imageViews)
            bottomSeparator.setBackgroundColor(themeConfig.accentTextColor)
        }

        private fun openUserProfile(user: User2) {
            val intent = Intent(context, UserModalActivity::class.java)
            // The profile screen receives the level and the user's string form under "user".
            IntentExtrasBuilder(intent).putLevel(level).putString("user", user.toString()).applyExtras()
            context.startActivity(intent)
        }

        /**
         * Finds the views, sets the icons and attaches all listeners once per holder, then hides
         * controls according to permissions; bind never shows these controls again, though it can
         * still hide likersText.
         */
        init {
            container = itemView.findViewById(R.id.container)
            coverImage = itemView.findViewById(R.id.image)
            title = itemView.findViewById(R.id.title)
            name = itemView.findViewById(R.id.name)
            time = itemView.findViewById(R.id.time)
            authorAvatar = itemView.findViewById(R.id.author)
            shareButton = itemView.findViewById(R.id.share)
            likeButton = itemView.findViewById(R.id.like)
            likeCount = itemView.findViewById(R.id.like_count)
            commentButton = itemView.findViewById(R.id.comment)
            commentCount = itemView.findViewById(R.id.comments_count)
            likersText = itemView.findViewById(R.id.likers_text)
            locationButton = itemView.findViewById(R.id.location)
            locationContainer = itemView.findViewById(R.id.location_container)
            locationTitle = itemView.findViewById(R.id.location_title)
            content = itemView.findViewById(R.id.content)
            bottomSeparator = itemView.findViewById(R.id.bottom_separator)

            commentButton.setImageBitmap(commentIcon)
            likeButton.setImageBitmap(likeIcon)
            shareButton.setImageBitmap(shareIcon)
            locationButton.setImageBitmap(locationIcon)
            // The cover stays hidden until bind finds a cover on the post.
            coverImage.visibility = View.GONE

            itemView.setOnClickListener { view -> openBlogDetail(view) }
            itemView.setOnLongClickListener(this)

            applyTheme()

            commentButton.setOnClickListener { view -> openComments(view) }

            shareButton.setOnClickListener { view -> shareBlog(view) }

            likeButton.setOnClickListener { view -> onLikeClicked(view) }

            if (!permissions.showShare()) {
                shareButton.visibility = View.GONE
            }

            if (!permissions.showLikes()) {
                likeButton.visibility = View.GONE
                likeCount.visibility = View.GONE
                likersText.visibility = View.GONE
            }

            if (!permissions.showComments()) {
                commentButton.visibility = View.GONE
                commentCount.visibility = View.GONE
            }

            // The separator above the actions is hidden only when likes, comments and sharing are
            // all off.
            if (!permissions.showLikes() && !permissions.showComments() && !permissions.showShare()) {
                bottomSeparator.visibility = View.GONE
            }

            authorAvatar.setOnClickListener { view -> openAuthorProfile(view) }

            locationContainer.setOnClickListener { view -> openLocation(view) }

            likersText.setOnClickListener { view -> openLikes(view) }
        }

        private fun openBlogDetail(view: View?) {
            // FeatureItemFactory builds the detail intent from the feature id and the post's
            // identity.
            val intent = FeatureItemFactory.instance
                    .createItemIntent(context, level, featureId, blog.identity)
            context.startActivity(intent)
        }

        private fun openComments(view: View?) {
            val intent = Intent(context, CommentsModalActivity::class.java)
            // The comments screen receives the serialized post, its identity, the feature id and
            // the Blog type name.
            IntentExtrasBuilder(intent).putLevel(level).putString("data", blog.toString()).putString("identity", blog.identity)
                    .putString("feature_id", featureId).putString("type", Blog.companion.typeName).applyExtras()
            context.startActivity(intent)
        }

        /**
         * Adds the subject and text only when they are non-empty, converting the HTML body to
         * styled text; the cover is attached only when the post has one and the cover view
         * currently holds a bitmap.
         */
        private fun shareBlog(view: View) {
            try {
                val shareIntent = Intent(Intent.ACTION_SEND)
                if (StringUtils.isNotEmpty(blog.title)) {
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, blog.title)
                }
                if (StringUtils.isNotEmpty(blog.content)) {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(blog.content))
                }

                val drawable = coverImage.drawable as BitmapDrawable?
                val image = drawable?.bitmap

                if (blog.hasCover() && image != null) {
                    // A random UUID name in the level's temp dir keeps successive shares from
                    // overwriting each other's image files.
                    val imageFile = File.createTempFile(
                            UUID.randomUUID().toString(),
                            ".png",
                            StorageFiles.getTempDir(context, level)
                    )
                    BitmapUtils.save(image, imageFile)
                    shareIntent.type = "image/*"
                    // FileProvider.getUriForFile uses the package name as its authority, so a
                    // provider with that authority must be declared for the temp dir, or the call
                    // throws.
                    shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName, imageFile))
                } else {
                    shareIntent.type = "text/plain"
                }

                context.startActivity(shareIntent)

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        private fun onLikeClicked(view: View) {
            // toggleLike runs only through AuthGuard.requireLogin.
            AuthGuard.requireLogin(context, level) { toggleLike() }
        }

        private fun openAuthorProfile(view: View) {
            val user = blog.firstCreator
            if (user != null) {
                openUserProfile(user)
            }
        }

        private fun openLocation(view: View) {
            val venue = blog.location
            // Tapping the location does nothing unless the venue has an address or coordinates.
            if (venue != null && (venue.hasAddress() || venue.hasCoordinates())) {
                val intent = Intent(context, LocationModalActivity::class.java)
                IntentExtrasBuilder(intent).putLevel(level).putString("location", venue.toString()).applyExtras()
                context.startActivity(intent)
            }
        }

        private fun openLikes(view: View) {
            val intent = Intent(context, LikesModalActivity::class.java)
            IntentExtrasBuilder(intent).putLevel(level)
                    .putString("identity", blog.identity)
                    .putString("type", blog.type)
                    .putString("feature_id", featureId)
                    .applyExtras()
            context.startActivity(intent)
        }

        private fun formatCount(count: Int?): String {
            return if (count == null || count == 0) "" else count.toString()
        }

        /**
         * The current state is read from the local store, not the server. Liking shows the filled
         * icon at half opacity before the request completes. On success it saves the item locally
         * and posts an ItemTypePair with the returned key; on error it shows a toast and goes back
         * to unliked. Unliking only dims the icon; success deletes the local item and shows
         * unliked, and an error restores opacity while the filled icon stays.
         */
        private fun toggleLike() {
            val json = JsonObjectBuilder()
                    .putString("user_id", PreferenceStore.getAttendeeIdentity(context, level))
                    .putString("item_id", blog.identity).build()
            // The same item, built from the attendee identity and the post identity, is saved on
            // like and deleted on unlike.
            val item = UserItem(json)
            val entity = repository.findItem(blog.identity)
            if (entity == null) {
                showLiked()
                likeButton.alpha = 0.5f
                repository.like(blog, object : ResultCallback<String>() {
                    override fun onSuccess(key: String) {
                        likeButton.alpha = 1f
                        repository.saveItem(item)
                        showLiked()
                        EventBus.getDefault().post(ItemTypePair(key, Blog.companion.typeName))
                    }

                    override fun onError(errors: List<String>) {
                        ToastUtils.showToast(context, strings.getString("connection.message.error"))
                        likeButton.alpha = 1f
                        showUnliked()
                    }
                })
            } else {
                likeButton.alpha = 0.5f
                repository.unlike(blog, object : ResultCallback<String>() {
                    override fun onSuccess(key: String) {
                        likeButton.alpha = 1f
                        repository.deleteItem(item)
                        showUnliked()
                        EventBus.getDefault().post(ItemTypePair(key, Blog.companion.typeName))
                    }

                    override fun onError(errors: List<String>) {
                        ToastUtils.showToast(context, strings.getString("connection.message.error"))
                        likeButton.alpha = 1f
                    }
                })
            }
        }
    }
}
