/*
 * Runs a lounge screen that pairs a live post timeline, handed to a chat-style presenter, with a
 * card showing how many people have joined and up to five of their avatars. onCreate looks up the
 * Timeline and Connect features in the organisation network and builds the services and a tinted
 * icon. onLayoutReady needs all of those: it creates and starts the presenter over a shared
 * LiveData list, fetches login stats and registers for timeline events. Events can arrive off the
 * main thread, so they are re-posted to the UI thread and merged into the list the presenter was
 * given. Tapping the card opens the attendees screen when Connect is present and not hidden.
 */
package app.lounge;

import imaging.ImageLoader;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;

import avatars.AvatarLoader;
import kotlin.jvm.internal.Intrinsics;
import app.config.OrganisationLevel;
import app.events2.RefreshAction;
import app.feature.Callback;
import app.feature.ConnectRepository;
import app.feature.NotificationEndpoints;
import app.feature.OrganisationRepository;
import app.feature.PostFeature;
import app.feature.PostsFeed;
import app.feature.TimelineFeature;
import app.feature.UserService;
import app.feed2.PostConfig;
import app.json.JsonHelper;
import app.collections.CollectionUtils2;
import app.dordario.DordaRioPresenter;
import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.LevelBundleKt;
import app.util.UiUtils;
import app.views.ViewIds;

import com.google.gson.JsonElement;
import com.hosopy.actioncable.Channel;
import com.hosopy.actioncable.Subscription;

import io.aida.plato.activities.lannelix.lounge.AttendeesModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.models.Network;
import io.aida.plato.models.LoginStats;
import io.aida.plato.models.Post;
import io.aida.plato.models.Rankable2;
import io.aida.plato.models.TimelineList;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import profile.dialog.ProfileDialog;

/**
 * Fields that fail with an uninitialized-property exception when null are filled in onCreate and
 * must be set before onLayoutReady or applyTheme runs.
 */
public final class LoungeFragment extends BaseStarterFragment {
    /**
     * Source of real-time timeline events; subscribeTimeline registers nothing while this is null.
     */
    private Subscription subscription;
    private DordaRioPresenter loungeSectionChat;
    /**
     * Built from the Timeline feature's config in onCreate and passed to the presenter.
     */
    private PostConfig timelineConfig;
    private NotificationEndpoints notificationLikeCommentService;
    private PostFeature postsService;
    private PostsFeed postLikeCommentService;
    private TimelineFeature timelineService;
    /**
     * May stay null when the network has no Connect feature; the click handler and applyTheme both
     * check this before using it.
     */
    private Feature connectFeature;
    private OrganisationRepository organisationsService;
    /**
     * Must be non-null after onCreate: every service id and subscribeTimeline read its id through
     * non-null checks.
     */
    private Feature timelineFeature;
    /**
     * Tinted in onCreate; applyTheme throws if it is still unset.
     */
    private Bitmap attendeeMoreIcon;
    /**
     * List shared with the presenter. handleTimelineEvent replaces its value with a merged copy
     * instead of editing it in place.
     */
    private MutableLiveData<List<Rankable2>> attendeesLiveData = new MutableLiveData<>();
    /**
     * One instance reused for all five avatar slots.
     */
    private final AvatarLoader imageLoader = new AvatarLoader();

    /**
     * Static accessor so the anonymous stats callback can reach the private loader.
     */
    public static final AvatarLoader accessImageLoader(LoungeFragment loungeFragment) {
        return loungeFragment.imageLoader;
    }

    /**
     * Static accessor so the anonymous stats callback can reach the localiser.
     */
    public static final StringResolver accessLocaliser(LoungeFragment loungeFragment) {
        return loungeFragment.getLocaliser();
    }

    /**
     * Click handler for the joined-attendees card, passed the fragment explicitly because it is
     * static.
     */
    private static final void openAttendeesModal(LoungeFragment loungeFragment, View view) {
        Intrinsics.checkNotNullParameter(loungeFragment, "this$0");
        Feature feature = loungeFragment.connectFeature;
        // With no Connect feature, or a hidden one, the tap is ignored and nothing opens.
        if (feature != null && !feature.isHidden()) {
            Intent intent = new Intent(loungeFragment.getContext(), (Class<?>) AttendeesModalActivity.class);
            // The modal receives the current organisation level and a localized title under the
            // "title" extra.
            new IntentExtrasBuilder(intent).putLevel(loungeFragment.getLevel()).putString("title", loungeFragment.getLocaliser().getString("lounge.labels.attendees")).applyExtras();
            loungeFragment.requireActivity().startActivity(intent);
        }
    }

