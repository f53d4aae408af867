/*
 * Shows a chat feature's conversations, or a list of other users to start a chat with when there
 * are none. onCreate resolves the feature from the cached organisation and builds the repository,
 * user service and ChatConfig; onLayoutReady then loads conversations for a logged-in user or
 * shows a login prompt. Loaded conversations go into a ConversationsAdapter, while an empty result
 * outside the event-home platform switches to a UserListAdapter, and the showingUsers flag records
 * which is on screen so search text reaches the right adapter. A background sync and EventBus
 * updates refresh the list, with EventBus registration tied to the view's lifetime.
 */
package io.aida.plato.activities.chats;
import views.ViewIds;

import agency.tango.android.avatarview.views.AvatarView;

import app.base.LevelEvent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import services.Callback;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.feature.ConversationRepository;
import app.feature.FragmentGuard;

import com.google.android.material.appbar.AppBarLayout;

import app.util.IntentExtrasBuilder;
import app.util.AuthGuard;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.Feature;
import io.aida.plato.models.ItemCatalog;
import io.aida.plato.models.Organisation;
import io.aida.plato.models.UserList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.recycler.RecyclerUtils;

import app.search.SearchBar;
import app.search.SearchCallback;

import app.ui.base.BaseStarterFragment;

import java.util.List;

import kotlin.collections.CollectionsKt;

import de.greenrobot.event.EventBus;

import app.config.AppConfig;


public final class ConversationsFragment extends BaseStarterFragment {
    private ConversationRepository conversationsService;
    private SearchBar searchHelper;
    private UserListAdapter messagesAdapter;
    private String featureId;
    /**
     * True while users are shown instead of conversations; the search callback in bindViews uses
     * it to pick which adapter to filter.
     */
    private boolean showingUsers;
    private ChatConfig chatConfig;

    /**
     * Starts as an empty catalog so the isEmpty and equals checks in callbacks work before the
     * first load; each loaded result replaces it.
     */
    private ItemCatalog conversations = new ItemCatalog();
    private ConversationsAdapter conversationsAdapter;
    /**
     * The user list last shown; handleNoConversations compares a fresh fetch against it to skip a
     * reload when nothing changed.
     */
    private UserList users = new UserList();

    /**
     * Called from showConversationsContent and again whenever fetchConversations finds changed
     * data. The callback ignores isCachedResult, so any delivered result, cached or not, rebuilds
     * the list.
     */
    private final void loadConversations() {
        conversationsService.loadConversationsAsync(new FragmentGuard<ItemCatalog>(this) {
            @Override
            protected void onFragmentReady(boolean isCachedResult, ItemCatalog data) {
                ConversationsFragment.this.conversations = data;

                // On the event-home platform an empty result still takes the conversation branch,
                // showing an empty list with the new-conversation button hidden, instead of
                // switching to the user list.
                if (conversations.isEmpty() && !AppConfig.INSTANCE.isEventHomePlatform()) {
                    handleNoConversations();
                } else {
                    showingUsers = false;

                    if (AppConfig.INSTANCE.isEventHomePlatform()) {
                        ((FloatingActionButton) getView().findViewById(ViewIds.new_conversation_button)).setVisibility(View.GONE);
                    } else {
                        ((FloatingActionButton) getView().findViewById(ViewIds.new_conversation_button)).setVisibility(View.VISIBLE);
                    }
                    ((RelativeLayout) getView().findViewById(ViewIds.new_group_conversation_card)).setVisibility(View.GONE);
                    // Each load builds a new layout manager and adapter; updateConversation later
                    // works on whichever adapter was created last.
                    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                    conversationsAdapter = new ConversationsAdapter(ConversationsFragment.this.requireActivity(), ConversationsFragment.this.conversations, ConversationsFragment.this.getLevel());
                    ((RecyclerView) getView().findViewById(ViewIds.conversations_list)).setLayoutManager(layoutManager);
                    ((RecyclerView) getView().findViewById(ViewIds.conversations_list)).setHasFixedSize(true);
                    ((RecyclerView) getView().findViewById(ViewIds.conversations_list)).setAdapter(wrapAdapter(conversationsAdapter));
                    RecyclerUtils.disableChangeAnimations((RecyclerView) getView().findViewById(ViewIds.conversations_list));
                }
            }
        });
    }

