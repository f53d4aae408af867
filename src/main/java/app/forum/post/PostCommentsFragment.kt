/*
 * Shows one item, whose kind comes from the "type" argument and matches the Post, Notification2,
 * Presentation or Blog type name, together with its comments; it also lets the user add a comment
 * with @-mentions and up- or down-vote the item. onCreate parses the arguments and picks the
 * repository held in dataSource. The base-class hooks then build icons and the localiser
 * (initViews), wire listeners (bindViews) and theme the views, and onLayoutReady binds the item
 * and fetches its comments. Votes and new comments end by broadcasting an ItemTypePair on the
 * EventBus. The fragment is registered on that bus itself, so onEvent also receives its own
 * broadcasts and patches the matching comment row.
 */
package app.forum.post

import agency.tango.android.avatarview.views.AvatarView
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import avatar.AvatarLoader
import app.ui.base.BaseStarterFragment
import app.ui.base.StringResolver
import de.greenrobot.event.EventBus
import presenters.ItemBinding
import com.linkedin.android.spyglass.suggestions.SuggestionsResult
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsResultListener
import com.linkedin.android.spyglass.suggestions.interfaces.SuggestionsVisibilityManager
import com.linkedin.android.spyglass.tokenization.QueryToken
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizer
import com.linkedin.android.spyglass.tokenization.impl.WordTokenizerConfig
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver
import com.linkedin.android.spyglass.ui.MentionsEditText
import com.otaliastudios.elements.Adapter
import com.otaliastudios.elements.Source
import com.pnikosis.materialishprogress.ProgressWheel
import com.squareup.picasso.Picasso
import app.config.AppConfig
import app.config.OrganisationLevel
import app.config.PreferenceStore
import app.feed.LinkSpan
import app.feed.UserMentionSpan
import io.aida.plato.app.R
import io.aida.plato.components.aspectviews.AspectImageView
import io.aida.plato.components.aspectviews.FitImageView
import io.aida.plato.models.Blog
import io.aida.plato.models.Post as Comment
import io.aida.plato.models.ItemReference
import io.aida.plato.models.Network
import io.aida.plato.models.Notification2
import io.aida.plato.models.Post
import io.aida.plato.models.PostList
import io.aida.plato.models.Presentation
import io.aida.plato.models.User2
import io.aida.plato.models.UserItemRef
import io.aida.plato.models.UserList
import app.json.JsonArrayBuilder
import app.json.JsonHelper
import app.json.JsonObjectBuilder
import app.likes.CommentAdapter
import app.likes.ItemTypePair
import android.util.Patterns as LinkPatterns
import app.feature.BlogEndpoints
import app.feature.ItemCallback
import app.feature.LikableRepository
import app.feature.NotificationEndpoints
import app.feature.PostDownVoteRepository
import app.feature.PostVotesFeed
import app.feature.PostsFeed
import app.feature.PresentationRepository
import app.feature.ResultCallback
import app.feature.TimelineFeature
import app.util.AuthGuard
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils
import java.util.Arrays
import org.ocpsoft.prettytime.PrettyTime

class PostCommentsFragment : BaseStarterFragment(), QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager {

    /**
     * Relative-time formatter for the item's updatedAt. It is assigned in initViews with the app
     * locale, so initViews must run before bindTimelineItem reads it.
     */
    private lateinit var timelineCommentsConfig: PrettyTime
    /**
     * The item being shown. It is first parsed from the "post" argument in onCreate and is then
     * replaced by the server's JSON after each successful vote, so later vote calls and repository
     * scoping use the newest copy.
     */
    private lateinit var post: Post
    /**
     * Chosen in onCreate from type; stays null when type matches none of the four names, and then
     * loadComments and comment posting fail on their !! uses.
     */
    private var dataSource: LikableRepository? = null
    private var type: String? = null
    private var featureId65: String? = null
    /**
     * Server identity of the item, used to fetch its comments and to post new ones.
     */
    private var identity: String? = null

    private var downVoteFullIcon: Bitmap? = null
    private var upVoteFullIcon: Bitmap? = null
    /**
     * Read from the "votable" argument (false when absent) and only handed to CommentAdapter for
     * the comment rows.
     */
    private var votable = false

