/*
 * Shows a list of Post comments as themed cards, each with the author avatar and name, a relative
 * creation time, body text with mention and web-link spans, an optional speaker banner, and
 * optional up and down vote controls. onCreateViewHolder inflates comment_card, and the holder's
 * init themes the card and, when threadId is set, wires the vote buttons. onBindViewHolder fills
 * each card, then runs applyVoteState through AuthGuard.ifLoggedIn so that stored vote records
 * decide whether each icon is filled or empty. A vote click passes through AuthGuard.requireLogin
 * into upVote or downVote, which call the vote store, keep the local records in step on success
 * and post an ItemTypePair on EventBus. The five tinted bitmaps are built once in init and shared
 * by every holder.
 */
package app.likes
import ids.ViewIds

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import agency.tango.android.avatarview.loader.PicassoLoader
import com.squareup.picasso.Picasso
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import de.hdodenhof.circleimageview.CircleImageView
import de.greenrobot.event.EventBus
import app.feature.CommentFeature
import app.feature.CommentVoteEndpoints
import app.feature.DownVoteBase
import app.feature.ResultCallback
import app.feature.UpVoteBase
import app.feed.ComparableListAdapter
import app.feed.LinkSpan
import app.feed.UserMentionSpan
import app.forum.post.FeedOptions
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.models.Post
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Network
import io.aida.plato.models.PostList
import io.aida.plato.models.LevelItem
import io.aida.plato.models.UserItemRef
import io.aida.plato.models.UserList
import io.aida.plato.organization.R
import app.json.JsonObjectBuilder
import android.util.Patterns
import org.ocpsoft.prettytime.PrettyTime
import app.ui.base.BaseViewHolder
import app.ui.base.ThemeHelper
import app.util.AuthGuard
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import java.util.Arrays

/**
 * A null threadId turns off click wiring on the vote buttons and makes applyVoteState do nothing;
 * showVotes picks between showing and hiding the vote bar; highlightIfCommentedBy decides whether
 * the speaker badge is visible.
 */
