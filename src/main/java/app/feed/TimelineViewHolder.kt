/*
 * Binds one feed entry onto a shared card layout and handles every tap on it. The entry can be a
 * Post, Notification2, Poll, InstagramPost, Tweet or a "Profile" entry, and the type is chosen by
 * comparing item.getSubtitle() with each type's name. The constructor finds the views, tints the
 * icons and attaches the listeners once. Those listeners read the mutable item only when tapped,
 * so they act on whatever was bound last. setItemAndBind stores the item and calls one
 * type-specific binder; the binders mostly switch views on, so they expect the hidden baseline
 * that resetViews leaves. Likes, hide/show toggles and deletes go through repositories with
 * ResultCallback, announce success on EventBus, and the holder owns its video and audio players
 * until releaseVideo, releaseAudio or resetViews frees them.
 */
package app.feed

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.feature.LikableRepository
import app.feature.NotificationEndpoints
import app.feature.PollAnswerEndpoints
import app.feature.PostFeature
import app.feature.PostsFeed
import app.feature.PrivateMessageRepository
import app.feature.ResultCallback
import app.feature.SocialRepository
import app.feature.UserService
import app.feed2.PostConfig
import agency.tango.android.avatarview.loader.PicassoLoader
import app.image.BitmapUtils
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import android.util.Patterns
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StorageFiles
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.squareup.picasso.Picasso
import io.aida.plato.Plato
import io.aida.plato.activities.connects.ShowImageModalActivity
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.activities.navigation.FeatureItemModalActivity
import io.aida.plato.activities.navigation.FeatureModalActivity
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.activities.posts.LikesModalActivity
import io.aida.plato.activities.posts.TimelineItemModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.components.camera.FullScreenPlayerModalActivity
import io.aida.plato.models.Comment
import io.aida.plato.models.IdentityHolder
import io.aida.plato.models.InstagramPost
import io.aida.plato.models.LevelItem
import io.aida.plato.models.Network
import io.aida.plato.models.Notification2
import io.aida.plato.models.Poll
import io.aida.plato.models.Post
import io.aida.plato.models.Tweet
import io.aida.plato.models.User2
import io.aida.plato.models.UserItem
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.UUID
import java.util.regex.Matcher
import java.util.regex.Pattern
import de.greenrobot.event.EventBus
import org.ocpsoft.prettytime.PrettyTime

/**
 * The constructor flags fix this holder's behaviour for its whole life. clickable only decides
 * whether the root gets the click and long-click listeners, so it is not stored. A null
 * bottomSheet turns off the long-press post menu. groupId and groupIdsFilter are only forwarded to
 * the hashtag spans built in bindPost.
 */
