/*
 * Binds one forum Post into a card view inside a list. bind fills the date, the categories, the
 * description with mention and URL spans, the title and the header, then stores the post in item
 * and calls bindCounts, which shows comment and vote counts and, for a logged-in user, chooses
 * filled or outlined vote icons from the local vote stores. The init block tints the icon bitmaps
 * once, wires the click handlers and applies the theme; every handler reads item when it fires, so
 * bind must run before any click. Vote taps call the remote vote methods, then update the local
 * stores and post an ItemTypePair on the default EventBus, while a long press can open an edit or
 * delete sheet.
 */
package app.forum.post

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.feature.PostDownVoteRepository
import app.feature.PostFeature
import app.feature.PostVotesFeed
import app.feature.ResultCallback
import app.feature.UserService
import app.feed.LinkSpan
import app.feed.UserMentionSpan
import app.json.JsonObjectBuilder
import app.likes.ItemTypePair
import app.likes.ItemTypeRecord
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.OnCompleteListener
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import app.views.ViewIds
import com.flipboard.bottomsheet.BottomSheetLayout
import com.flipboard.bottomsheet.commons.MenuSheetView
import com.squareup.picasso.Picasso
import android.util.Patterns
import de.greenrobot.event.EventBus
import io.aida.plato.activities.forum.ForumCommentsModalActivity
import io.aida.plato.activities.forum.ForumPostsModalActivity
import io.aida.plato.activities.posts.EditPostModalActivity
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Network
import io.aida.plato.models.Post
import io.aida.plato.models.User2 as User
import io.aida.plato.models.UserItemRef
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R
import org.ocpsoft.prettytime.PrettyTime

/**
 * clickOnView decides where taps go: when true, a click anywhere on the view opens comments and a
 * long press may open the sheet; when false, only the post image opens comments and no long-press
 * listener is set. bottomSheet may be null, and then a long press never shows a sheet.
 */
class TimelineViewHolder(private val view: View, private val level: OrganisationLevel, private val context: Context, private val featureId: String, private val themer: ThemeHelper, clickOnView: Boolean, private val bottomSheet: BottomSheetLayout?) : BaseViewHolder(view), View.OnClickListener, View.OnLongClickListener {
    /**
     * Read from the cached organisation at construction. init looks up featureId in it with !!, so
     * the feature must already be in the cache before a holder is built.
     */
    private val features: Network = level.openCache(context).getCachedOrganisation()
    /**
     * The five bitmaps are tinted once in init with the theme's secondary color. The filled and
     * outlined pairs are swapped in by setUpvoteFilled, setDownvoteFilled, resetUpvoteIcon and
     * resetDownvoteIcon rather than being re-tinted on each bind.
     */
    private val commentsIcon: Bitmap
    private val upvoteIcon: Bitmap
    private val downvoteIcon: Bitmap
    private val upvoteFilledIcon: Bitmap
    private val downvoteFilledIcon: Bitmap
    /**
     * Assigned near the end of bind. The click handlers and the two store factories read it, so
     * using them before the first bind throws UninitializedPropertyAccessException.
     */
    lateinit var item: Post
    /**
     * True while an add-upvote request is in flight, and the upvote handler returns early while it
     * is set. Only the add-upvote path sets and clears it; the removal and downvote paths do not
     * read it.
     */
    private var upvotePending = false
    /**
     * Formats updatedAt relative to the current time in the level's locale, and is configured once
     * in init.
     */
    private val prettyTime: PrettyTime
    private val translator: StringResolver
    /**
     * bindCounts calls this on every bind, so a holder that showTextPost hid earlier shows its
     * accent bar and actions again unless showTextPost is called after bind.
     */
    private fun showContent() {
        itemView.findViewById<View>(ViewIds.accent_bar).setVisibility(View.VISIBLE)
        itemView.findViewById<LinearLayout>(ViewIds.actions_layout).setVisibility(View.VISIBLE)
        itemView.findViewById<AspectImageView>(ViewIds.comments_icon).setVisibility(View.VISIBLE)
        itemView.findViewById<TextView>(ViewIds.comments_count).setVisibility(View.VISIBLE)
    }

    /**
     * Leaves the accent bar alone, because showTextPost hides that separately.
     */
    private fun hideContent() {
        itemView.findViewById<LinearLayout>(ViewIds.actions_layout).setVisibility(View.GONE)
        itemView.findViewById<AspectImageView>(ViewIds.comments_icon).setVisibility(View.GONE)
        itemView.findViewById<TextView>(ViewIds.comments_count).setVisibility(View.GONE)
    }

