/*
 * Lets the user pick participants for a group conversation from a searchable list, either for a
 * new group or for an existing conversation passed as JSON in the conversation argument. loadUsers
 * fetches users, drops the current user and any existing members, and binds a
 * SelectableUsersAdapter over that list and the shared selectedUsers. Selection changes arrive as
 * UserAddedEvent and UserRemovedEvent through the default EventBus, which is registered from
 * onViewCreated to onDestroyView, and each change rebuilds the horizontal strip of selected users.
 * On submit, an existing conversation gets addUsers; otherwise the chosen ids are comma-joined and
 * sent with feature_id to CreateGroupConversationModalActivity.
 */
package io.aida.plato.activities.chats;
import views.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.config.OrganisationLevel;
import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.search.SearchBar;
import app.search.SearchCallback;
import app.feature.ConversationRepository;
import app.feature.ResultCallback;
import app.feature.UserService;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

import java.util.List;

import de.greenrobot.event.EventBus;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class NewGroupConversationFragment extends BaseStarterFragment {
    private SelectableUsersAdapter adapter;
    /**
     * Set only when the conversation argument is present; when set, submit adds users to this
     * conversation instead of starting a new group.
     */
    private Conversation conversation;
    private String featureId;
    /**
     * One instance shared with both adapters and changed in place by the two onEvent handlers.
     */
    private UserList selectedUsers = new UserList();
    private SelectedUsersAdapter selectedAdapter;
    private ConversationRepository conversationsService;
    /**
     * Created once in onCreate and reused for the users list on every loadUsers call.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Candidate users once loadUsers has removed the current user and any existing members.
     */
    private UserList users = new UserList();
    private SearchBar searchHelper;

    @Override
    protected int contentLayoutId() {
        return R.layout.new_group_conversation;
    }

    @Override
    protected void onViewInflated() {
        View view = getView();
        RecyclerUtils.disableChangeAnimations((RecyclerView) (view == null ? null : view.findViewById(ViewIds.chat_users_scroll_view)));
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Registering here lets the onEvent methods receive selection events until onDestroyView
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void applyTheme() {
        ThemeHelper themeHelper = getThemer();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        themeHelper.styleCardWithText(requireView, CollectionsKt.emptyList(), CollectionsKt.emptyList());
        ((FloatingActionButton) getView().findViewById(ViewIds.okbutton)).setColorNormal(getThemer().getSecondaryColor());
        ((FloatingActionButton) getView().findViewById(ViewIds.okbutton)).setIconDrawable(new BitmapDrawable(getActivity() == null ? null : getActivity().getResources(), UiUtils.getTintedBitmap(getActivity(), R.drawable.next_black, getThemer().getPrimaryTextColor())));
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so no events reach the fragment after its
        // view is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    protected void onLayoutReady() {
        // Starts the first user load; the list stays empty until loadUsersAsync answers.
        this.loadUsers();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        String str = arguments.getString("feature_id");
        // feature_id is required and kept, because submit forwards it to the naming screen.
        Intrinsics.checkNotNull(str);
        this.featureId = str;
        FragmentActivity hostActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
        this.conversationsService = new ConversationRepository(hostActivity, getLevel());
        this.layoutManager = new LinearLayoutManager(getActivity());
        // The optional conversation argument is JSON text; when present it is parsed into the
        // conversation that submit will add users to.
        str = arguments.getString("conversation");
        if (str != null) {
            JsonHelper jsonHelper = JsonHelper.INSTANCE;

            this.conversation = new Conversation(jsonHelper.parseObject(str));
        }

    }

    @Override
    protected void onContentShown() {
        // Asks the adapter to redraw the rows the layout manager currently shows.
        RecyclerUtils.notifyItemRangeChangedVisible(this.adapter, this.layoutManager);
        this.conversationsService.fetchUsers(new ResultCallback<UserList>() {
            @Override
            public void onError(List<String> errors) {
                ToastUtils.showToast(NewGroupConversationFragment.this.getActivity(), NewGroupConversationFragment.getStrings(NewGroupConversationFragment.this).getString("chat.message.load_users_failed"));
            }

            @Override
            public void onSuccess(UserList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // A fetched list that differs from users triggers a full loadUsers rather than
                // using data directly, so the current-user and member filtering runs again.
                if (NewGroupConversationFragment.this.isReady() && !Intrinsics.areEqual(NewGroupConversationFragment.getUsers(NewGroupConversationFragment.this), data)) {
                    reloadUsers(NewGroupConversationFragment.this);
                }

            }
        });
    }

    @Override
    protected void bindViews() {
        ((FloatingActionButton) getView().findViewById(ViewIds.okbutton)).setOnClickListener(new OnClickListener() {

            @Override
            public final void onClick(View it) {
                onSubmitClicked(NewGroupConversationFragment.this, it);
            }
        });
        // Typing narrows the users list through the adapter's filterUsers; the adapter is null
        // until the first load finishes, and until then text changes do nothing.
        this.searchHelper = new SearchBar();
        this.searchHelper.bind(this.getActivity(), this.requireView(), this.getThemer(), false, null, new SearchCallback() {
            @Override
            protected void onTextChanged(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                SelectableUsersAdapter usersAdapter = NewGroupConversationFragment.getAdapter(NewGroupConversationFragment.this);
                if (usersAdapter != null) {
                    usersAdapter.filterUsers(s);
                }

            }

            @Override
            protected void onSearchOpened() {
            }

            @Override
            protected void onSearchClosed() {
                // Closing the search is handled the same as typing empty text.
                onTextChanged("");
            }
        });
    }

    /**
     * Adds the event's user to selectedUsers with addNewUsers, then rebuilds the selected strip.
     */
    public final void onEvent(UserAddedEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.selectedUsers.addNewUsers(new UserList(CollectionsKt.listOf(event.getUser())));
        this.setupSelectedList();
    }

    /**
     * Removes the event's user from selectedUsers, calls selectUser with that user on the list
     * adapter when one exists, then rebuilds the strip.
     */
    public final void onEvent(UserRemovedEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.selectedUsers.removeUsers(new UserList(CollectionsKt.listOf(event.getUser())));
        SelectableUsersAdapter usersAdapter = this.adapter;
        if (usersAdapter != null) {
            usersAdapter.selectUser(event.getUser());
        }

        this.setupSelectedList();
    }

    /**
     * Loads users asynchronously and rebuilds the main list; errors are ignored and the previous
     * list stays.
     */
    private final void loadUsers() {
        this.conversationsService.loadUsersAsync(new ResultCallback<UserList>() {
            @Override
            public void onError(List<String> errors) {
            }

            @Override
            public void onSuccess(UserList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // The reply can arrive after the fragment is detached or its view is destroyed,
                // and the view lookups below would then fail, so the reply is dropped.
                if (!NewGroupConversationFragment.this.isAdded() || NewGroupConversationFragment.this.getView() == null) {
                    return;
                }
                User2 currentUser = NewGroupConversationFragment.getUserProvider(NewGroupConversationFragment.this).currentUser();
                // A missing current user throws here before any list is changed.
                Intrinsics.checkNotNull(currentUser);
                data.removeUsers(new UserList(CollectionsKt.listOf(currentUser)));
                setUsers(NewGroupConversationFragment.this, data);
                Conversation existing = NewGroupConversationFragment.getConversation(NewGroupConversationFragment.this);
                // users already in the conversation are not offered again
                if (existing != null) {
                    // This changes users in place after setUsers has stored it.
                    NewGroupConversationFragment.getUsers(NewGroupConversationFragment.this).removeUsers(existing.getUsers());
                }

                FragmentActivity hostActivity = NewGroupConversationFragment.this.requireActivity();
                Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
                UserList allUsers = NewGroupConversationFragment.getUsers(NewGroupConversationFragment.this);
                UserList chosenUsers = NewGroupConversationFragment.getSelectedUsers(NewGroupConversationFragment.this);
                OrganisationLevel level = NewGroupConversationFragment.getSettings(NewGroupConversationFragment.this);
                // The adapter receives the candidates and the same selectedUsers instance that the
                // event handlers change.
                setAdapter(NewGroupConversationFragment.this, new SelectableUsersAdapter(hostActivity, allUsers, chosenUsers, level));
                RecyclerView usersView = (RecyclerView) NewGroupConversationFragment.this.getView().findViewById(ViewIds.chat_users_scroll_view);
                LinearLayoutManager manager = NewGroupConversationFragment.getLayoutManager(NewGroupConversationFragment.this);

                usersView.setLayoutManager(manager);
                ((RecyclerView) NewGroupConversationFragment.this.getView().findViewById(ViewIds.chat_users_scroll_view)).setHasFixedSize(true);
                ((RecyclerView) NewGroupConversationFragment.this.getView().findViewById(ViewIds.chat_users_scroll_view)).setAdapter(NewGroupConversationFragment.this.wrapAdapter(getAdapter(NewGroupConversationFragment.this)));
                refreshLayout(NewGroupConversationFragment.this);
            }
        });
    }

    /**
     * Rebuilds the horizontal selected-user strip from selectedUsers on every call, hiding its
     * container when nothing is selected and showing it otherwise.
     */
    private final void setupSelectedList() {
        if (this.selectedUsers.isEmpty()) {
            ((RelativeLayout) getView().findViewById(ViewIds.selected_users_secondary_layout)).setVisibility(View.GONE);
        } else {
            ((RelativeLayout) getView().findViewById(ViewIds.selected_users_secondary_layout)).setVisibility(View.VISIBLE);
        }

        FragmentActivity hostActivity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
        this.selectedAdapter = new SelectedUsersAdapter(hostActivity, this.selectedUsers, getLevel(), null);
        RecyclerView selectedView = (RecyclerView) getView().findViewById(ViewIds.selected_user_scroll_view);
        FragmentActivity activity = getActivity();
        selectedView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        ((RecyclerView) getView().findViewById(ViewIds.selected_user_scroll_view)).setHasFixedSize(true);
        ((RecyclerView) getView().findViewById(ViewIds.selected_user_scroll_view)).setAdapter(wrapAdapter(selectedAdapter));
        this.showTooltipIfNeeded();
    }

    /**
     * Static accessors and setters that the anonymous callbacks above use to reach private state.
     */
    public static final SelectableUsersAdapter getAdapter(NewGroupConversationFragment fragment) {
        return fragment.adapter;
    }

    public static final Conversation getConversation(NewGroupConversationFragment fragment) {
        return fragment.conversation;
    }

    public static final UserList getUsers(NewGroupConversationFragment fragment) {
        return fragment.users;
    }

    public static final LinearLayoutManager getLayoutManager(NewGroupConversationFragment fragment) {
        return fragment.layoutManager;
    }

    public static final OrganisationLevel getSettings(NewGroupConversationFragment fragment) {
        return fragment.getLevel();
    }

    public static final StringResolver getStrings(NewGroupConversationFragment fragment) {
        return fragment.getLocaliser();
    }

    public static final UserList getSelectedUsers(NewGroupConversationFragment fragment) {
        return fragment.selectedUsers;
    }

    public static final UserService getUserProvider(NewGroupConversationFragment fragment) {
        return fragment.getUserService();
    }

    public static final void refreshLayout(NewGroupConversationFragment fragment) {
        fragment.showTooltipIfNeeded();
    }

    public static final void setAdapter(NewGroupConversationFragment fragment, SelectableUsersAdapter adapter) {
        fragment.adapter = adapter;
    }

    public static final void setUsers(NewGroupConversationFragment fragment, UserList users) {
        fragment.users = users;
    }

    public static final void reloadUsers(NewGroupConversationFragment fragment) {
        fragment.loadUsers();
    }

    /**
     * Next button handler; it chooses between adding to the existing conversation and moving on to
     * naming a new group.
     */
    private static final void onSubmitClicked(NewGroupConversationFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        Conversation existing = fragment.conversation;
        // Stays null unless addUsers is called, so a null result below means there was no existing
        // conversation.
        Object result = null;
        // an existing conversation gets the selected users added, otherwise a new group is created
        if (existing != null) {
            ConversationRepository repository = fragment.conversationsService;
            if (repository == null) {
                Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
                throw null;
            } else {
                // Sends selectedUsers to the existing conversation; on success the host activity
                // finishes, and on failure it stays open with an error toast.
                repository.addUsers(existing.getId(), fragment.selectedUsers, new ResultCallback<Conversation>() {
                    @Override
                    public void onError(List<String> errors) {
                        ToastUtils.showToast(fragment.getActivity(), NewGroupConversationFragment.getStrings(fragment).getString("chat.new_group.participants_added_error"));
                    }

                    @Override
                    public void onSuccess(Conversation data) {
                        Intrinsics.checkNotNullParameter(data, "data");
                        ToastUtils.showInfoToast(fragment.getActivity(), NewGroupConversationFragment.getStrings(fragment).getString("chat.new_group.participants_added_success"));
                        Activity activity = fragment.getActivity();
                        if (activity != null) {
                            activity.finish();
                        }
                    }
                });
                result = Unit.INSTANCE;
            }
        }

        if (result == null) {
            // A new group needs at least one selected user before the naming screen opens.
            if (fragment.selectedUsers.size() == 0) {
                ToastUtils.showToast(fragment.getActivity(), fragment.getLocaliser().getString("chat.new_group.no_participants_error"));
            } else {
                Intent intent = new Intent(fragment.getContext(), CreateGroupConversationModalActivity.class);
                IntentExtrasBuilder extrasBuilder = (new IntentExtrasBuilder(intent)).putLevel(fragment.getLevel());
                String currentFeatureId = fragment.featureId;
                if (currentFeatureId == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("featureId");
                    throw null;
                } else {
                    // Ids are joined with commas and a negative limit, which means no limit, so
                    // the "..." marker is never used. Users with ids u1 and u2 give "u1,u2", which
                    // CreateGroupConversationFragment splits back.
                    extrasBuilder.putString("feature_id", currentFeatureId).putString("user_ids", CollectionsKt.joinToString(fragment.selectedUsers, ",", "", "", -1, "...", UserIdSelector.INSTANCE)).applyExtras();
                    Activity activity = fragment.getActivity();
                    if (activity != null) {
                        // The naming screen is started and this activity is finished, which
                        // removes the selection screen from the back stack.
                        activity.startActivity(intent);
                    }

                    activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }

                }
            }
        }
    }
}