class TimelineViewHolder<T : FeedItem>(
    view: View,
    private val level: OrganisationLevel,
    private val context: Context,
    private val themer: ThemeHelper,
    clickable: Boolean,
    private val collapsible: Boolean,
    private val showComments: Boolean,
    private val showLikes: Boolean,
    private val showShare: Boolean,
    private val bottomSheet: BottomSheetLayout?,
    private val groupId: String?,
    private val groupIdsFilter: ArrayList<String>) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {

    /**
     * The organisation is read from the level cache once in init, and that same object serves
     * every later feature lookup, store icon and standings setting.
     */
    private val appData: Network
    /**
     * The main card. bindProfile hides it in favour of the profile card, and resetViews shows it
     * again.
     */
    private val card: View = view.findViewById(R.id.card)
    private val sourceName: TextView
    private val createdTime: TextView
    private val tagView: TextView
    private val topDescription: TextView
    private val readMore: TextView
    private val actionButton: Button
    private val publishButton: Button 
    private val sourceImage: ImageView
    private val sourceImageProfile: AvatarView
    private val sourceBadgeImage: ImageView 
    private val logoContainer: RelativeLayout
    private val contentImage: FitImageView
    private val videoView: PlayerView
    private val videoContainer: RelativeLayout
    private val videoImage: ImageView
    private val audioImage: ImageView 
    private val playImage: ImageView
    private val playImageContainer: View
    private val audioView: PlayerView
    private val audioContainer: RelativeLayout 
    private val likeButton: ImageView
    private val shareButton: ImageView 
    private val deleteButton: ImageView 
    private val likeCount: TextView
    private val commentButton: AspectImageView
    private val commentsCount: TextView
    private val tagCard: RelativeLayout
    private val profileCard: View
    private val bottomSeparator: View
    private val publishSeparator: View
    private val bottomBar : View
    private val profileName: TextView
    private val profilePoints: TextView
    private val profileStatus: TextView
    private val likersText: TextView
    private val profileImage: AvatarView
    private val badgeImage: ImageView
    private val pinImage: ImageView 
    private val standingImageCard: View 
    private val standingContainerProfileCard: RelativeLayout
    private val standingImageProfileCard: ImageView 
    private val standingTitleProfileCard: TextView
    private val standingImageCardProfileCard: View
    private val standingContainer: RelativeLayout
    private val standingImage: ImageView
    private val standingTitle: TextView
    /**
     * Assigned in setItemAndBind before any type binder runs, because the binders, listeners and
     * players all read it. A tap that arrives before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: T

    /**
     * These icons are tinted once with theme colours in init and reused on every bind. likeBitmap
     * and likedBitmap are swapped to show the like state, and hideBitmap and showBitmap show the
     * hide/show toggle state of social posts.
     */
    private val likeBitmap: Bitmap
    private val shareBitmap: Bitmap
    private val commentBitmap: Bitmap
    private val hideBitmap: Bitmap
    private val showBitmap: Bitmap
    private val pollBitmap: Bitmap
    private val pinBitmap: Bitmap
    private val playBitmap: Bitmap
    private val likedBitmap: Bitmap
    private val notificationEndpoints: NotificationEndpoints
    private val strings: StringResolver
    /**
     * Each player is created by playVideo or playAudio and stays owned by this holder. It is set
     * back to null only by releaseVideo or releaseAudio.
     */
    private var videoPlayer: SimpleExoPlayer? = null
    private var audioPlayer: SimpleExoPlayer? = null
    private val prettyTime: PrettyTime
    private val root: View
    /**
     * True while the description is clipped to five lines and the read-more label is showing. The
     * read-more listener flips it back once the full text is revealed.
     */
    private var expanded: Boolean = false
    /**
     * Set only by setPublishCallback and read by resetViews. Nothing shown sets it back to false,
     * so once a callback is registered the publish button appears after every reset.
     */
    private var showPublish = false
    /**
     * The adapter position of the last bind. Only position 0 autoplays video in bindPost and
     * bindNotification.
     */
    private var position = 0
    /**
     * A new loader is created on each profile or source-avatar bind and replaces the previous one.
     */
    private var avatarLoader: PicassoLoader? = null

    /**
     * Runs once from init, after every view field is assigned. Each lambda reads item only when it
     * fires, so one set of listeners serves every item this holder is later bound to.
     */
    private fun setListeners(view: View, level: OrganisationLevel, context: Context, clickable:
    Boolean, collapsible: Boolean) {
        // Only the root gets this holder as its click and long-click target. The inner buttons
        // below are wired whatever the clickable flag says.
        if (clickable) {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        }
        // Opens the full-screen image viewer only when the item has an image URL, so taps on a
        // placeholder-only image do nothing.
        contentImage.setOnClickListener {
            if (StringUtils.isNotEmpty(item.imageUrl)) {
                val intent = Intent(context, ShowImageModalActivity::class.java)
                IntentExtrasBuilder(intent)
                        .putLevel(level)
                        .putString("url", item.imageUrl)
                        .applyExtras()
                context.startActivity(intent)
            }
        }
        // Liking needs a logged-in user, and only Post and Notification2 items are handled. For
        // any other type the tap is ignored, so getLoaderForType never sees a type it would
        // reject.
        likeButton.setOnClickListener {
            AuthGuard.requireLogin(context, level) {
                if (item.getSubtitle() == Post.companion.typeName || item.getSubtitle() == Notification2.getTypeName()) {
                    val likable = item as IdentityHolder
                    // This local record pairs the current attendee id with the item id. The
                    // repository stores it after a like and deletes it after an unlike, and
                    // findItem checks that local state.
                    val data = JsonObjectBuilder()
                            .putString("user_id", PreferenceStore.getAttendeeIdentity(context, level))
                            .putString("item_id", likable.identity)
                            .build()
                    val d = UserItem(data)
                    val l = getLoaderForType(item.getSubtitle())
                    // No stored record means the item is not yet liked, so the tap likes it. The
                    // filled icon appears at once and the button is dimmed to half opacity while
                    // the request runs. On error the outline icon comes back; on success the
                    // record is stored.
                    if (l.findItem(likable.identity) == null) {
                        likeButton.alpha = 0.5f
                        showLikedIcon()
                        l.like(likable, object : ResultCallback<String>() {
                            override fun onError(list: List<String>) {
                                likeButton.alpha = 1f
                                ToastUtils.showToast(context, "Like failed")
                                showUnlikedIcon()
                            }

                            override fun onSuccess(result: String) {
                                likeButton.alpha = 1f
                                l.storeItemWithFlag(d, true)
                                showLikedIcon()
                                // Broadcasts the result string with the item type so other screens
                                // can refresh their counts.
                                EventBus.getDefault().post(ItemTypePair(result, item.getSubtitle()))
                            }
                        })
                    } else {
                        // Unliking keeps the filled icon until the server confirms. Only on
                        // success is the local record deleted and the outline icon restored, and a
                        // failure just undims the button.
                        likeButton.alpha = 0.5f
                        l.unlike(likable, object : ResultCallback<String>() {
                            override fun onError(list: List<String>) {
                                likeButton.alpha = 1f
                                ToastUtils.showToast(context, "Post unlike failed")
                            }

                            override fun onSuccess(result: String) {
                                likeButton.alpha = 1f
                                l.deleteItem(d)
                                showUnlikedIcon()
                                EventBus.getDefault().post(ItemTypePair(result, item.getSubtitle()))
                            }
                        })
                    }
                }
            }
        }
        // Builds an ACTION_SEND intent. The subject comes from title2 and the text from the
        // description, each only when it is non-empty.
        shareButton.setOnClickListener {
            try {
                val intent = Intent(Intent.ACTION_SEND)
                if (StringUtils.isNotEmpty(item.title2)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, item.title2)
                }
                if (StringUtils.isNotEmpty(item.description)) {
                    intent.putExtra(Intent.EXTRA_TEXT, item.description)
                }
                // The image is shared only when the item has an image URL and the content view
                // currently holds a BitmapDrawable. Otherwise the intent is sent as plain text
                // with no stream.
                val bd = getContentImage().drawable as? BitmapDrawable
                val bm = bd?.bitmap
                if (StringUtils.isNotEmpty(item.imageUrl)  && bm != null) {
                    // The bitmap is written as PNG to a temp file with a random UUID name, so
                    // repeated shares never collide. FileProvider then exposes it under an
                    // authority equal to the package name, which needs a matching provider
                    // declaration.
                    val tempFile = File.createTempFile(
                            UUID.randomUUID().toString(), ".png", StorageFiles.getTempDir(context, level))
                    BitmapUtils.save(bm, tempFile)
                    intent.type = "image/*"
                    intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.packageName, tempFile))
                } else {
                    intent.type = "text/plain"
                }
                context.startActivity(intent)
            }catch (e: IOException) {
                e.printStackTrace()
                ToastUtils.showToast(context, "Sharing failed")
            }
        }
        // Opens the comments screen for this item. The cast means the item must implement
        // IdentityHolder, and feature_id is added only for posts.
        commentButton.setOnClickListener {
            val intent = Intent(context, CommentsModalActivity::class.java)
            val builder = IntentExtrasBuilder(intent)
            builder.putLevel(level)
                    .putString("identity", (item as IdentityHolder).identity)
                    .putString("type", item.getSubtitle())
            if(item.getSubtitle() == Post.companion.typeName) {
                builder.putString("feature_id", (item as Post).featureSelectionId)
            }
            builder.applyExtras()
            context.startActivity(intent)
        }

        // Opens the list of likers with the same extras the comments screen receives.
        likersText.setOnClickListener {
            val intent = Intent(context, LikesModalActivity::class.java)
            val builder = IntentExtrasBuilder(intent)
            builder.putLevel(level)
                    .putString("identity", (item as IdentityHolder).identity)
                    .putString("type", item.getSubtitle())
            if(item.getSubtitle() == Post.companion.typeName) {
                builder.putString("feature_id", (item as Post).featureSelectionId)
            }
            builder.applyExtras()
            context.startActivity(intent)
        }

        // Opens the author's profile for Post and Comment items. Any other type ignores the tap.
        logoContainer.setOnClickListener {
            if(item.getSubtitle() == Post.companion.typeName) {
                val user = (item as Post).user
                openUserProfile(user, context, level)
            }else if(item.getSubtitle() == Comment.typeName) {
                val user = (item as Comment).user
                openUserProfile(user, context, level)
            }
        }

        // Acts only in collapsible mode. When the text is clipped, the tap lifts the line limit,
        // clears the flag and hides the label. Otherwise it forwards to a click on the root, which
        // opens the item when the root has a click listener.
        readMore.setOnClickListener {
            if (collapsible) {
                if (expanded) {
                    topDescription.maxLines = Integer.MAX_VALUE
                    expanded = !expanded
                    topDescription.requestLayout()
                    topDescription.invalidate()
                    getReadMore().visibility = View.GONE
                } else {
                    getRoot().performClick()
                }
            }
        }

        // For InstagramPost and Tweet items this button toggles visibility rather than deleting.
        // An unpublished item is published, and a published one is passed to the check call, which
        // hides it. While the request runs the button is dimmed, and on error the icon is set back
        // to the state it showed before.
        deleteButton.setOnClickListener {
            if(item.getSubtitle() == InstagramPost.Companion.platformName) {
                val post = item as InstagramPost
                // The featureSelectionId!! assertion means a social item without a feature id
                // throws NullPointerException here.
                val sr = SocialRepository(context, post.featureSelectionId!!, level)
                getDeleteButton().alpha = 0.5f
                if(post.isUnpublished){
                    sr.publishInstagramPost(post, object : ResultCallback<Boolean>() {
                        override fun onError(errors: List<String>) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(showBitmap)
                            ToastUtils.showToast(context, "Showing post failed.")
                        }

                        override fun onSuccess(result: Boolean) {
                            getDeleteButton().alpha = 1f
                            // Only the InstagramPost branch updates the item object on success,
                            // through onDeleteClicked or onPublishClicked. Both branches post an
                            // ItemTypeRecord carrying the serialized item.
                            post.onDeleteClicked()
                            EventBus.getDefault().post(ItemTypeRecord(post.toString(), post.getSubtitle()))
                            ToastUtils.showInfoToast(context, "Showing post")
                        }
                    })
                }else {
                    sr.checkInstagramPost(post, object : ResultCallback<Boolean>() {
                        override fun onSuccess(result: Boolean) {
                            getDeleteButton().alpha = 1f
                            post.onPublishClicked()
                            EventBus.getDefault().post(ItemTypeRecord(post.toString(), post.getSubtitle()))
                            ToastUtils.showInfoToast(context, "Post hidden")
                        }

                        override fun onError(errors: List<String>) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(hideBitmap)
                            ToastUtils.showToast(context, "Hiding post failed")
                        }
                    })
                }
            }else if(item.getSubtitle() == Tweet.Companion(null).tag) {
                // This Tweet branch mirrors the InstagramPost one, but on success it only posts
                // the ItemTypeRecord and shows a toast.
                val tweet = item as Tweet
                val sr = SocialRepository(context, tweet.featureSelectionId!!, level)
                getDeleteButton().alpha = 0.5f
                if(tweet.isUnpublished) {
                    sr.publishTwitterPost(tweet, object : ResultCallback<Boolean>() {
                        override fun onError(errors: List<String>) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(showBitmap)
                            ToastUtils.showToast(context, "Showing post Failed")
                        }

                        override fun onSuccess(result: Boolean) {
                            getDeleteButton().alpha = 1f
                            EventBus.getDefault().post(ItemTypeRecord(tweet.toString(), tweet.getSubtitle()))
                            ToastUtils.showInfoToast(context, "Showing post")
                        }

                    })
                }else {
                    sr.checkTwitterPost(tweet, object : ResultCallback<Boolean>() {
                        override fun onSuccess(result: Boolean) {
                            getDeleteButton().alpha = 1f
                            EventBus.getDefault().post(ItemTypeRecord(tweet.toString(), tweet.getSubtitle()))
                            ToastUtils.showInfoToast(context, "Post hidden")
                        }

                        override fun onError(errors: List<String>) {
                            getDeleteButton().alpha = 1f
                            getDeleteButton().setImageBitmap(hideBitmap)
                            ToastUtils.showToast(context, "Hiding post failed")
                        }

                    })
                }
            }else if(item.getSubtitle() == Post.companion.typeName) {
                // posts are left unchanged
            }
        }

        // Tapping the video surface opens the full-screen player with item.name as the video path
        // and with the toolbar and status bar hidden.
        videoView.videoSurfaceView.setOnClickListener {
            val intent = Intent(context, FullScreenPlayerModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putBoolean("hide_toolbar", true)
                    .putBoolean("hide_status_bar", true)
                    .putString("video_path", item.name)
                    .putLevel(level)
                    .applyExtras()
            context.startActivity(intent)
        }
    }

    /**
     * The order matters here. Every view field is assigned before setListeners and applyTheme run,
     * because both touch those fields, and a field still unassigned would be null at that point.
     */
    init {
        this.root = view
        // Snapshot of the organisation used for feature lookups, the app icon fallback and the
        // standings setting.
        this.appData = level.openCache(context).getCachedOrganisation()
        this.sourceName = view.findViewById(R.id.source_name)
        // The layout must contain each of these ids. The !! assertions make a missing one fail
        // here, at construction, rather than later on first use.
        this.createdTime = view.findViewById(R.id.created_time)!!
        this.tagView = view.findViewById(R.id.tag)!!
        this.topDescription = view.findViewById(R.id.top_description)!!
        this.readMore = view.findViewById(R.id.read_more)!!
        this.actionButton = view.findViewById(R.id.action_button)
        this.publishButton = view.findViewById(R.id.publish_button)
        this.sourceImage = view.findViewById(R.id.source_image)
        this.sourceImageProfile = view.findViewById(R.id.source_image_profile)!!
        // The profile avatar, the source badge, the profile points and the profile badge start
        // hidden. The bind methods show them only when there is data for them.
        sourceImageProfile.visibility = View.GONE
        this.sourceBadgeImage = view.findViewById(R.id.source_badge_image)
        sourceBadgeImage.visibility = View.GONE
        this.logoContainer = view.findViewById(R.id.logo_container)
        this.contentImage = view.findViewById(R.id.content_image)!!
        this.videoView = view.findViewById(R.id.video_player)!!
        this.videoContainer = view.findViewById(R.id.video_container)!!
        this.videoImage = view.findViewById(R.id.video_image)!!
        this.audioImage = view.findViewById(R.id.audio_image)!!
        this.playImage = view.findViewById(R.id.play_image)!!
        this.playImageContainer = view.findViewById(R.id.play_image_container)
        this.audioView = view.findViewById(R.id.audio_player)!!
        this.audioContainer = view.findViewById(R.id.audio_container)!!
        this.likeButton = view.findViewById(R.id.like)
        this.shareButton = view.findViewById(R.id.share)
        this.deleteButton = view.findViewById(R.id.delete)
        this.likeCount = view.findViewById(R.id.like_count)!!
        this.commentButton = view.findViewById(R.id.comment)
        this.commentsCount = view.findViewById(R.id.comments_count)!!
        this.tagCard = view.findViewById(R.id.tag_card)!!
        this.profileCard = view.findViewById(R.id.profile_card)!!
        this.bottomSeparator = view.findViewById(R.id.bottom_separator)!!
        this.publishSeparator = view.findViewById(R.id.publish_separator)!!
        this.bottomBar = view.findViewById(R.id.bottom_bar)!!
        this.profileName = view.findViewById(R.id.profile_name)!!
        this.profilePoints = view.findViewById(R.id.profile_points)!!
        this.profilePoints.visibility = View.GONE
        this.profileStatus = view.findViewById(R.id.profile_status)!!
        this.likersText = view.findViewById(R.id.likers_text)!!
        this.profileImage = view.findViewById(R.id.profile_image)!!
        this.badgeImage = view.findViewById(R.id.badge_image)!!
        this.badgeImage.visibility = View.GONE
        this.pinImage = view.findViewById(R.id.pin_image)
        this.standingImageCard = view.findViewById(R.id.standing_image_card)
        this.standingContainerProfileCard = view.findViewById(R.id.standing_container_profile_card)
        this.standingImageProfileCard = view.findViewById(R.id.standing_image_profile_card)
        this.standingTitleProfileCard = view.findViewById(R.id.standing_title_profile_card)
        this.standingImageCardProfileCard = view.findViewById(R.id.standing_image_card_profile_card)
        this.standingContainer = view.findViewById(R.id.standing_container)
        this.standingImage = view.findViewById(R.id.standing_image)
        this.standingTitle = view.findViewById(R.id.standing_title)
        // Action icons are tinted with the secondary colour, the poll icon with the accent text
        // colour and the pin with the primary text colour.
        this.likeBitmap = UiUtils.getTintedBitmap(context, R.drawable.like, themer.secondaryColor)
        this.shareBitmap = UiUtils.getTintedBitmap(context, R.drawable.share, themer.secondaryColor)
        this.commentBitmap = UiUtils.getTintedBitmap(context, R.drawable.comments, themer.secondaryColor)
        this.hideBitmap = UiUtils.getTintedBitmap(context, R.drawable.delete_black_filled, themer.secondaryColor)
        this.showBitmap = UiUtils.getTintedBitmap(context, R.drawable.checked_black, themer.secondaryColor)
        UiUtils.getTintedBitmap(context, R.drawable.checked_balck_filled, themer.secondaryColor)
        this.pollBitmap = UiUtils.getTintedBitmap(context, R.drawable.polls, themer.accentTextColor)
        UiUtils.getTintedBitmap(context, R.drawable.quiz, themer.accentTextColor)
        this.pinBitmap = UiUtils.getTintedBitmap(context, R.drawable.pin_selected, themer.primaryTextColor)
        this.playBitmap = UiUtils.getTintedBitmap(context, R.drawable.play_filled, themer.secondaryColor)
        this.likedBitmap = UiUtils.getTintedBitmap(context, R.drawable.like_filled, themer.secondaryColor)
        notificationEndpoints = NotificationEndpoints(context, level)
        strings = StringResolver(context, level)
        // The created time is formatted as relative text in the locale the app is configured for,
        // not the device default.
        this.prettyTime = PrettyTime().setLocale(AppConfig.getLocale(context, level))
        // These are the default icons. The delete/toggle button starts on the hide icon, and the
        // social binders swap it per item.
        this.commentButton.setImageBitmap(commentBitmap)
        this.likeButton.setImageBitmap(likeBitmap)
        this.pinImage.setImageBitmap(pinBitmap)
        this.shareButton.setImageBitmap(shareBitmap)
        this.deleteButton.setImageBitmap(hideBitmap)
        this.playImage.setImageBitmap(playBitmap)
        PrivateMessageRepository(context, level)
        // setListeners must run after every view field above has been assigned, and applyTheme
        // styles views that must also already exist.
        setListeners(view, level, context, clickable, collapsible)
        applyTheme()
    }

    /**
     * Tapping one's own avatar opens the Profile feature screen. Any other user is passed to the
     * user modal as the user object's toString() text.
     */
    private fun openUserProfile(user: User2, context: Context, level: OrganisationLevel) {
        if (user.id == PreferenceStore.getAttendeeIdentity(context, level)) {
            openProfile()
        } else {
            val intent = Intent(context, UserModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("user", user.toString())
                    .applyExtras()
            context.startActivity(intent)
        }
    }

    /**
     * Always leaves the badge visible. An empty URL loads the bundled sponsors drawable instead of
     * a remote image.
     */
    private fun loadBadgeImage(url: String?) {
        badgeImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get()
                    .load(url)
                    .into(badgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(badgeImage)
        }
    }

    /**
     * Loads into the content image with a square loading placeholder. Callers make the view
     * visible first.
     */
    private fun loadContentImage(url: String?) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.image_loading_placeholder_square)
                .into(contentImage)
    }

    /**
     * Works like loadBadgeImage, but targets the small badge beside the source avatar.
     */
    private fun loadSourceBadge(url: String?) {
        sourceBadgeImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get()
                    .load(url)
                    .into(sourceBadgeImage)
        } else {
            Picasso.get().load(R.drawable.sponsors).into(sourceBadgeImage)
        }
    }

    /**
     * Null and zero both become an empty string, so the count label shows nothing. For example 0
     * gives "" and 7 gives "7". The binders test this result to decide whether to set an
     * accessibility description.
     */
    private fun formatCount(count: Int?): String {
        return when {
            count == null -> ""
            count == 0 -> ""
            else -> count.toString()
        }
    }

    /**
     * The default profile drawable is loaded first, so a recycled view never shows the previous
     * item's avatar while the new URL loads. An empty URL leaves the default in place. RGB_565
     * decoding drops alpha and uses half the memory of ARGB_8888.
     */
    private fun loadSourceImage(holder : TimelineViewHolder<*>, position : Int, url: String?) {
        Picasso.get().load(R.drawable.profile_default).into(holder.sourceImage)
        sourceImage.visibility = View.VISIBLE
        if (StringUtils.isNotEmpty(url)) {
            Picasso.get().load(Uri.parse(url))
                    .config(Bitmap.Config.RGB_565)
                    .into(holder.sourceImage)
        }
    }

    /**
     * Swaps the plain source image for the avatar view. PicassoLoader receives the user's photo
     * URL together with the first name. The badge comes from the user's primary badge or else the
     * first entry in badges. With neither, the source badge stays hidden as resetViews left it.
     */
    private fun bindSourceProfile(holder: TimelineViewHolder<*>, user: User2) {
        Picasso.get().load(R.drawable.profile_default).into(holder.sourceImageProfile)
        sourceImageProfile.visibility = View.VISIBLE
        sourceImage.visibility = View.GONE
        avatarLoader = PicassoLoader()
        avatarLoader!!.loadImage(holder.sourceImageProfile, user.photoUrl, user.firstName)
        val badge = user.badge
        if (badge != null) {
            loadSourceBadge(badge.imageUrl)
        } else {
            if(user.badges.size != 0) {
                loadSourceBadge(user.badges[0].imageUrl)
            }
        }
    }

    /**
     * Builds a new UserService on every call, and the result can be null. Callers assert non-null
     * only inside logged-in blocks.
     */
    private fun getCurrentUser(): User2? =
        UserService(context, level).currentUser()

    /**
     * The thumbnail fills videoImage until a player takes over the video area.
     */
    private fun loadVideoThumbnail(url: String?) {
        Picasso.get()
                .load(url)
                .placeholder(R.drawable.image_loading_placeholder_square)
                .into(videoImage)
    }

    /**
     * Turns on the whole action bar and hides the delete/toggle button. The per-flag blocks that
     * follow in the binders may then hide single buttons again.
     */
    private fun showActionBar() {
        bottomSeparator.visibility = View.VISIBLE
        bottomBar.visibility = View.VISIBLE
        likeButton.visibility = View.VISIBLE
        likeCount.visibility = View.VISIBLE
        commentButton.visibility = View.VISIBLE
        commentsCount.visibility = View.VISIBLE
        shareButton.visibility = View.VISIBLE
        deleteButton.visibility = View.GONE
    }

    /**
     * Builds a new PostsFeed scoped to the bound post's feature. The cast makes this valid only
     * while item is a Post.
     */
    private fun createPostLoader(): PostsFeed {
        return PostsFeed(context, level, (item as Post).featureSelectionId)
    }

    /**
     * Maps an item type to the repository that stores its likes. Posts get a feature-scoped
     * PostsFeed and notifications share notificationEndpoints. Any other type throws
     * RuntimeException.
     */
    private fun getLoaderForType(type: String): LikableRepository {
        return when (type) {
            Post.companion.typeName -> createPostLoader()
            Notification2.getTypeName() -> notificationEndpoints
            else -> {
                throw RuntimeException("What ??")
            }
        }
    }

    /**
     * Fills the source avatar and content image from the InstagramPost and sets the "via" tag
     * text. The share and like controls stay as resetViews left them.
     */
    private fun bindInstagramPost(index: Int, ip: InstagramPost) {
        loadSourceImage(this, index, ip.userImageUrl)
        if (StringUtils.isNotEmpty(ip.getImageUrl())) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(ip.getImageUrl())
        }
        tagCard.visibility = View.VISIBLE
        tagView.text = strings.getString("social.labels.via_instagram")
        // Only logged-in admins see the hide/show toggle in place of share. Its icon shows the
        // action a tap will take: hide for a published post, show for an unpublished one. The !!
        // assumes a logged-in session always has a current user.
        AuthGuard.ifLoggedIn(context, level) {
            val user = getCurrentUser()!!
            if(user.admin){
                getBottomBar().visibility = View.VISIBLE
                getBottomSeparator().visibility = View.VISIBLE
                getShareButton().visibility = View.GONE
                getDeleteButton().visibility = View.VISIBLE
                if(!ip.isUnpublished){
                    getDeleteButton().setImageBitmap(hideBitmap)
                }else {
                    getDeleteButton().setImageBitmap(showBitmap)
                }
            }
        }
    }

    /**
     * Notifications take their action-bar visibility from the constructor flags, not from a
     * feature config. When all three flags are off the whole bar is hidden; otherwise it is shown
     * and then trimmed per flag.
     */
    private fun bindNotification(index: Int, notification: Notification2) {
        tagCard.visibility = View.VISIBLE
        sourceImage.visibility = View.VISIBLE
        if (!showShare && !showLikes && !showComments) {
            hideMedia()
        } else {
            showActionBar()
        }
        if (showLikes) {
            likeButton.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
            likersText.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
            likersText.visibility = View.GONE
        }
        if (showShare) {
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.GONE
        }
        if (showComments) {
            commentsCount.visibility = View.VISIBLE
            commentButton.visibility = View.VISIBLE
        } else {
            commentsCount.visibility = View.GONE
            commentButton.visibility = View.GONE
        }
        // The likers summary is shown only when getLikersText returns text, which needs at least
        // one entry in settings.
        if (StringUtils.isNotEmpty(getLikersText(notification))) {
            likersText.visibility = View.VISIBLE
            likersText.text = getLikersText(notification)
        } else {
            likersText.visibility = View.GONE
        }
        // A notification's own badge colour overrides the theme's secondary styling of the tag
        // card. The badge text likewise overrides the default "notification" label.
        if (StringUtils.isNotEmpty(notification.badgeColor)) {
            tagCard.setBackgroundColor(themer.parseColor(notification.badgeColor!!))
        } else {
            themer.styleSecondaryWithText(
                tagCard,
                listOf(tagView),
                arrayListOf()
            )
        }
        if (StringUtils.isNotEmpty(notification.badgeText)) {
            tagView.text = notification.badgeText
        } else {
            tagView.text = strings.getString("timeline.labels.notification")
        }
        // The pin icon follows the notification's pinned flag. resetViews hides it for every other
        // type.
        val isPinned = notification.pinned
        if (isPinned) {
            pinImage.visibility = View.VISIBLE
        } else {
            pinImage.visibility = View.GONE
        }
        // A non-empty name is used as a video URL. The container and play overlay appear with an
        // optional thumbnail, and playback starts at once only for the item at position 0.
        if (StringUtils.isNotEmpty(notification.name)) {
            videoContainer.visibility = View.VISIBLE
            videoImage.visibility = View.VISIBLE
            playImageContainer.visibility = View.VISIBLE
            if (StringUtils.isNotEmpty(notification.imageUrl)) {
                loadVideoThumbnail(notification.imageUrl)
            }
            if (position == 0) {
                playVideo()
            }
        }
        // The action button appears only when there is label text and at least one target,
        // actionUrl or linkUrl. Its listener is replaced on every bind, so it always uses the
        // current notification.
        if (StringUtils.isNotEmpty(notification.actionText)
                && (StringUtils.isNotEmpty(notification.actionUrl) || StringUtils.isNotEmpty(notification.linkUrl))
        ) {
            actionButton.visibility = View.VISIBLE
            actionButton.text = notification.actionText
            actionButton.setOnClickListener {
                onNotificationClick(notification, this, it)
            }
        }
        // The comment count comes from kind and the like count from countValue. A non-zero count
        // also gets a spoken description, for example "3 Comments". A zero count gets an empty
        // description.
        val commentsCountText = formatCount(notification.kind)
        commentsCount.text = commentsCountText
        if (StringUtils.isNotEmpty(commentsCountText)) {
            commentsCount.contentDescription = commentsCountText + " Comments"
        } else {
            commentsCount.contentDescription = ""
        }
        val likeCountText = formatCount(notification.countValue)
        likeCount.text = likeCountText
        if (StringUtils.isNotEmpty(likeCountText)) {
            likeCount.contentDescription = likeCountText + " Likes"
        } else {
            likeCount.contentDescription = ""
        }
        // The still image is shown only when there is no video, so the two never appear together.
        if (StringUtils.isEmpty(notification.name) && StringUtils.isNotEmpty(notification.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(notification.imageUrl)
        }
        // Without a logo URL the source image falls back to the store icon from the cached
        // organisation.
        if (StringUtils.isNotEmpty(notification.logoUrl)) {
            loadSourceImage(this, index, notification.logoUrl)
        } else {
            Picasso.get()
                .load(appData.getStoreConfig().iconUrl)
                .into(sourceImage)
        }
        // For logged-in users the like icon reflects whether a like record for this notification
        // id exists in the local store. Logged-out users keep the icon resetViews left.
        AuthGuard.ifLoggedIn(context, level) {
            val n = notificationEndpoints.findItem(notification.id!!)
            if (n != null) {
                showLikedIcon()
            } else {
                showUnlikedIcon()
            }
        }
    }

    private fun onNotificationClick(notification: Notification2, holder: TimelineViewHolder<T>, view: View) {
        if (StringUtils.isNotEmpty(notification.actionUrl)) {
            val url =
                if (!notification.actionUrl!!.startsWith("http://") && !notification.actionUrl!!.startsWith(
                        "https://"
                    )
                ) {
                    "http://" + notification.actionUrl
                } else {
                    notification.actionUrl
                }
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(i)
        } else if (StringUtils.isNotEmpty(notification.linkUrl)) {
            val deepLink = notification.link
            val intent = Notification2.createTargetIntent(
                    context, deepLink, level, notification.id, false)
            if (intent != null) {
                context.startActivity(intent)
            }
        }
    }

    /**
     * The !! means the poll's feature must exist in the cached organisation. The tag card takes
     * the feature colour, or the theme secondary style when the colour is empty.
     */
    private fun bindPoll() {
        val poll = item as Poll
        val feature = appData.getFeatureById(poll.featureSelectionId)!!
        if (StringUtils.isNotEmpty(feature.color)) {
            tagCard.setBackgroundColor(themer.parseColor(feature.color!!))
        } else {
            themer.styleSecondaryWithText(
                tagCard,
                listOf(tagView),
                arrayListOf()
            )
        }
        if (pollBitmap != null) {
            sourceImage.visibility = View.VISIBLE
            sourceImage.setImageBitmap(pollBitmap)
        }
        tagCard.visibility = View.VISIBLE
        // The tag text is settled in order: the type name first, then the "closed" label for
        // closed polls. For logged-in users with an open poll, it becomes the feature name when no
        // stored vote exists, or the "answered" label when one does. A closed poll therefore shows
        // "closed" whether or not anyone is logged in.
        tagView.text = Poll.COMPANION.getTypeName()
        if (StringUtils.isNotEmpty(poll.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(poll.imageUrl)
        }
        if (poll.isClosed) {
            tagView.text = strings.getString("polls.labels.closed")
        }
        AuthGuard.ifLoggedIn(context, level) {
            if (!poll.isClosed) {
                val pae = PollAnswerEndpoints(context, feature.id!!, level)
                val userVote = pae.findItem(poll.identity)
                if (userVote == null) {
                    getTagView().setText(feature.name)
                } else {
                    getTagView().text = strings.getString("polls.labels.answered")
                }
            }
        }
    }

    /**
     * When the post's feature is known, its PostConfig decides whether the action bar and each
     * button show. An unknown feature shows the full bar.
     */
    private fun bindPost(post: Post) {
        val feature = appData.getFeatureById(post.featureSelectionId)
        if (feature != null) {
            val postConfigItem = PostConfig(feature.config)
            if (postConfigItem.isShowShare() || postConfigItem.isShowLikes() || postConfigItem.isShowComments()) {
                showActionBar()
            } else {
                hideMedia()
            }
            // The post's name is treated as a video URL and shown like a notification video, with
            // autoplay only at position 0.
            if (StringUtils.isNotEmpty(post.name)) {
                videoContainer.visibility = View.VISIBLE
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE
                if (StringUtils.isNotEmpty(post.imageUrl)) {
                    loadVideoThumbnail(post.imageUrl)
                }
                if(position == 0) {
                    playVideo()
                }
            }
            // An audio URL reveals the audio player and prepares playback. playAudio leaves it
            // paused until the user starts it.
            if (StringUtils.isNotEmpty(post.audioUrl)) {
                audioContainer.visibility = View.VISIBLE
                playAudio()
            }
            if (postConfigItem.isShowShare()) {
                shareButton.visibility = View.VISIBLE
            } else {
                shareButton.visibility = View.GONE
            }
            if (postConfigItem.isShowLikes()) {
                likeButton.visibility = View.VISIBLE
                likeCount.visibility = View.VISIBLE
                likersText.visibility = View.VISIBLE
            } else {
                likeButton.visibility = View.GONE
                likeCount.visibility = View.GONE
                likersText.visibility = View.GONE
            }
            if (postConfigItem.isShowComments()) {
                commentsCount.visibility = View.VISIBLE
                commentButton.visibility = View.VISIBLE
            } else {
                commentsCount.visibility = View.GONE
                commentButton.visibility = View.GONE
            }
        } else {
            showActionBar()
        }
        // This cast works because setItemAndBind set the description with BufferType.SPANNABLE.
        // Spans are then added to that same buffer in place.
        val sText = topDescription.text as Spannable

        // Each mention is spanned at its stored start and end offsets. Offsets outside the text
        // length make setSpan throw IndexOutOfBoundsException.
        for (m in post.entityMentions) {
            sText.setSpan(
                UserMentionSpan(context, level, themer, m), m.startIndex, m.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        // Every "#" followed by word characters becomes a hashtag span that carries the group
        // filter. For example, in "Hi #team2024!" the match covers offsets 3 to 12, which is
        // "#team2024" without the "!".
        val hashTagMatcher: Matcher = Pattern.compile("#(\\w+)").matcher(sText)
        while (hashTagMatcher.find()) {
            val spanStart = hashTagMatcher.start()
            val spanEnd = hashTagMatcher.end()
            val source = sText.subSequence(spanStart, spanEnd)
            // to pass filter ids to group feed
            sText.setSpan(
                HashtagSpan(context, level, groupId, groupIdsFilter, themer, source.toString()),
                spanStart,
                spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        // Web addresses found by the platform's WEB_URL pattern get a link span over their exact
        // matched range.
        val linksMatcher: Matcher = Patterns.WEB_URL.matcher(sText)
        while (linksMatcher.find()) {
            val spanStart = linksMatcher.start()
            val spanEnd = linksMatcher.end()
            val source = sText.subSequence(spanStart, spanEnd)
            sText.setSpan(
                LinkSpan(context, level, themer, source.toString()),
                spanStart,
                spanEnd,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (StringUtils.isNotEmpty(getLikersText(post))) {
            likersText.visibility = View.VISIBLE
            likersText.text = getLikersText(post)
        } else {
            likersText.visibility = View.GONE
        }
        // The post's author is shown through the avatar view rather than the plain source image.
        bindSourceProfile(this, post.user)
        // The still image appears only when the post has neither video nor audio.
        if (StringUtils.isEmpty(post.name)
                && StringUtils.isEmpty(post.audioUrl)
                && StringUtils.isNotEmpty(post.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(post.imageUrl)
        }
        // As in bindNotification, kind feeds the comment count and countValue the like count. Zero
        // or null hides the number.
        val commentsText = formatCount(post.kind)
        commentsCount.text = commentsText
        if (StringUtils.isNotEmpty(commentsText)) {
            commentsCount.contentDescription = commentsText + " Comments"
        } else {
            commentsCount.contentDescription = ""
        }
        val likesText = formatCount(post.countValue)
        likeCount.text = likesText
        if (StringUtils.isNotEmpty(likesText)) {
            likeCount.contentDescription = likesText + " Likes"
        } else {
            likeCount.contentDescription = ""
        }
        setPostBadge(post.user.standing)
        // Logged-in users see the like state from the feature's local like store. Logged-out users
        // have the delete/toggle button hidden.
        AuthGuard.ifLoggedInElse(context, level, {
            val endpoints = createPostLoader()
            val like = endpoints.findItem(post.identity)
            if (like != null) {
                showLikedIcon()
            } else {
                showUnlikedIcon()
            }
        }, {
            getDeleteButton().visibility = View.GONE
        })
    }

    /**
     * The standing badge shows only when the app config enables standings and a standing exists.
     * The container background must be a GradientDrawable for its colour to be set.
     */
    fun setPostBadge(standing: LevelItem?) {
        if (appData.getAppConfig().isShowStandings() && standing != null) {
            standingContainer.visibility = View.VISIBLE
            Picasso.get().load(standing.imageUrl).into(standingImage)
            standingTitle.text = standing.title
            val background = standingContainer.background as GradientDrawable
            background.setColor(themer.parseColor(standing.color))
        } else {
            standingContainer.visibility = View.GONE
        }

    }

    /**
     * Replaces the normal card with the current user's profile card. A completed profile fills in
     * name, points, status, avatar, badge and standing. Otherwise the card shows a default avatar
     * and the literal "Login" with empty points and status.
     */
    private fun bindProfile() {
        profileCard.visibility = View.VISIBLE
        card.visibility = View.GONE
        if (PreferenceStore.isProfileComplete(context, level)) {
            // Reached only when the profile is complete, which is taken to mean a current user
            // exists; a null user throws here.
            val user = getCurrentUser()!!
            profileName.text = user.fullName
            profilePoints.text = user.pointsLabel
            if (StringUtils.isNotEmpty(user.status)) {
                profileStatus.visibility = View.VISIBLE
                profileStatus.text = user.status
            } else {
                profileStatus.visibility = View.GONE
            }
            avatarLoader = PicassoLoader()
            avatarLoader!!.loadImage(profileImage, user.photoUrl, user.firstName)
            val badge = user.badge
            if (badge != null) {
                loadBadgeImage(badge.imageUrl)
            } else {
                if(user.badges.size != 0) {
                    loadBadgeImage(user.badges[0].imageUrl)
                }
            }
            val standing = user.standing
            if (appData.getAppConfig().isShowStandings() && standing != null) {
                standingContainerProfileCard.visibility = View.VISIBLE
                Picasso.get().load(standing.imageUrl).into(standingImageProfileCard)
                standingTitleProfileCard.text = standing.title
                val background = standingContainerProfileCard.background as GradientDrawable
                background.setColor(themer.parseColor(standing.color))
            } else {
                standingContainerProfileCard.visibility = View.GONE
            }
        } else {
            standingContainerProfileCard.visibility = View.GONE
            badgeImage.visibility = View.GONE
            Picasso.get().load(R.drawable.profile_default).into(profileImage)
            profileName.text = "Login"
            profilePoints.text = ""
            profileStatus.text = ""
        }
    }

    /**
     * Mirrors bindInstagramPost for a Tweet: source avatar, optional image, "via" tag text and the
     * admin-only hide/show toggle.
     */
    private fun bindTwitterPost(index: Int, tweet: Tweet) {
        loadSourceImage(this, index, tweet.userImageUrl)
        if (StringUtils.isNotEmpty(tweet.imageUrl)) {
            contentImage.visibility = View.VISIBLE
            loadContentImage(tweet.imageUrl)
        }
        tagCard.visibility = View.VISIBLE
        tagView.text = strings.getString("social.labels.via_twitter")
        AuthGuard.ifLoggedIn(context, level) {
            val user = getCurrentUser()!!
            if(user.admin) {
                getBottomBar().visibility = View.VISIBLE
                getBottomSeparator().visibility = View.VISIBLE
                getDeleteButton().visibility = View.VISIBLE
                getShareButton().visibility = View.GONE
                if(!tweet.isUnpublished){
                    getDeleteButton().setImageBitmap(hideBitmap)
                }else {
                    getDeleteButton().setImageBitmap(showBitmap)
                }
            }
        }
    }

    /**
     * Hides the bottom bar and each action control. The separator is left as it was.
     */
    private fun hideMedia() {
        bottomBar.visibility = View.GONE
        likeButton.visibility = View.GONE
        likeCount.visibility = View.GONE
        commentButton.visibility = View.GONE
        commentsCount.visibility = View.GONE
        shareButton.visibility = View.GONE
        deleteButton.visibility = View.GONE
    }

    /**
     * Opens the first feature of type "Profile". If the organisation has no such feature, nothing
     * happens.
     */
    private fun openProfile() {
        val feature = appData.getFeatureByType("Profile")
        if (feature != null) {
            val intent = Intent(context, FeatureModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("feature_id", feature.id)
                    .applyExtras()
            context.startActivity(intent)
        }
    }

    /**
     * Opens the detail screen with the item as its toString() text, its type and the three
     * visibility flags. Posts also carry their feature id.
     */
    private fun openTimelineItem() {
        val intent = Intent(context, TimelineItemModalActivity::class.java)
        val builder = IntentExtrasBuilder(intent)
        builder.putLevel(level)
                .putString("data", item.toString())
                .putString("type", item.getSubtitle())
                .putBoolean("show_likes", showLikes)
                .putBoolean("show_comments", showComments)
                .putBoolean("show_share", showShare)
        if(item.getSubtitle() == Post.companion.typeName) {
            builder.putString("feature_id", (item as Post).featureSelectionId)
        }
        builder.applyExtras()
        context.startActivity(intent)
    }

    /**
     * Each root tap is routed by type. A Profile entry needs login and a Poll opens its feature
     * item. A Post opens the detail screen. InstagramPost and Tweet entries do nothing.
     */
    override fun onClick(v: View) {
        if (item.getSubtitle() == "Profile") {
            AuthGuard.requireLogin(context, level) {
                openProfile()
            }
        } else if (item.getSubtitle() == Poll.COMPANION.getTypeName()) {
            val poll = item as Poll
            val intent = Intent(context, FeatureItemModalActivity::class.java)
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("feature_id", poll.featureSelectionId)
                    .putString("item_id", poll.identity)
                    .applyExtras()
            context.startActivity(intent)
        } else if (item.getSubtitle() == Post.companion.typeName) {
            openTimelineItem()
        } else if (item.getSubtitle() == Notification2.getTypeName()) {
            // A notification with a link and a null or blank actionText opens its deep link
            // directly, or the detail screen when no intent can be built. Once action text exists,
            // the link belongs to the action button, so the root tap opens the detail screen.
            val notification = item as Notification2
            val link = notification.link
            if (link != null && (notification.actionText == null || notification.actionText!!.isBlank())) {
                val intent = Notification2.createTargetIntent(
                    context, link, level, notification.id, false)
                if (intent != null) {
                    context.startActivity(intent)
                } else {
                    openTimelineItem()
                }
            }else {
                openTimelineItem()
            }
        }
    }

    /**
     * Prepares audio for Posts only; every other type returns false. Any existing audio player is
     * released and replaced. The new one loops the track but waits for the user to press play.
     */
    fun playAudio(): Boolean {
        val audioUrl = if(item.getSubtitle() == Post.companion.typeName)
            (item as Post).audioUrl
        else
            null
        if (StringUtils.isNotEmpty(audioUrl)) {
            val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(Plato.bandwidthMeter))
            if (audioPlayer != null) {
                releaseAudio()
            }
            audioPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            audioImage.visibility = View.GONE
            audioView.player = audioPlayer
            val mediaSourceFactory: ExtractorMediaSource.Factory
            val mediaSource: MediaSource
            mediaSourceFactory =
                    ExtractorMediaSource.Factory(DefaultHttpDataSourceFactory("plato"))
            mediaSource = mediaSourceFactory.createMediaSource(Uri.parse(audioUrl))
            audioPlayer!!.prepare(mediaSource)
            audioPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
            audioPlayer!!.playWhenReady = false
            return true
        } else {
            return false
        }
    }

    /**
     * The video URL is the name of a Post or Notification2. Any existing player is released first,
     * and that release briefly restores the thumbnail before this method hides it again. Playback
     * starts as soon as the source is ready. The method returns false, with no player created,
     * when there is no URL.
     */
    fun playVideo(): Boolean {
        val url = if(item.getSubtitle() == Post.companion.typeName)
            (item as Post).name
        else if(item.getSubtitle() == Notification2.getTypeName())
                (item as Notification2).name
        else
            null
        if (StringUtils.isNotEmpty(url)) {
            val trackSelector = DefaultTrackSelector(AdaptiveTrackSelection.Factory(Plato.bandwidthMeter))
            if (videoPlayer != null) {
                releaseVideo()
            }
            videoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector)
            videoImage.visibility = View.GONE
            playImageContainer.visibility = View.GONE
            videoView.player = videoPlayer

            // Uses the default connect timeout, passes 1800000 as the read timeout and allows
            // redirects between http and https.
            val mediaSource: MediaSource?
            val mediaSourceFactory = DefaultHttpDataSourceFactory(
                "plato",
                null,
                DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
                1800000,
                true
            )
            val uri = Uri.parse(url)
            // A URL that contains "m3u8" anywhere is played as an HLS stream and not repeated.
            // Every other URL goes through the extractor source and loops.
            if (url!!.contains("m3u8")) {
                // Handler() binds to the calling thread's Looper, so this path has to run on a
                // thread that has one, such as the main thread.
                val handler = Handler()

                val maxRetryCount = 1800000
                mediaSource = HlsMediaSource(
                    uri, mediaSourceFactory, maxRetryCount, handler, null
                )
                videoPlayer!!.prepare(mediaSource)
                videoPlayer!!.repeatMode = Player.REPEAT_MODE_OFF
            } else {
                mediaSource =
                        ExtractorMediaSource.Factory(mediaSourceFactory).createMediaSource(uri)
                videoPlayer!!.prepare(mediaSource)
                videoPlayer!!.repeatMode = Player.REPEAT_MODE_ALL
            }
            videoPlayer!!.playWhenReady = true
            return true
        } else {
            return false
        }
    }

    /**
     * Puts the holder back to the baseline the binders build on: the card is shown, every optional
     * section is hidden and the like and delete controls are hidden through hideMedia. After that,
     * the publish, share, comment and like controls are shown again according to the holder's
     * flags.
     */
    fun resetViews() {
        badgeImage.visibility = View.GONE
        sourceImage.visibility = View.GONE
        sourceImageProfile.visibility = View.GONE
        sourceBadgeImage.visibility = View.GONE
        profileCard.visibility = View.GONE
        card.visibility = View.VISIBLE
        contentImage.visibility = View.GONE
        videoContainer.visibility = View.GONE
        bottomSeparator.visibility = View.GONE
        tagCard.visibility = View.GONE
        actionButton.visibility = View.GONE
        readMore.visibility = View.GONE
        topDescription.visibility = View.VISIBLE
        // Lets clickable spans in the description receive taps, which the mention, hashtag and
        // link spans added in bindPost depend on.
        topDescription.movementMethod = LinkMovementMethod.getInstance()
        pinImage.visibility = View.GONE
        audioContainer.visibility = View.GONE
        hideMedia()
        standingContainerProfileCard.visibility = View.GONE
        standingContainer.visibility = View.GONE
        likersText.text = ""
        likersText.visibility = View.GONE
        // Stops and releases whatever player is attached to the video view, so a recycled holder
        // does not keep playing the previous item.
        val oldSurface = videoView.player
        if (oldSurface != null) {
            oldSurface.stop()
            oldSurface.release()
         }
        // Clears any five-line clip from the previous bind before new text is measured.
        topDescription.maxLines = Integer.MAX_VALUE
        if (showPublish){
            publishSeparator.visibility = View.VISIBLE
            publishButton.visibility = View.VISIBLE
        }else {
            publishSeparator.visibility = View.GONE
            publishButton.visibility = View.GONE
        }
        if (showShare) {
            shareButton.visibility = View.VISIBLE
        } else {
            shareButton.visibility = View.GONE
        }
        if (showComments) {
            commentsCount.visibility = View.VISIBLE
            commentButton.visibility = View.VISIBLE
        } else {
            commentsCount.visibility = View.GONE
            commentButton.visibility = View.GONE
        }
        if (showLikes) {
            likeButton.visibility = View.VISIBLE
            likeCount.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCount.visibility = View.GONE
        }
    }

    /**
     * Offers edit and delete only for a logged-in user's own post, or to an admin, and only when a
     * bottom sheet was supplied. It always returns true, so the long press is consumed and no
     * click follows it.
     */
    override fun onLongClick(view: View): Boolean {
        AuthGuard.ifLoggedIn(context, level) {
            if (bottomSheet != null && item.getSubtitle() == Post.companion.typeName) {
                if((item as Post).user.id == getCurrentUser()!!.id
                    || getCurrentUser()!!.admin){
                    val bottomSheetListener = MenuSheetView.OnMenuItemClickListener { it ->
                        if (bottomSheet.isSheetShowing) {
                            bottomSheet.dismissSheet()
                        }
                        if (it.itemId == R.id.edit_post
                        ) {
                            val intent = Intent(context, EditPostModalActivity::class.java)
                            IntentExtrasBuilder(intent)
                               .putLevel(level)
                               .putString("post", item.toString())
                               .putString("feature_id", (item as Post).featureSelectionId)
                               .applyExtras()
                            context.startActivity(intent)
                        }else if(it.itemId == R.id.delete_post ) {
                            // Delete asks for confirmation first. On success, an ItemTypeRecord
                            // with the serialized post is posted so the feed can drop it, and a
                            // failure only shows a toast.
                            val builder = AlertDialog.Builder(context)
                            builder.setMessage(strings.getString("timeline.message.confirm_delete"))
                                .setPositiveButton(strings.getString("timeline.labels.yes")) {
                                        _, _ ->
                                    val post = item as Post
                                    PostFeature(context, post.featureSelectionId, level)
                                       .deletePost(post, object : ResultCallback<Post>() {
                                           override fun onError(errors: List<String>) {
                                               ToastUtils.showToast(context, "Deleting Post Failed")
                                           }

                                           override fun onSuccess(result: Post) {
                                               EventBus.getDefault().post(ItemTypeRecord(post.toString(), Post.companion.typeName))
                                               ToastUtils.showInfoToast(context, "Post Deleted")
                                           }
                                       })
                                }
                                .setNegativeButton(strings.getString("timeline.labels.no")) {
                                        _, _ ->
                                }
                            val dialog = builder.create()
                            dialog.show()
                        }
                        return@OnMenuItemClickListener true
                    }
                    // The menu comes from the post_options resource. Its two titles are set in
                    // code: a literal "Edit" and a localized delete label.
                    val bsb = MenuSheetView(context, MenuSheetView.MenuType.LIST, "", bottomSheetListener)
                    bsb.inflateMenu(R.menu.post_options)
                    val menu = bsb.menu
                    val deleteOption = menu.findItem(R.id.edit_post)
                    val delete = menu.findItem(R.id.delete_post)
                    deleteOption.title = "Edit"
                    delete.title = strings.getString("timeline.labels.delete")
                    bottomSheet.showWithSheetView(bsb)
                }
            }
        }
        return true

    }

    /**
     * Binds the shared parts first, then stores the item and calls the binder whose type name
     * matches getSubtitle(). For example, a collapsible item whose description spans 8 lines is
     * clipped to 5 with read-more shown and expanded set to true, and the read-more tap then
     * reveals all 8.
     */
    fun setItemAndBind(position: Int, timelineItem: T) {
        this.position = position
        createdTime.text = prettyTime.format(timelineItem.updatedAt)
        if (StringUtils.isNotEmpty(timelineItem.description)) {
            topDescription.visibility = View.VISIBLE
            topDescription.setText(SpannableString(timelineItem.description), TextView.BufferType.SPANNABLE)
            if (collapsible && topDescription.lineCount > 5) {
                topDescription.maxLines = 5
                topDescription.requestLayout()
                readMore.visibility = View.VISIBLE
                expanded = true
            }
        } else {
            topDescription.visibility = View.GONE
        }
        sourceName.text = timelineItem.title2
        sourceImage.visibility = View.VISIBLE
        // The !! means an item with a null count throws here. Posts later replace this image
        // through bindSourceProfile.
        Picasso.get().load(timelineItem.count!!).into(sourceImage)
        // item has to be assigned before the binders below run, since bindPoll, createPostLoader
        // and playVideo read it rather than a parameter.
        item = timelineItem
        if (timelineItem.getSubtitle() == "Profile") {
            bindProfile()
        }
        if (timelineItem.getSubtitle() == Post.companion.typeName) {
            bindPost(timelineItem as Post)
        }
        if (timelineItem.getSubtitle() == Notification2.getTypeName()) {
            bindNotification(position, timelineItem as Notification2)
        }
        if (timelineItem.getSubtitle() == Poll.COMPANION.getTypeName()) {
            bindPoll()
        }
        if(timelineItem.getSubtitle() == InstagramPost.Companion.platformName) {
            bindInstagramPost(position, timelineItem as InstagramPost)
        }
        if(timelineItem.getSubtitle() == Tweet.Companion(null).tag) {
            bindTwitterPost(position, timelineItem as Tweet)
        }
    }

    /**
     * Acts only while a Post is bound. It stops and frees the audio player, detaches it from the
     * view and shows the audio placeholder again.
     */
    fun releaseAudio() {
        if (item.getSubtitle() == Post.companion.typeName) {
            if (audioPlayer != null) {
                audioPlayer!!.stop()
                audioPlayer!!.release()
                audioPlayer = null
                audioView.player = null
                audioImage.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Acts only for Post and Notification2 items that hold a player. It frees the player, detaches
     * it and restores the thumbnail and play overlay. When the item has an image URL, that URL is
     * also passed to loadContentImage.
     */
    fun releaseVideo() {
        if (item.getSubtitle() == Post.companion.typeName
            || item.getSubtitle() == Notification2.getTypeName()) {
            val imageUrl = item.imageUrl
            if (videoPlayer != null) {
                videoPlayer!!.stop()
                videoPlayer!!.release()
                videoPlayer = null
                videoImage.visibility = View.VISIBLE
                playImageContainer.visibility = View.VISIBLE
                videoView.player = null
                if (StringUtils.isNotEmpty(imageUrl)) {
                    loadContentImage(imageUrl)
                }
            }
        }
    }

    fun getRoot(): View {
        return root
    }

    fun getReadMore(): TextView {
        return readMore
    }

    fun getLikeButton(): ImageView {
        return likeButton
    }

    fun getShareButton(): ImageView {
        return shareButton
    }

    fun getTagView(): TextView {
        return tagView
    }

    fun getTopDescription(): TextView {
        return topDescription
    }

    /**
     * Builds the likers summary from settings and countValue. No entries give "". One entry gives
     * that name plus the "one" label. Two entries with a count of 2 give "A & B" plus the "two"
     * label. Anything else gives the first two names and countValue minus 2, so two names with a
     * count of 5 read "A, B & 3" plus the "more" label.
     */
    fun getLikersText(likable: IdentityHolder): String {
        if(likable.settings.size == 0){
            return ""
        }
        if (likable.settings.size == 1)
            return "${likable.settings[0].fullName} ${strings.getString("like_likers.labels.one")}"
        if (likable.settings.size == 2 && likable.countValue == 2)
            return "${likable.settings[0].fullName} & ${likable.settings[1].fullName} ${strings.getString("like_likers.labels.two")}"
        return "${likable.settings[0].fullName}, ${likable.settings[1].fullName} & ${likable.countValue - 2} ${strings.getString("like_likers.labels.more")}"
    }

    fun getSourceImageView(): ImageView {
        return sourceImage
    }

    /** The source image and the standing badge under the names the event questions bind them by. */
    fun getSourceImage(): ImageView = sourceImage

    /**
     * Another name for setPostBadge, with the same standings check and visibility rules.
     */
    fun bindStanding(standing: LevelItem?) = setPostBadge(standing)

    fun getSourceName(): TextView {
        return sourceName
    }

    /**
     * Returns the like-count view.
     */
    fun getTitleView(): TextView {
        return likeCount
    }

    fun getBottomBar(): View {
        return bottomBar
    }

    fun getBottomSeparator(): View {
        return bottomSeparator
    }

    fun getLikeCount(): TextView {
        return likeCount
    }

    fun getCommentsCount(): TextView {
        return commentsCount
    }

    fun getContentImage(): FitImageView {
        return contentImage
    }

    /**
     * Runs once from init. It styles the card text, accent source name, tag card, action buttons
     * and profile card with theme colours. The profile card background is the surface colour at
     * 85% opacity.
     */
    fun applyTheme() {
        bottomSeparator.setBackgroundColor(themer.accentTextColor)
        publishSeparator.setBackgroundColor(themer.accentTextColor)
        var viewsList = listOf(
            createdTime, topDescription, likeCount,
            readMore, commentsCount, likersText)
        var accentViews = listOf(sourceName)
        themer.styleCardWithAccentText(card, viewsList, accentViews)
        viewsList = listOf(tagView)
        themer.styleSecondaryWithText(tagCard, viewsList, arrayListOf())
        var viewLista = listOf(actionButton, publishButton)
        themer.styleSecondaryButtons(viewLista)
        viewsList = listOf(profileStatus, profileName, profilePoints)
        themer.styleCard(profileCard, viewsList, arrayListOf())
        profileCard.setBackgroundColor(
         UiUtils.withAlpha(
          themer.surfaceColor, 0.85f))
        standingTitle.setTextColor(themer.whiteColor)
        standingTitleProfileCard.setTextColor(themer.whiteColor)
        readMore.text = strings.getString("global.labels.read_more")
        // The play overlay is drawn in the primary text colour at half opacity, so the thumbnail
        // shows through it.
        playImageContainer.setBackgroundColor(UiUtils.withAlpha(themer.primaryTextColor, 0.5f))
        (standingImageCard.background as GradientDrawable).setColor(themer.whiteColor)
        // Both standing image cards are filled white and drawn at 20% opacity, so they sit as a
        // faint backdrop behind the standing image.
        standingImageCard.alpha = 0.2f
        (standingImageCardProfileCard.background as GradientDrawable).setColor(themer.whiteColor)
        standingImageCardProfileCard.alpha = 0.2f
    }

    fun getCreatedTime(): TextView {
        return createdTime
    }

    /**
     * Shows the filled like icon. The like listener calls it optimistically before the request,
     * and the binders call it when a stored like exists.
     */
    fun showLikedIcon() {
        likeButton.setImageBitmap(likedBitmap)
    }

    fun showUnlikedIcon() {
        likeButton.setImageBitmap(likeBitmap)
    }

    /**
     * Updates the position without rebinding. It only affects whether video autoplays on the next
     * bind.
     */
    fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Turns on the publish button from the next resetViews onward. A tap hands the item bound at
     * that moment to the callback's onSuccess.
     */
    fun setPublishCallback(statusCallback: ResultCallback<T>) {
        showPublish = true
        publishButton.setOnClickListener {
            statusCallback.onSuccess(item)
        }
     }

    fun getDeleteButton(): ImageView {
        return deleteButton
    }

}