    private fun openCommentsModal() {
        val intent = Intent(context, ForumCommentsModalActivity::class.java)
        // The comments screen gets the post in its toString form, its identity, its subtitle under
        // the key "type", and its feature selection id; "votable" is always true from here.
        IntentExtrasBuilder(intent).putLevel(level).putString("identity", item.identity).putString("type", item.subtitle).putString("post", item.toString()).putBoolean("votable", true).putString("feature_id", item.featureSelectionId).applyExtras()
        context.startActivity(intent)
    }

    // A zero count is shown as an empty label.
    private fun formatCount(count: Int?): String {
        // Example: a count of 0 gives "", and a count of 12 gives "12".
        return if (count != null && count == 0) "" else count.toString()
    }

    /**
     * Builds a new UserService on each call. onLongClick calls this up to twice per press and
     * applies !! to the result, so it depends on the login check around it.
     */
    private fun loadUser(): User? {
        val manager = UserService(context, level)
        return manager.currentUser()
    }

    /**
     * Both store factories key the store on item.featureSelectionId, so they read item and need
     * bind to have run.
     */
    private fun newDownvoteStore(context: Context, level: OrganisationLevel): PostDownVoteRepository {
        return PostDownVoteRepository(context, level, item.featureSelectionId)
    }

    private fun newUpvoteStore(context: Context, level: OrganisationLevel): PostVotesFeed {
        return PostVotesFeed(context, level, item.featureSelectionId)
    }

    /**
     * Runs last in bind, after item is set, because the vote-store helpers below read item.
     */
    private fun bindCounts(post: Post) {
        showContent()
        // Only the with-image case touches post_image here; showTextPost is what sets it to GONE.
        if (StringUtils.hasValue(post.imageUrl)) {
            itemView.findViewById<FitImageView>(ViewIds.post_image).setVisibility(View.VISIBLE)
            loadImage(post.imageUrl!!)
        }
        val comments = formatCount(post.kind)
        itemView.findViewById<TextView>(ViewIds.comments_count).setText(comments)
        // The empty string that formatCount returns for zero also clears the content description,
        // so a screen reader reads nothing rather than "0 Comments".
        if (StringUtils.hasValue(comments)) {
            itemView.findViewById<TextView>(ViewIds.comments_count).setContentDescription("$comments Comments")
        } else {
            itemView.findViewById<TextView>(ViewIds.comments_count).setContentDescription("")
        }
        // Example: netVotes of 3 gives the label "3" and the description "3 Up Votes".
        val upVotes = post.netVotes.toString()
        itemView.findViewById<TextView>(ViewIds.upvote_count).setText(upVotes)
        if (StringUtils.hasValue(upVotes)) {
            itemView.findViewById<TextView>(ViewIds.upvote_count).setContentDescription("$upVotes Up Votes")
        } else {
            itemView.findViewById<TextView>(ViewIds.upvote_count).setContentDescription("")
        }
        // Icon state comes from the local stores, not from the post: a stored record for this
        // identity fills the icon, and no record resets it, so a recycled holder does not keep the
        // icons of the post it showed before.
        AuthGuard.ifLoggedIn(context, level, object : OnCompleteListener {
            override fun onComplete() {
                // A post without an identity leaves both vote icons as they were.
                if (post.identity != null) {
                    val upvoteFeed = newUpvoteStore(context, level)
                    if ((upvoteFeed.findVote(post.identity) as UserItemRef?) != null) {
                        setUpvoteFilled()
                    } else {
                        resetUpvoteIcon()
                    }
                    val downvoteFeed = newDownvoteStore(context, level)
                    if ((downvoteFeed.findVote(post.identity) as ItemReference?) != null) {
                        setDownvoteFilled()
                    } else {
                        resetDownvoteIcon()
                    }
                }
            }
        })
    }

    private fun loadImage(url: String) {
        // Picasso loads in the background and shows the placeholder until the image arrives in the
        // post_image view that bindCounts made visible.
        Picasso.get().load(url).placeholder(R.drawable.image_loading_placeholder).into(itemView.findViewById<FitImageView>(ViewIds.post_image))
    }

    fun resetDownvoteIcon() {
        itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setImageBitmap(downvoteIcon)
    }

