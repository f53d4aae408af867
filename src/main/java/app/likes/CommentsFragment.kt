/*
 * Shows the comment thread for one likable item and lets the user post a new comment, with
 * @-mentions of users on posts and notifications. onCreate reads the item type, identity, feature
 * id and votable flag from the arguments and picks the repository that serves that type. The base
 * fragment's hooks then bind the editor, apply the theme, attach the mention tokenizer and load
 * the comments once layout is ready. Typing after '@' starts a user search whose results fill the
 * suggestions list, and picking one inserts a mention span. Submitting posts the text with its
 * mention offsets, reloads the list and broadcasts the result on the EventBus, which this fragment
 * also receives to replace the matching item in its adapter.
 */
package app.likes
import views.ViewIds

import agency.tango.android.avatarview.views.AvatarView
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import agency.tango.android.avatarview.loader.PicassoLoader
import app.ui.base.BaseStarterFragment
import presenters.ItemBinding
import com.google.android.material.snackbar.Snackbar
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
import app.config.PreferenceStore
import app.feature.BlogEndpoints
import app.feature.GalleryEndpoints
import app.feature.ItemCallback
import app.feature.LikableRepository
import app.feature.NotificationEndpoints
import app.feature.PostsFeed
import app.feature.PresentationRepository
import app.feature.ResultCallback
import io.aida.plato.app.R
import io.aida.plato.models.Blog
import io.aida.plato.models.GalleryItem2
import io.aida.plato.models.Notification2
import io.aida.plato.models.Post
import io.aida.plato.models.PostList
import io.aida.plato.models.Presentation
import io.aida.plato.models.User2
import io.aida.plato.models.UserList
import app.json.JsonArrayBuilder
import app.json.JsonHelper
import app.json.Json
import app.json.JsonObjectBuilder
import de.greenrobot.event.EventBus
import app.util.StringUtils
import app.util.ToastUtils
import app.util.UiUtils

class CommentsFragment : BaseStarterFragment(), QueryTokenReceiver, SuggestionsResultListener, SuggestionsVisibilityManager{
    /**
     * One loader is shared by every suggestion row to fetch each user's avatar from a photo URL,
     * falling back to the first name.
     */
    val avatarLoader = PicassoLoader()

    /**
     * Decides which repository onCreate creates and whether mentions are enabled; it is compared
     * against each model's type name.
     */
    private lateinit var type: String
    /**
     * Sent to the repository as the item key for both fetching and posting comments.
     */
    private lateinit var identity: String
    private var votable: Boolean = false
    /**
     * Nullable because the argument may be absent, but onCreate unwraps it with !! for post,
     * presentation, blog and gallery types, so those types require it.
     */
    private var featureId: String? = null
    /**
     * Assigned only when type matches one of the five branches in onCreate; loading or posting
     * needs that match, since a lateinit read before assignment throws.
     */
    private lateinit var likableService: LikableRepository
    /**
     * Stays null until the first successful load, and a fresh adapter replaces it on every reload;
     * onEvent skips the update while it is null.
     */
    private var commentAdapter: CommentAdapter? = null

    override fun contentLayoutId(): Int {
        return R.layout.post_comments
    }

