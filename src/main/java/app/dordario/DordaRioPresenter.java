/*
 * Runs a live wall of short messages and notifications inside a lounge fragment, backed by one
 * shared MutableLiveData list. Calling start() tints the like icons, wires the composer, applies
 * theme colours and texts, and then either disables posting or builds the RecyclerView and fetches
 * the first page. The adapter redraws rows from the LiveData value, and each row is bound by its
 * subtitle as a Post or a Notification2. Paging, posting and each like or unlike never edit the
 * list in place: they copy it into a new TimelineList, merge the server result and publish that
 * copy. The likeInProgress flag is shared by all rows, so only one like request runs at a time.
 */
package app.dordario;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import avatar.AvatarLoader;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;
import com.squareup.picasso.Picasso;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import app.feed2.PostConfig;

import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.FitImageView;
import io.aida.plato.models.IdentityHolder;
import io.aida.plato.models.Notification2;
import io.aida.plato.models.Post;
import io.aida.plato.models.Rankable2;
import io.aida.plato.models.TimelineList;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserItem;

import java.util.List;
import java.util.Objects;

import kotlin.jvm.internal.Ref;

import app.json.JsonHelper;
import app.json.JsonObjectBuilder;

import app.lounge.LoungeFragment;

import kotlin.Unit;

import org.json.JSONObject;

import kotlin.collections.MapsKt;
import kotlin.collections.CollectionsKt;

import presenters.ItemBinding;

import app.feature.NotificationEndpoints;
import app.feature.OrganisationRepository;
import app.feature.PostFeature;
import app.feature.PostsFeed;
import app.feature.ResultCallback;
import app.feature.TimelineFeature;
import app.feature.UserService;

import app.util.StringUtils;

import org.ocpsoft.prettytime.PrettyTime;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import app.util.ToastUtils;
import app.util.UiUtils;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

/**
 * One instance serves one inflated wall view. The constructor touches no views, so nothing is
 * shown or fetched until start() is called.
 */
public final class DordaRioPresenter {

    private final Activity activity;
    private final LoungeFragment fragment;
    private final OrganisationLevel level;
    private final View view;
    private final ThemeHelper themer;
    private final StringResolver localiser;
    private final PostConfig timelineConfig;
    private final UserService userService;
    private final TimelineFeature timelineService;
    private final PostFeature postsService;
    private final PostsFeed postLikeCommentService;
    private final NotificationEndpoints notificationLikeCommentService;
    /**
     * The single list every row is drawn from. Writers always publish a fresh TimelineList built
     * from the current value, so a list already handed to the adapter is never mutated.
     */
    private final MutableLiveData<List<Rankable2>> timelineItemsLiveData;
    private final AvatarLoader avatarBinder;
    private final PrettyTime timelineFormatter;
    /**
     * Supplies the cached organisation whose name and icon stand in for a notification that has no
     * title or logo of its own.
     */
    private OrganisationRepository userLookup;
    /**
     * Guards loadTimeline against overlapping page requests. It is set before the request and
     * cleared in both the success and the error callback, so a failed load does not block later
     * scrolls.
     */
    private boolean loadingTimeline;
    /**
     * Set once by start() and never cleared. It makes start() run only once and lets
     * scheduleScrollToTop do nothing before the wall is set up.
     */
    private boolean started;
    /**
     * One flag for every row. While any like or unlike request is pending, taps on any like icon
     * are ignored. Each callback clears it.
     */
    private boolean likeInProgress;
    /**
     * Tinted outline icon drawn on rows the user has not liked. It stays null until start() runs.
     */
    private Bitmap likeIcon;
    /**
     * Tinted filled icon drawn on liked rows, and on any row while its like request is pending. It
     * stays null until start() runs.
     */
    private Bitmap unLikeIcon;

    /**
     * Only stores its dependencies and builds three helpers: the avatar loader, the relative-time
     * formatter and the organisation lookup.
     */
    public DordaRioPresenter(Activity activity, LoungeFragment fragment, OrganisationLevel level, View view, ThemeHelper themer, StringResolver localiser, PostConfig timelineConfig, UserService userService, TimelineFeature timelineService, PostFeature postsService, PostsFeed postLikeCommentService, NotificationEndpoints notificationLikeCommentService, MutableLiveData<List<Rankable2>> timelineItemsLiveData) {
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.themer = themer;
        this.localiser = localiser;
        this.timelineConfig = timelineConfig;
        this.userService = userService;
        this.timelineService = timelineService;
        this.postsService = postsService;
        this.postLikeCommentService = postLikeCommentService;
        this.notificationLikeCommentService = notificationLikeCommentService;
        this.timelineItemsLiveData = timelineItemsLiveData;
        this.avatarBinder = new AvatarLoader();
        // PrettyTime turns each item's updatedAt into relative text, such as a phrase for a few
        // minutes ago, in the locale that AppConfig gives for this activity and level.
        this.timelineFormatter = new PrettyTime().setLocale(AppConfig.instance.getLocale(activity, level));
        this.userLookup = new OrganisationRepository(activity, level);
    }

