/*
 * Binds one Presentation to a list row card. bind fills in the title, optional cover, author
 * header, slide count, relative time, counts, standing badge and description, and the init block
 * wires taps on the row, comment, like and author to activities or to the like service. The like
 * state comes from the local item store of PresentationRepository, looked up by presentation
 * identity. toggleLike keeps that store in step with the server through saveItem and deleteItem,
 * then posts an ItemTypePair on the default EventBus, which PresentationsFragment.onEvent uses to
 * refresh the matching row. bind must run before any tap, because the click handlers read the
 * lateinit presentation.
 */
package app.presentation

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.ui.base.BaseViewHolder
import app.ui.base.StringResolver
import app.ui.base.ThemeHelper
import app.feature.ResultCallback
import app.feature.PresentationRepository
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.util.AuthGuard
import app.util.IntentExtrasBuilder
import app.util.StringUtils
import app.util.ToastUtils
import app.likes.ItemTypePair
import app.json.JsonObjectBuilder
import app.feature2.FeatureItemFactory
import io.aida.plato.activities.connects.UserModalActivity
import io.aida.plato.components.aspectviews.CoverImageView
import io.aida.plato.models.Presentation
import io.aida.plato.models.User2
import io.aida.plato.models.UserItem
import io.aida.plato.org.R
import com.squareup.picasso.Picasso
import org.ocpsoft.prettytime.PrettyTime
import de.greenrobot.event.EventBus
import java.util.Arrays
import io.aida.plato.activities.posts.CommentsModalActivity

/**
 * likeIcon and likeFilledIcon are swapped to show the like state, while commentIcon is set once in
 * init. canLike and canComment are nullable here but must be non-null by the time updateVisibility
 * runs.
 */