    fun resetUpvoteIcon() {
        itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setImageBitmap(upvoteIcon)
    }

    /**
     * Called once at the end of init. All six text views are styled by styleCardWithAccentText,
     * and the two category labels are recolored afterwards so their secondary color overrides the
     * card styling. The second category uses that color at 60% alpha.
     */
    fun applyTheme() {
        itemView.findViewById<View>(ViewIds.accent_bar).setBackgroundColor(themer.accentTextColor)
        val cardLayout: LinearLayout = itemView.findViewById(ViewIds.card)
        val authorsTextViews = listOf<TextView>(
                itemView.findViewById(ViewIds.post_header),
                itemView.findViewById(ViewIds.post_date),
                itemView.findViewById(ViewIds.post_description),
                itemView.findViewById(ViewIds.comments_count),
                itemView.findViewById(ViewIds.first_category),
                itemView.findViewById(ViewIds.second_category))
        themer.styleCardWithAccentText(cardLayout, authorsTextViews, ArrayList<TextView>())
        itemView.findViewById<TextView>(ViewIds.first_category).setTextColor(themer.secondaryColor)
        itemView.findViewById<TextView>(ViewIds.second_category).setTextColor(UiUtils.withAlpha(themer.secondaryColor, 0.6f))
    }

    fun setUpvoteFilled() {
        itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setImageBitmap(upvoteFilledIcon)
    }

    fun setDownvoteFilled() {
        itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setImageBitmap(downvoteFilledIcon)
    }

    /**
     * Attached only when clickOnView is true.
     */
    override fun onClick(view: View) {
        openCommentsModal()
    }