    /**
     * Reached only from applyChatPermission when posting is allowed. If posting is refused, the
     * list has no layout manager and no adapter, and no page is ever fetched.
     */
    private final void setupList() {
        ((RecyclerView) this.view.findViewById(R.id.lounge_live_wall_list)).setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, true));
        // The adapter takes its items from timelineItemsLiveData, so each setValue in this class
        // redraws the list. ItemBinding gets three callbacks: card styling, the shared no-op page
        // binder, and per-item binding.
        new Adapter.Builder(this.fragment, 0, 2, null)
                .addSource(Source.Companion.fromLiveData(this.timelineItemsLiveData, 0))
                .addPresenter(new ItemBinding<>(this.activity, R.layout.lounge_chat_card, 0,
                        new Function2() {
                            @Override
                            public Object invoke(Object holder, Object position) {
                                // Unboxes the untyped Kotlin arguments and returns Unit, as
                                // Function2 requires.
                                bindCard((Presenter.Holder) holder, ((Number) position).intValue());
                                return Unit.INSTANCE;
                            }

                            // Applies the theme to a card. The four body text views and the user
                            // name view go through the theme helper together, the user name as
                            // accent text. The card background and the second separator are then
                            // coloured directly.
                            public final void bindCard(Presenter.Holder holder, int position) {
                                ThemeHelper themer2 = DordaRioPresenter.this.getThemer();
                                TextView[] textViewArr = new TextView[4];
                                textViewArr[0] = (TextView) holder.itemView.findViewById(R.id.post_timestamp);
                                textViewArr[1] = (TextView) holder.itemView.findViewById(R.id.post_like_count);
                                textViewArr[2] = (TextView) holder.itemView.findViewById(R.id.post_like_text);
                                textViewArr[3] = (TextView) holder.itemView.findViewById(R.id.post_text);
                                CardView cardView = (CardView) holder.itemView.findViewById(R.id.post_container);
                                themer2.styleCardWithAccentText(cardView, CollectionsKt.listOf(textViewArr), CollectionsKt.listOf((TextView) holder.itemView.findViewById(R.id.post_user_name)));
                                ((CardView) holder.itemView.findViewById(R.id.post_container)).setCardBackgroundColor(DordaRioPresenter.this.getThemer().getBackgroundColor());
                                holder.itemView.findViewById(R.id.post_line_separator2).setBackgroundColor(DordaRioPresenter.this.getThemer().getAccentTextColor());
                            }
                        }, EmptyPageBinder.instance, new Function3() {
                            @Override
                            public Object invoke(Object itemView, Object holder, Object timelineItem) {
                                // Casts the untyped arguments to the view, holder and Rankable2
                                // item before binding.
                                bindItem((View) itemView, (Presenter.Holder) holder, (Rankable2) timelineItem);
                                return Unit.INSTANCE;
                            }

                            // Fills one row from one timeline item. The timestamp and a default
                            // like icon are set for every item. The rest comes from the renderer
                            // that matches the subtitle, and each renderer sets the icon again
                            // from the stored like state.
                            public final void bindItem(View itemView, Presenter.Holder holder, Rankable2 timelineItem) {
                                ((TextView) holder.itemView.findViewById(R.id.post_timestamp)).setText(DordaRioPresenter.this.timelineFormatter.format(timelineItem.getUpdatedAt()));
                                ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(DordaRioPresenter.this.unLikeIcon);
                                // A subtitle equal to the Post type name is drawn by
                                // renderMessage. The two checks are independent ifs. An item
                                // matching neither shows only the timestamp and the default icon,
                                // and its other views keep whatever an earlier binding of this
                                // holder left.
                                if (Objects.equals(timelineItem.getSubtitle(), Post.companion.getTypeName())) {
                                    DordaRioPresenter.this.renderMessage((Post) timelineItem, holder);
                                }
                                // A subtitle equal to the Notification2 type name is drawn by
                                // renderPost.
                                if (Objects.equals(timelineItem.getSubtitle(), Notification2.NotificationHelper.getTypeName())) {
                                    DordaRioPresenter.this.renderPost((Notification2) timelineItem, holder);
                                }
                            }
                        })).into((RecyclerView) this.view.findViewById(R.id.lounge_live_wall_list));
        ((RecyclerView) this.view.findViewById(R.id.lounge_live_wall_list)).addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Called whenever the list's scroll state changes. It needs both conditions: the list
            // cannot scroll further towards the top, and the state is idle.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fetch more once scrolling has stopped at the top of the reversed list.
                if (!(recyclerView.canScrollVertically(-1))) {
                    // Zero is RecyclerView.SCROLL_STATE_IDLE. Waiting for idle means one fetch per
                    // stop, not one for each drag or fling event at the edge.
                    if (newState == 0) {
                        // Safe to call often, because loadTimeline returns at once while a request
                        // is pending.
                        DordaRioPresenter.this.loadTimeline();
                    }
                }
            }
        });
        // Fetches the first page as soon as the adapter is attached. With an empty LiveData the
        // cursor sent is the empty string.
        loadTimeline();
    }

    /**
     * Sets colours and texts on the loading label, the send button, the composer and its
     * container. The composer container gets the accent colour at 10% opacity, so the text area is
     * tinted but not solid.
     */
    private final void applyTheme() {
        ThemeHelper themeHelper = this.themer;
        TextView loadingView = (TextView) this.view.findViewById(R.id.lounge_live_wall_loading);
        Button sendButton = (Button) this.view.findViewById(R.id.lounge_live_wall_send_button);
        themeHelper.styleBodyText(CollectionsKt.listOf(loadingView), CollectionsKt.listOf(sendButton));
        ((Button) this.view.findViewById(R.id.lounge_live_wall_send_button)).setBackgroundColor(this.themer.getClearColor());
        ((EditText) this.view.findViewById(R.id.lounge_live_wall_composer)).setBackgroundColor(this.themer.getClearColor());
        ((EditText) this.view.findViewById(R.id.lounge_live_wall_composer)).setTextColor(this.themer.getBodyTextColor());
        ((RelativeLayout) this.view.findViewById(R.id.lounge_live_wall_composer_container)).setBackgroundColor(UiUtils.withAlpha(this.themer.getAccentTextColor(), 0.1f));
        EditText editText = (EditText) this.view.findViewById(R.id.lounge_live_wall_composer);

        StringBuilder sb = new StringBuilder();
        sb.append(this.localiser.getString("live_wall.labels.whats_up")).append(' ');
        // Reads the current user through a UserService built here for this activity and level, not
        // through the injected userService.
        UserService freshUserService = new UserService(this.activity, this.level);
        User2 user = freshUserService.getCurrentUser();
        // The hint is the localised greeting label, a space, the user's first name and a question
        // mark. applyChatPermission may later replace this hint with the chat-disabled message.
        editText.setHint(sb.append(user == null ? null : user.getFirstName()).append('?').toString());
        ((TextView) this.view.findViewById(R.id.lounge_live_wall_loading)).setText(this.localiser.getString("global.labels.loading"));
        ((Button) this.view.findViewById(R.id.lounge_live_wall_send_button)).setText(this.localiser.getString("chat.labels.send"));
    }

    /**
     * Posting stays open if the post config allows text posts or the current user is an admin. A
     * missing user counts as a non-admin.
     */
    private final void applyChatPermission() {
        User2 user = this.userService.getCurrentUser();
        boolean isAdmin = user == null ? false : user.getAdmin();
        // When both checks fail, the composer and send button are disabled. The button is dimmed
        // to half opacity, and the disabled message appears both as the hint and in the loading
        // label.
        if (!this.timelineConfig.isPostText() && !isAdmin) {
            ((EditText) this.view.findViewById(R.id.lounge_live_wall_composer)).setEnabled(false);
            ((EditText) this.view.findViewById(R.id.lounge_live_wall_composer)).setHint(this.localiser.getString("live_wall.message.chat_disabled_attendee"));
            ((Button) this.view.findViewById(R.id.lounge_live_wall_send_button)).setEnabled(false);
            ((Button) this.view.findViewById(R.id.lounge_live_wall_send_button)).setAlpha(0.5f);
            ((TextView) this.view.findViewById(R.id.lounge_live_wall_loading)).setText(this.localiser.getString("live_wall.message.chat_disabled_attendee"));
            // Returning here skips setupList, so an attendee without posting rights sees no
            // timeline rows at all, only the disabled message.
            return;
        }
        // Allowed users get the list and its first page fetch.
        setupList();
    }

    /**
     * Fetches the next page after the last item already held and merges it into the LiveData list.
     * A second call while one is pending is ignored rather than queued.
     */
    private final void loadTimeline() {
        if (!this.loadingTimeline) {
            ((TextView) this.view.findViewById(R.id.lounge_live_wall_loading)).setVisibility(View.VISIBLE);
            this.loadingTimeline = true;
            // A snapshot taken at request time. The response is merged into the value current when
            // it arrives, not into this snapshot.
            List<Rankable2> list = timelineItemsLiveData.getValue();

            // Kotlin Ref holders let the anonymous callback below reassign the cursor and the
            // list.
            final Ref.ObjectRef<String> cursorRef = new Ref.ObjectRef<>();
            cursorRef.element = "";

            final Ref.ObjectRef<TimelineList> timelineRef = new Ref.ObjectRef<>();
            timelineRef.element = new TimelineList();

            if (list != null) {
                // The cursor comes from the last item the current list holds. With no list, or no
                // cursor on its last item, the empty string is sent and the first page is
                // requested.
                timelineRef.element = new TimelineList(list);
                String cursor = timelineRef.element.getLastCursor();
                cursorRef.element = cursor != null ? cursor : "";
            }
            // Only the cursor varies. The two empty strings and the two empty maps are passed the
            // same way on every call.
            this.timelineService.execute(cursorRef.element, "", "", MapsKt.emptyMap(), MapsKt.emptyMap(), new ResultCallback<TimelineList>() {

                // On failure the loading label is hidden and the guard is cleared, so the next
                // idle stop at the top tries again. The list is left as it was.
                @Override
                public void onError(List<String> errors) {
                    ((TextView) view.findViewById(R.id.lounge_live_wall_loading)).setVisibility(View.GONE);
                    DordaRioPresenter.this.loadingTimeline = false;
                }

                @Override
                public void onSuccess(TimelineList data) {
                    // The guard is cleared before the merge, so a scroll that stops during the
                    // merge can already start the next request.
                    DordaRioPresenter.this.loadingTimeline = false;
                    String cursor = data.getLastCursor();
                    if (cursor != null) {
                        cursorRef.element = cursor;
                    }
                    // The page is added to the items current at response time, and that merged
                    // list is published.
                    List<Rankable2> current = getTimelineItemsLiveData().getValue();
                    // If the LiveData is still null, the merge falls back to the list made at
                    // request time: the copied snapshot, or an empty TimelineList.
                    if (current != null) {
                        timelineRef.element = new TimelineList(current);
                    }
                    timelineRef.element.addAll(data);
                    // LiveData.setValue must run on the main thread, so this relies on the
                    // timeline callback being delivered there.
                    getTimelineItemsLiveData().setValue(timelineRef.element);
                    ((TextView) view.findViewById(R.id.lounge_live_wall_loading)).setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Wires the two composer controls. The send button text takes the secondary colour while the
     * composer holds text and the body text colour when it is empty. A tap on the button hands
     * over to sendMessage.
     */
    private final void setupComposerListeners() {
        ((EditText) this.view.findViewById(R.id.lounge_live_wall_composer)).addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The text counts as empty by StringUtils.isEmpty. The button is only recoloured
                // here and stays enabled either way, so sendMessage checks the text again.
                if (!StringUtils.isEmpty(String.valueOf(s))) {
                    ((Button) view.findViewById(R.id.lounge_live_wall_send_button)).setTextColor(themer.getSecondaryColor());
                } else {
                    ((Button) view.findViewById(R.id.lounge_live_wall_send_button)).setTextColor(themer.getBodyTextColor());
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });
        ((Button) this.view.findViewById(R.id.lounge_live_wall_send_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Passes the presenter explicitly because sendMessage is static.
                sendMessage(DordaRioPresenter.this, view);
            }
        });
    }

    /**
     * Posts the composer text as a new message. Empty text is ignored without any message to the
     * user.
     */
    private static final void sendMessage(DordaRioPresenter presenter, View view) {
        String text = ((EditText) presenter.view.findViewById(R.id.lounge_live_wall_composer)).getText().toString();
        // While the post is pending, the composer and send button are disabled and dimmed to half
        // opacity, so the same text cannot be sent twice. Both callbacks restore them to full
        // opacity.
        if (!StringUtils.isEmpty(text)) {
            ((EditText) presenter.view.findViewById(R.id.lounge_live_wall_composer)).setEnabled(false);
            ((EditText) presenter.view.findViewById(R.id.lounge_live_wall_composer)).setAlpha(0.5f);
            ((Button) presenter.view.findViewById(R.id.lounge_live_wall_send_button)).setEnabled(false);
            ((Button) presenter.view.findViewById(R.id.lounge_live_wall_send_button)).setAlpha(0.5f);
            // The message text is the second argument. The empty first argument and the seven
            // nulls are fixed for every message sent from the wall.
            presenter.getPostsService().createPost("", text, null, null, null, null, null, null, null, new ResultCallback<Post>() {

                // On failure the controls are restored but the text is kept, so the user can retry
                // without retyping, and a localised error toast is shown.
                @Override
                public void onError(List<String> errors) {
                    ((EditText) presenter.getView().findViewById(R.id.lounge_live_wall_composer)).setEnabled(true);
                    ((EditText) presenter.getView().findViewById(R.id.lounge_live_wall_composer)).setAlpha(1.0f);
                    ((Button) presenter.getView().findViewById(R.id.lounge_live_wall_send_button)).setEnabled(true);
                    ((Button) presenter.getView().findViewById(R.id.lounge_live_wall_send_button)).setAlpha(1.0f);
                    ToastUtils.showToast(presenter.getActivity(), presenter.getLocaliser().getString("post.message.error"));
                }

                // On success the composer is cleared and re-enabled, and the returned Post is
                // merged into a copy of the current list.
                @Override
                public void onSuccess(Post data) {
                    ((EditText) presenter.getView().findViewById(R.id.lounge_live_wall_composer)).setEnabled(true);
                    ((EditText) presenter.getView().findViewById(R.id.lounge_live_wall_composer)).setAlpha(1.0f);
                    ((Button) presenter.getView().findViewById(R.id.lounge_live_wall_send_button)).setEnabled(true);
                    ((Button) presenter.getView().findViewById(R.id.lounge_live_wall_send_button)).setAlpha(1.0f);
                    ((EditText) presenter.getView().findViewById(R.id.lounge_live_wall_composer)).setText("");
                    List<Rankable2> list = presenter.getTimelineItemsLiveData().getValue();
                    TimelineList timeline = new TimelineList();
                    if (list != null) {
                        timeline = new TimelineList(list);
                    }
                    // addOrUpdate is used rather than a plain add, so a post the list already
                    // holds under the same identity, for example one that arrived by paging first,
                    // is not shown twice.
                    timeline.addOrUpdate(data);
                    presenter.getTimelineItemsLiveData().setValue(timeline);
                    // Only takes effect once start() has run, which is always the case for a
                    // message sent from this wall.
                    presenter.scheduleScrollToTop();
                }
            });
        }
    }

    /**
     * Builds the liker summary from the names in getSettings() and the total count. For example,
     * no entries gives an empty string. One entry gives the name and the "one" label. Two entries
     * with a count of 2 give both names joined by " & " and the "two" label. Three entries with a
     * count of 5 give the first two names, then " & 3 " and the "more" label.
     */
    public final String describeLikers(IdentityHolder likable) {
        if (likable.getSettings().size() == 0) {
            return "";
        }
        if (likable.getSettings().size() == 1) {
            return likable.getSettings().get(0).getName() + " " + this.localiser.getString("like_likers.labels.one");
        } else if (likable.getSettings().size() == 2 && likable.getCountValue() == 2) {
            return likable.getSettings().get(0).getName() + " & " + likable.getSettings().get(1).getName() + " " + this.localiser.getString("like_likers.labels.two");
        } else {
            // Only the first two names are shown. The remainder is worked out from the count, not
            // from the number of entries.
            int diff = likable.getCountValue() - 2;
            StringBuilder sb = new StringBuilder();
            return sb.append(likable.getSettings().get(0).getName()).append(", ").append(likable.getSettings().get(1).getName()).append(" & ").append(diff).append(" ").append(this.localiser.getString("like_likers.labels.more")).toString();
        }
    }

    /**
     * Draws a Notification2 row. Each view that a Post row also uses is set here, the image and
     * the body click listener included, so a recycled holder carries nothing over from its
     * previous item.
     */
    private final void renderPost(Notification2 item, Presenter.Holder viewHolder) {
        ((TextView) viewHolder.itemView.findViewById(R.id.post_like_count)).setText(String.valueOf(item.getCountValue()));
        ((TextView) viewHolder.itemView.findViewById(R.id.post_text)).setText(item.getText());
        ((TextView) viewHolder.itemView.findViewById(R.id.post_user_name)).setText(!StringUtils.isEmpty(item.getTitle()) ? item.getTitle() : this.userLookup.getCachedOrganisation().getName());
        String logoUrl = item.getLogoUrl();
        if (logoUrl != null) {
            // The avatar shows the notification's logo. With no logo it shows the organisation
            // icon from the store config, with "-" passed in the place renderMessage uses for the
            // first name.
            this.avatarBinder.load((AvatarView) viewHolder.itemView.findViewById(R.id.post_user_image), logoUrl, "-");
        } else {
            this.avatarBinder.load((AvatarView) viewHolder.itemView.findViewById(R.id.post_user_image), this.userLookup.getCachedOrganisation().getStoreConfig().getIconUrl(), "-");
        }
        String imageUrl = item.getImageUrl();
        if (imageUrl == null) {
            ((FitImageView) viewHolder.itemView.findViewById(R.id.post_image)).setVisibility(View.GONE);
        } else {
            ((FitImageView) viewHolder.itemView.findViewById(R.id.post_image)).setVisibility(View.VISIBLE);
            ((FitImageView) viewHolder.itemView.findViewById(R.id.post_image)).setImageDrawable(null);
            Picasso.get().load(imageUrl).placeholder(R.drawable.image_loading_placeholder_square).into((FitImageView) viewHolder.itemView.findViewById(R.id.post_image));
        }
        // The "liked" flag on the holder decides whether the next tap likes or unlikes.
        if (this.notificationLikeCommentService.findItem(item.getIdentity()) == null) {
            ((ImageView) viewHolder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(this.likeIcon);
            viewHolder.set("liked", Boolean.FALSE);
        } else {
            ((ImageView) viewHolder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(this.unLikeIcon);
            viewHolder.set("liked", Boolean.TRUE);
        }
        // Liker text is shown only for a positive count. This also keeps describeLikers from being
        // called on an item with no likes.
        if (item.getCountValue() > 0) {
            ((TextView) viewHolder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.VISIBLE);
            ((TextView) viewHolder.itemView.findViewById(R.id.post_like_text)).setText(describeLikers(item));
        } else {
            ((TextView) viewHolder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.GONE);
        }
        ((RelativeLayout) viewHolder.itemView.findViewById(R.id.post_body)).setOnClickListener(new View.OnClickListener() {

            // An empty listener replaces any author-sheet listener the holder kept from a Post
            // row, so tapping a notification's body does nothing.
            @Override
            public final void onClick(View view) {
            }
        });
        ((ImageView) viewHolder.itemView.findViewById(R.id.post_like_icon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Like taps go to the static handler with this row's holder and item.
                onPostLikeClick(DordaRioPresenter.this, viewHolder, item, view);
            }
        });
    }

    /**
     * Toggles a like on a notification. The holder's "liked" flag picks unlike or like. Any tap
     * while a like request is pending on any row is dropped.
     */
    private static final void onPostLikeClick(DordaRioPresenter presenter, Presenter.Holder holder, Notification2 item, View view) {
        // While the request runs, the icon is set to the filled version and dimmed to half
        // opacity, whichever direction the tap goes. Both callbacks reset the opacity.
        if (!presenter.likeInProgress) {
            ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.unLikeIcon);
            ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(0.5f);
            presenter.likeInProgress = true;
            // The flag was stored by renderPost, or by an earlier success below. A holder bound
            // only by the default path has no flag.
            if ((Boolean) holder.get("liked")) {
                // Unlike path. On failure the filled icon is put back, because the item is still
                // liked.
                presenter.getNotificationLikeCommentService().unlike(item, new ResultCallback<String>() {

                    @Override
                    public void onError(List<String> errors) {
                        ToastUtils.showToast(presenter.getActivity(), presenter.getLocaliser().getString("global.message.error"));
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.unLikeIcon);
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        presenter.likeInProgress = false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        // The guard is cleared first, so later taps work even before the list is
                        // republished.
                        presenter.likeInProgress = false;
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        // Builds the local record for this like: the attendee identity stored for
                        // this activity and level as user_id, and the notification identity as
                        // item_id. Deleting it makes renderPost show the item as not liked from
                        // then on.
                        JSONObject build = new JsonObjectBuilder().putString("user_id", PreferenceStore.instance.getAttendeeIdentity(presenter.getActivity(), presenter.getLevel())).putString("item_id", item.getIdentity()).build();
                        UserItem userItem = new UserItem(build);
                        presenter.getNotificationLikeCommentService().deleteItem(userItem);
                        TimelineList timeline = new TimelineList();
                        List<Rankable2> list = presenter.getTimelineItemsLiveData().getValue();
                        if (list != null) {
                            timeline = new TimelineList(list);
                        }
                        // The response text is parsed as the updated notification, whose count and
                        // likers replace the old ones through addOrUpdate.
                        Notification2 notification = new Notification2(JsonHelper.INSTANCE.parseObject(data));
                        timeline.addOrUpdate(notification);
                        presenter.getTimelineItemsLiveData().setValue(timeline);
                        // The row is also updated directly: flag, outline icon, count and liker
                        // text. It shows the new state whether or not the adapter rebinds it.
                        holder.set("liked", Boolean.FALSE);
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.likeIcon);
                        ((TextView) holder.itemView.findViewById(R.id.post_like_count)).setText(String.valueOf(notification.getCountValue()));
                        if (notification.getCountValue() > 0) {
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.VISIBLE);
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setText(presenter.describeLikers(notification));
                            return;
                        }
                        ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.GONE);
                    }
                });
            } else {
                // Like path. On failure the outline icon is put back, because the item is still
                // not liked.
                presenter.getNotificationLikeCommentService().like(item, new ResultCallback<String>() {

                    @Override
                    public void onError(List<String> errors) {
                        ToastUtils.showToast(presenter.getActivity(), presenter.getLocaliser().getString("global.message.error"));
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.likeIcon);
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        presenter.likeInProgress = false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        presenter.likeInProgress = false;
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        JSONObject build = new JsonObjectBuilder().putString("user_id", PreferenceStore.instance.getAttendeeIdentity(presenter.getActivity(), presenter.getLevel())).putString("item_id", item.getIdentity()).build();
                        UserItem userItem = new UserItem(build);
                        // Stores the same user_id and item_id record, with the flag true, so later
                        // renders find the item and show it as liked.
                        presenter.getNotificationLikeCommentService().storeItemWithFlag(userItem, true);
                        TimelineList timeline = new TimelineList();
                        List<Rankable2> list = presenter.getTimelineItemsLiveData().getValue();
                        if (list != null) {
                            timeline = new TimelineList(list);
                        }
                        // The response is parsed and merged exactly as in the unlike path. Only
                        // the stored record and the icon differ.
                        Notification2 notification = new Notification2(JsonHelper.INSTANCE.parseObject(data));
                        timeline.addOrUpdate(notification);
                        presenter.getTimelineItemsLiveData().setValue(timeline);
                        holder.set("liked", Boolean.TRUE);
                        ((TextView) holder.itemView.findViewById(R.id.post_like_count)).setText(String.valueOf(notification.getCountValue()));
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.unLikeIcon);
                        if (notification.getCountValue() > 0) {
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.VISIBLE);
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setText(presenter.describeLikers(notification));
                            return;
                        }
                        ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Draws a Post row. The image view is always hidden. The author's photo, first name and full
     * name come from getUser(), which must not be null here.
     */
    private final void renderMessage(Post item, Presenter.Holder viewHolder) {
        ((TextView) viewHolder.itemView.findViewById(R.id.post_like_count)).setText(String.valueOf(item.getCountValue()));
        ((TextView) viewHolder.itemView.findViewById(R.id.post_text)).setText(item.getText());
        ((FitImageView) viewHolder.itemView.findViewById(R.id.post_image)).setVisibility(View.GONE);
        User2 user = item.getUser();
        this.avatarBinder.load((AvatarView) viewHolder.itemView.findViewById(R.id.post_user_image), user.getPhotoUrl(), user.getFirstName());
        ((TextView) viewHolder.itemView.findViewById(R.id.post_user_name)).setText(user.getName());
        // The liked state comes from the post service's local item records, looked up by post
        // identity, in the same way as renderPost does for notifications.
        if (this.postLikeCommentService.findItem(item.getIdentity()) == null) {
            ((ImageView) viewHolder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(this.likeIcon);
            viewHolder.set("liked", Boolean.FALSE);
        } else {
            ((ImageView) viewHolder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(this.unLikeIcon);
            viewHolder.set("liked", Boolean.TRUE);
        }
        // A zero count hides the liker line, so describeLikers always receives a positive count
        // from here.
        if (item.getCountValue() > 0) {
            ((TextView) viewHolder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.VISIBLE);
            ((TextView) viewHolder.itemView.findViewById(R.id.post_like_text)).setText(describeLikers(item));
        } else {
            ((TextView) viewHolder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.GONE);
        }
        ((RelativeLayout) viewHolder.itemView.findViewById(R.id.post_body)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Tapping the body of a message opens the author's user sheet.
                openMessageAuthor(DordaRioPresenter.this, item, view);
            }
        });
        ((ImageView) viewHolder.itemView.findViewById(R.id.post_like_icon)).setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // Like taps use the post service, not the notification service.
                onMessageLikeClick(DordaRioPresenter.this, viewHolder, item, view);
            }
        });
    }

    /**
     * Hands the post's user to the fragment's user sheet. The tapped view is not used.
     */
    private static final void openMessageAuthor(DordaRioPresenter presenter, Post item, View view) {
        presenter.getFragment().showUserSheet(item.getUser());
    }

    /**
     * The same toggle as onPostLikeClick, for a Post. It uses the post like service, parses the
     * response as a Post and shares the same likeInProgress guard, so a pending notification like
     * also blocks post likes.
     */
    private static final void onMessageLikeClick(DordaRioPresenter presenter, Presenter.Holder holder, Post item, View view) {
        if (!presenter.likeInProgress) {
            ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.unLikeIcon);
            ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(0.5f);
            presenter.likeInProgress = true;
            if ((Boolean) holder.get("liked")) {
                presenter.getPostLikeCommentService().unlike(item, new ResultCallback<String>() {

                    @Override
                    public void onError(List<String> errors) {
                        ToastUtils.showToast(presenter.getActivity(), presenter.getLocaliser().getString("global.message.error"));
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.unLikeIcon);
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        presenter.likeInProgress = false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        presenter.likeInProgress = false;
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        // Builds the user_id and item_id record for this post. Deleting it makes
                        // renderMessage show the post as not liked.
                        JSONObject build = new JsonObjectBuilder().putString("user_id", PreferenceStore.instance.getAttendeeIdentity(presenter.getActivity(), presenter.getLevel())).putString("item_id", item.getIdentity()).build();
                        UserItem userItem = new UserItem(build);
                        presenter.getPostLikeCommentService().deleteItem(userItem);
                        List<Rankable2> list = presenter.getTimelineItemsLiveData().getValue();
                        TimelineList timeline = new TimelineList();
                        if (list != null) {
                            timeline = new TimelineList(list);
                        }
                        // The server's updated post replaces the old one in a copy of the list,
                        // and the copy is published.
                        Post post = new Post(JsonHelper.INSTANCE.parseObject(data));
                        timeline.addOrUpdate(post);
                        presenter.getTimelineItemsLiveData().setValue(timeline);
                        holder.set("liked", Boolean.FALSE);
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.likeIcon);
                        ((TextView) holder.itemView.findViewById(R.id.post_like_count)).setText(String.valueOf(post.getCountValue()));
                        if (post.getCountValue() > 0) {
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.VISIBLE);
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setText(presenter.describeLikers(post));
                            return;
                        }
                        ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.GONE);
                    }
                });
            } else {
                presenter.getPostLikeCommentService().like(item, new ResultCallback<String>() {

                    @Override
                    public void onError(List<String> errors) {
                        ToastUtils.showToast(presenter.getActivity(), presenter.getLocaliser().getString("global.message.error"));
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.likeIcon);
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        presenter.likeInProgress = false;
                    }

                    @Override
                    public void onSuccess(String data) {
                        presenter.likeInProgress = false;
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setAlpha(1.0f);
                        JSONObject build = new JsonObjectBuilder().putString("user_id", PreferenceStore.instance.getAttendeeIdentity(presenter.getActivity(), presenter.getLevel())).putString("item_id", item.getIdentity()).build();
                        UserItem userItem = new UserItem(build);
                        // The stored record, with the flag true, is what renderMessage's findItem
                        // lookup finds on later renders.
                        presenter.getPostLikeCommentService().storeItemWithFlag(userItem, true);
                        List<Rankable2> list = presenter.getTimelineItemsLiveData().getValue();
                        TimelineList timeline = new TimelineList();
                        if (list != null) {
                            timeline = new TimelineList(list);
                        }
                        // The server's updated post supplies the new count and likers for both the
                        // list and this row.
                        Post post = new Post(JsonHelper.INSTANCE.parseObject(data));
                        timeline.addOrUpdate(post);
                        presenter.getTimelineItemsLiveData().setValue(timeline);
                        holder.set("liked", Boolean.TRUE);
                        ((TextView) holder.itemView.findViewById(R.id.post_like_count)).setText(String.valueOf(post.getCountValue()));
                        ((ImageView) holder.itemView.findViewById(R.id.post_like_icon)).setImageBitmap(presenter.unLikeIcon);
                        if (post.getCountValue() > 0) {
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.VISIBLE);
                            ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setText(presenter.describeLikers(post));
                            return;
                        }
                        ((TextView) holder.itemView.findViewById(R.id.post_like_text)).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * These getters let the static helpers and anonymous callbacks reach the presenter's
     * collaborators through the presenter they are given.
     */
    public final View getView() {
        return this.view;
    }

    public final StringResolver getLocaliser() {
        return this.localiser;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final LoungeFragment getFragment() {
        return this.fragment;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }

    /**
     * Does nothing before start(). Otherwise it posts the scroll to the main thread with a 500 ms
     * delay, so it runs after the current callback, and the list it just published, have finished.
     */
    public final void scheduleScrollToTop() {
        if (this.started) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {

                @Override
                public final void run() {
                    DordaRioPresenter.scrollToTop(DordaRioPresenter.this);
                }
            }, 500);
        }
    }

    /**
     * Position 0 is the first adapter item. Because setupList builds the layout manager reversed,
     * that item sits at the bottom edge of the list.
     */
    private static final void scrollToTop(DordaRioPresenter presenter) {
        ((RecyclerView) presenter.view.findViewById(R.id.lounge_live_wall_list)).smoothScrollToPosition(0);
    }

    /**
     * Runs its setup only on the first call, and later calls do nothing.
     */
    public void start() {
        if (!this.started) {
            this.started = true;
            // The icons are tinted before anything is bound, because every row binding reads them.
            Bitmap tintedBitmap = UiUtils.getTintedBitmap(this.activity, R.drawable.like, this.themer.getSecondaryColor());
            this.likeIcon = tintedBitmap;
            Bitmap tintedBitmap2 = UiUtils.getTintedBitmap(this.activity, R.drawable.like_filled, this.themer.getSecondaryColor());
            this.unLikeIcon = tintedBitmap2;
            setupComposerListeners();
            applyTheme();
            // Runs after applyTheme so that, when posting is refused, its disabled-chat hint and
            // loading text replace the greeting and loading texts set a moment earlier.
            applyChatPermission();
        }
    }

    public final ThemeHelper getThemer() {
        return this.themer;
    }

    public final PostFeature getPostsService() {
        return this.postsService;
    }

    public final PostsFeed getPostLikeCommentService() {
        return this.postLikeCommentService;
    }

    public final NotificationEndpoints getNotificationLikeCommentService() {
        return this.notificationLikeCommentService;
    }

    /**
     * The same LiveData instance passed to the constructor. Every change goes through setValue
     * with a new list.
     */
    public final MutableLiveData<List<Rankable2>> getTimelineItemsLiveData() {
        return this.timelineItemsLiveData;
    }
}