class PresentationViewHolder(
    private val view: View,
    private val context: Context,
    private val level: OrganisationLevel,
    featureId: String,
    private val presentationLikeCommentService: PresentationRepository,
    private val themer: ThemeHelper,
    private val localiser: StringResolver,
    private val likeIcon: Bitmap,
    commentIcon: Bitmap,
    private val likeFilledIcon: Bitmap,
    private val canLike: Boolean?,
    private val canComment: Boolean?
) : BaseViewHolder(view) {

    private val container: View
    private val authorName: TextView
    private val time: TextView
    private val heading: TextView
    private val authorImage: ImageView
    private val coverImage: CoverImageView
    private val slideCountContainer: RelativeLayout
    private val slideCount: TextView
    private val titleCard: RelativeLayout
    private val header: RelativeLayout
    private val title: TextView
    private val description: TextView
    private val likeButton: ImageView
    private val likeCount: TextView
    private val commentButton: ImageView
    private val commentCount: TextView
    private val standingImageCard: View
    private val standingContainer: RelativeLayout
    private val standingImage: ImageView
    private val standingTitle: TextView
    private val prettyTime: PrettyTime
    /**
     * Set by bind and read by every click handler, so a tap on a row that was never bound throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presentation: Presentation

    init {
        this.container = view.findViewById<View>(com.karumi.dexter.R.id.container)
        this.authorName = view.findViewById<View>(R.id.author_name) as TextView
        this.time = view.findViewById<View>(com.facebook.R.id.time) as TextView
        this.heading = view.findViewById<View>(R.id.heading) as TextView
        this.authorImage = view.findViewById<View>(R.id.author_image) as ImageView
        this.coverImage = view.findViewById<View>(R.id.cover_image) as CoverImageView
        this.slideCountContainer = view.findViewById<View>(R.id.slide_count_container) as RelativeLayout
        this.slideCount = view.findViewById<View>(R.id.slide_count) as TextView
        this.titleCard = view.findViewById<View>(R.id.title_card) as RelativeLayout
        this.header = view.findViewById<View>(R.id.header) as RelativeLayout
        this.title = view.findViewById<View>(com.facebook.R.id.title) as TextView
        this.description = view.findViewById<View>(R.id.description) as TextView
        this.likeButton = view.findViewById<View>(R.id.like) as ImageView
        this.likeCount = view.findViewById<View>(R.id.like_count) as TextView
        this.commentButton = view.findViewById<View>(R.id.comment) as ImageView
        this.commentCount = view.findViewById<View>(R.id.comments_count) as TextView
        this.standingImageCard = view.findViewById<View>(R.id.standing_image_card)
        this.standingContainer = view.findViewById<View>(R.id.standing_container) as RelativeLayout
        this.standingImage = view.findViewById<View>(R.id.standing_image) as ImageView
        this.standingTitle = view.findViewById<View>(R.id.standing_title) as TextView
        // Relative times use the locale that AppConfig gives for this organisation level, fixed
        // once for the life of the holder.
        this.prettyTime = PrettyTime().setLocale(AppConfig.getLocale(context, level))
        // The cover and the standing badge start hidden; bind and bindStanding show them only when
        // there is data for them.
        this.coverImage.setVisibility(View.GONE)
        this.commentButton.setImageBitmap(commentIcon)
        this.likeButton.setImageBitmap(likeIcon)
        this.standingContainer.setVisibility(View.GONE)
        // featureId is captured by these lambdas rather than stored as a field, and it goes into
        // the intents that open the item and its comments.
        this.view.setOnClickListener(View.OnClickListener { openPresentation(featureId, it) })
        this.commentButton.setOnClickListener(View.OnClickListener { openComments(featureId, it) })
        this.likeButton.setOnClickListener(View.OnClickListener { onLikeClick(it) })
        this.authorImage.setOnClickListener(View.OnClickListener { onAuthorClick(it) })
        applyTheme()
    }

    private fun updateLikeIcon(presentation: Presentation) {
        // A stored item for this identity is the only sign of a like; toggleLike adds or removes
        // that item only after the server confirms.
        if (this.presentationLikeCommentService.findItem(presentation.identity) != null) {
            showLikedIcon()
        } else {
            showUnlikedIcon()
        }
    }

    private fun bindStanding(user: User2?) {
        val standing = user?.getStanding()
        // The badge needs both the show-standings setting of the cached organisation and a
        // standing on the author. Otherwise it is hidden, which also clears a badge left from the
        // previous use of a recycled row.
        if (this.level.openCache(this.context).getCachedOrganisation().getAppConfig().isShowStandings() && standing != null) {
            this.standingContainer.setVisibility(View.VISIBLE)
            Picasso.get().load(standing.imageUrl).into(this.standingImage)
            this.standingTitle.setText(standing.title)
            (this.standingContainer.getBackground() as GradientDrawable).setColor(this.themer.parseColor(standing.getColor()))
            return
        }
        this.standingContainer.setVisibility(View.GONE)
    }

    private fun openUserProfile(user: User2) {
        val intent = Intent(this.context, UserModalActivity::class.java)
        // The user goes to the modal as its toString() text under the key "user", together with
        // the organisation level.
        IntentExtrasBuilder(intent).putLevel(this.level).putString("user", user.toString()).applyExtras()
        this.context.startActivity(intent)
    }

    private fun openPresentation(featureId: String, view: View) {
        // The factory builds the intent from the feature id, this presentation's identity and the
        // "Presentations" type label.
        this.context.startActivity(FeatureItemFactory.instance.createForcedItemIntent(this.context, this.level, featureId, this.presentation.identity, "Presentations"))
    }

    private fun openComments(featureId: String, view: View) {
        val intent = Intent(this.context, CommentsModalActivity::class.java)
        // The comments modal receives the presentation's toString() text, its identity, the
        // feature id and the type name as extras.
        IntentExtrasBuilder(intent).putLevel(this.level).putString("data", this.presentation.toString()).putString("identity", this.presentation.identity).putString("feature_id", featureId).putString("type", "Presentation" /* = Presentation.TYPE_NAME: Kotlin reads Presentation.Companion as the nested class */).applyExtras()
        this.context.startActivity(intent)
    }

    private fun onLikeClick(view: View) {
        // toggleLike is handed to AuthGuard.requireLogin as the action to run for a logged-in
        // user.
        AuthGuard.requireLogin(this.context, this.level) { toggleLike() }
    }

    private fun onAuthorClick(view: View) {
        // A presentation with no author does nothing on this tap; the slideshow itself is assumed
        // present, as bind already requires.
        val user = this.presentation.getSlideshow()!!.getUser()
        if (user != null) {
            openUserProfile(user)
        }
    }

    // Zero counts are shown as an empty label
    private fun formatCount(count: Int?): String {
        // A null count is handled the same way: null gives "", 0 gives "" and 7 gives "7".
        return if (count != null && count != 0) count.toString() else ""
    }

    private fun toggleLike() {
        val itemData = presentation
        // The stored item pairs the attendee id with this presentation's identity. findItem later
        // finds this item, and the success callbacks save or delete it.
        val userItem = UserItem(JsonObjectBuilder().putString("user_id", PreferenceStore.getAttendeeIdentity(this.context, this.level)).putString("item_id", itemData.identity).build())
        // The row is already liked, so this branch unlikes it. The icon stays filled until the
        // server confirms, and the button is dimmed to half alpha while the request is pending.
        if (this.presentationLikeCommentService.findItem(itemData.identity) != null) {
            this.likeButton.setAlpha(0.5f)
            this.presentationLikeCommentService.unlike(itemData, object : ResultCallback<String>() {
                override fun onSuccess(itemId: String) {
                    this@PresentationViewHolder.likeButton.setAlpha(1f)
                    this@PresentationViewHolder.presentationLikeCommentService.deleteItem(userItem)
                    this@PresentationViewHolder.showUnlikedIcon()
                    // PresentationsFragment parses the string returned by the service as a JSON
                    // object to rebuild its row.
                    EventBus.getDefault().post(ItemTypePair(itemId, "Presentation" /* = Presentation.TYPE_NAME: Kotlin reads Presentation.Companion as the nested class */))
                }

                override fun onError(errors: List<String>) {
                    this@PresentationViewHolder.likeButton.setAlpha(1f)
                    ToastUtils.showToast(this@PresentationViewHolder.context, this@PresentationViewHolder.localiser.getString("connection.message.error"))
                }
            })
            return
        }
        // A like is shown at once, before the request. onError rolls the icon back, so a failed
        // like ends unliked with an error toast.
        showLikedIcon()
        this.likeButton.setAlpha(0.5f)
        this.presentationLikeCommentService.like(itemData, object : ResultCallback<String>() {
            override fun onSuccess(itemId: String) {
                this@PresentationViewHolder.likeButton.setAlpha(1f)
                this@PresentationViewHolder.presentationLikeCommentService.saveItem(userItem)
                this@PresentationViewHolder.showLikedIcon()
                EventBus.getDefault().post(ItemTypePair(itemId, "Presentation" /* = Presentation.TYPE_NAME: Kotlin reads Presentation.Companion as the nested class */))
            }

            override fun onError(errors: List<String>) {
                this@PresentationViewHolder.likeButton.setAlpha(1f)
                ToastUtils.showToast(this@PresentationViewHolder.context, this@PresentationViewHolder.localiser.getString("connection.message.error"))
                this@PresentationViewHolder.showUnlikedIcon()
            }
        })
    }

    private fun showLikedIcon() {
        this.likeButton.setImageBitmap(this.likeFilledIcon)
    }

    private fun showUnlikedIcon() {
        this.likeButton.setImageBitmap(this.likeIcon)
    }

    fun applyTheme() {
        // Styles the card container and the listed labels through the theme helper; title and
        // slideCount then get white text just below.
        this.themer.styleCardWithAccentText(this.container, Arrays.asList(authorName, time, likeCount, commentCount, slideCount, title, description, heading), ArrayList())
        // The gradient runs bottom to top, so the title card is fully overlay-coloured at its
        // bottom edge and fades to clear at the top.
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, intArrayOf(this.themer.getOverlayColor(), this.themer.getTransparentColor()))
        gradientDrawable.setCornerRadius(0f)
        this.titleCard.setBackground(gradientDrawable)
        (this.slideCountContainer.getBackground() as GradientDrawable).setColor(this.themer.getOverlayColor())
        this.slideCount.setTextColor(this.themer.getWhiteColor())
        this.title.setTextColor(this.themer.getWhiteColor())
        (this.standingImageCard.getBackground() as GradientDrawable).setColor(this.themer.getWhiteColor())
        // The whole standing image card, including its white background, is drawn at 20% opacity.
        this.standingImageCard.setAlpha(0.2f)
        this.standingTitle.setTextColor(this.themer.getWhiteColor())
        this.heading.setBackgroundColor(this.themer.getClearColor())
    }

    fun hideTime() {
        // INVISIBLE keeps the space the time label takes. bind never resets this, so a holder
        // stays without a time once this is called.
        this.time.setVisibility(View.INVISIBLE)
    }

    fun updateVisibility() {
        // Both flags are unwrapped with !!, which throws on null. Each flag shows or removes a
        // button together with its count.
        var visibility = if (this.canComment!!) View.VISIBLE else View.GONE
        this.commentCount.setVisibility(visibility)
        this.commentButton.setVisibility(visibility)
        visibility = if (this.canLike!!) View.VISIBLE else View.GONE
        this.likeCount.setVisibility(visibility)
        this.likeButton.setVisibility(visibility)
    }

    fun setHeading(heading: String) {
        // bind hides the heading, so this must be called after bind for the heading to stay
        // visible.
        this.heading.setVisibility(View.VISIBLE)
        this.heading.setText(heading)
    }

    fun bind(presentation: Presentation) {
        this.presentation = presentation
        // The slideshow is required, and a presentation without one throws here.
        val slideshow = presentation.getSlideshow()!!
        this.title.setText(slideshow.title)
        // The heading is reset on every bind because holders are reused for other rows.
        this.heading.setVisibility(View.GONE)
        if (slideshow.hasCover()) {
            this.coverImage.setVisibility(View.VISIBLE)
            this.coverImage.setCover(slideshow.getCover())
        } else {
            this.coverImage.setVisibility(View.GONE)
        }
        val user = slideshow.getUser()
        if (user != null) {
            this.header.setVisibility(View.VISIBLE)
            // An empty photo URL loads the bundled default profile image instead.
            if (StringUtils.isNotEmpty(user.getPhotoUrl())) {
                Picasso.get().load(user.getPhotoUrl()).into(this.authorImage)
            } else {
                Picasso.get().load(R.drawable.profile_default).into(this.authorImage)
            }
            this.authorName.setText(user.getFullName())
        } else {
            this.header.setVisibility(View.GONE)
        }
        // The count is put before the localised label: 12 slides with the label "slides" gives "12
        // slides".
        this.slideCount.setText(String.format("%d " + this.localiser.getString("presentation.labels.slides"), slideshow.getSlideCount()))
        this.time.setText(this.prettyTime.format(presentation.createdAt))
        // The comment label takes getKind() and the like label takes getCountValue(), and both go
        // through formatCount.
        this.commentCount.setText(formatCount(presentation.getKind()))
        this.likeCount.setText(formatCount(presentation.getCountValue()))
        bindStanding(user)
        // The like icon is refreshed only for a logged-in user; otherwise it keeps whatever icon
        // the holder last showed.
        AuthGuard.ifLoggedIn(this.context, this.level) { updateLikeIcon(presentation) }
        // The description is shown only when it is non-empty and is hidden otherwise.
        if (StringUtils.isNotEmpty(slideshow.getDescription())) {
            this.description.setVisibility(View.VISIBLE)
            this.description.setText(slideshow.getDescription())
            return
        }
        this.description.setVisibility(View.GONE)
    }


}
