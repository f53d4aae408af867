/*
 * Shows one question or other likable item together with its comments, and lets the user post a
 * comment and up- or down-vote the question. onCreate parses the question, session and ids from
 * the arguments and picks a likableService by type; onLayoutReady then binds the question card and
 * starts loadComments, whose result builds the CommentAdapter. Votes are tracked in local up- and
 * down-vote stores created on demand per session; a successful vote in one direction deletes any
 * stored vote in the other, replaces item with the server's copy and rebinds the card. Comment and
 * vote results go out on EventBus, and the fragment's own onEvent, registered for the view's
 * lifetime, swaps updated comments into the adapter.
 */
package app.sessions;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.ocpsoft.prettytime.PrettyTime;

import app.feature.BlogEndpoints;
import app.feature.LikableRepository;
import app.feature.NotificationEndpoints;
import app.feature.PostsFeed;
import app.feature.PresentationRepository;
import app.feature.ResultCallback;
import app.feature.SessionDownVoteEndpoints;
import app.feature.SessionEndpoints;
import app.feature.SessionUpVoteEndpoints;

import com.pnikosis.materialishprogress.ProgressWheel;

import app.util.UiUtils;
import app.util.AuthGuard;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.collections.CollectionUtils2;

import app.likes.CommentAdapter;
import app.likes.ItemTypePair;

import de.greenrobot.event.EventBus;

import agency.tango.android.avatarview.loader.PicassoLoader;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import kotlin.jvm.internal.Intrinsics;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Blog;
import io.aida.plato.models.Comment;
import io.aida.plato.models.ItemReference;
import io.aida.plato.models.Notification2;
import io.aida.plato.models.Post;
import io.aida.plato.models.Presentation;
import io.aida.plato.models.PostList;
import io.aida.plato.models.Question;
import io.aida.plato.models.Session;
import io.aida.plato.models.UserItemRef;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import android.view.inputmethod.EditorInfo;

public final class SessionQuestionCommentsFragment extends BaseStarterFragment {
    /**
     * One loader, reused for the author avatar each time the question card is rebound.
     */
    private final PicassoLoader avatarLoader = new PicassoLoader();
    /**
     * Identity of the item whose comments are fetched and to which new comments are posted; read
     * from the "identity" argument.
     */
    private String identity;
    /**
     * The question shown on the card; replaced by the server's copy after every successful vote or
     * vote removal, and its session identity scopes both vote stores.
     */
    private Question item;
    private Session session;

    /**
     * Built afresh by each setupCommentList call; stays null until the first comment load
     * succeeds, and onEvent skips updates while it is null.
     */
    private @Nullable
    CommentAdapter commentAdapter;

    private String featureId;
    /**
     * Chosen in onCreate by type and used by loadComments and the comment editor; it is set only
     * when type equals one of the five names checked there.
     */
    private LikableRepository likableService;

    /**
     * Passed through to CommentAdapter; defaults to false when the argument is absent.
     */
    private boolean votable;
    private PrettyTime prettyTime;
    /**
     * Selects likableService and tags the EventBus event posted after a comment succeeds.
     */
    private String type;
    private Bitmap commentsIcon;
    /**
     * Icons tinted with the theme's secondary colour in initViews; the set*Vote methods swap
     * between the plain and filled pairs, so they need initViews to have run.
     */
    private Bitmap upVoteIcon;
    private Bitmap downVoteIcon;
    private Bitmap upVoteFilledIcon;
    private Bitmap downVoteFilledIcon;


    /**
     * Package-level accessors that let PostCommentCallback reach private state: reloadData re-runs
     * loadComments, textProviderOf returns the localiser, typeOf returns type.
     */
    public static final void reloadData(SessionQuestionCommentsFragment fragment) {
        fragment.loadComments();
    }

