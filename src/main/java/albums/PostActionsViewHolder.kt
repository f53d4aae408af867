/*
 * Base holder for gallery posts that draws a like and comment bar under one item. Subclasses
 * supply the bar's views, and the owner of the holder sets `item`. bind() wires the comment button
 * to open a comments screen and the like button to a login-guarded toggle. render() fills in the
 * counts, the likers line, the icon state and the visibility from `item` and the gallery settings.
 * doLike checks likeCommentService's local store to choose between like and unlike, then posts the
 * server response on the EventBus. `item` must be non-null before render() or any click, because
 * it is unwrapped with !!.
 */
package albums
import views.ViewIds

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.feature.Callback
import app.feature.GalleryEndpoints
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import de.greenrobot.event.EventBus
import io.aida.plato.activities.posts.CommentsModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Album
import io.aida.plato.models.GalleryItem2
import io.aida.plato.models.IdentityHolder
import io.aida.plato.models.UserItem
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * likeIcon and likeFilledIcon are the unliked and liked bitmaps swapped on likeButton, and
 * commentIcon is set on the comment button in bind().
 */
abstract class PostActionsViewHolder(val context: Context, val level: OrganisationLevel, val themer: ThemeHelper, val localiser: StringResolver, val galleryConfig: FeatureSettings, val album: Album, private val likeIcon: Bitmap,
                                     private val likeFilledIcon: Bitmap, private val commentIcon: Bitmap, val view: View, val likeCommentService: GalleryEndpoints) :
        BaseViewHolder(view) {

    /**
     * The item currently shown. It is read when a button is clicked, not when listeners are set,
     * so after assigning a new item, calling render() is enough to refresh the display.
     */
    var item: GalleryItem2? = null

    /** The holder's view under the getter name the Java holders call. */
    fun getItemView(): View = itemView
    /**
     * Subclasses return these views from their own layout, and render() only fills them in and
     * toggles their visibility.
     */
    abstract val socialBar: View
    abstract val likeCountView: TextView
    abstract val commentCountView: TextView
    abstract val divider: View?
    abstract val likeButton: ImageView
    abstract val likersView: TextView
    abstract val commentButton: ImageView

    fun bind() {
        themer.styleLinkText(listOf(likeCountView, commentCountView, likersView))

        val commentButton = view.findViewById<AspectImageView>(ViewIds.commentButton)
        commentButton.setImageBitmap(commentIcon)
        commentButton.setOnClickListener {
            val intent = Intent(context, CommentsModalActivity::class.java)
            // The comments screen receives the item's string form as "data", its id as the
            // identity, the album id as the feature id and the gallery item type tag.
            IntentExtrasBuilder(intent)
                    .putLevel(level)
                    .putString("data", item.toString())
                    .putString("identity", item!!.id)
                    .putString("feature_id", album.id)
                    .putString("type", GalleryItem2.COMPANION.getTAG())
                    .applyExtras()
            context.startActivity(intent)
        }

        val likeButton = view.findViewById<AspectImageView>(ViewIds.likeButton)
        likeButton.setOnClickListener {
            // The like runs only once the user is logged in. `item` must also be a `IdentityHolder` here,
            // or the cast throws.
            AuthGuard.requireLogin(context, level) { doLike(item as IdentityHolder, view.findViewById(R.id.likeButton)) }
        }
    }

    /**
     * likeView is dimmed to half alpha while the request runs and goes back to full alpha on
     * either result.
     */
    private fun doLike(likable: IdentityHolder, likeView: AspectImageView) {
        val attendeeIdentity = PreferenceStore.getAttendeeIdentity(context, level)
        val userLike = JsonObjectBuilder()
                .putString("user_id", attendeeIdentity)
                .putString("item_id", likable.identity)
                .build()
        // This record pairs the attendee id with the item id. It is stored after a successful like
        // and deleted after a successful unlike, and findItem checks for it on the next tap.
        val userItem = UserItem(userLike)

        // If no stored record exists for this identity, the user has not liked the item yet, so
        // this branch likes it; otherwise the else branch unlikes it.
        if (likeCommentService.findItem(likable.identity) == null) {
            // Show the liked state right away; it is reverted if the request fails.
            showLikedIcon()
            likeView.alpha = 0.5f
            likeCommentService.like(likable, object : Callback<String>() {
                override fun onError(errors: List<String>) {
                    ToastUtils.showToast(context, localiser.getString("connection.message.error"))
                    likeView.alpha = 1f
                    showUnlikedIcon()
                }

                override fun onSuccess(data: String) {
                    likeView.alpha = 1f
                    likeCommentService.storeItemWithFlag(userItem, true)
                    showLikedIcon()
                    // Posts the response data with `GalleryItem2.COMPANION.getTAG()` on the event bus for
                    // subscribers.
                    EventBus.getDefault().post(ItemTypePair(data, GalleryItem2.COMPANION.getTAG()))
                }
            })
        } else {
            likeView.alpha = 0.5f
            likeCommentService.unlike(likable, object : Callback<String>() {
                // A failed unlike leaves the icon as liked, because the icon was not changed
                // before this request.
                override fun onError(errors: List<String>) {
                    ToastUtils.showToast(context, localiser.getString("connection.message.error"))
                    likeView.alpha = 1f
                }

                override fun onSuccess(data: String) {
                    likeView.alpha = 1f
                    likeCommentService.deleteItem(userItem)
                    showUnlikedIcon()
                    EventBus.getDefault().post(ItemTypePair(data, GalleryItem2.COMPANION.getTAG()))
                }
            })
        }
    }

    fun render() {
        if (galleryConfig.showShare() || galleryConfig.showLikes() || galleryConfig.showComments()) {
            socialBar.visibility = View.VISIBLE
            divider?.visibility = View.VISIBLE
        } else {
            socialBar.visibility = View.GONE
            divider?.visibility = View.GONE
        }

        // buildLikersText returns an empty string when nobody is listed, and that hides the likers
        // row.
        if (StringUtils.isNotEmpty(buildLikersText(item!!))) {
            likersView.visibility = View.VISIBLE
            likersView.text = buildLikersText(item!!)
        } else {
            likersView.visibility = View.GONE
        }

        //comments
        var commentCount = formatCount(item!!.kind)
        commentCountView.text = commentCount
        if (StringUtils.isNotEmpty(commentCount)) {
            commentCountView.contentDescription = "$commentCount Comments"
        } else {
            commentCountView.contentDescription = ""
        }

        //likes
        var likeCount = formatCount(item!!.countValue)
        likeCountView.text = likeCount
        if (StringUtils.isNotEmpty(likeCount)) {
            likeCountView.contentDescription = "$likeCount Likes"
        } else {
            likeCountView.contentDescription = ""
        }

        // The liked or unliked icon is set only when the user is logged in; otherwise the button
        // keeps whatever bitmap it already had.
        AuthGuard.ifLoggedIn(context, level) {
            val userItem = likeCommentService.findItem(item!!.identity) as UserItem?
            if (userItem != null) {
                showLikedIcon()
            } else {
                showUnlikedIcon()
            }
        }

        // Turning likes off also hides likersView, overriding the visibility set above, while the
        // comments setting toggles only the comment views.
        if (galleryConfig.showLikes()) {
            likeButton.visibility = View.VISIBLE
            likeCountView.visibility = View.VISIBLE
        } else {
            likeButton.visibility = View.GONE
            likeCountView.visibility = View.GONE
            likersView.visibility = View.GONE
        }

        if (galleryConfig.showComments()) {
            commentButton.visibility = View.VISIBLE
            commentCountView.visibility = View.VISIBLE
        } else {
            commentButton.visibility = View.GONE
            commentCountView.visibility = View.GONE
        }
    }

    /**
     * Only zero is blanked: 0 gives "" and 12 gives "12".
     */
    private fun formatCount(count: Int?): String {
        val likeCount: String
        likeCount = if (count == 0) {
            ""
        } else {
            count.toString()
        }
        return likeCount
    }

    /**
     * Names the first two entries in settings and uses countValue for the rest. One entry A gives
     * "A <one>", and two entries with countValue 2 give "A & B <two>". Two or more entries with
     * countValue 7 give "A, B & 5 <more>", where 5 is countValue minus the two people named.
     */
    fun buildLikersText(likable: IdentityHolder): String {
        if (likable.settings.size == 0) {
            return ""
        }
        // With exactly one entry, countValue is not consulted.
        if (likable.settings.size == 1) {
            return "${likable.settings[0].fullName} ${localiser.getString("like_likers.labels.one")}"
        }
        if (likable.settings.size == 2 && likable.countValue == 2) {
            return "${likable.settings[0].fullName} & ${likable.settings[1].fullName} ${localiser.getString("like_likers.labels.two")}"
        }

        val numLikers = likable.countValue - 2
        return "${likable.settings[0].fullName}, ${likable.settings[1].fullName} & ${numLikers} ${localiser.getString("like_likers.labels.more")}"
    }

    fun showLikedIcon() {
        likeButton.setImageBitmap(likeFilledIcon)
    }

    fun showUnlikedIcon() {
        likeButton.setImageBitmap(likeIcon)
    }
}