    /**
     * Shows users in two steps: requestUsersWithPermission loads the list at once, then fetchUsers
     * gets a fresh one, and if that differs from the users on screen while there are still no
     * conversations, the list is loaded again.
     */
    private final void handleNoConversations() {
        ((FloatingActionButton) getView().findViewById(ViewIds.new_conversation_button)).setVisibility(View.GONE);
        ((RelativeLayout) getView().findViewById(ViewIds.new_group_conversation_card)).setVisibility(View.VISIBLE);
        requestUsersWithPermission();

        conversationsService.fetchUsers(new Callback<UserList>() {
            @Override
            public void onError(List<String> list) {
                ToastUtils.showToast(getActivity(), getLocaliser().getString("chat.message.load_users_failed"));
            }

            @Override
            public void onSuccess(UserList data) {
                // isReady is checked first because the callback can arrive after the fragment has
                // left the screen; comparing with users avoids rebuilding an unchanged list.
                if (isReady() && conversations.isEmpty() && !data.equals(users)) {
                    requestUsersWithPermission();
                }
            }
        });
    }

    private final void requestUsersWithPermission() {
        // The load runs only through AuthGuard.ifLoggedIn for this fragment's level.
        AuthGuard.ifLoggedIn(getActivity(), getLevel(), () -> loadUsersAndShowList(ConversationsFragment.this));
    }

    /**
     * The callback rechecks readiness and that conversations are still empty, so a conversation
     * list that arrived in the meantime is not replaced by users.
     */
    private static final void loadUsersAndShowList(ConversationsFragment fragment) {
        fragment.conversationsService.loadUsersAsync(new Callback<UserList>() {
            @Override
            public void onSuccess(UserList data) {
                if (fragment.isReady() && fragment.conversations.isEmpty()) {
                    fragment.showingUsers = true;

                    // The current user is left out of the list of people to chat with
                    data.removeUsers(new UserList(CollectionsKt.listOf(fragment.getUserService().currentUser())));
                    fragment.users = data;

                    fragment.messagesAdapter = new UserListAdapter(fragment.requireActivity(), fragment.users, fragment.getLevel(), null, true);

                    ((RecyclerView) fragment.getView().findViewById(ViewIds.conversations_list)).setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
                    ((RecyclerView) fragment.getView().findViewById(ViewIds.conversations_list)).setHasFixedSize(true);
                    ((RecyclerView) fragment.getView().findViewById(ViewIds.conversations_list)).setAdapter(fragment.wrapAdapter(fragment.messagesAdapter));
                }
            }

            @Override
            public void onError(List<String> list) {
            }
        });
    }

    @Override
    protected void onLayoutReady() {
        // Chooses between the conversation view and the login prompt once the layout exists, since
        // both branches look up views.
        AuthGuard.runWhenLoggedInElse(getActivity(), getLevel(),
                () -> showConversationsContent(ConversationsFragment.this),
                () -> showErrorContent(ConversationsFragment.this));
    }

    /**
     * Syncs conversations and reloads the list only when the synced catalog differs from the one
     * shown; errors show a toast only while the fragment is ready.
     */
    private final void fetchConversations() {
        conversationsService.syncConversations(new ResultCallback<ItemCatalog>() {
            @Override
            public void onError(List<String> list) {
                if (isReady()) {
                    ToastUtils.showToast(getActivity(), getLocaliser().getString("chat.conversations.load_error"));
                }
            }

            @Override
            public void onSuccess(ItemCatalog data) {
                if (isReady() && !conversations.equals(data)) {
                    loadConversations();
                }
            }
        });
    }