class CommentAdapter(
    private val context: Context,
    private val level: OrganisationLevel,
    comments: PostList,
    private val threadId: String?,
    private val showVotes: Boolean,
    private val highlightIfCommentedBy: UserList
) : ComparableListAdapter<Post, CommentAdapter.CommentViewHolder>(comments) {
    /**
     * Kept as a field as well as being passed to the superclass, because onBindViewHolder and
     * getItemCount read positions and size from it.
     */
    private val comments: PostList
    /**
     * Stays null until the first onCreateViewHolder call, then is reused for every later
     * inflation.
     */
    private var inflater: LayoutInflater? = null
    private val dateFormatter: PrettyTime
    /**
     * Replaced with a new PicassoLoader on every bind, so it only ever holds the loader from the
     * latest bind.
     */
    private var imageLoader: PicassoLoader? = null
    private val appConfig: Network
    private val themer: ThemeHelper
    /**
     * The vote bitmaps are tinted with the theme's secondary colour in init, so holders swap
     * between them without tinting again.
     */
    private val upVoteBitmap: Bitmap
    private val downVoteBitmap: Bitmap
    private val upVoteFilledBitmap: Bitmap
    private val downVoteFilledBitmap: Bitmap
    private val starBitmap: Bitmap
    /**
     * Each call builds a new CommentVoteEndpoints for the given thread, so the current vote state
     * comes from what its findItem returns, not from anything this adapter holds.
     */
    private fun createDownVoteStore(context: Context, level: OrganisationLevel, feedThreadId: String?): DownVoteBase {
        return CommentVoteEndpoints(context, level, feedThreadId)
    }

    /**
     * The up-vote counterpart of createDownVoteStore; upVote and applyVoteState always create it
     * with the same context, level and threadId as the down store.
     */
    private fun createUpVoteStore(context: Context, level: OrganisationLevel, feedThreadId: String?): UpVoteBase {
        return CommentFeature(context, level, feedThreadId)
    }

    /**
     * Looks up the comment's identity in both stores and shows a filled icon when a record is
     * found, empty otherwise; if both stores hold a record, both icons are filled. A null threadId
     * skips the lookup entirely.
     */
    private fun applyVoteState(comment: Post, holder: CommentViewHolder) {
        if (threadId != null) {
            val upStore = createUpVoteStore(context, level, threadId)
            val mine1 = upStore.findItem(comment.identity)
            if (mine1 != null) {
                holder.setUpVoteFilled()
            } else {
                holder.setUpVoteEmpty()
            }
            val downStore = createDownVoteStore(context, level, threadId)
            val mine = downStore.findItem(comment.identity)
            if (mine != null) {
                holder.setDownVoteFilled()
            } else {
                holder.setDownVoteEmpty()
            }
        }
    }

    init {
        this.comments = comments
        // PrettyTime formats created times relative to now in the configured locale, so a comment
        // from a few minutes ago renders as a relative phrase rather than a date.
        dateFormatter = PrettyTime().setLocale(AppConfig.getLocale(context, level))
        themer = ThemeHelper(context, level)
        // The cached organisation is what showVoteControls searches for the feature whose id
        // equals threadId.
        appConfig = level.openCache(context).cachedOrganisation
        // themer is assigned above, so its colours are already available when these bitmaps are
        // tinted.
        upVoteBitmap = UiUtils.getTintedBitmap(context, R.drawable.upvote, themer.secondaryColor)
        downVoteBitmap = UiUtils.getTintedBitmap(context, R.drawable.downvote, themer.secondaryColor)
        upVoteFilledBitmap = UiUtils.getTintedBitmap(
            context,
            R.drawable.upvote_filled,
            themer.secondaryColor
        )
        downVoteFilledBitmap = UiUtils.getTintedBitmap(
            context,
            R.drawable.downvote_filled,
            themer.secondaryColor
        )
        // The star is tinted with the primary text colour rather than the secondary colour the
        // vote icons use.
        starBitmap = UiUtils.getTintedBitmap(context, R.drawable.star_selected, themer.primaryTextColor)
    }

    inner class CommentViewHolder(private val card: View) : BaseViewHolder(card) {
        /**
         * Set by onBindViewHolder; vote callbacks compare it against the comment they captured to
         * tell whether the holder has since been rebound to another comment.
         */
        private var comment: Post? = null
        fun getComment(): Post? {
            return comment
        }

        fun setComment(comment: Post?) {
            this.comment = comment
        }

        /**
         * Runs once per holder from init; it resets both vote icons to the empty bitmaps and
         * styles the card's source name, created time and description text.
         */
        fun applyTheme() {
            upVoteView!!.setImageBitmap(upVoteBitmap)
            downVoteView!!.setImageBitmap(downVoteBitmap)
            footer!!.setBackgroundColor(themer.accentTextColor)
            themer.styleCardWithAccentText(
                card,
                Arrays.asList<TextView>(
                    itemView.findViewById(ViewIds.source_name),
                    itemView.findViewById(ViewIds.created_time),
                    itemView.findViewById(ViewIds.top_description)
                ),
                ArrayList()
            )
            speakerName!!.setTextColor(themer.whiteColor)
            (divider!!.background as GradientDrawable).setColor(themer.whiteColor)
            divider!!.alpha = 0.2f
            starIcon!!.setImageBitmap(starBitmap)
            (speakerBanner!!.background as GradientDrawable).setColor(themer.secondaryColor)
            themer.styleSecondaryText(listOf<TextView>(speakerRole!!), emptyList<TextView>())
            speakerRole!!.text = "Speaker"
            // Without LinkMovementMethod, the UserMentionSpan and LinkSpan spans added in
            // onBindViewHolder would not receive taps.
            appName!!.movementMethod = LinkMovementMethod.getInstance()
        }

        private var upVoteView: AspectImageView? = itemView.findViewById(ViewIds.upvote_button)
        private var downVoteView: AspectImageView? = itemView.findViewById(ViewIds.downvote_button)
        var score: TextView? = itemView.findViewById(ViewIds.vote_count)
            private set
        var appName: TextView? = itemView.findViewById(ViewIds.top_description)
            private set
        private var testimonial: RelativeLayout? = itemView.findViewById(ViewIds.testimonial_layout)
        private var speakerPhoto: CircleImageView? = itemView.findViewById(ViewIds.testimonial_image)
        private var speakerName: TextView? = itemView.findViewById(ViewIds.testimonial_name)
        private var speakerRole: TextView? = itemView.findViewById(ViewIds.speaker_label)
        private var divider: View? = itemView.findViewById(ViewIds.testimonial_name_background)
        private var starIcon: ImageView? = itemView.findViewById(ViewIds.speaker_star)
        private var speakerBanner: RelativeLayout? = itemView.findViewById(ViewIds.speaker_badge)
        private var footer: View? = itemView.findViewById(ViewIds.vote_divider)
        private var voteBar: RelativeLayout? = itemView.findViewById(ViewIds.vote_layout)
        fun setUpVoteFilled() {
            upVoteView!!.setImageBitmap(upVoteFilledBitmap)
        }

        fun setDownVoteFilled() {
            downVoteView!!.setImageBitmap(downVoteFilledBitmap)
        }

        fun setUpVoteEmpty() {
            upVoteView!!.setImageBitmap(upVoteBitmap)
        }

        fun setDownVoteEmpty() {
            downVoteView!!.setImageBitmap(downVoteBitmap)
        }

        fun bindPosition(position: Int) {
        }

        /**
         * The testimonial block appears only on the event home platform and only when a speaker is
         * given; in every other case it is set to GONE, so a recycled card never keeps a previous
         * speaker's block.
         */
        fun bindSpeakerInfo(speaker: LevelItem?) {
            if (AppConfig.isEventHomePlatform && speaker != null) {
                val testimonial = testimonial
                testimonial!!.visibility = View.VISIBLE
                // Picasso loads the speaker image into the circular photo view in the background.
                Picasso.get().load(speaker.imageUrl).into(speakerPhoto)
                val speakerName = speakerName
                speakerName!!.text = speaker.title
                // banner is the testimonial layout itself, so the speaker's parsed colour tints
                // the testimonial background, not speakerBanner.
                val banner = testimonial
                val drawable = (banner.background as GradientDrawable)
                drawable.setColor(themer.parseColor(speaker.color))
            } else {
                val testimonial = testimonial
                testimonial!!.visibility = View.GONE
            }
        }

        /**
         * This init has to stay below the view property declarations: Kotlin runs initializers in
         * order, and applyTheme dereferences those views with !!.
         */
        init {
            applyTheme()

            // Without a threadId the buttons still show but get no click listener, because the
            // vote stores are keyed by that thread.
            if (threadId != null) {
                upVoteView = itemView.findViewById<View>(ViewIds.upvote_button) as AspectImageView
                upVoteView!!.setOnClickListener { view: View -> onUpVoteClicked(view) }
                downVoteView = itemView.findViewById<View>(ViewIds.downvote_button) as AspectImageView
                downVoteView!!.setOnClickListener { view: View -> onDownVoteClicked(view) }
            }
        }

        /**
         * Requires a non-null threadId and a matching feature in the cached organisation; either
         * being missing throws at the !! here. The down-vote button is shown only when the
         * feature's FeedOptions allow down votes.
         */
        fun showVoteControls() {
            val feature = appConfig.getFeatureById(threadId!!)!!
            val opts = FeedOptions(feature.config)
            footer!!.visibility = View.VISIBLE
            voteBar!!.visibility = View.VISIBLE
            upVoteView = itemView.findViewById<View>(ViewIds.upvote_button) as AspectImageView
            upVoteView!!.visibility = View.VISIBLE
            if (opts.showDownvote()) {
                downVoteView = itemView.findViewById<View>(ViewIds.downvote_button) as AspectImageView
                downVoteView!!.visibility = View.VISIBLE
            } else {
                downVoteView = itemView.findViewById<View>(ViewIds.downvote_button) as AspectImageView
                downVoteView!!.visibility = View.GONE
            }
            score = itemView.findViewById<View>(ViewIds.vote_count) as TextView
            score!!.visibility = View.VISIBLE
        }

        /**
         * Hides the footer, vote bar, both buttons and the score, so a card bound with showVotes
         * false shows no vote UI at all.
         */
        fun hideVoteControls() {
            footer!!.visibility = View.GONE
            voteBar!!.visibility = View.GONE
            upVoteView = itemView.findViewById<View>(ViewIds.upvote_button) as AspectImageView
            upVoteView!!.visibility = View.GONE
            downVoteView = itemView.findViewById<View>(ViewIds.downvote_button) as AspectImageView
            downVoteView!!.visibility = View.GONE
            score = itemView.findViewById<View>(ViewIds.vote_count) as TextView
            score!!.visibility = View.GONE
        }

        /**
         * The vote runs only through AuthGuard.requireLogin, which keeps the login check ahead of
         * any store call.
         */
        private fun onUpVoteClicked(view: View) {
            AuthGuard.requireLogin(context, level) { this@CommentViewHolder.upVote() }
        }

        /**
         * Adds or removes this user's up vote depending on whether the up store already has a
         * record for the comment; the reference pairs the attendee identity with the comment
         * identity and is what gets stored or deleted once the server answers.
         */
        private fun upVote() {
            val wrapper = JsonObjectBuilder()
                .putString(
                    "user_id",
                    PreferenceStore.getAttendeeIdentity(
                        context,
                        level
                    )
                )
                .putString("item_id", comment!!.identity)
            val reference = UserItemRef(wrapper.build())
            val upVoteStore = createUpVoteStore(context, level, threadId)
            val downVoteStore = createDownVoteStore(context, level, threadId)
            val saved = upVoteStore.findItem(comment!!.identity)
            if (saved == null) {
                // The icon fills at once, and half alpha marks the request as pending until a
                // callback restores full alpha.
                setUpVoteFilled()
                val upVoteView = upVoteView
                upVoteView!!.alpha = 0.5f
                // Captured so the callback works on the comment that was voted on even if the
                // holder is rebound while the request is in flight.
                val votedComment = comment!!
                upVoteStore.upVote(
                    votedComment,
                    object : ResultCallback<String>() {
                        override fun onSuccess(data: String) {
                            upVoteView!!.alpha = 1f
                            // The local record is written only after the server succeeds, so the
                            // next findItem reports this comment as up-voted.
                            upVoteStore.storeItemWithFlag(reference, true)
                            val mine = downVoteStore.findItem(votedComment.identity) as ItemReference?
                            if (mine != null) {
                                // undo prior vote
                                downVoteStore.deleteItem(mine)
                            }
                            // While the holder still shows this comment, the end state is up filled
                            // and down empty, whatever the icons showed while the request ran.
                            if (comment === votedComment) {
                                setDownVoteEmpty()
                                setUpVoteFilled()
                            }
                            EventBus.getDefault().post(ItemTypePair(data, votedComment.subtitle))
                        }

                        // On failure the optimistic fill is undone and a toast reports the error;
                        // no local record was written.
                        override fun onError(errors: List<String>?) {
                            val upVoteView = upVoteView
                            upVoteView!!.alpha = 1f
                            ToastUtils.showToast(context, "Up Vote failed")
                            setUpVoteEmpty()
                        }
                    }
                )
            } else {
                // Removal is not optimistic: the icon stays filled until onSuccess deletes the
                // record and empties it.
                val upVoteView = upVoteView
                upVoteView!!.alpha = 0.5f
                upVoteStore.unUpVote(
                    comment!!,
                    object : ResultCallback<String>() {
                        override fun onSuccess(data: String) {
                            upVoteView!!.alpha = 1f
                            // Deleting the reference means the next click on this comment takes
                            // the add-vote branch again.
                            upVoteStore.deleteItem(reference)
                            setUpVoteEmpty()
                            EventBus.getDefault().post(ItemTypePair(data, comment!!.subtitle))
                        }

                        override fun onError(errors: List<String>?) {
                            upVoteView!!.alpha = 1f
                            ToastUtils.showToast(context, "Post Removing Up Vote failed")
                        }
                    }
                )
            }
        }

        private fun onDownVoteClicked(view: View) {
            AuthGuard.requireLogin(context, level) { this@CommentViewHolder.downVote() }
        }

        /**
         * Mirrors upVote with the stores swapped, but stores an ItemReference, while upVote stores
         * a UserItemRef built from the same JSON fields.
         */
        private fun downVote() {
            val wrapper = JsonObjectBuilder()
                .putString(
                    "user_id",
                    PreferenceStore.getAttendeeIdentity(
                        context,
                        level
                    )
                )
                .putString("item_id", comment!!.identity)
            val reference =
                ItemReference(wrapper.build())
            val downVoteStore = createDownVoteStore(context, level, threadId)
            val upVoteStore = createUpVoteStore(context, level, threadId)
            val saved = downVoteStore.findItem(comment!!.identity)
            if (saved == null) {
                setDownVoteFilled()
                val downVoteView = downVoteView
                downVoteView!!.alpha = 0.5f
                val votedComment = comment!!
                downVoteStore.downVote(
                    votedComment,
                    object : ResultCallback<String>() {
                        override fun onSuccess(data: String) {
                            downVoteView!!.alpha = 1f
                            // Recording the down vote and then deleting any up-vote record leaves
                            // this comment with at most one local vote after a successful down
                            // vote.
                            downVoteStore.storeItemWithFlag(reference, true)
                            val mine =
                                upVoteStore.findItem(votedComment.identity) as UserItemRef?
                            if (mine != null) {
                                // undo prior vote
                                upVoteStore.deleteItem(mine)
                            }
                            // Icons are only touched while the holder still shows the voted
                            // comment, so a recycled card does not pick up another comment's
                            // state.
                            if (comment === votedComment) {
                                setUpVoteEmpty()
                                setDownVoteFilled()
                            }
                            EventBus.getDefault().post(ItemTypePair(data, votedComment.subtitle))
                        }

                        // The optimistic filled icon is reverted and alpha is restored to full
                        // before the toast.
                        override fun onError(errors: List<String>?) {
                            downVoteView!!.alpha = 1f
                            ToastUtils.showToast(context, "Down Vote failed")
                            setDownVoteEmpty()
                        }
                    }
                )
            } else {
                val downVoteView = downVoteView
                downVoteView!!.alpha = 0.5f
                downVoteStore.unDownVote(
                    comment!!,
                    object : ResultCallback<String>() {
                        override fun onSuccess(data: String) {
                            downVoteView!!.alpha = 1f
                            // After this deletion findItem returns null for the comment, so the
                            // down icon is cleared to match.
                            downVoteStore.deleteItem(reference)
                            setDownVoteEmpty()
                            EventBus.getDefault().post(ItemTypePair(data, comment!!.subtitle))
                        }

                        override fun onError(errors: List<String>?) {
                            downVoteView!!.alpha = 1f
                            ToastUtils.showToast(context, "Post Removing Down Vote failed")
                        }
                    }
                )
            }
        }
    }

    /**
     * The inflater is created lazily on the first call; the card is inflated without being
     * attached to the parent, and the holder's init themes it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, i: Int): CommentViewHolder {
        // create a new view
        if (inflater == null) {
            inflater = LayoutInflater.from(context)
        }
        val view = inflater!!.inflate(R.layout.comment_card, parent, false)
        return CommentViewHolder(view)
    }

    /**
     * Resets every part of the card that a previous binding may have changed, since holders are
     * reused for different positions.
     */
    override fun onBindViewHolder(holder: CommentViewHolder, position: Int) {
        val logo = holder.itemView.findViewById<View>(ViewIds.source_image) as AvatarView
        logo.visibility = View.VISIBLE
        val comment = comments[position]

        // update comment score
        if (showVotes) {
            holder.showVoteControls()
            // The net vote count becomes both the visible text and, for example, the content
            // description "3 Up Votes" when netVotes is 3.
            val scoreText = comment.netVotes.toString()
            val score = holder.score
            score!!.text = scoreText
            if (StringUtils.isNotEmpty(scoreText)) {
                score.contentDescription = "$scoreText Up Votes"
            } else {
                score.contentDescription = ""
            }
        } else {
            holder.hideVoteControls()
        }
        holder.bindPosition(position)

        // replace the contents of the view with that element
        val date = holder.itemView.findViewById<View>(ViewIds.created_time) as TextView
        date.text = dateFormatter.format(comment.createdAt2)
        if (StringUtils.isNotEmpty(comment.text)) {
            val appName = holder.itemView.findViewById<View>(ViewIds.top_description) as TextView
            appName.visibility = View.VISIBLE
            // BufferType.SPANNABLE makes the TextView keep a Spannable, which is what allows the
            // cast below.
            appName.setText(SpannableString(comment.text), TextView.BufferType.SPANNABLE)

            // add these after setting text!
            val span = appName.text as Spannable
            // Each mention's startIndex and endIndex have to fall inside the text, otherwise
            // setSpan throws.
            for (mention in comment.entityMentions) {
                val span1 = UserMentionSpan(context, level, themer, mention)
                span.setSpan(span1, mention.startIndex, mention.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // activate links for things which look like them
            val matcher = Patterns.WEB_URL.matcher(span)
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                val word = span.subSequence(start, end)
                val spana = LinkSpan(context, level, themer, word.toString())
                span.setSpan(spana, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            val appName = holder.itemView.findViewById<View>(ViewIds.top_description) as TextView
            appName.visibility = View.GONE
        }
        val appTitle = holder.itemView.findViewById<View>(ViewIds.source_name) as TextView
        appTitle.text = comment.title2
        // The holder records the current comment before any vote state is applied, which the vote
        // callbacks rely on for their identity check.
        holder.setComment(comment)
        val user = comment.user
        // The author's standing decides whether the testimonial block is shown.
        holder.bindSpeakerInfo(user.standing)
        logo.setImageResource(comment.count)
        imageLoader = PicassoLoader()
        // The avatar loads from the user's photo URL, with the first name passed to the loader
        // alongside it.
        imageLoader!!.loadImage(
            holder.itemView.findViewById(ViewIds.source_image),
            user.photoUrl,
            user.firstName
        )
        // The badge shows only for authors found in highlightIfCommentedBy, and each bind sets it
        // either way.
        if (highlightIfCommentedBy.hasUserById(comment.user)) {
            holder.itemView.findViewById<View>(ViewIds.speaker_badge).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(ViewIds.speaker_badge).visibility = View.GONE
        }
        // Vote icons are refreshed from the stores only through AuthGuard.ifLoggedIn, after all
        // other fields are bound.
        AuthGuard.ifLoggedIn(context, level) { this@CommentAdapter.applyVoteState(comment, holder) }
    }

    /**
     * Counts the adapter's own comments field, the same list onBindViewHolder indexes into.
     */
    override fun getItemCount(): Int {
        return comments.size
    }
}
