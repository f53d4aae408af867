/*
 * Runs the live chat panel of a session screen. start themes the input row, decides from the
 * feature flags and the current user's admin flag whether chat is open, and wires the message list
 * only when it is. Messages live in a shared MutableLiveData list that backs the RecyclerView
 * adapter. Cursor paging appends older posts to the end of that list, and a sent post goes in at
 * index 0. A loading flag keeps page requests from overlapping, and the initialized flag makes
 * start run once and gates the delayed scroll after sending.
 */
package app.agenda.sessiondetail;

import agency.tango.android.avatarview.views.AvatarView;

import app.agenda.SessionFragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import avatar.AvatarLoader;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.collections.MapsKt;
import collections.CollectionUtils2;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;

import app.config.OrganisationLevel;

import app.feature.Callback;
import app.feature.UserService;
import app.feature.PostFeature;
import app.feature.SessionsService;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import image.ImageLoader;

import io.aida.plato.app.R;
import io.aida.plato.models.Post;
import io.aida.plato.models.Session;
import io.aida.plato.models.TimelineEventList;
import io.aida.plato.models.User2;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;

import presenters.ItemBinding;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

import app.sessions.FeatureFlags;

import app.util.StringUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

import app.util.DateUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import views.ViewIds;

public final class SessionChatController {

    private final Activity activity;
    private final SessionFragment fragment;
    private final View view;
    private final ThemeHelper themer;
    private final StringResolver localiser;
    private final FeatureFlags agendaConfig;
    private final UserService service;

    private final Session session;
    /**
     * Backing list for the chat adapter. A sent post is inserted at index 0, each fetched page is
     * appended at the end, and the list's last cursor picks the next page to request.
     */
    private final MutableLiveData<List<Post>> sessionChatLiveData;
    /**
     * One avatar loader serves every row this controller binds; it is created in the constructor
     * rather than passed in.
     */
    private final AvatarLoader chatDataSource;
    private final PostFeature postsService;
    /**
     * Set on the first call to start; until then a second start is not blocked and
     * scheduleScrollToTop does nothing.
     */
    private boolean initialized;
    /**
     * True while a page request is in flight. loadMessages returns early while it is set, and both
     * request callbacks clear it.
     */
    private boolean loading;

    public SessionChatController(Activity activity, SessionFragment fragment, OrganisationLevel level, View view,
                                 ThemeHelper themer, StringResolver localiser,
                                 FeatureFlags agendaConfig, SessionsService sessionsService,
                                 UserService userService, PostFeature postsService,
                                 Session session, MutableLiveData<List<Post>> sessionChatLiveData) {
        // Every argument is null-checked before any field is assigned, so a null argument throws
        // before a half-built controller exists.
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(agendaConfig, "agendaConfig");
        Intrinsics.checkNotNullParameter(sessionsService, "sessionsService");
        Intrinsics.checkNotNullParameter(userService, "userService");
        Intrinsics.checkNotNullParameter(postsService, "postsService");
        Intrinsics.checkNotNullParameter(session, "session");
        Intrinsics.checkNotNullParameter(sessionChatLiveData, "sessionChatLiveData");
        this.activity = activity;
        this.fragment = fragment;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.agendaConfig = agendaConfig;
        this.service = userService;
        this.postsService = postsService;
        this.session = session;
        this.sessionChatLiveData = sessionChatLiveData;
        this.chatDataSource = new AvatarLoader();
    }

    // Accessors used by the listeners and binders below
    public static final AvatarLoader getChatDataSource(SessionChatController controller) {
        return controller.chatDataSource;
    }

    /**
     * Lets the scroll listener start a page load; the loading guard inside loadMessages still
     * applies.
     */
    public static final void triggerLoadMessages(SessionChatController controller) {
        controller.loadMessages();
    }

    /**
     * Used by the page request callbacks to clear the in-flight flag on success and on error.
     */
    public static final void setLoading(SessionChatController controller, boolean loading) {
        controller.loading = loading;
    }