    @Override
    protected void bindViews() {
        searchHelper = new SearchBar();
        searchHelper.bind(getActivity(), requireView(), getThemer(), false, null, new SearchCallback() {
            @Override
            protected void onSearchOpened() {
            }

            @Override
            protected void onSearchClosed() {
                // Closing search clears the filter by sending empty text through the same path as
                // typing.
                onTextChanged("");
            }

            @Override
            protected void onTextChanged(String s) {
                if (!showingUsers) {
                    // These null checks cover text that arrives before a load has built an
                    // adapter.
                    if (conversationsAdapter != null) {
                        conversationsAdapter.filterConversations(s);
                    }
                } else {
                    if (messagesAdapter != null) {
                        messagesAdapter.filterUsers(s);
                    }
                }
            }
        });
        ((FloatingActionButton) getView().findViewById(ViewIds.new_conversation_button)).setOnClickListener(view -> onStartConversationClicked(ConversationsFragment.this, view));
        ((TextView) getView().findViewById(ViewIds.new_group_conversation_text)).setOnClickListener(view -> onNewGroupClicked(ConversationsFragment.this, view));

        // chatConfig stays null when onCreate found no feature, and then the group card is hidden;
        // loadConversations and handleNoConversations later set this card's visibility again
        // without reading chatConfig.
        if (chatConfig != null && chatConfig.isGroupChatAllowed()) {
            ((RelativeLayout) getView().findViewById(ViewIds.new_group_conversation_card)).setVisibility(View.VISIBLE);
        } else {
            ((RelativeLayout) getView().findViewById(ViewIds.new_group_conversation_card)).setVisibility(View.GONE);
        }

        ((Button) getView().findViewById(ViewIds.login_button)).setOnClickListener(view -> onSendMessageClicked(ConversationsFragment.this, view));
    }