    /**
     * Returns true in every case, so the long press is consumed even when no sheet appears. The
     * sheet only opens with a bottomSheet, a post whose subtitle equals Post.companion.typeName, and a
     * current user who is either the author or an admin.
     */
    override fun onLongClick(view: View): Boolean {
        AuthGuard.ifLoggedIn(context, level, object : OnCompleteListener {
            override fun onComplete() {
                // loadUser is called separately for each user check, and each call must return a
                // user for the !! to hold.
                if (bottomSheet != null && item.subtitle == Post.companion.typeName && (item.user.id == loadUser()!!.id || loadUser()!!.admin)) {
                    val sheet = MenuSheetView(context, MenuSheetView.MenuType.LIST, "", object : MenuSheetView.OnMenuItemClickListener {
                        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
                            // Any open sheet is dismissed first, so the edit screen or the confirm
                            // dialog is not left under it.
                            if (bottomSheet!!.isSheetShowing()) {
                                bottomSheet.dismissSheet()
                            }
                            if (menuItem.itemId == R.id.edit_post) {
                                // The edit screen gets the whole post in its toString form plus
                                // the feature selection id.
                                val intent = Intent(context, EditPostModalActivity::class.java)
                                IntentExtrasBuilder(intent).putLevel(level)
                                        .putString("post", item.toString())
                                        .putString("feature_id", item.featureSelectionId)
                                        .applyExtras()
                                context.startActivity(intent)
                            } else if (menuItem.itemId == R.id.delete_post) {
                                // Delete asks for confirmation first; the negative button only
                                // closes the dialog.
                                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                                builder.setMessage(translator.getString("timeline.message.confirm_delete"))
                                builder.setPositiveButton(translator.getString("timeline.labels.yes"), object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                        // Confirming with "yes" calls PostFeature.deletePost on the
                                        // item. This card is not changed on either outcome;
                                        // success only hands on an ItemTypeRecord and shows a
                                        // toast.
                                        PostFeature(context, item.featureSelectionId, level).deletePost(item, object : ResultCallback<Post>() {
                                            override fun onError(errors: List<String>?) {
                                                ToastUtils.showToast(context, "Deleting Post Failed")
                                            }

                                            override fun onSuccess(data: Post) {
                                                // Subscribers get the post's toString form and the
                                                // plain post type name.
                                                EventBus.getDefault().post(ItemTypeRecord(item.toString(), Post.companion.typeName))
                                                ToastUtils.showInfoToast(context, "Post Deleted")
                                            }
                                        })
                                    }
                                })
                                builder.setNegativeButton(translator.getString("timeline.labels.no"), object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface, which: Int) {}
                                })
                                val alerDialog = builder.create()
                                alerDialog.show()
                            }
                            return true
                        }
                    })
                    // The titles set next replace those from the menu resource: edit gets a fixed
                    // English label and delete gets a translated one.
                    sheet.inflateMenu(R.menu.post_options)
                    val menu: Menu = sheet.getMenu()
                    val editMenuItem = menu.findItem(R.id.edit_post)
                    val deleteMenuItem = menu.findItem(R.id.delete_post)
                    editMenuItem.setTitle("Edit")
                    deleteMenuItem.setTitle(translator.getString("timeline.labels.delete"))
                    bottomSheet.showWithSheetView(sheet)
                }
            }
        })
        return true
    }

    /**
     * Shows the card and description and hides the image, the accent bar and the actions. bind
     * ends in bindCounts, which shows the actions again, so this must be called after bind to take
     * effect.
     */
    fun showTextPost() {
        itemView.findViewById<LinearLayout>(ViewIds.card).setVisibility(View.VISIBLE)
        itemView.findViewById<FitImageView>(ViewIds.post_image).setVisibility(View.GONE)
        itemView.findViewById<View>(ViewIds.accent_bar).setVisibility(View.GONE)
        itemView.findViewById<TextView>(ViewIds.post_description).setVisibility(View.VISIBLE)
        // LinkMovementMethod lets the text view pass taps to clickable spans in the description.
        itemView.findViewById<TextView>(ViewIds.post_description).setMovementMethod(LinkMovementMethod.getInstance())
        hideContent()
    }

    /**
     * position is not used. The views are filled first, then item is assigned, and bindCounts runs
     * last, because the store factories it uses read item.
     */
    fun bind(position: Int, timelineItem: Post) {
        itemView.findViewById<TextView>(ViewIds.post_date).setText(prettyTime.format(timelineItem.updatedAt))

        // The first category label stays visible and is cleared when the category is absent, while
        // the second label is hidden; the category click handlers in init check for null again.
        val firstCategory = timelineItem.getFirstCategory()
        if (firstCategory != null) {
            itemView.findViewById<TextView>(ViewIds.first_category).setText(firstCategory.name)
        } else {
            itemView.findViewById<TextView>(ViewIds.first_category).setText("")
        }
        val secondCategory = timelineItem.getSecondCategory()
        if (secondCategory != null) {
            itemView.findViewById<TextView>(ViewIds.second_category).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(ViewIds.second_category).setText(secondCategory.name)
        } else {
            itemView.findViewById<TextView>(ViewIds.second_category).setVisibility(View.GONE)
        }
        if (StringUtils.hasValue(timelineItem.getDescription())) {
            itemView.findViewById<TextView>(ViewIds.post_description).setVisibility(View.VISIBLE)
            val textView = itemView.findViewById<TextView>(ViewIds.post_description)
            val spannable: Spannable = SpannableString(timelineItem.getDescription())
            // The text is set as a SPANNABLE buffer and the text view's own copy is read back
            // through textView.text, so the spans below are set on the text that is actually
            // shown.
            textView.setText(spannable, TextView.BufferType.SPANNABLE)
            val display = textView.text as Spannable
            // Mention spans use the post's startIndex and endIndex as given; an index past the end
            // of the description makes setSpan throw IndexOutOfBoundsException.
            for (mention in timelineItem.getEntityMentions()) {
                display.setSpan(UserMentionSpan(context, level, themer, mention), mention.startIndex,
                        mention.endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            // Every WEB_URL match becomes a LinkSpan over the matched range. Example: in "see
            // example.com now" the match covers 4 to 15, and the span gets the string
            // "example.com".
            val matcher = Patterns.WEB_URL.matcher(display)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val url = display.subSequence(start, end)
                display.setSpan(LinkSpan(context, level, themer, url.toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            itemView.findViewById<TextView>(ViewIds.post_description).setVisibility(View.GONE)
        }
        if (StringUtils.hasValue(timelineItem.getTitle())) {
            itemView.findViewById<TextView>(ViewIds.post_title).setVisibility(View.VISIBLE)
            itemView.findViewById<TextView>(ViewIds.post_title).setText(timelineItem.getTitle())
        } else {
            itemView.findViewById<TextView>(ViewIds.post_title).setVisibility(View.GONE)
        }

        // getTitle2 goes into post_header every time, unlike the title, which is hidden when
        // empty.
        itemView.findViewById<TextView>(ViewIds.post_header).setText(timelineItem.getTitle2())

        item = timelineItem
        bindCounts(timelineItem)
    }

    init {
        // The !! throws if featureId is not in the cached organisation.
        val feature = features.getFeatureById(featureId)!!
        // The options are read once here, and only showDownvote is used, so downvote visibility is
        // fixed for the life of the holder.
        val options = FeedOptions(feature.getConfig())
        commentsIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, themer.secondaryColor)
        itemView.findViewById<AspectImageView>(ViewIds.comments_icon).setImageBitmap(commentsIcon)
        upvoteIcon = UiUtils.getTintedBitmap(context, R.drawable.upvote, themer.secondaryColor)
        downvoteIcon = UiUtils.getTintedBitmap(context, R.drawable.downvote, themer.secondaryColor)
        upvoteFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.upvote_filled, themer.secondaryColor)
        downvoteFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.downvote_filled, themer.secondaryColor)
        // This one is tinted with the accent text color, unlike the vote and comment icons.
        val selectedCircle = UiUtils.getTintedBitmap(context, R.drawable.circle_selected, themer.accentTextColor)
        itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setImageBitmap(upvoteIcon)
        itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setImageBitmap(downvoteIcon)
        itemView.findViewById<ImageView>(ViewIds.selected_circle).setImageBitmap(selectedCircle)
        prettyTime = PrettyTime().setLocale(AppConfig.getLocale(context, level))
        translator = StringResolver(context, level)

        if (clickOnView) {
            view.setOnClickListener(this)
            view.setOnLongClickListener(this)
        } else {
            itemView.findViewById<FitImageView>(ViewIds.post_image).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    openCommentsModal()
                }
            })
        }

        if (options.showDownvote()) {
            itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setVisibility(View.VISIBLE)
        } else {
            itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setVisibility(View.GONE)
        }

        // The comments icon opens comments whatever the value of clickOnView.
        itemView.findViewById<AspectImageView>(ViewIds.comments_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openCommentsModal()
            }
        })
        itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // requireLogin runs this block once a login is in place. Each tap builds new
                // stores and a reference keyed by the stored attendee identity and item.identity.
                AuthGuard.requireLogin(context, level, object : OnCompleteListener {
                    override fun onComplete() {
                        val userItemJson = JsonObjectBuilder().putString("user_id", PreferenceStore.getAttendeeIdentity(context, level))
                                .putString("item_id", item.identity).build()
                        val userItemRef = UserItemRef(userItemJson)
                        val upvoteFeed: PostVotesFeed = newUpvoteStore(context, level)
                        val downvoteFeed: PostDownVoteRepository = newDownvoteStore(context, level)
                        // post captures the item at tap time; onSuccess compares it with item, so
                        // if the holder has been bound to another post by then, it does not get
                        // this post's icons.
                        val post = item
                        // The guard comes after the stores are built but before any change, so a
                        // second tap during a request changes nothing.
                        if (upvotePending) return
                        // A null local record means no upvote is stored, so this tap adds one;
                        // otherwise it removes the stored one.
                        if (upvoteFeed.findVote(item.identity) == null) {
                            // upvote: the icon is shown filled right away and reset if the call fails
                            setUpvoteFilled()
                            itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setAlpha(0.5f)
                            upvotePending = true
                            upvoteFeed.upVote(item, object : ResultCallback<String>() {
                                override fun onError(errors: List<String>?) {
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setAlpha(1.0f)
                                    upvotePending = false
                                    ToastUtils.showToast(context, "Up Vote failed")
                                    resetUpvoteIcon()
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setAlpha(1.0f)
                                    upvotePending = false
                                    // On success the upvote is stored locally and any stored
                                    // downvote for the same identity is deleted, so only one of
                                    // the two stays stored for the post.
                                    upvoteFeed.storeVote(userItemRef, true)
                                    val record = downvoteFeed.findVote(post.identity) as ItemReference?
                                    if (record != null) {
                                        downvoteFeed.deleteVote(record)
                                    }
                                    if (item === post) {
                                        resetDownvoteIcon()
                                        setUpvoteFilled()
                                    }
                                    // The server's returned data is posted along with the post's
                                    // subtitle.
                                    EventBus.getDefault().post(ItemTypePair(data, post.subtitle))
                                }
                            })
                        } else {
                            // upvote removal: the icon is reset once the call succeeds
                            itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setAlpha(0.5f)
                            // While removal is pending the icon is only dimmed; on failure it
                            // keeps the filled bitmap and returns to full alpha.
                            upvoteFeed.unUpVote(item, object : ResultCallback<String>() {
                                override fun onError(errors: List<String>?) {
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setAlpha(1.0f)
                                    ToastUtils.showToast(context, "Post Removing Up Vote failed")
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ViewIds.upvote_icon).setAlpha(1.0f)
                                    // Deletes using the reference built from the attendee identity
                                    // and item identity, whereas the add path deletes a record it
                                    // looked up.
                                    upvoteFeed.deleteVote(userItemRef)
                                    resetUpvoteIcon()
                                    // Reads item rather than a captured post, so the subtitle
                                    // comes from whatever post is bound when the call returns.
                                    EventBus.getDefault().post(ItemTypePair(data, item.subtitle))
                                }
                            })
                        }
                    }
                })
            }
        })

        itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AuthGuard.requireLogin(context, level, object : OnCompleteListener {
                    override fun onComplete() {
                        val userItemJson = JsonObjectBuilder().putString("user_id", PreferenceStore.getAttendeeIdentity(context, level))
                                .putString("item_id", item.identity).build()
                        val userItemRef = ItemReference(userItemJson)
                        val downvoteFeed: PostDownVoteRepository = newDownvoteStore(context, level)
                        val upvoteFeed: PostVotesFeed = newUpvoteStore(context, level)
                        // Follows the upvote flow for downvotes, but with no pending flag and no
                        // captured post: success stores the downvote, deletes any stored upvote
                        // for the identity and sets the icons on whatever post is bound then.
                        if (downvoteFeed.findVote(item.identity) == null) {
                            // downvote: the icon is shown filled right away and reset if the call fails
                            setDownvoteFilled()
                            itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setAlpha(0.5f)
                            downvoteFeed.downVote(item, object : ResultCallback<String>() {
                                override fun onError(errors: List<String>?) {
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setAlpha(1.0f)
                                    ToastUtils.showToast(context, "Down Vote failed")
                                    resetDownvoteIcon()
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setAlpha(1.0f)
                                    downvoteFeed.storeVote(userItemRef, true)
                                    val record = upvoteFeed.findVote(item.identity) as UserItemRef?
                                    if (record != null) {
                                        upvoteFeed.deleteVote(record)
                                    }
                                    resetUpvoteIcon()
                                    setDownvoteFilled()
                                    EventBus.getDefault().post(ItemTypePair(data, item.subtitle))
                                }
                            })
                        } else {
                            // downvote removal: the icon is reset once the call succeeds
                            itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setAlpha(0.5f)
                            downvoteFeed.unDownVote(item, object : ResultCallback<String>() {
                                override fun onError(errors: List<String>?) {
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setAlpha(1.0f)
                                    ToastUtils.showToast(context, "Post Removing Down Vote failed")
                                }

                                override fun onSuccess(data: String) {
                                    itemView.findViewById<AspectImageView>(ViewIds.downvote_icon).setAlpha(1.0f)
                                    downvoteFeed.deleteVote(userItemRef)
                                    resetDownvoteIcon()
                                    EventBus.getDefault().post(ItemTypePair(data, item.subtitle))
                                }
                            })
                        }
                    }
                })
            }
        })
        // Category taps open the posts list filtered by the category's toString form, using this
        // holder's featureId rather than item.featureSelectionId; posts without that category do
        // nothing on tap.
        itemView.findViewById<TextView>(ViewIds.first_category).setOnClickListener(View.OnClickListener {
            val category = item.getFirstCategory()
            if (category != null) {
                val intent = Intent(context, ForumPostsModalActivity::class.java)
                IntentExtrasBuilder(intent).putLevel(level)
                        .putString("feature_id", featureId)
                        .putString("category", category.toString())
                        .applyExtras()
                context.startActivity(intent)
            }
        })
        itemView.findViewById<TextView>(ViewIds.second_category).setOnClickListener(View.OnClickListener {
            val category = item.getSecondCategory()
            if (category != null) {
                val intent = Intent(context, ForumPostsModalActivity::class.java)
                IntentExtrasBuilder(intent).putLevel(level)
                        .putString("feature_id", featureId)
                        .putString("category", category.toString())
                        .applyExtras()
                context.startActivity(intent)
            }
        })
        // The theme is applied last in init, after the icons and listeners; bind does not apply it
        // again.
        applyTheme()
    }
}