    /**
     * Builds the feature-scoped channel description, then attaches the event handler to the
     * existing subscription.
     */
    private final void subscribeTimeline() {
        Channel channel = new Channel("TimelineChannel");
        Feature feature = this.timelineFeature;
        Intrinsics.checkNotNull(feature);
        String id = feature.getId();
        Intrinsics.checkNotNull(id);
        channel.addParam("feature_id", id);
        // Without a subscription the method returns and no events are delivered.
        Subscription subscription = this.subscription;
        if (subscription == null) {
            return;
        }
        // Each received element goes through onTimelineEvent, which moves it to the UI thread.
        subscription.onReceived(jsonElement -> onTimelineEvent(this, jsonElement));
    }

    /**
     * If the fragment is no longer attached (getActivity() is null), the event is dropped.
     */
    private static void onTimelineEvent(LoungeFragment loungeFragment, final JsonElement jsonElement) {
        Intrinsics.checkNotNullParameter(loungeFragment, "this$0");
        Activity activity = loungeFragment.getActivity();
        if (activity != null) {
            // LiveData.setValue and the presenter's scrolling both need the main thread, so
            // handling is posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    LoungeFragment.handleTimelineEvent(jsonElement, loungeFragment);
                }
            });
        }
    }

    /**
     * Parses the event as a Post and merges it into the shared list, asking the presenter to
     * scroll to the top when the merge reports true.
     */
    private static void handleTimelineEvent(JsonElement jsonElement, LoungeFragment loungeFragment) {
        Intrinsics.checkNotNullParameter(loungeFragment, "this$0");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        // The element must be a JSON object; getAsJsonObject throws for any other kind of element.
        String jsonElement2 = jsonElement.getAsJsonObject().toString();
        Intrinsics.checkNotNullExpressionValue(jsonElement2, "it.asJsonObject.toString()");
        Post post = new Post(jsonHelper.parseObject(jsonElement2));
        // The post's user is read without a null check, so a post with no user fails here.
        User2 currentUser = loungeFragment.getUserService().currentUser();
        // Only posts from other users are merged in, and only while someone is signed in
        if (currentUser == null || Intrinsics.areEqual(currentUser.getId(), post.getUser().getId())) {
            return;
        }
        // Starts from an empty list when the LiveData has no value yet, so the first event still
        // produces a one-item list.
        TimelineList timelineList = new TimelineList();
        List<Rankable2> e = loungeFragment.attendeesLiveData.getValue();
        if (e != null) {
            timelineList = new TimelineList(e);
        }
        // The merged list is always published, even when addOrUpdate returns false, so the
        // presenter's list reflects updates to existing posts too.
        boolean addOrUpdate = timelineList.addOrUpdate(post);
        loungeFragment.attendeesLiveData.setValue(timelineList);
        // The scroll is requested only when addOrUpdate reports true.
        if (addOrUpdate) {
            DordaRioPresenter dordaRioPresenter = loungeFragment.loungeSectionChat;
            if (dordaRioPresenter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("loungeSectionChat");
                throw null;
            }
            dordaRioPresenter.scheduleScrollToTop();
        }
    }

    /**
     * Fetches login stats and fills the joined-attendees card; callers need organisationsService
     * to be set first, or this throws.
     */
    private final void loadJoinedAttendees() {
        OrganisationRepository organisationRepository = this.organisationsService;
        if (organisationRepository != null) {
            organisationRepository.fetchStats(new Callback<LoginStats>() {
                @Override
                public void onSuccess(LoginStats loginStats) {
                    Intrinsics.checkNotNullParameter(loginStats, "data");
                    // The callback can arrive after the view is gone, so views are touched only
                    // while the fragment reports ready.
                    if (LoungeFragment.this.isReady()) {
                        View view = LoungeFragment.this.getView();
                        // Stays null unless the fifth-slot lookup below finds a view.
                        View fifthAvatar = null;
                        ((AvatarView) (view == null ? null : view.findViewById(ViewIds.avatar_1))).setVisibility(View.GONE);
                        View view3 = LoungeFragment.this.getView();
                        ((AvatarView) (view3 == null ? null : view3.findViewById(ViewIds.avatar_2))).setVisibility(View.GONE);
                        View view4 = LoungeFragment.this.getView();
                        ((AvatarView) (view4 == null ? null : view4.findViewById(ViewIds.avatar_3))).setVisibility(View.GONE);
                        View view5 = LoungeFragment.this.getView();
                        ((AvatarView) (view5 == null ? null : view5.findViewById(ViewIds.avatar_4))).setVisibility(View.GONE);
                        View view6 = LoungeFragment.this.getView();
                        ((AvatarView) (view6 == null ? null : view6.findViewById(ViewIds.avatar_5))).setVisibility(View.GONE);
                        View view7 = LoungeFragment.this.getView();
                        ((TextView) (view7 == null ? null : view7.findViewById(ViewIds.joined_attendees_count))).setText(loginStats.getLoginCount() + " " + LoungeFragment.accessLocaliser(LoungeFragment.this).getString("lounge.labels.people_joined"));
                        // All five slots were hidden above, so each check shows one more: with 3
                        // top logins, slots 1 to 3 become visible and slots 4 and 5 stay gone;
                        // with 0, only the count text changes.
                        if (loginStats.getTopLogins().size() >= 1) {
                            View view8 = LoungeFragment.this.getView();
                            ((AvatarView) (view8 == null ? null : view8.findViewById(ViewIds.avatar_1))).setVisibility(View.VISIBLE);
                            ImageLoader loader = LoungeFragment.accessImageLoader(LoungeFragment.this);
                            View view9 = LoungeFragment.this.getView();
                            loader.loadAvatar((AvatarView) (view9 == null ? null : view9.findViewById(ViewIds.avatar_1)), loginStats.getTopLogins().get(0).getPhotoUrl(), loginStats.getTopLogins().get(0).getFirstName());
                        }
                        if (loginStats.getTopLogins().size() >= 2) {
                            View view10 = LoungeFragment.this.getView();
                            ((AvatarView) (view10 == null ? null : view10.findViewById(ViewIds.avatar_2))).setVisibility(View.VISIBLE);
                            ImageLoader loader2 = LoungeFragment.accessImageLoader(LoungeFragment.this);
                            View view11 = LoungeFragment.this.getView();
                            loader2.loadAvatar((AvatarView) (view11 == null ? null : view11.findViewById(ViewIds.avatar_2)), loginStats.getTopLogins().get(1).getPhotoUrl(), loginStats.getTopLogins().get(1).getFirstName());
                        }
                        if (loginStats.getTopLogins().size() >= 3) {
                            View view12 = LoungeFragment.this.getView();
                            ((AvatarView) (view12 == null ? null : view12.findViewById(ViewIds.avatar_3))).setVisibility(View.VISIBLE);
                            ImageLoader loader3 = LoungeFragment.accessImageLoader(LoungeFragment.this);
                            View view13 = LoungeFragment.this.getView();
                            loader3.loadAvatar((AvatarView) (view13 == null ? null : view13.findViewById(ViewIds.avatar_3)), loginStats.getTopLogins().get(2).getPhotoUrl(), loginStats.getTopLogins().get(2).getFirstName());
                        }
                        if (loginStats.getTopLogins().size() >= 4) {
                            View view14 = LoungeFragment.this.getView();
                            ((AvatarView) (view14 == null ? null : view14.findViewById(ViewIds.avatar_4))).setVisibility(View.VISIBLE);
                            ImageLoader loader4 = LoungeFragment.accessImageLoader(LoungeFragment.this);
                            View view15 = LoungeFragment.this.getView();
                            loader4.loadAvatar((AvatarView) (view15 == null ? null : view15.findViewById(ViewIds.avatar_4)), loginStats.getTopLogins().get(3).getPhotoUrl(), loginStats.getTopLogins().get(3).getFirstName());
                        }
                        // Slot 5 is reached only with at least five top logins; entries beyond the
                        // fifth are never shown.
                        if (loginStats.getTopLogins().size() >= 5) {
                            View view16 = LoungeFragment.this.getView();
                            ((AvatarView) (view16 == null ? null : view16.findViewById(ViewIds.avatar_5))).setVisibility(View.VISIBLE);
                            ImageLoader loader5 = LoungeFragment.accessImageLoader(LoungeFragment.this);
                            View view17 = LoungeFragment.this.getView();
                            if (view17 != null) {
                                fifthAvatar = view17.findViewById(ViewIds.avatar_5);
                            }
                            loader5.loadAvatar((AvatarView) fifthAvatar, loginStats.getTopLogins().get(4).getPhotoUrl(), loginStats.getTopLogins().get(4).getFirstName());
                        }
                    }
                }

                // Errors are ignored, so the card keeps whatever it showed before the fetch.
                @Override
                public void onError(List<String> list) {
                }
            });
        } else {
            // Reached only when onCreate has not run or did not set the repository.
            Intrinsics.throwUninitializedPropertyAccessException("organisationsService");
            throw null;
        }
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.lannelix_lounge;
    }

    /**
     * Styles the joined card and its count text, sets the tinted "more" icon, and hides that icon
     * when Connect is hidden.
     */
    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        View view = getView();
        View findViewById = view == null ? null : view.findViewById(ViewIds.joined_attendees_container);
        // The container must exist in the layout; a null lookup fails this check before any
        // styling happens.
        Intrinsics.checkNotNullExpressionValue(findViewById, "joined_attendees_container");
        List list = CollectionUtils2.emptyList();
        View view3 = getView();
        themer.styleCard(findViewById, list, CollectionUtils2.listOf(view3 == null ? null : view3.findViewById(ViewIds.joined_attendees_count)));
        View view4 = getView();
        ((CardView) (view4 == null ? null : view4.findViewById(ViewIds.joined_attendees_container))).setCardBackgroundColor(getThemer().getBackgroundColor());
        View view5 = getView();
        ImageView imageView = (ImageView) (view5 == null ? null : view5.findViewById(ViewIds.attendees_more));
        Bitmap bitmap = this.attendeeMoreIcon;
        // attendeeMoreIcon is set in onCreate, so this only throws if theming runs before
        // creation.
        if (bitmap == null) {
            Intrinsics.throwUninitializedPropertyAccessException("attendeeMoreIcon");
            throw null;
        }
        imageView.setImageBitmap(bitmap);
        // A hidden Connect feature removes the icon, matching the click handler, which opens
        // nothing in that case.
        Feature feature = this.connectFeature;
        if (feature != null && feature.isHidden()) {
            View view6 = getView();
            ((ImageView) (view6 == null ? null : view6.findViewById(ViewIds.attendees_more))).setVisibility(View.GONE);
        }
    }

    /**
     * Only the card is clickable; the handler decides whether anything opens.
     */
    @Override
    public void bindViews() {
        View view = getView();
        ((CardView) (view == null ? null : view.findViewById(ViewIds.joined_attendees_container))).setOnClickListener(clicked -> openAttendeesModal(this, clicked));
    }

    /**
     * Throws an uninitialized-property exception naming the first missing service, checked in the
     * order timelineConfig, timelineService, postsService, postLikeCommentService,
     * notificationLikeCommentService.
     */
    @Override
    protected void onLayoutReady() {
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        OrganisationLevel level = getLevel();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        ThemeHelper themer = getThemer();
        StringResolver localiser = getLocaliser();
        PostConfig postConfig = this.timelineConfig;
        if (postConfig != null) {
            UserService userService = getUserService();
            TimelineFeature timelineFeature = this.timelineService;
            if (timelineFeature != null) {
                PostFeature postFeature = this.postsService;
                if (postFeature != null) {
                    PostsFeed postsFeed = this.postLikeCommentService;
                    if (postsFeed != null) {
                        NotificationEndpoints notificationEndpoints = this.notificationLikeCommentService;
                        if (notificationEndpoints != null) {
                            this.loungeSectionChat = new DordaRioPresenter(requireActivity, this, level, requireView, themer, localiser, postConfig, userService, timelineFeature, postFeature, postsFeed, notificationEndpoints, this.attendeesLiveData);
                            // The presenter is started before events are hooked, so
                            // scheduleScrollToTop in handleTimelineEvent has a presenter to call.
                            this.loungeSectionChat.start();
                            // Stats loading and event registration run once per layout; each call
                            // to onLayoutReady creates a new presenter and repeats them.
                            loadJoinedAttendees();
                            subscribeTimeline();
                            showTooltipIfNeeded();
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("notificationLikeCommentService");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("postLikeCommentService");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("postsService");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("timelineService");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("timelineConfig");
        throw null;
    }

    public void onHidden() {
    }

    /**
     * Opens the profile dialog for a user, provided the fragment is attached to an activity.
     */
    public void showUserSheet(User2 user2) {
        FragmentManager supportFragmentManager;
        Intrinsics.checkNotNullParameter(user2, "user");
        FragmentActivity activity = getActivity();
        if (activity != null && (supportFragmentManager = activity.getSupportFragmentManager()) != null) {
            ProfileDialog profileDialog = new ProfileDialog();
            Bundle bundle = new Bundle();
            LevelBundleKt.putLevel(bundle, getLevel());
            // The user is passed as its toString() text under "user", so the dialog must be able
            // to read that form back.
            bundle.putString("user", user2.toString());
            profileDialog.setArguments(bundle);
            profileDialog.setup();
            // The user's id is the fragment tag, which is how the manager can find this dialog
            // later.
            profileDialog.show(supportFragmentManager, user2.getId());
        }
    }

    public void onShown() {
    }

    @Override
    public void refresh(RefreshAction refreshAction) {
    }

    @Override
    public void cleanUp() {
    }

    /**
     * Resolves features from the organisation network, then builds every service for the current
     * level; all of them read the Timeline feature's id.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        OrganisationLevel level = getLevel();
        // A fresh repository is used here only to read the network; the one stored in
        // organisationsService is built separately below.
        Network d = new OrganisationRepository(requireActivity, level).getNetwork();
        this.timelineFeature = d.getFeatureByType("Timeline");
        this.connectFeature = d.getFeatureByType("Connect");
        Feature feature0 = this.timelineFeature;
        // A network without a Timeline feature fails here, before any service is created.
        Intrinsics.checkNotNull(feature0);
        JsonConfig config = feature0.getConfig();
        // The PostConfig wraps the Timeline feature's JSON config and is later handed to the
        // presenter.
        this.timelineConfig = new PostConfig(config);
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
        Feature feature = this.timelineFeature;
        Intrinsics.checkNotNull(feature);
        String id = feature.getId();
        Intrinsics.checkNotNull(id);
        OrganisationLevel timelineLevel = getLevel();
        // TimelineFeature, PostFeature and PostsFeed are all scoped to the same Timeline feature
        // id; PostsFeed takes the level before the id.
        this.timelineService = new TimelineFeature(requireActivity2, id, timelineLevel);
        FragmentActivity requireActivity3 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity3, "requireActivity()");
        Feature feature2 = this.timelineFeature;
        Intrinsics.checkNotNull(feature2);
        String id2 = feature2.getId();
        Intrinsics.checkNotNull(id2);
        OrganisationLevel postsLevel = getLevel();
        this.postsService = new PostFeature(requireActivity3, id2, postsLevel);
        FragmentActivity requireActivity4 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity4, "requireActivity()");
        OrganisationLevel postsFeedLevel = getLevel();
        Feature feature3 = this.timelineFeature;
        Intrinsics.checkNotNull(feature3);
        String id3 = feature3.getId();
        Intrinsics.checkNotNull(id3);
        this.postLikeCommentService = new PostsFeed(requireActivity4, postsFeedLevel, id3);
        FragmentActivity requireActivity5 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity5, "requireActivity()");
        OrganisationLevel notificationsLevel = getLevel();
        this.notificationLikeCommentService = new NotificationEndpoints(requireActivity5, notificationsLevel);
        FragmentActivity requireActivity6 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity6, "requireActivity()");
        Feature feature4 = this.connectFeature;
        // The Connect repository is built only when the network has a Connect feature; a null
        // feature skips it without error.
        if (feature4 != null) {
            String id4 = feature4.getId();
            Intrinsics.checkNotNull(id4);
            OrganisationLevel connectLevel = getLevel();
            new ConnectRepository(requireActivity6, id4, connectLevel);
        }
        FragmentActivity requireActivity7 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity7, "requireActivity()");
        OrganisationLevel organisationsLevel = getLevel();
        // This repository feeds loadJoinedAttendees; without it onLayoutReady's stats fetch
        // throws.
        this.organisationsService = new OrganisationRepository(requireActivity7, organisationsLevel);
        // The "more" icon is tinted with the theme's text-on-card color passed through adjustAlpha
        // with 0.1f, and applyTheme applies the result.
        Bitmap e = UiUtils.setIconColor(requireActivity(), R.drawable.faqs_more, UiUtils.adjustAlpha(getThemer().getTextOnCardColor(), 0.1f));
        Intrinsics.checkNotNullExpressionValue(e, "setIconColor(requireActivity(), R.drawable.faqs_more, Display.adjustAlpha(themer.textOnCardColor, 0.1f))");
        this.attendeeMoreIcon = e;
    }
}