    override fun bindViews() {
        // The post spinner stays hidden until a comment is actually being sent.
        view?.findViewById<ProgressWheel>(ViewIds.post_progress)!!.visibility = View.GONE
        view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME done action submits; every other action returns false so the
                // editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    val message = view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.text.toString()
                    // A blank message shows a toast and returns true to consume the action without
                    // sending anything.
                    if (StringUtils.isBlank(message)) {
                        ToastUtils.showErrorToast(activity, localiser.getString("comment.message.validation"))
                        return true
                    }
                    val mentionsArray = JsonArrayBuilder()
                    // Mention offsets are gathered only for the two types whose editor has a
                    // tokenizer (see initViews); other types send an empty array.
                    if(type == Post.companion.typeName || type == Notification2.getTypeName()) {
                        val mentions = view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.mentionsText
                        for (mentionSpan in mentions.mentionSpans) {
                            // Mentions that are not users are skipped and send no offsets.
                            if (mentionSpan.mention is User2) {
                                // Offsets are character positions in the editable text: if a
                                // mention span covers characters 3 to 6 of the message, the entry
                                // holds start 3 and end 6.
                                val spanStart = view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.editableText.getSpanStart(mentionSpan)
                                val spanEnd = view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.editableText.getSpanEnd(mentionSpan)
                                mentionsArray.addObject(JsonObjectBuilder().putInt("start", spanStart).putInt("end", spanEnd).putString("user_id", (mentionSpan.mention as User2).id).build())
                            }
                        }
                    }
                    view?.findViewById<ProgressWheel>(ViewIds.post_progress)!!.visibility = View.VISIBLE
                    view?.findViewById<ProgressWheel>(R.id.post_progress)!!.spin()
                    // The repository receives the item identity, the raw text and the mention
                    // array built above, and answers through the callback.
                    likableService.postComment(identity, message, mentionsArray.build(), object : ResultCallback<String>(){
                        override fun onSuccess(data: String) {
                            // The callback can arrive after the view is gone, so isReady() guards
                            // every view access.
                            if(isReady()) {
                                view?.findViewById<ProgressWheel>(ViewIds.post_progress)!!.visibility = View.GONE
                                // The input is cleared only on success, so a failed post keeps the
                                // typed text for another try.
                                view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.setText("")
                                loadComments()
                                // The returned data is broadcast with the item type; onEvent
                                // parses it as a Post when the type is a post.
                                EventBus.getDefault().post(ItemTypePair(data, type))
                                Snackbar.make(requireView(), localiser.getString("comment.message.success"), Snackbar.LENGTH_LONG).show()
                            }
                        }
                        override fun onError(errors: List<String>?) {
                            if(isReady()) {
                                view?.findViewById<ProgressWheel>(ViewIds.post_progress)!!.visibility = View.GONE
                                view?.let {
                                    Snackbar.make(it, localiser.getString("comment.message.error"), Snackbar.LENGTH_LONG).show()
                                }
                            }
                        }
                    })
                }
                return false
            }
        })
        // Users with an incomplete profile get a disabled editor and a hint telling them to log in
        // before posting.
        if (!PreferenceStore.isProfileComplete(requireActivity(), level)) {
            view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.isEnabled = false
            view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.hint = localiser.getString("comment.message.login_to_post")
        }
    }

    override fun onViewInflated() {
        showTooltipIfNeeded()
    }


    override fun applyTheme() {
        themer.applyCardGradient(requireView())
        val editContainer = view?.findViewById<View>(ViewIds.edit_container)
        themer.setCardSurface(editContainer!!)
        themer.styleBackgroundText(listOf(view?.findViewById<TextView>(ViewIds.comment_edit)!!))
        view?.findViewById<ProgressWheel>(ViewIds.post_progress)!!.setBarColor(themer.getAccentTextColor())
        view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.setHint(localiser.getString("comment.labels.comments_hint"))
    }

    /**
     * Comments load once layout is ready, and again after each successful post.
     */
    override fun onLayoutReady() {
        loadComments()
    }


    private fun loadComments() {
        // Each load hides the list and shows the loading spinner until the callback arrives.
        view?.findViewById<RecyclerView>(ViewIds.comments_list)!!.visibility = View.GONE
        view?.findViewById<RelativeLayout>(ViewIds.loading_container)!!.visibility = View.VISIBLE
        view?.findViewById<ProgressWheel>(R.id.loading_progress)!!.spin()
        likableService.fetchItem(identity, object : ResultCallback<PostList>() {
            override fun onSuccess(postList: PostList) {
                if(isReady()) {
                    view?.findViewById<RecyclerView>(ViewIds.comments_list)!!.visibility = View.VISIBLE
                    view?.findViewById<RelativeLayout>(ViewIds.loading_container)!!.visibility = View.GONE
                    // The list is rebuilt from scratch with a new adapter on every successful
                    // load.
                    setupCommentList(postList)
                }
            }
            // Load errors hide the loading container and show an error message; the list stays
            // hidden.
            override fun onError(errors: List<String>?) {
                if(isReady()) {
                    view?.findViewById<RelativeLayout>(ViewIds.loading_container)!!.visibility = View.GONE
                    view?.let {
                        Snackbar.make(it, localiser.getString("comment.message.error"), Snackbar.LENGTH_LONG).show()
                    }
                }
            }
        })
    }


    private fun setupCommentList(postList: PostList) {
        val layoutManager = LinearLayoutManager(activity)
        // The adapter starts with an empty user list next to the fetched posts, the feature id and
        // the votable flag.
        commentAdapter = CommentAdapter(requireActivity(), level, postList, featureId, votable, UserList())
        view?.findViewById<RecyclerView>(ViewIds.comments_list)!!.setLayoutManager(layoutManager)
        view?.findViewById<RecyclerView>(ViewIds.comments_list)!!.setHasFixedSize(true)
        // The adapter goes through the base fragment's wrapAdapter before it is attached.
        view?.findViewById<RecyclerView>(ViewIds.comments_list)!!.setAdapter(wrapAdapter(commentAdapter!!))
    }

    override fun initViews() {
        // Mentions are only available on posts and notifications
        if (type == Post.companion.typeName || type == Notification2.getTypeName()) {
            // Both '@' and '#' start a query token, but onQueryReceived only searches for '@'.
            view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.setTokenizer(WordTokenizer(WordTokenizerConfig.Builder()
                    .setExplicitChars("@#")
                    .build()))
            view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.setSuggestionsVisibilityManager(this)
            view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.setQueryTokenReceiver(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // Type and identity are required arguments; if either is missing, the !! throws while the
        // fragment is being created.
        type = bundle!!.getString("type")!!
        identity = bundle.getString("identity")!!
        featureId = bundle.getString("feature_id")
        // Voting stays off unless the arguments set it explicitly.
        votable = bundle.getBoolean("votable", false)
        if(type == Post.companion.typeName){
            likableService = PostsFeed(requireActivity(), level, featureId!!)
        } else if(type == Notification2.getTypeName()){
            likableService = NotificationEndpoints(requireActivity(), level)
        } else if(type == "Presentation" /* = Presentation.TYPE_NAME: Kotlin reads Presentation.Companion as the nested class */){
            likableService = PresentationRepository(requireActivity(), level, featureId!!)
        }else if(type == Blog.companion.typeName){
            likableService = BlogEndpoints(requireActivity(), level, featureId!!)
        } else if(type == GalleryItem2.COMPANION.getTAG()) {
            likableService = GalleryEndpoints(requireActivity(), level, featureId!!)
        }
    }

    /**
     * Returns the bucket names at once, while the user search finishes later and delivers its
     * result through onReceiveSuggestionsResult.
     */
    override fun onQueryReceived(queryToken: QueryToken): List<String>{
        if(queryToken.explicitChar == '@') {
            val buckets = listOf("users")
            val query = queryToken.getTokenString()
            userService.searchUsersByQuery(query, object : ItemCallback<UserList>() {
                override fun onSuccess(responseCode: Int, userList: UserList) {
                    // Late results for a fragment that is no longer ready are dropped.
                    if(!isReady()) return
                    val result = SuggestionsResult(queryToken, userList)
                    onReceiveSuggestionsResult(result, "users")
                }
                // A failed search is ignored and leaves whatever suggestions are already on
                // screen.
                override fun onFailure(code: Int, errors: List<String>?) {
                }
            })
            return buckets
        } else {
            // Queries started with '#' fetch nothing and return a placeholder bucket.
            val buckets = listOf("unknown")
            return buckets
        }
    }

    override fun onReceiveSuggestionsResult(result: SuggestionsResult, bucket: String) {
        val suggestions = result.getSuggestions()
        val elements = Source.fromList(suggestions, 0)
        view?.findViewById<RecyclerView>(ViewIds.suggestions_list)!!.layoutManager = LinearLayoutManager(requireActivity())
        // A new adapter is built and attached to the suggestions list for every result, replacing
        // the previous one.
        Adapter.Builder(this)
                .addSource(elements)
                .addPresenter(ItemBinding<Suggestible>(requireActivity(), R.layout.socialview_layout_user, 0,
                        { holder, position ->
                            holder.itemView.let {
                                val userNameText = holder.itemView.findViewById<TextView>(ViewIds.profile_name)
                                themer.styleCardWithAccentText(it, listOf(userNameText), emptyList())
                                holder.itemView.findViewById<View>(ViewIds.suggestion_background).setBackgroundColor(UiUtils.withAlpha(themer.getAccentTextColor(), 0.1f))
                            }
                        },
                        { page, holder, element ->
                            view?.findViewById<MentionsEditText>(R.id.comment_edit)!!.insertMention(element.data!! as User2)
                            displaySuggestions(false)
                            view?.findViewById<MentionsEditText>(ViewIds.comment_edit)!!.requestFocus()
                        },
                        { view, holder, item ->
                            holder.itemView.let {
                                val itemName = it.findViewById<TextView>(ViewIds.profile_name)
                                itemName.setText(item.suggestiblePrimaryText)
                                val avatarView = it.findViewById<AvatarView>(ViewIds.profile_avatar)
                                // The avatar loads from the user's photo URL, with the first name
                                // passed to the loader alongside it.
                                avatarLoader.loadImage(avatarView, (item as User2).photoUrl, item.firstName )
                            }
                })).into(view?.findViewById<RecyclerView>(R.id.suggestions_list)!!)
        // An empty result hides the list, and any match shows it.
        displaySuggestions(suggestions.size > 0)
    }

    override fun displaySuggestions(display: Boolean) {
        if (display) {
            view?.findViewById<RecyclerView>(ViewIds.suggestions_list)!!.visibility = View.VISIBLE
        } else {
            view?.findViewById<RecyclerView>(ViewIds.suggestions_list)!!.visibility = View.GONE
        }
    }

    override fun isDisplayingSuggestions(): Boolean {
        // The mentions library asks this to decide whether suggestions are currently on screen, so
        // it must read the same visibility that displaySuggestions sets.
        return view?.findViewById<RecyclerView>(ViewIds.suggestions_list)!!.visibility == View.VISIBLE
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration follows the view lifecycle, so events only reach the fragment while its
        // views exist.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        // Unregistering before the view is destroyed keeps onEvent from touching an adapter whose
        // list is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun onEvent(pair: ItemTypePair){
        var comment: Post? = null
        if(pair.type == Post.companion.typeName){
            // Only post-type payloads are parsed into a Post, so items of any other type leave the
            // adapter unchanged.
            comment = Post(Json.INSTANCE.parseObject(pair.item))
        }
        if(commentAdapter != null && comment != null) {
            // The adapter swaps in the parsed post in place of its matching item, without a full
            // reload.
            commentAdapter?.replaceItem(comment)
        }
    }

}