    /**
     * Both launch handlers pass the level and feature id to their modal and start nothing when the
     * fragment has no activity.
     */
    private static final void onStartConversationClicked(ConversationsFragment fragment, View view) {
        Intent intent = new Intent(fragment.getContext(), StartConversationModalActivity.class);
        IntentExtrasBuilder intentExtrasBuilder = new IntentExtrasBuilder(intent).putLevel(fragment.getLevel());
        intentExtrasBuilder.putString("feature_id", fragment.featureId).applyExtras();
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    private static final void onNewGroupClicked(ConversationsFragment fragment, View view) {
        Intent intent = new Intent(fragment.getContext(), NewGroupConversationModalActivity.class);
        IntentExtrasBuilder intentExtrasBuilder = new IntentExtrasBuilder(intent).putLevel(fragment.getLevel());
        intentExtrasBuilder.putString("feature_id", fragment.featureId).applyExtras();
        Activity activity = fragment.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    /**
     * Used by the login button; posts a LevelEvent with this fragment's level on the default
     * EventBus for other subscribers to act on.
     */
    private static final void onSendMessageClicked(ConversationsFragment fragment, View view) {
        EventBus.getDefault().post(new LevelEvent(fragment.getLevel()));
    }

    /**
     * Logged-in path: hides the login prompt and starts loading conversations.
     */
    private static final void showConversationsContent(ConversationsFragment fragment) {
        ((RelativeLayout) fragment.getView().findViewById(ViewIds.login_container)).setVisibility(View.GONE);
        fragment.loadConversations();
        fragment.showTooltipIfNeeded();
    }

    /**
     * Logged-out path: hides the list and the new-conversation button and shows the login
     * container; both paths end by showing the tooltip if needed.
     */
    private static final void showErrorContent(ConversationsFragment fragment) {
        ((FloatingActionButton) fragment.getView().findViewById(ViewIds.new_conversation_button)).setVisibility(View.GONE);
        ((RelativeLayout) fragment.getView().findViewById(ViewIds.content_container)).setVisibility(View.INVISIBLE);
        ((RelativeLayout) fragment.getView().findViewById(ViewIds.login_container)).setVisibility(View.VISIBLE);
        fragment.showTooltipIfNeeded();
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void applyTheme() {
        getThemer().styleCardWithText(requireView(), CollectionsKt.emptyList(), CollectionsKt.emptyList());
        getThemer().styleCardWithAccentText(getView().findViewById(R.id.new_group_conversation_card), CollectionsKt.emptyList(), CollectionsKt.listOf(getView().findViewById(R.id.new_group_conversation_text)));
        ((FloatingActionButton) getView().findViewById(ViewIds.new_conversation_button)).setColorNormal(getThemer().getSecondaryColor());

        // Resources are passed as null when the fragment has no activity. The plus icon is tinted
        // with the primary text color, while the button and group avatar use the secondary color.
        Activity activity = getActivity();
        ((FloatingActionButton) getView().findViewById(ViewIds.new_conversation_button)).setIconDrawable(
                new BitmapDrawable(
                        activity == null ? null : activity.getResources(),
                        UiUtils.getTintedBitmap(
                                getActivity(), R.drawable.plus_black, getThemer().getPrimaryTextColor()
                        )
                )
        );
        ((AvatarView) getView().findViewById(ViewIds.new_group_conversation_avatar)).setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.groups_selected, getThemer().getSecondaryColor()));
        ((TextView) getView().findViewById(R.id.new_group_conversation_text)).setText(getLocaliser().getString("chats.labels.new_group"));
        ((CardView) getView().findViewById(ViewIds.card_view)).setElevation(0);
        ((AppBarLayout) getView().findViewById(ViewIds.app_bar)).setElevation(0);
        getThemer().styleFilledButtons(CollectionsKt.listOf(getView().findViewById(R.id.login_button)));
        ((Button) getView().findViewById(R.id.login_button)).setText(getLocaliser().getString("login.action"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // feature_id must be present in the arguments; it is used for the feature lookup below and
        // forwarded to both modals launched from this screen.
        Bundle bundle = getArguments();
        String string = bundle.getString("feature_id");
        this.featureId = string;

        // The repository and user service are created here, before the layout and content
        // callbacks that use them.
        conversationsService = new ConversationRepository(requireActivity(), getLevel());

        setUserService(new UserService(requireActivity(), getLevel()));

        // The feature is looked up in the organisation cached for this level.
        Organisation organisation = getLevel().openCache(requireActivity()).getCachedOrganisation();
        Feature feature = organisation.getFeatureById(featureId);
        if (feature != null) {
            chatConfig = new ChatConfig(feature.getConfig());
        } else {
            // The chat feature no longer exists, so the screen is closed
            Activity activity = getActivity();
            // chatConfig stays null on this path, which bindViews handles by hiding the group
            // card.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated, so events are received only while the view
        // exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus calls this method for each ConversationIdHolder event; the update is posted to the
     * main looper so the adapter is only touched on the main thread.
     */
    public final void onEvent(ConversationIdHolder event) {
        new Handler(Looper.getMainLooper()).post(() -> updateConversation(ConversationsFragment.this, event));
    }

    /**
     * Looks up the conversation by id in the repository; nothing happens if it is unknown or no
     * conversation adapter has been built yet, as while users are shown.
     */
    private static final void updateConversation(ConversationsFragment fragment, ConversationIdHolder event) {
        ConversationRepository conversationRepository = fragment.conversationsService;
        Conversation conversation = conversationRepository.getConversation(event.getConversationId());
        if (conversation != null) {
            ConversationsAdapter conversationsAdapter = fragment.conversationsAdapter;
            if (conversationsAdapter != null) {
                conversationsAdapter.updateConversation(conversation);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onContentShown() {
        // Each time content is shown to a logged-in user, onRetry runs a sync of conversations.
        AuthGuard.ifLoggedIn(getActivity(), getLevel(), () -> onRetry());
    }

    private final void onRetry() {
        fetchConversations();
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.conversations;
    }
}