    /**
     * The adapter built by the most recent showCommentList. onEvent updates rows through it, and
     * it is null until the first load succeeds.
     */
    private var commentsAdapter: CommentAdapter? = null
    /**
     * The four vote bitmaps are tinted once in initViews. The show* methods swap them on the vote
     * buttons to mark the filled or empty state.
     */
    private var downVoteIcon: Bitmap? = null
    private var commentIcon: Bitmap? = null
    private var upVoteIcon: Bitmap? = null

    /**
     * Loads suggestion avatars in the mention list; see onReceiveSuggestionsResult.
     */
    val linkCache = AvatarLoader()


    override fun onViewInflated() {
        showTooltipIfNeeded()
    }

    override fun bindViews() {
        // Hides the spinner that is shown only while a comment is being posted.
        view?.findViewById<ProgressWheel>(R.id.comment_loading)!!.visibility = View.GONE
        var network: Network = level.openCache(requireActivity()).getCachedOrganisation()
        // The feature must exist in the cached organisation, or the !! here fails.
        var feature = network.getFeatureById(featureId65!!)!!
        // Down-voting is offered only when the feature's options allow it
        val options = FeedOptions(feature.getConfig())
        if (options.showDownvote()) {
            view?.findViewById<AspectImageView>(R.id.vote_down)!!.visibility = View.VISIBLE
        }else{
            view?.findViewById<AspectImageView>(R.id.vote_down)!!.visibility = View.GONE
        }

        // Only Post items get the mention tokenizer. '@' and '#' both start a query token, but
        // onQueryReceived searches users only for '@'.
        if (type == Post.companion.typeName) {
            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.setTokenizer(
                WordTokenizer(
                    WordTokenizerConfig.Builder().setExplicitChars("@#").build()
                ))
            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.setSuggestionsVisibilityManager(this)
            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.setQueryTokenReceiver(this)
        }

        view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, keyEvent: KeyEvent?): Boolean {
                // Only the DONE action submits. Any other action falls through to return false, so
                // the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    val commentBody = view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.text.toString()
                    // A blank body is rejected with a toast. Returning true consumes the action so
                    // nothing else happens.
                    if (StringUtils.isBlank(commentBody)) {
                        ToastUtils.showErrorToast(activity, localiser!!.getString("comment.message.validation"))
                        return true
                    }

                    val mentionIds = JsonArrayBuilder()

                    // Mention offsets are sent only for Post items, which are the only ones with a
                    // tokenizer. For the other types an empty array is posted.
                    if (type == Post.companion.typeName) {
                        val spans = view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.mentionsText.mentionSpans
                        for (span in spans) {
                            // Only user mentions are serialised. For example, a span covering
                            // characters 3 to 8 becomes {"start":3,"end":8,"user_id":<id>}, while
                            // other Suggestible kinds are skipped.
                            if (span.mention is User2) {
                                val start = view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.editableText.getSpanStart(span)
                                val end = view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.editableText.getSpanEnd(span)

                                val mentionId =
                                    JsonObjectBuilder().putInt("start", start).putInt("end", end).putString("user_id", (span.mention as User2).id).build()

                                mentionIds.addObject(mentionId)
                            }
                        }
                    }

                    view?.findViewById<ProgressWheel>(R.id.comment_loading)!!.visibility = View.VISIBLE
                    view?.findViewById<ProgressWheel>(R.id.comment_loading)!!.spin()
                    // The spinner stays visible until one of the callbacks hides it.
                    dataSource!!.postComment(identity!!, commentBody, mentionIds.build(), object : ResultCallback<String>() {
                        override fun onError(errors: List<String>) {
                            view?.findViewById<ProgressWheel>(R.id.comment_loading)?.visibility = View.GONE
                            ToastUtils.showToast(activity, localiser!!.getString("comment.message.error"))
                        }

                        override fun onSuccess(data: String) {
                            // The view may have gone by the time the server answers. isReady
                            // guards every view access below.
                            if (isReady()) {
                                view?.findViewById<ProgressWheel>(R.id.comment_loading)!!.visibility = View.GONE
                                view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.setText("")
                                // Reloads the whole list so the new comment appears with
                                // server-assigned fields.
                                loadComments()
                                val timelineCommentBus =
                                    ItemTypePair(
                                        data,
                                        type!!
                                    )
                                // The server's reply is broadcast under this fragment's type.
                                // Because this fragment is registered too, its own onEvent also
                                // receives it, and for Post items it tries to replace a matching
                                // row in the adapter.
                                EventBus.getDefault().post(timelineCommentBus)
                                ToastUtils.showInfoToast(activity, localiser!!.getString("comment.message.success"))
                            }
                        }
                    })
                }
                return false
            }
        })

        view?.findViewById<AspectImageView>(R.id.vote_up)!!.setOnClickListener { v -> onUpVoteClick(v) }
        view?.findViewById<AspectImageView>(R.id.vote_down)!!.setOnClickListener { v -> onDownVoteClick(v) }

        val userPref = PreferenceStore.instance
        // Users with an incomplete profile cannot type a comment. applyTheme also sets this hint,
        // so whichever of the two runs later decides the text shown.
        if (!PreferenceStore.isProfileComplete(requireActivity(), level)) {
            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.isEnabled = false
            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.hint = localiser!!.getString("comment.message.login_to_post")
        }

    }

    /**
     * Must run before applyTheme, bindViews and onLayoutReady, since those read localiser,
     * timelineCommentsConfig and the icons created here.
     */
    override fun initViews() {
        commentIcon = UiUtils.getTintedBitmap(requireActivity(), R.drawable.comments, themer.accentColor())
        view?.findViewById<AspectImageView>(R.id.options)!!.setImageBitmap(commentIcon)
        upVoteFullIcon = UiUtils.getTintedBitmap(requireActivity(), R.drawable.upvote_filled, themer.accentColor())
        downVoteFullIcon = UiUtils.getTintedBitmap(requireActivity(), R.drawable.downvote_filled, themer.accentColor())
        upVoteIcon = UiUtils.getTintedBitmap(requireActivity(), R.drawable.upvote, themer.accentColor())
        downVoteIcon = UiUtils.getTintedBitmap(requireActivity(), R.drawable.downvote, themer.accentColor())
        // Placeholder shown in the profile picture slot; it uses the accent text colour rather
        // than the accent colour.
        val spinnerIcon =
            UiUtils.getTintedBitmap(requireActivity(), R.drawable.circle_selected, themer.accentTextColor())
        view?.findViewById<AspectImageView>(R.id.vote_up)!!.setImageBitmap(upVoteIcon)
        view?.findViewById<AspectImageView>(R.id.vote_down)!!.setImageBitmap(downVoteIcon)
        view?.findViewById<ImageView>(R.id.comment_profile_pic)!!.setImageBitmap(spinnerIcon)

        timelineCommentsConfig = PrettyTime().setLocale(AppConfig.instance.getLocale(requireActivity(), level))
        localiser = StringResolver(requireActivity(), level)
        // Nested scrolling is turned off so the comment list scrolls with its parent rather than
        // on its own.
        view?.findViewById<RecyclerView>(R.id.post_comments_list)!!.let {
            it.setNestedScrollingEnabled(false)
        }

        // Lets the item image take its full height instead of being limited by the screen height.
        view?.findViewById<FitImageView>(R.id.timeline_item_image)?.disableFitWithinHeight()
    }

    override fun applyTheme() {
        themer.applyBackground(requireView())
        themer.applyCardStyle(view?.findViewById<View>(R.id.comment_box)!!, emptyList(), emptyList())
        themer.styleInputs(Arrays.asList(view?.findViewById<TextView>(R.id.comment_edit)!!))
        view?.findViewById<ProgressWheel>(R.id.comment_loading)!!.setBarColor(themer.accentTextColor())
        // Needs localiser, which initViews assigns.
        view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.hint = localiser!!.getString("comment.labels.comments_hint")
        view?.findViewById<View>(R.id.timeline_item_divider)!!.setBackgroundColor(themer.accentTextColor())
        themer.applyTextStyles(
            view?.findViewById<LinearLayout>(R.id.timeline_item_view)!!,
            Arrays.asList<TextView>(
                view?.findViewById<TextView>(R.id.source_name)!!,
                view?.findViewById<TextView>(R.id.created_time)!!,
                view?.findViewById<TextView>(R.id.top_description)!!,
                view?.findViewById<TextView>(R.id.comments_count)!!
            ),
            ArrayList()
        )
    }

    /**
     * Parses the fragment arguments. "post" must hold JSON for a Post, and type selects which
     * repository serves comments and votes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments!!.let {
            this.type = it.getString("type")
            this.post = Post(
                JsonHelper.parseObject(
                    it.getString("post")!!
                )
            )
            this.identity = it.getString("identity")
            this.featureId65 = it.getString("feature_id")
            this.votable = it.getBoolean("votable", false)
        }

        if (type == Post.companion.typeName) {
            // The constructed TimelineFeature is not kept.
            TimelineFeature(requireActivity(), featureId65!!, level)
            dataSource = PostsFeed(requireActivity(), level, featureId65!!)
        } else if (type == Notification2.getTypeName()) {
            dataSource = NotificationEndpoints(requireActivity(), level)
        } else if (type == Presentation.typeName()) {
            dataSource = PresentationRepository(requireActivity(), level, featureId65!!)
        } else if (type == Blog.companion.typeName) {
            dataSource = BlogEndpoints(requireActivity(), level, featureId65!!)
        }
    }

    /**
     * Unregisters before the view is torn down, pairing the register in onViewCreated, so no bus
     * event reaches a fragment without a view.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Called by EventBus for every ItemTypePair posted while registered, including the ones this
     * fragment posts itself. Only payloads whose type is the Comment (Post) type name are parsed,
     * and then the row is replaced only if an adapter already exists.
     */
    fun onEvent(timelineCommentBus: ItemTypePair) {
        var tc: Comment? = null
        if (timelineCommentBus.type == Comment.companion.typeName) {
            tc = Comment(
                JsonHelper.parseObject(
                    timelineCommentBus.item
                )
            )
        }

        if (commentsAdapter != null) {
            if (tc != null)
                commentsAdapter!!.replaceItem(tc)
        }
    }

    /**
     * Called by the mention editor for each query token. For '@' it starts an asynchronous user
     * search and returns the "users" bucket straight away; the results arrive later through
     * onReceiveSuggestionsResult. For any other explicit character it returns "unknown" without
     * searching.
     */
    override fun onQueryReceived(queryToken: QueryToken): List<String> {
        val buckets = listOf("users")
        if (queryToken.explicitChar == '@') {
            userService.searchUsersByQuery(queryToken.tokenString, object : ItemCallback<UserList>() {

                override fun onSuccess(statusCodeResult: Int, users: UserList) {
                    // The search result is wrapped together with the token that produced it and
                    // fed into the same listener method the library uses.
                    val result = SuggestionsResult(queryToken, users)
                    onReceiveSuggestionsResult(result, "users")
                }

                override fun onFailure(statusCodeResult: Int, errors: List<String>) {

                }
            })
        } else {
            return listOf("unknown")
        }

        return buckets
    }

    /**
     * Rebuilds the suggestion adapter on every result and replaces any earlier one. The list is
     * shown only when there is at least one suggestion.
     */
    override fun onReceiveSuggestionsResult(
        result: SuggestionsResult,
        bucket: String
    ) {
        val suggestions = result.suggestions

        val sections = Source.fromList<Suggestible>(suggestions, 0)

        // The layout is reversed, so the first suggestion sits at the bottom of the list.
        view?.findViewById<RecyclerView>(R.id.suggestions_list)!!.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, true)

        val elvis =
            Adapter.Builder(this)
                .addSource(sections)
                .addPresenter(ItemBinding<Suggestible>(requireActivity(),
                        R.layout.socialview_layout_user,
                        0,
                        { holder, position ->
                            themer.applyTextStyles(
                                holder.itemView,
                                listOf<TextView>(holder.itemView.findViewById<TextView>(R.id.profile_name)),
                                emptyList()
                            )
                            holder.itemView.findViewById<View>(R.id.svUserNameUnderline).setBackgroundColor(
                                UiUtils.withAlpha(
                                    themer.accentTextColor(),
                                    0.1f
                                )
                            )
                        },
                        { page, holder, element ->
                            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.insertMention(element.data!! as User2)
                            displaySuggestions(false)
                            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.requestFocus()
                        },
                        { v, h, suggestible ->
                            h.itemView.findViewById<TextView>(R.id.profile_name).setText(suggestible.suggestiblePrimaryText)
                            // Shows the user's photo, with the first name passed along as the
                            // fallback for the avatar.
                            linkCache.loadImage(
                                h.itemView.findViewById<AvatarView>(R.id.svUserAvatar),
                                (suggestible as User2).photoUrl,
                                suggestible.firstName
                            )
                        })
                )
        elvis.into(view?.findViewById<RecyclerView>(R.id.suggestions_list)!!)

        displaySuggestions(suggestions.size > 0)

    }

    override fun contentLayoutId(): Int {
        return R.layout.forum_post_comments
    }

    /**
     * Binds the item first, then starts the asynchronous comment fetch.
     */
    override fun onLayoutReady() {
        refreshPostViews()
        loadComments()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    /**
     * prepareTimelineViews resets visibility first, so bindPost can then re-show the image only
     * when the item has one.
     */
    private fun refreshPostViews() {
        prepareTimelineViews()
        bindTimelineItem(post)
    }

    /**
     * Turns a count into text, so 5 gives "5" and 0 gives an empty string that hides the number.
     */
    private fun formatCount(count: Int?): String {
        return if (count == null || count != 0)
            count.toString()
        else
            ""
    }

    /**
     * Hides the list and shows the loading layout until the fetch returns. Each call creates a
     * fresh adapter on success.
     */
    private fun loadComments() {
        view?.findViewById<RecyclerView>(R.id.post_comments_list)!!.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.post_comments_loading_layout)!!.visibility = View.VISIBLE
        view?.findViewById<ProgressWheel>(R.id.post_comments_loading)!!.spin()
        dataSource!!.fetchItem(identity!!, object : ResultCallback<PostList>() {
            override fun onSuccess(comments: PostList) {
                // Both callbacks check isReady, because the fragment may be gone when the fetch
                // returns.
                if (isReady()) {
                    view?.findViewById<RecyclerView>(R.id.post_comments_list)!!.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(R.id.post_comments_loading_layout)!!.visibility = View.GONE
                    showCommentList(comments)
                }
            }

            override fun onError(errors: List<String>) {
                if (isReady()) {
                    view?.findViewById<RelativeLayout>(R.id.post_comments_loading_layout)?.visibility = View.GONE
                    ToastUtils.showToast(activity, localiser!!.getString("comment.message.error"))
                }
            }
        })
    }

    /**
     * Builds the down-vote repository, scoped by the current post's featureSelectionId. activity
     * must be attached or the !! fails.
     */
    private fun createPostVoteRepo(activity: Context?, level: OrganisationLevel): PostDownVoteRepository {
        return PostDownVoteRepository(activity!!, level, this.post.featureSelectionId)
    }

    /**
     * Builds the up-vote repository, with the same scoping and the same attachment requirement as
     * createPostVoteRepo.
     */
    private fun createCommentVoteRepo(activity: Context?, level: OrganisationLevel): PostVotesFeed {
        return PostVotesFeed(activity!!, level, this.post.featureSelectionId)
    }

    private fun bindPost(post: Post) {
        val hasImage = StringUtils.isNotEmpty(post.imageUrl)

        // The image view was hidden by prepareTimelineViews and is shown again only when the item
        // has an image URL.
        if (hasImage) {
            view?.findViewById<FitImageView>(R.id.timeline_item_image)!!.visibility = View.VISIBLE
            this.loadImage(post.imageUrl!!)
        }

        // The comment count comes from post.kind. With 4 it gives the content description "4
        // Comments", and with 0 both the text and the description are empty.
        val result = formatCount(post.kind)
        view?.findViewById<TextView>(R.id.comments_count)!!.setText(result)
        if (StringUtils.isNotEmpty(result)) {
            view?.findViewById<TextView>(R.id.comments_count)!!.contentDescription = "$result Comments"
        } else {
            view?.findViewById<TextView>(R.id.comments_count)!!.contentDescription = ""
        }

        val votesText = post.netVotes.toString()
        view?.findViewById<TextView>(R.id.vote_count)!!.setText(votesText)
        if (StringUtils.isNotEmpty(votesText)) {
            view?.findViewById<TextView>(R.id.vote_count)!!.contentDescription = "$votesText Up Votes"
        } else {
            view?.findViewById<TextView>(R.id.vote_count)!!.contentDescription = ""
        }

        // Vote icons reflect the stored vote records, so they are refreshed only for a logged-in
        // user.
        AuthGuard.ifLoggedIn(activity, level) {
            refreshVoteState(this, post)

        }
    }

    private fun loadImage(url: String) {
        // Picasso shows the placeholder until the image arrives.
        val creator = Picasso.get().load(url)
            .placeholder(R.drawable.image_loading_placeholder)

        creator.into(view?.findViewById<ImageView>(R.id.timeline_item_image))
    }

    private fun onUpVoteClick(v: View) {
        AuthGuard.requireLogin(activity, level) {

            upVoteAction()
        }
    }

    /**
     * Toggles the user's up-vote. The stored up-vote record for this post decides whether this
     * call adds or removes the vote.
     */
    private fun upVoteAction()
    {
        val votePayload = JsonObjectBuilder().putString("user_id", PreferenceStore.getAttendeeIdentity(requireActivity(), level)).putString("item_id", this.post.identity).build()
        val voteItem = UserItemRef(votePayload)
        val votesFeed = createCommentVoteRepo(activity, level)
        val downvotesFeed = createPostVoteRepo(activity, level)
        val vote = votesFeed.findItem(post.identity)
        // When there is no record, the filled icon is shown before the request is sent. Alpha 0.5
        // marks the button as pending until a callback restores it to 1.0.
        if (vote == null) {
            showUpVoteFilled()
            view?.findViewById<AspectImageView>(R.id.vote_up)!!.alpha = 0.5f
            votesFeed.upVote(post, object : ResultCallback<String>() {
                override fun onError(errors: List<String>) {
                    view?.findViewById<AspectImageView>(R.id.vote_up)!!.alpha = 1.0f
                    ToastUtils.showToast(activity, "Up Vote failed")
                    // A failed request puts the empty icon back, undoing the early change.
                    showUpVoteEmpty()
                }

                override fun onSuccess(data: String) {
                    view?.findViewById<AspectImageView>(R.id.vote_up)?.alpha = 1.0f
                    // Records the vote so that later taps and refreshVoteState see it. Any stored
                    // down-vote is deleted, because a post holds only one of the two.
                    votesFeed.storeItemWithFlag(voteItem, true)
                    val downvote = downvotesFeed.findItem(post.identity)
                    if (downvote != null) {
                        downvotesFeed.deleteItem(downvote)
                    }
                    if (isReady()) {
                        showDownVoteEmpty()
                        showUpVoteFilled()
                    }
                    // The server replies with the updated post. It replaces the held post so
                    // counts and later votes use fresh values, and it is broadcast so other
                    // screens can update too.
                    val tp = Post(
                        JsonHelper.parseObject(
                            data
                        )
                    )
                    post = tp
                    if (isReady()) {
                        refreshPostViews()
                    }
                    val timelineCommentBus =
                        ItemTypePair(
                            data,
                            post.itemType()
                        )
                    EventBus.getDefault().post(timelineCommentBus)
                }
            })

        } else {
            view?.findViewById<AspectImageView>(R.id.vote_up)!!.alpha = 0.5f
            // Removing an up-vote goes through unUpVote on the up-vote repository; nothing changes
            // on screen until the server confirms.
            votesFeed.unUpVote(post, object : ResultCallback<String>() {
                override fun onError(errors: List<String>) {
                    view?.findViewById<AspectImageView>(R.id.vote_up)?.alpha = 1.0f
                    ToastUtils.showToast(activity, "Post Removing Up Vote failed")
                }

                override fun onSuccess(data: String) {
                    view?.findViewById<AspectImageView>(R.id.vote_up)!!.alpha = 1.0f
                    votesFeed.deleteItem(voteItem)
                    showUpVoteEmpty()
                    val tp = Post(
                        JsonHelper.parseObject(
                            data
                        )
                    )
                    post = tp
                    refreshPostViews()
                    val timelineCommentBus =
                        ItemTypePair(
                            data,
                            post.itemType()
                        )
                    EventBus.getDefault().post(timelineCommentBus)
                }
            })
        }
    }

    private fun onDownVoteClick(v: View) {
        AuthGuard.requireLogin(activity, level) {
            downVoteAction()
        }
    }

    /**
     * Mirrors upVoteAction with the two repositories swapped, so a stored down-vote record decides
     * between adding and removing.
     */
    private fun downVoteAction()
    {
        val votePayload = JsonObjectBuilder().putString("user_id", PreferenceStore.getAttendeeIdentity(requireActivity(), level)).putString("item_id", this.post.identity).build()
        val voteItem = ItemReference(votePayload)
        val downVotesFeed = createPostVoteRepo(activity, level)
        val votesFeed = createCommentVoteRepo(activity, level)
        val downVote = downVotesFeed.findItem(post.identity)
        if (downVote == null) {
            // The filled icon is shown before the request goes out, and the alpha of 0.5 marks it
            // as pending.
            showDownVoteFilled()
            view?.findViewById<AspectImageView>(R.id.vote_down)!!.alpha = 0.5f
            downVotesFeed.downVote(post, object : ResultCallback<String>() {
                override fun onError(errors: List<String>) {
                    view?.findViewById<AspectImageView>(R.id.vote_down)!!.alpha = 1.0f
                    ToastUtils.showToast(activity, "Down Vote failed")
                    showDownVoteEmpty()
                }

                override fun onSuccess(data: String) {
                    view?.findViewById<AspectImageView>(R.id.vote_down)!!.alpha = 1.0f
                    // Storing the down-vote also removes any stored up-vote, which keeps at most
                    // one of the two per post.
                    downVotesFeed.storeItemWithFlag(voteItem, true)
                    val upVote = votesFeed.findItem(post.identity)
                    if (upVote != null) {
                        votesFeed.deleteItem(upVote)
                    }
                    showUpVoteEmpty()
                    showDownVoteFilled()
                    // The updated post from the server replaces the held one and is broadcast,
                    // just as in upVoteAction.
                    val tp = Post(
                        JsonHelper.parseObject(
                            data
                        )
                    )
                    post = tp
                    refreshPostViews()
                    val timelineCommentBus =
                        ItemTypePair(
                            data,
                            post.itemType()
                        )
                    EventBus.getDefault().post(timelineCommentBus)
                }
            })

        } else {
            view?.findViewById<AspectImageView>(R.id.vote_down)!!.alpha = 0.5f
            // Removing a down-vote goes through unDownVote on the down-vote repository.
            downVotesFeed.unDownVote(post, object : ResultCallback<String>() {
                override fun onError(errors: List<String>) {
                    view?.findViewById<AspectImageView>(R.id.vote_down)?.alpha = 1.0f
                    ToastUtils.showToast(activity, "Post Removing Down Vote failed")
                }

                override fun onSuccess(data: String) {
                    view?.findViewById<AspectImageView>(R.id.vote_down)!!.alpha = 1.0f
                    downVotesFeed.deleteItem(voteItem)
                    showDownVoteEmpty()
                    val tp = Post(
                        JsonHelper.parseObject(
                            data
                        )
                    )
                    post = tp
                    refreshPostViews()
                    val timelineCommentBus =
                        ItemTypePair(
                            data,
                            post.itemType()
                        )
                    EventBus.getDefault().post(timelineCommentBus)
                }
            })
        }
    }

    /**
     * Sets both vote icons from the stored records for the post, with an up-vote and a down-vote
     * looked up independently.
     */
    private fun refreshVoteState(s: PostCommentsFragment, post: Post) {
        val votesFeed = createCommentVoteRepo(s.activity, s.level)
        val vote = votesFeed.findItem(post.identity)
        if (vote != null) {
            s.showUpVoteFilled()
        } else {
            s.showUpVoteEmpty()
        }
        val downVoteFeed = createPostVoteRepo(s.activity, s.level)
        if (downVoteFeed.findItem(post.identity) != null) {
            s.showDownVoteFilled()
        } else {
            s.showDownVoteEmpty()
        }
    }

    private fun showCommentList(comments: PostList) {
        // The title shows the number of fetched comments, for example "3 comments".
        view?.findViewById<TextView>(R.id.comments_title)!!.setText(comments.size.toString() + " comments")
        val layoutManager = LinearLayoutManager(activity)
        // Each load builds a new adapter and stores it in commentsAdapter, so onEvent always
        // updates the one currently shown.
        val adapter = CommentAdapter(requireActivity(), level, comments, featureId65!!, votable,
            UserList()
        )
        commentsAdapter = adapter
        view?.findViewById<RecyclerView>(R.id.post_comments_list)!!.layoutManager = layoutManager
        view?.findViewById<RecyclerView>(R.id.post_comments_list)!!.setHasFixedSize(true)
        // The wrapped adapter, not the raw one, is what the list displays.
        val wrappedAdapter = wrapAdapter(adapter)
        view?.findViewById<RecyclerView>(R.id.post_comments_list)!!.adapter = wrappedAdapter
    }

    /**
     * Fills the header views from the item, stores it as post, and then binds counts, image and
     * vote state through bindPost.
     */
    fun bindTimelineItem(timelineItem: Post) {
        view?.findViewById<TextView>(R.id.created_time)!!.setText(timelineCommentsConfig.format(timelineItem.updatedAt))

        if (StringUtils.isNotEmpty(timelineItem.description)) {
            view?.findViewById<TextView>(R.id.top_description)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.top_description)!!.setText(timelineItem.description)
            // Setting the text again with the SPANNABLE buffer type is what makes the cast to
            // Spannable on the next line valid.
            view?.findViewById<TextView>(R.id.top_description)!!.setText(SpannableString(timelineItem.description!!), TextView.BufferType.SPANNABLE)
            val text = view?.findViewById<TextView>(R.id.top_description)!!.text as Spannable

            // Each mention index range must lie inside the description, since setSpan rejects
            // offsets past the text length.
            for (entityMention in timelineItem.entityMentions) {

                val span = UserMentionSpan(requireActivity(), level, themer, entityMention)
                text.setSpan(span, entityMention.startIndex, entityMention.endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }

            // Every substring matching the web-URL pattern becomes a LinkSpan. Taps reach it
            // through the LinkMovementMethod set in prepareTimelineViews.
            val m = LinkPatterns.WEB_URL.matcher(text)
            while (m.find()) {
                val pos1 = m.start()
                val pos2 = m.end()
                val link = text.subSequence(pos1, pos2).toString()
                val span = LinkSpan(requireActivity(), level, themer, link)
                text.setSpan(span, pos1, pos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }


        } else {
            view?.findViewById<TextView>(R.id.top_description)!!.visibility = View.GONE
        }


        if (StringUtils.isNotEmpty(timelineItem.title)) {
            view?.findViewById<TextView>(R.id.timeline_post_title)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.timeline_post_title)!!.setText(timelineItem.title)
        } else {
            view?.findViewById<TextView>(R.id.timeline_post_title)!!.visibility = View.GONE
        }
        view?.findViewById<TextView>(R.id.source_name)!!.text = timelineItem.title2
        // Assigning post here keeps the field in step with whatever item was just drawn.
        post = timelineItem
        bindPost(post)
    }

    fun showUpVoteEmpty() {
        view?.findViewById<AspectImageView>(R.id.vote_up)!!.setImageBitmap(upVoteIcon)
    }

    fun showUpVoteFilled() {
        view?.findViewById<AspectImageView>(R.id.vote_up)!!.setImageBitmap(upVoteFullIcon)
    }

    fun showDownVoteEmpty() {
        view?.findViewById<AspectImageView>(R.id.vote_down)!!.setImageBitmap(downVoteIcon)
    }

    fun showDownVoteFilled() {
        view?.findViewById<AspectImageView>(R.id.vote_down)!!.setImageBitmap(downVoteFullIcon)
    }

    /**
     * Resets the header to its default state before each bind: the image and divider are hidden,
     * and the description is shown.
     */
    fun prepareTimelineViews() {
        view?.findViewById<LinearLayout>(R.id.timeline_item_view)!!.visibility = View.VISIBLE
        view?.findViewById<FitImageView>(R.id.timeline_item_image)!!.visibility = View.GONE
        view?.findViewById<View>(R.id.timeline_item_divider)!!.visibility = View.GONE
        view?.findViewById<TextView>(R.id.top_description)!!.visibility = View.VISIBLE

        //make links clickable

        view?.findViewById<TextView>(R.id.top_description)!!.movementMethod = LinkMovementMethod.getInstance()

    }

    /**
     * Called by the mention editor and by this fragment to show or hide the suggestions list.
     */
    override fun displaySuggestions(display: Boolean) {
        if (display)
        {
            view?.findViewById<RecyclerView>(R.id.suggestions_list)!!.visibility = View.VISIBLE
        }
        else
        {
            view?.findViewById<RecyclerView>(R.id.suggestions_list)!!.visibility = View.GONE
        }
    }

    /**
     * The library asks this to learn whether suggestions are on screen, and the answer is taken
     * from the list's visibility.
     */
    override fun isDisplayingSuggestions(): Boolean {
        return view?.findViewById<RecyclerView>(R.id.suggestions_list)!!.visibility == View.VISIBLE
    }
}