    public static final StringResolver textProviderOf(SessionQuestionCommentsFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final String typeOf(SessionQuestionCommentsFragment fragment) {
        return fragment.type;
    }


    /**
     * Fills the author avatar, comment and vote counts and their accessibility text, then sets
     * each vote icon from the local stores. The only caller, bindTimelineItem, assigns item just
     * before calling, so item and sessionQuestion are the same question here.
     */
    private void bindItemDetails(final Question sessionQuestion) {
        PicassoLoader imageLoader = this.avatarLoader;

        imageLoader.loadImage((AvatarView) getView().findViewById(R.id.user_image),
                item.getUser().getPhotoUrl(),
                item.getUser().getFullName());
        // Example: 3 comments show "3" with description "3 Comments"; 0 shows empty text and an
        // empty description, so accessibility tools read nothing.
        String commentsCount = formatCount(sessionQuestion.getCommentCount());
        ((TextView) getView().findViewById(R.id.comments_count)).setText(commentsCount);

        if (StringUtils.isNotEmpty(commentsCount))
            getView().findViewById(R.id.comments_count).setContentDescription(commentsCount + " Comments");
        else
            getView().findViewById(R.id.comments_count).setContentDescription("");


        // Example: net votes of 4 show "4" with description "4 Up Votes"; unlike the comment
        // count, zero is shown as "0".
        String votesCount = String.valueOf(sessionQuestion.getNetVotes());
        ((TextView) getView().findViewById(R.id.vote_count)).setText(votesCount);


        if (StringUtils.isNotEmpty(votesCount))
            getView().findViewById(R.id.vote_count).setContentDescription(votesCount + " Up Votes");
        else
            getView().findViewById(R.id.vote_count).setContentDescription("");

        final SessionQuestionCommentsFragment self = this;


        // Icon state comes from the local vote stores, not the server, and only through
        // AuthGuard.runWhenLoggedIn; a stored record marks an icon filled, otherwise it is reset
        // to empty.
        AuthGuard.runWhenLoggedIn(requireActivity(), getLevel(),
                () -> {
                    if (self.createUpVoteStore(self.requireActivity(), self.getLevel()).findItem(sessionQuestion.getIdentity()) != null) {
                        self.setUpVoteFilled();
                    } else {
                        self.setUpVoteEmpty();
                    }

                    if (self.createDownVoteStore(self.requireActivity(), self.getLevel()).findItem(sessionQuestion.getIdentity()) != null) {
                        self.setDownVoteFilled();
                    } else {
                        self.setDownVoteEmpty();
                    }
                });

    }


    /**
     * Toggles the user's up-vote on item: with no local up-vote record it sends an up-vote,
     * otherwise it removes it. Callers pass this fragment itself as fragment. The icon is dimmed
     * to half opacity while the request is pending and restored to full opacity on either outcome.
     */
    private void upVote(final SessionQuestionCommentsFragment fragment) {
        // Record keyed by the attendee identity and the question identity; stored when an up-vote
        // succeeds and passed to deleteItem when one is removed.
        JSONObject json = new JsonObjectBuilder()
                .putString("user_id", PreferenceStore.INSTANCE.getAttendeeIdentity(requireActivity(), getLevel()))
                .putString("item_id", this.item.getIdentity()).build();

        final UserItemRef ref = new UserItemRef(json);

        // Fresh store instances for each call, both scoped by featureId and the question's session
        // identity.
        final SessionUpVoteEndpoints upVoteStore = this.createUpVoteStore(requireActivity(), this.getLevel());
        final SessionDownVoteEndpoints downVoteStore = this.createDownVoteStore(requireActivity(), this.getLevel());
        if (upVoteStore.findItem(this.item.getIdentity()) == null) {
            // The filled icon is shown before the server answers, so onError must switch it back
            // to empty.
            this.setUpVoteFilled();
            getView().findViewById(R.id.up_vote_icon).setAlpha(0.5f);
            upVoteStore.upVote(this.item, new ResultCallback<String>() {
                public void onError(List e) {
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.up_vote_icon).setAlpha(1f);
                    ToastUtils.showToast(fragment.requireActivity(), "Up Vote failed");
                    fragment.setUpVoteEmpty();
                }

                public void onSuccess(String data) {
                    // Local store updates and the EventBus post run before the isReady check, so
                    // the vote is recorded even if the view is gone by the time the answer
                    // arrives.
                    upVoteStore.storeItemWithFlag(ref, true);

                    ItemReference savedRef = downVoteStore.findItem(item.getIdentity());
                    // if the comment was down voted previously then undo down vote
                    if (savedRef != null)
                        downVoteStore.deleteItem(savedRef);

                    // The server response replaces item, and its subtitle is used as the event
                    // type; onEvent acts on it only if that equals the Comment type name.
                    item = new Question(JsonHelper.INSTANCE.parseObject(data));
                    EventBus.getDefault().post(new ItemTypePair(data, item.getSubtitle()));
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.up_vote_icon).setAlpha(1f);

                    // Both icons are set to match the stores: the down-vote record was just
                    // removed and the up-vote recorded.
                    setDownVoteEmpty();
                    setUpVoteFilled();
                    // Rebinding redraws the card from the new item, including the counts and the
                    // icons read from the stores.
                    showItemLayoutAndBind();
                }
            });

        } else {
            // Removal path: the icon is not changed up front, so onError only restores opacity and
            // the filled icon stays.
            getView().findViewById(R.id.up_vote_icon).setAlpha(0.5f);
            upVoteStore.unUpVote(this.item, new ResultCallback<String>() {
                public void onError(List e) {
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.up_vote_icon).setAlpha(1f);
                    ToastUtils.showToast(fragment.requireActivity(), "Post Removing Up Vote failed");
                }

                public void onSuccess(String data) {
                    // Deletes using the freshly built ref rather than the record that findItem
                    // returned.
                    upVoteStore.deleteItem(ref);
                    item = new Question(JsonHelper.INSTANCE.parseObject(data));
                    EventBus.getDefault().post(new ItemTypePair(data, item.getSubtitle()));
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.up_vote_icon).setAlpha(1f);
                    setUpVoteEmpty();
                    showItemLayoutAndBind();
                }
            });
        }
    }

    /**
     * Mirror of upVote for down-votes: a new down-vote also deletes any local up-vote record, and
     * removal clears only the down-vote.
     */
    private void downVote(final SessionQuestionCommentsFragment fragment) {


        JSONObject json = new JsonObjectBuilder()
                .putString("user_id", PreferenceStore.INSTANCE.getAttendeeIdentity(requireActivity(), getLevel()))
                .putString("item_id", this.item.getIdentity()).build();
        // Same attendee and item keys as in upVote, but held as an ItemReference, the type the
        // down-vote store uses.
        final ItemReference ref = new ItemReference(json);

        final SessionDownVoteEndpoints downVoteStore = this.createDownVoteStore(requireActivity(), this.getLevel());
        final SessionUpVoteEndpoints upVoteStore = this.createUpVoteStore(requireActivity(), this.getLevel());
        if (downVoteStore.findItem(this.item.getIdentity()) == null) {
            // Filled before the answer arrives; onError reverts it to empty.
            this.setDownVoteFilled();
            getView().findViewById(R.id.down_vote_icon).setAlpha(0.5f);
            downVoteStore.downVote(this.item, new ResultCallback<String>() {
                public void onError(List e) {
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.down_vote_icon).setAlpha(1f);
                    ToastUtils.showToast(fragment.requireActivity(), "Down Vote failed");
                    setDownVoteEmpty();
                }

                public void onSuccess(String data) {
                    // Recorded before the isReady check, so this happens even if the view is gone.
                    downVoteStore.storeItemWithFlag(ref, true);

                    UserItemRef savedUserRef = upVoteStore.findItem(item.getIdentity());
                    // if the comment was up voted previously then undo up vote
                    if (savedUserRef != null)
                        upVoteStore.deleteItem(savedUserRef);

                    item = new Question(JsonHelper.INSTANCE.parseObject(data));
                    EventBus.getDefault().post(new ItemTypePair(data, item.getSubtitle()));
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.down_vote_icon).setAlpha(1f);
                    // Up icon cleared because its local record was just deleted.
                    setUpVoteEmpty();
                    setDownVoteFilled();
                    showItemLayoutAndBind();
                }
            });
        } else {
            getView().findViewById(R.id.down_vote_icon).setAlpha(0.5f);
            downVoteStore.unDownVote(this.item, new ResultCallback<String>() {
                public void onError(List e) {
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.down_vote_icon).setAlpha(1f);
                    ToastUtils.showToast(fragment.requireActivity(), "Post Removing Down Vote failed");
                }

                public void onSuccess(String data) {
                    // As in upVote, the freshly built ref is what is passed to deleteItem.
                    downVoteStore.deleteItem(ref);
                    item = new Question(JsonHelper.INSTANCE.parseObject(data));
                    EventBus.getDefault().post(new ItemTypePair(data, item.getSubtitle()));
                    if (!isReady())
                        return;
                    getView().findViewById(R.id.down_vote_icon).setAlpha(1f);
                    setDownVoteEmpty();
                    showItemLayoutAndBind();
                }
            });
        }
    }

    /**
     * Builds a new store on every call, scoped to the context, organisation level, featureId and
     * the current item's session identity; no instance is kept between calls.
     */
    private SessionUpVoteEndpoints createUpVoteStore(final Context context, final OrganisationLevel level) {
        SessionUpVoteEndpoints windowedStore = new SessionUpVoteEndpoints(context, level, this.featureId, this.item.getSessionIdentity());

        return windowedStore;
    }


    /**
     * Same scoping as createUpVoteStore, for the down-vote records.
     */
    private SessionDownVoteEndpoints createDownVoteStore(final Context context, final OrganisationLevel level) {
        SessionDownVoteEndpoints windowedStore = new SessionDownVoteEndpoints(context, level, this.featureId, this.item.getSessionIdentity());

        return windowedStore;
    }


    // a zero count shows as empty text
    private String formatCount(Integer count) {
        return count != null && count == 0 ? "" : String.valueOf(count);
    }


    /**
     * Hides the list and spins the loader while likableService fetches the comments for identity.
     * Either outcome shows the list and hides the loader; only success rebuilds the adapter, so
     * after a failure any earlier comments stay in place.
     */
    private void loadComments() {
        getView().findViewById(R.id.comment_list).setVisibility(View.GONE);
        getView().findViewById(R.id.loader_container).setVisibility(View.VISIBLE);
        ((ProgressWheel) getView().findViewById(R.id.progress_wheel)).spin();

        this.likableService.fetchItem(identity, new ResultCallback<PostList>() {
            @Override
            public void onSuccess(PostList data) {
                // Answers can arrive after the view is gone; view work runs only when isReady()
                // holds.
                if (isReady()) {
                    getView().findViewById(R.id.comment_list).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.loader_container).setVisibility(View.GONE);

                    setupCommentList(data);
                }
            }

            @Override
            public void onError(List<String> error) {
                if (isReady()) {
                    getView().findViewById(R.id.comment_list).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.loader_container).setVisibility(View.GONE);
                    ToastUtils.showToast(requireActivity(), "Loading comments failed");
                }
            }
        });

    }


    @Override
    protected int contentLayoutId() {
        return R.layout.session_question_comments;
    }

    @Override
    public void onScreenResumed() {
        showTooltipIfNeeded();
    }


    /**
     * The question card is bound from the arguments before comments load, so it appears without
     * waiting for the network.
     */
    @Override
    protected void onLayoutReady() {
        showItemLayoutAndBind();
        loadComments();
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering subscribes onEvent for as long as the view exists; unregistering in
        // onDestroyView stops delivery once the view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must hold session_question and session as JSON strings; identity, feature_id
        // and type are plain strings, and votable defaults to false.
        Bundle extras = getArguments();

        this.type = extras.getString("type");

        this.item = new Question(JsonHelper.INSTANCE.parseObject(extras.getString("session_question")));

        this.session = new Session(JsonHelper.INSTANCE.parseObject(extras.getString("session")));
        this.identity = extras.getString("identity");

        this.featureId = extras.getString("feature_id");
        this.votable = extras.getBoolean("votable", false);
        // The type string picks the service that fetches and posts comments; "QUESTION" uses the
        // session endpoints scoped to the question's session, while the other four match each
        // model's type name.
        if (Intrinsics.areEqual(this.type, "QUESTION")) {
            this.likableService = new SessionEndpoints(requireActivity(), getLevel(), this.featureId, this.item.getSessionIdentity());
        } else if (Intrinsics.areEqual(this.type, Post.companion.getTypeName())) {
            this.likableService = new PostsFeed(requireActivity(), getLevel(), this.featureId);
        } else if (Intrinsics.areEqual(this.type, Notification2.NotificationHelper.getTypeName())) {
            this.likableService = new NotificationEndpoints(requireActivity(), getLevel());
        } else if (Intrinsics.areEqual(this.type, Presentation.Companion.getTypeName())) {
            this.likableService = new PresentationRepository(requireActivity(), getLevel(), this.featureId);
        } else if (Intrinsics.areEqual(this.type, Blog.companion.getTypeName())) {
            this.likableService = new BlogEndpoints(requireActivity(), getLevel(), this.featureId);
        }
    }


    @Override
    protected void bindViews() {
        ((ProgressWheel) getView().findViewById(R.id.comment_progress_wheel)).setVisibility(View.GONE);

        final SessionQuestionCommentsFragment self = this;

        ((EditText) getView().findViewById(R.id.comment_message)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // 6 is the IME "done" action
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // On the done action an empty message is rejected with a toast and the action
                    // consumed; otherwise the spinner is shown, the comment posted with
                    // PostCommentCallback, and false returned so the event is not marked handled.
                    String message = ((EditText) getView().findViewById(R.id.comment_message)).getText().toString();
                    if (StringUtils.isEmpty(message)) {
                        ToastUtils.showErrorToast(requireActivity(), getLocaliser().getString("comment.message.validation"));
                        return true;
                    }
                    ((ProgressWheel) getView().findViewById(R.id.comment_progress_wheel)).setVisibility(View.VISIBLE);
                    ((ProgressWheel) getView().findViewById(R.id.comment_progress_wheel)).spin();
                    // The spinner stays visible until PostCommentCallback hides it.
                    likableService.postComment(identity, message, null, new PostCommentCallback(self));
                }
                return false;
            }
        });

        ((AspectImageView) getView().findViewById(R.id.up_vote_icon)).setOnClickListener((view) -> {
            // Vote taps go through AuthGuard.requireLogin, which is given the vote as the action
            // to run.
            AuthGuard.requireLogin(self.requireActivity(), self.getLevel(), () -> upVote(self));
        });

        ((AspectImageView) getView().findViewById(R.id.down_vote_icon)).setOnClickListener((view) -> {
            AuthGuard.requireLogin(self.requireActivity(), self.getLevel(), () -> downVote(self));
        });

        // With an incomplete profile the comment box is disabled and its hint is the localised
        // login_to_post message.
        if (!PreferenceStore.INSTANCE.isProfileComplete(requireActivity(), this.getLevel())) {
            ((EditText) getView().findViewById(R.id.comment_message)).setEnabled(false);
            ((EditText) getView().findViewById(R.id.comment_message)).setHint(getLocaliser().getString("comment.message.login_to_post"));
        }

    }

    /**
     * Tints the comments icon and the four vote icons once, sets the relative-time formatter's
     * locale and creates the localiser; bindTimelineItem and the set*Vote methods depend on these
     * fields.
     */
    @Override
    public void initViews() {
        this.commentsIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.comments, this.getThemer().getSecondaryColor());
        ((AspectImageView) this.getView().findViewById(R.id.comments_icon)).setImageBitmap(this.commentsIcon);

        this.upVoteIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.upvote, this.getThemer().getSecondaryColor());
        this.downVoteIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.downvote, this.getThemer().getSecondaryColor());
        this.upVoteFilledIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.upvote_filled, this.getThemer().getSecondaryColor());
        this.downVoteFilledIcon = UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.downvote_filled, this.getThemer().getSecondaryColor());

        ((AspectImageView) this.getView().findViewById(R.id.up_vote_icon)).setImageBitmap(this.upVoteIcon);
        ((AspectImageView) this.getView().findViewById(R.id.down_vote_icon)).setImageBitmap(this.downVoteIcon);
        this.prettyTime = (new PrettyTime()).setLocale(AppConfig.INSTANCE.getLocale(requireActivity(), this.getLevel()));
        this.setLocaliser(new StringResolver(requireActivity(), this.getLevel()));

        ((RecyclerView) getView().findViewById(R.id.comment_list)).setNestedScrollingEnabled(false);

    }

    @Override
    public void applyTheme() {
        this.getThemer().applyCardGradient(this.getView().findViewById(R.id.background));
        this.getThemer().setSecondaryBackground(this.getView().findViewById(R.id.edit_container));
        this.getThemer().styleBackgroundText(CollectionUtils2.listOf(this.getView().findViewById(R.id.comment_message)));
        ((ProgressWheel) this.getView().findViewById(R.id.comment_progress_wheel)).setBarColor(this.getThemer().getAccentTextColor());
        ((EditText) this.getView().findViewById(R.id.comment_message)).setHint(this.getLocaliser().getString("comment.labels.comments_hint"));
        this.getView().findViewById(R.id.view1).setBackgroundColor(this.getThemer().getAccentTextColor());
        this.getThemer().styleCardWithAccentText(this.getView().findViewById(R.id.forum_post_card),
                Arrays.asList(new TextView[]{(TextView) this.getView().findViewById(R.id.name),
                        (TextView) this.getView().findViewById(R.id.created_time),
                        (TextView) this.getView().findViewById(R.id.top_description),
                        (TextView) this.getView().findViewById(R.id.comments_count)}),
                new ArrayList());
    }

    /**
     * Builds a new LinearLayoutManager and CommentAdapter for each load, passing votable and the
     * session's speakers, and sets the wrapped adapter on the list; the count label reads, for
     * example, "12 comments".
     */
    private void setupCommentList(PostList itemList) {
        ((TextView) getView().findViewById(R.id.count_text)).setText(itemList.size() + " comments");
        RecyclerView.LayoutManager manager = new LinearLayoutManager(getActivity());
        commentAdapter = new CommentAdapter(requireActivity(), this.getLevel(), itemList, this.featureId, votable, session.getSpeakers());

        ((RecyclerView) getView().findViewById(R.id.comment_list)).setLayoutManager(manager);
        ((RecyclerView) getView().findViewById(R.id.comment_list)).setHasFixedSize(true);

        ((RecyclerView) getView().findViewById(R.id.comment_list)).setAdapter(this.wrapAdapter(this.commentAdapter));

    }

    /**
     * Order matters: showItemLayout makes the description visible, then bindTimelineItem hides it
     * again if the question has no description.
     */
    private void showItemLayoutAndBind() {
        showItemLayout();
        bindTimelineItem(this.item);
    }

    public final void showItemLayout() {
        getView().findViewById(R.id.forum_post_card).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.view1).setVisibility(View.GONE);
        getView().findViewById(R.id.top_description).setVisibility(View.VISIBLE);
    }


    /**
     * Shows the update time relative to now, such as "2 hours ago", the description or nothing,
     * and the title, then stores the question in item and binds counts and vote icons.
     */
    public final void bindTimelineItem(final Question timelineItem) {
        ((TextView) getView().findViewById(R.id.created_time)).setText(this.prettyTime.format(timelineItem.getUpdatedAt()));
        if (StringUtils.isNotEmpty(timelineItem.getDescription())) {
            ((TextView) getView().findViewById(R.id.top_description)).setVisibility(View.VISIBLE);
            ((TextView) getView().findViewById(R.id.top_description)).setText(timelineItem.getDescription());
        } else
            ((TextView) getView().findViewById(R.id.top_description)).setVisibility(View.GONE);


        ((TextView) getView().findViewById(R.id.name)).setText(timelineItem.getTitle2());

        this.item = timelineItem;
        this.bindItemDetails(this.item);

    }

    public final void setUpVoteEmpty() {
        ((AspectImageView) this.getView().findViewById(R.id.up_vote_icon)).setImageBitmap(this.upVoteIcon);
    }

    public final void setUpVoteFilled() {
        ((AspectImageView) this.getView().findViewById(R.id.up_vote_icon)).setImageBitmap(this.upVoteFilledIcon);
    }

    public final void setDownVoteEmpty() {
        ((AspectImageView) this.getView().findViewById(R.id.down_vote_icon)).setImageBitmap(this.downVoteIcon);
    }

    public final void setDownVoteFilled() {
        ((AspectImageView) this.getView().findViewById(R.id.down_vote_icon)).setImageBitmap(this.downVoteFilledIcon);
    }


    /**
     * Receives every ItemTypePair on the default bus while the view exists, including those posted
     * by this fragment and PostCommentCallback; only events typed with the Comment type name are
     * parsed as a Post and swapped into the adapter, and they are ignored until the adapter
     * exists.
     */
    public final void onEvent(ItemTypePair event) {
        Post c = null;
        if (Intrinsics.areEqual(event.getType(), Comment.Companion.getTypeName())) {
            c = new Post(JsonHelper.INSTANCE.parseObject(event.getItem()));
        }

        if (this.commentAdapter != null && c != null) {
            this.commentAdapter.replaceItem(c);
        }
    }


}