    public final View getRootView() {
        return this.view;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final ThemeHelper getThemer() {
        return this.themer;
    }

    public final SessionFragment getFragment() {
        return this.fragment;
    }

    public final StringResolver getLocaliser() {
        return this.localiser;
    }

    public final PostFeature getPostsService() {
        return this.postsService;
    }

    public final Session getSession() {
        return this.session;
    }

    public final MutableLiveData<List<Post>> getSessionChatLiveData() {
        return this.sessionChatLiveData;
    }

    /**
     * Wires the message box and the send button. start calls this even after checkChatAccess has
     * disabled both, and disabled views take no typing or clicks.
     */
    private final void bindInputListeners() {
        ((EditText) this.view.findViewById(ViewIds.message_input)).addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The send button text turns the secondary color once the box holds non-blank text
                // and goes back to body text color when the box is empty or only spaces, matching
                // the blank check in onSendClicked.
                if (!StringUtils.isBlank(String.valueOf(editable))) {
                    ((Button) SessionChatController.this.getRootView().findViewById(ViewIds.send_button)).setTextColor(SessionChatController.this.getThemer().getSecondaryColor());
                } else {
                    ((Button) SessionChatController.this.getRootView().findViewById(ViewIds.send_button)).setTextColor(SessionChatController.this.getThemer().getBodyTextColor());
                }
            }
        });
        ((Button) this.view.findViewById(ViewIds.send_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SessionChatController.onSendClicked(SessionChatController.this, view);
            }
        });
    }

    /**
     * Sends the typed text as a new post tied to this session and shows it at once in the shared
     * list.
     */
    private static final void onSendClicked(SessionChatController controller, View view) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        String string = ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).getText().toString();
        // Blank or whitespace-only input returns here, before any view is disabled, so nothing
        // changes on screen.
        if (StringUtils.isBlank(string)) {
            return;
        }
        ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setEnabled(false);
        ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setAlpha(0.5f);
        ((Button) controller.getRootView().findViewById(ViewIds.send_button)).setEnabled(false);
        ((Button) controller.getRootView().findViewById(ViewIds.send_button)).setAlpha(0.5f);
        // The box and button were just disabled and dimmed to half alpha, so a second tap cannot
        // send the same text while the request runs; both callbacks below restore them. Only the
        // text and the session identity are passed, and every other post argument is null.
        controller.getPostsService().createPost(null, string, null, null, null, null, null, null, controller.getSession().getIdentity(), new Callback<Post>() {
            @Override
            public void onSuccess(Post post) {
                Intrinsics.checkNotNullParameter(post, "data");
                ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setEnabled(true);
                ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setAlpha(1.0f);
                ((Button) controller.getRootView().findViewById(ViewIds.send_button)).setEnabled(true);
                ((Button) controller.getRootView().findViewById(ViewIds.send_button)).setAlpha(1.0f);
                ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setText("");
                // A new list is built from the current value rather than changing the LiveData
                // value in place. The post is inserted at index 0, which the reverse layout shows
                // at the bottom next to the input row. With no list loaded yet, the post starts an
                // empty one.
                ArrayList<Post> timelineEventList = new TimelineEventList();
                List<Post> currentPosts = controller.getSessionChatLiveData().getValue();
                if (currentPosts != null) {
                    timelineEventList = new TimelineEventList(currentPosts);
                }
                timelineEventList.add(0, post);
                controller.getSessionChatLiveData().setValue(timelineEventList);
                // The scroll waits 500 ms and happens only if start has already run.
                controller.scheduleScrollToTop();
            }

            @Override
            public void onError(List<String> errors) {
                ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setEnabled(true);
                ((EditText) controller.getRootView().findViewById(ViewIds.message_input)).setAlpha(1.0f);
                ((Button) controller.getRootView().findViewById(ViewIds.send_button)).setEnabled(true);
                ((Button) controller.getRootView().findViewById(ViewIds.send_button)).setAlpha(1.0f);
                // The typed text is not cleared on failure, so it stays in the box for another
                // try; only a localised error toast is shown.
                ToastUtils.showToast(controller.getActivity(), controller.getLocaliser().getString("global.message.error"));
            }
        });
    }

    /**
     * Attaches the adapter over the LiveData source and loads the first page. This runs only from
     * checkChatAccess when chat is open, so a closed chat never requests messages.
     */
    private final void setupChatList() {
        ((RecyclerView) this.view.findViewById(ViewIds.session_chat_list)).setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, true));
        // The layout manager is vertical with reverse layout on, so adapter position 0 sits at the
        // bottom and later positions stack upward. Each row uses the session_chat_card layout:
        // HolderBinder themes a row's views, PostBinder fills them from a Post, and NoOpItemBinder
        // fills the remaining callback slot with nothing.
        Adapter.Builder builder = new Adapter.Builder(this.fragment, 0, 2, null).addSource(Source.Companion.fromLiveData(this.sessionChatLiveData, 0)).addPresenter(new ItemBinding<>(this.activity, R.layout.session_chat_card, 0, new HolderBinder(), NoOpItemBinder.INSTANCE, new PostBinder()));
        RecyclerView recyclerView = (RecyclerView) this.view.findViewById(ViewIds.session_chat_list);
        Intrinsics.checkNotNullExpressionValue(recyclerView, "view.session_chat_list");
        builder.into(recyclerView);
        ((RecyclerView) this.view.findViewById(ViewIds.session_chat_list)).addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView scrolledList, int newState) {
                Intrinsics.checkNotNullParameter(scrolledList, "recyclerView");
                // canScrollVertically(-1) is false when the list cannot move further up, that is,
                // when the oldest loaded posts at the top of the reverse layout are in view. State
                // 0 is the idle scroll state, so the next page loads once scrolling stops at that
                // edge.
                if (!scrolledList.canScrollVertically(-1) && newState == 0) {
                    SessionChatController.triggerLoadMessages(SessionChatController.this);
                }
            }
        });
        // Requests the first page right after the adapter is attached.
        loadMessages();
    }

    /**
     * Fetches the next page of this session's posts and appends it to the LiveData list.
     */
    private final void loadMessages() {
        // Returns while a request is in flight, so repeated idle scroll events at the top start
        // only one request.
        if (this.loading) {
            return;
        }
        ((TextView) this.view.findViewById(ViewIds.chat_status_text)).setVisibility(View.VISIBLE);
        this.loading = true;
        // With no list yet, the cursor is the empty string; otherwise it is the loaded list's last
        // cursor, or empty when that is null. Both values sit in Ref holders so the callback below
        // can reach and change them.
        List<Post> currentPosts = this.sessionChatLiveData.getValue();
        Ref.ObjectRef<String> cursorRef = new Ref.ObjectRef<>();
        cursorRef.element = "";
        Ref.ObjectRef<TimelineEventList> postsRef = new Ref.ObjectRef<>();
        postsRef.element = new TimelineEventList();
        if (currentPosts != null) {
            postsRef.element = new TimelineEventList(currentPosts);
            String nextCursor = postsRef.element.getLastCursor();
            cursorRef.element = nextCursor != null ? nextCursor : "";
        }
        // Posts are filtered by session_id set to this session's identity; the two empty strings
        // and the empty map are the same on every call.
        this.postsService.execute(cursorRef.element, "", "", MapsKt.mapOf(new Pair<>("session_id", this.session.getIdentity())), MapsKt.emptyMap(), new Callback<TimelineEventList>() {
            @Override
            public void onSuccess(TimelineEventList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                ((TextView) SessionChatController.this.getRootView().findViewById(ViewIds.chat_status_text)).setVisibility(View.GONE);
                SessionChatController.setLoading(SessionChatController.this, false);
                String nextCursor = data.getLastCursor();
                if (nextCursor != null) {
                    cursorRef.element = nextCursor;
                }
                // Fetched posts go after the ones already held, and the combined list becomes the
                // new LiveData value. For example, 20 shown plus 20 fetched gives a list of 40 in
                // that order.
                postsRef.element.addAll(data);
                SessionChatController.this.getSessionChatLiveData().setValue(postsRef.element);
            }

            // On error the status text hides and the flag clears, so the next idle scroll at the
            // top can try again; the list is left unchanged.
            @Override
            public void onError(List<String> errors) {
                ((TextView) SessionChatController.this.getRootView().findViewById(ViewIds.chat_status_text)).setVisibility(View.GONE);
                SessionChatController.setLoading(SessionChatController.this, false);
            }
        });
    }

    /**
     * Posts the scroll to the main looper with a 500 ms delay, and only after start has set
     * initialized.
     */
    public final void scheduleScrollToTop() {
        if (this.initialized) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public final void run() {
                    SessionChatController.scrollToTop(SessionChatController.this);
                }
            }, 500L);
        }
    }

    /**
     * Position 0 holds the post most recently inserted at index 0, drawn at the bottom under the
     * reverse layout.
     */
    private static final void scrollToTop(SessionChatController controller) {
        Intrinsics.checkNotNullParameter(controller, "this$0");
        ((RecyclerView) controller.getRootView().findViewById(ViewIds.session_chat_list)).smoothScrollToPosition(0);
    }

    /**
     * Chat stays open when the flags allow it or the current user is an admin, and a null current
     * user counts as not admin. Otherwise the input and button are disabled, the hint and status
     * text show the disabled message, and setupChatList is skipped so no messages load.
     */
    private final void checkChatAccess() {
        if (!this.agendaConfig.allowChat()) {
            User2 userCurrentUser = this.service.currentUser();
            boolean isAdmin = userCurrentUser != null && userCurrentUser.getAdmin();
            if (!isAdmin) {
                ((EditText) this.view.findViewById(ViewIds.message_input)).setEnabled(false);
                ((EditText) this.view.findViewById(ViewIds.message_input)).setHint(this.localiser.getString("live_wall.message.chat_disabled_attendee"));
                ((Button) this.view.findViewById(ViewIds.send_button)).setEnabled(false);
                ((Button) this.view.findViewById(ViewIds.send_button)).setAlpha(0.5f);
                ((TextView) this.view.findViewById(ViewIds.chat_status_text)).setText(this.localiser.getString("live_wall.message.chat_disabled_attendee"));
                return;
            }
        }
        setupChatList();
    }

    /**
     * Runs once. The order matters: applyTheme sets the hint and the loading status text, which
     * checkChatAccess may then replace with the disabled message, and the input listeners are
     * bound last.
     */
    public void start() {
        if (this.initialized) {
            return;
        }
        this.initialized = true;
        applyTheme();
        checkChatAccess();
        bindInputListeners();
    }

    /**
     * Styles the status text and send button as body text and clears the button and box
     * backgrounds. It tints the input row with the accent color at 0.1 alpha, then sets the
     * localised hint, loading status and send label.
     */
    private final void applyTheme() {
        ThemeHelper themer = this.themer;
        View view = this.view;
        themer.styleBodyText(CollectionUtils2.asList((TextView) view.findViewById(ViewIds.chat_status_text)), CollectionUtils2.asList((Button) this.view.findViewById(ViewIds.send_button)));
        ((Button) this.view.findViewById(ViewIds.send_button)).setBackgroundColor(this.themer.getClearColor());
        ((EditText) this.view.findViewById(ViewIds.message_input)).setBackgroundColor(this.themer.getClearColor());
        ((EditText) this.view.findViewById(ViewIds.message_input)).setTextColor(this.themer.getBodyTextColor());
        ((RelativeLayout) this.view.findViewById(ViewIds.message_input_container)).setBackgroundColor(UiUtils.withAlpha(this.themer.getAccentTextColor(), 0.1f));
        ((EditText) this.view.findViewById(ViewIds.message_input)).setHint(this.localiser.getString("chat.labels.placeholder"));
        ((TextView) this.view.findViewById(ViewIds.chat_status_text)).setText(this.localiser.getString("global.labels.loading"));
        ((Button) this.view.findViewById(ViewIds.send_button)).setText(this.localiser.getString("chat.labels.send"));
    }

    /**
     * Themes a row's views: post text in the accent style, time and user name in the body style,
     * and the card background from the theme.
     */
    private final class HolderBinder extends Lambda implements Function2 {
        @Override
        public Object invoke(Object viewHolder, Object position) {
            bindHolder((Presenter.Holder) viewHolder, ((Number) position).intValue());
            return Unit.INSTANCE;
        }

        HolderBinder() {
            super(2);
        }

        public final void bindHolder(Presenter.Holder holder, int i) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            SessionChatController.this.getThemer().styleAccentText(CollectionUtils2.asList((TextView) holder.itemView.findViewById(ViewIds.post_text)), CollectionUtils2.emptyList());
            SessionChatController.this.getThemer().styleBodyText(CollectionUtils2.asList((TextView) holder.itemView.findViewById(ViewIds.post_time)), CollectionUtils2.asList((TextView) holder.itemView.findViewById(ViewIds.post_user_name)));
            ((CardView) holder.itemView.findViewById(ViewIds.post_card)).setCardBackgroundColor(SessionChatController.this.getThemer().getBackgroundColor());
        }
    }

    /**
     * Fills a row from a Post with its text, the avatar and full name of its user, an avatar click
     * that opens that user's details in the fragment, and the creation time.
     */
    private final class PostBinder extends Lambda implements Function3 {
        @Override
        public Object invoke(Object view, Object viewHolder, Object post) {
            bindItem((View) view, (Presenter.Holder) viewHolder, (Post) post);
            return Unit.INSTANCE;
        }

        PostBinder() {
            super(3);
        }

        private static final void openUserDetails(SessionChatController controller, User2 user, View view) {
            Intrinsics.checkNotNullParameter(controller, "this$0");
            Intrinsics.checkNotNullParameter(user, "$it");
            controller.getFragment().showUserDetails(user);
        }

        /**
         * The creation time is cut to whole seconds by integer division, then shown as date and
         * time in the system zone. For example, 90500 ms becomes 90 s.
         */
        public final void bindItem(View view, Presenter.Holder holder, Post post) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(holder, "holder");
            Intrinsics.checkNotNullParameter(post, "post");
            ((TextView) holder.itemView.findViewById(ViewIds.post_text)).setText(post.getText());
            User2 user = post.getUser();
            SessionChatController controller = SessionChatController.this;
            ImageLoader chatDataSource = SessionChatController.getChatDataSource(controller);
            View itemView = holder.itemView;
            // The avatar comes from the controller's shared loader, given the user's photo URL and
            // first name.
            chatDataSource.load((AvatarView) itemView.findViewById(ViewIds.post_avatar), user.getPhotoUrl(), user.getFirstName());
            ((TextView) holder.itemView.findViewById(ViewIds.post_user_name)).setText(user.getFullName());
            ((AvatarView) holder.itemView.findViewById(ViewIds.post_avatar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clickedView) {
                    PostBinder.openUserDetails(controller, user, clickedView);
                }
            });
            ((TextView) holder.itemView.findViewById(ViewIds.post_time)).setText(DateUtils.formatAmPmDateTime(ZonedDateTime.ofInstant(Instant.ofEpochSecond(post.getCreatedAt2().getTime() / 1000), ZoneId.systemDefault())));
        }
    }
}
