/*
 * Shows the users chosen on the previous step and lets the user name a new group conversation with
 * them. onCreate splits the comma-separated user_ids argument into userIds. showSelectedUsers then
 * matches those ids against a user list to build selectedUsers and the list adapter: first with an
 * empty list from onLayoutReady, then again whenever fetchUsers returns a list that differs from
 * the one shown. The ok button reads the group name and calls ConversationRepository.createGroup
 * with selectedUsers. On success it opens ConversationModalActivity for the new conversation and
 * finishes the host activity.
 */
package io.aida.plato.activities.chats;
import views.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.config.OrganisationLevel;
import app.recycler.RecyclerUtils;
import app.feature.ConversationRepository;
import app.feature.ResultCallback;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.aida.plato.components.floatingactionbutton.FloatingActionButton;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;


public final class CreateGroupConversationFragment extends BaseStarterFragment {
    private UserListAdapter adapter;
    /**
     * Rebuilt on every showSelectedUsers call and sent by createGroup, so it holds only users
     * found in the last list that was shown.
     */
    private UserList selectedUsers = new UserList();
    private ConversationRepository conversationsService;
    /**
     * Ids parsed from the user_ids argument in onCreate; their order sets the order of
     * selectedUsers.
     */
    private List<String> userIds;
    /**
     * Last list passed to showSelectedUsers; the fetch callback compares fresh data against it to
     * skip identical rebuilds.
     */
    private UserList users = new UserList();

    @Override
    protected int contentLayoutId() {
        return R.layout.create_group_conversation;
    }

    @Override
    protected void onViewInflated() {
        View view = getView();
        // Turns off item change animations on the users list; the null check covers a fragment
        // whose view is already gone.
        RecyclerUtils.disableChangeAnimations((RecyclerView) (view == null ? null : view.findViewById(ViewIds.chat_users_scroll_view)));
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
        ((FloatingActionButton) getView().findViewById(ViewIds.okbutton)).setColorNormal(getThemer().getSecondaryColor());
        Activity activity = getActivity();
        ((FloatingActionButton) getView().findViewById(ViewIds.okbutton)).setIconDrawable(new BitmapDrawable(activity == null ? null : activity.getResources(), UiUtils.getTintedBitmap(getActivity(), R.drawable.modal_ok, getThemer().getPrimaryTextColor())));
        View view = getView();
        getThemer().styleBackgroundText(CollectionsKt.listOf((EditText) (view == null ? null : view.findViewById(R.id.group_name_field))));
        ((EditText) getView().findViewById(ViewIds.group_name_field)).setHint(getLocaliser().getString("chats.labels.group_name"));
    }

    @Override
    protected void onLayoutReady() {
        // Renders an empty selection until the fetch started in onContentShown returns the real
        // user list.
        this.showSelectedUsers(new UserList());
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        String str = arguments.getString("feature_id");
        // Both arguments must be present, because checkNotNull throws if either is missing, yet
        // only user_ids is kept.
        Intrinsics.checkNotNull(str);
        str = arguments.getString("user_ids");
        Intrinsics.checkNotNull(str);
        // Splits on every comma with no limit, so "u1,u2,u3" gives [u1, u2, u3];
        // NewGroupConversationFragment builds this format with joinToString.
        this.userIds = StringsKt.split(str, new String[]{","}, false, 0);
        FragmentActivity hostActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
        // Built from the host activity and the organisation level, and used by both fetchUsers and
        // createGroup.
        this.conversationsService = new ConversationRepository(hostActivity, getLevel());
        new LinearLayoutManager(getActivity());
    }

    @Override
    public void onPause() {
        // Hides the keyboard that onContentShown opened, before the fragment pauses.
        UiUtils.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    protected void onContentShown() {
        this.conversationsService.fetchUsers(new ResultCallback<UserList>() {
            @Override
            public void onError(List<String> errors) {
                ToastUtils.showToast(CreateGroupConversationFragment.this.getActivity(), "loading failed!!");
            }

            @Override
            public void onSuccess(UserList data) {
                Intrinsics.checkNotNullParameter(data, "data");
                // Rebuilds only while the fragment is ready and the data is not equal to the list
                // already shown, so an identical reply leaves the current adapter in place.
                if (CreateGroupConversationFragment.this.isReady() && !Intrinsics.areEqual(CreateGroupConversationFragment.this.getUsers(), data)) {
                    showSelectedUsers(data);
                }
            }
        });
        View view = getView();
        // Focuses the group name field with the keyboard up; this runs right after the fetch
        // starts, not after it returns.
        UiUtils.showKeyboard(getActivity(), (EditText) (view == null ? null : view.findViewById(ViewIds.group_name_field)));
    }

    @Override
    protected void bindViews() {
        ((FloatingActionButton) getView().findViewById(ViewIds.okbutton)).setOnClickListener(view -> createGroup(CreateGroupConversationFragment.this, view));
    }

    public final UserList getUsers() {
        return this.users;
    }

    /**
     * Replaces both users and selectedUsers and builds a new adapter rather than updating the old
     * one.
     */
    private final void showSelectedUsers(UserList users) {
        this.users = users;
        this.selectedUsers = new UserList();
        // picks the users whose ids were passed in the arguments
        for (String str : this.userIds) {
            // Linear search for the first user with this id. An id with no match leaves ret null
            // and is skipped, so userIds [a, b] against users [b, c] gives selectedUsers [b], and
            // a repeated id adds the same user twice.
            Object ret = null;
            Iterator<User2> iterator = this.users.iterator();

            while (iterator.hasNext()) {
                Object elem = iterator.next();
                if (Intrinsics.areEqual(((User2) elem).getId(), str)) {
                    ret = elem;
                    break;
                }
            }

            User2 user = (User2) ret;
            if (user != null) {
                this.selectedUsers.add(user);
            }
        }

        FragmentActivity hostActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(hostActivity, "requireActivity()");
        // The adapter is given only the selected users, not the whole fetched list.
        this.adapter = new UserListAdapter(hostActivity, this.selectedUsers, getLevel(), null, false);
        RecyclerView usersView = (RecyclerView) getView().findViewById(ViewIds.chat_users_scroll_view);
        FragmentActivity activity = getActivity();
        usersView.setLayoutManager(new LinearLayoutManager(activity));
        ((RecyclerView) getView().findViewById(ViewIds.chat_users_scroll_view)).setHasFixedSize(true);
        ((RecyclerView) getView().findViewById(ViewIds.chat_users_scroll_view)).setAdapter(this.wrapAdapter(adapter));
        this.showTooltipIfNeeded();
    }

    /**
     * Ok button handler; it is static, so the fragment is passed in explicitly.
     */
    private static final void createGroup(CreateGroupConversationFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        String name = ((EditText) fragment.getView().findViewById(ViewIds.group_name_field)).getText().toString();
        // isBlank treats empty and whitespace-only names alike, so a name of "   " shows the
        // no-name toast and nothing is sent.
        if (StringsKt.isBlank(name)) {
            ToastUtils.showToast(fragment.getActivity(), fragment.getLocaliser().getString("chat.create.no_name_error"));
        } else {
            fragment.conversationsService.createGroup(name, fragment.selectedUsers, new ResultCallback<Conversation>() {
                @Override
                public void onError(List<String> errors) {
                    ToastUtils.showToast(fragment.getActivity(), CreateGroupConversationFragment.getStrings(fragment).getString("chats.message.group_create_error"));
                }

                @Override
                public void onSuccess(Conversation conversation) {
                    Intrinsics.checkNotNullParameter(conversation, "conversation");
                    ToastUtils.showInfoToast(fragment.getActivity(), CreateGroupConversationFragment.getStrings(fragment).getString("chat.new_group.create_success"));
                    // The new conversation is passed to the next screen as its toString text,
                    // together with the organisation level.
                    Intent intent = new Intent(fragment.getContext(), ConversationModalActivity.class);
                    (new IntentExtrasBuilder(intent)).putLevel(CreateGroupConversationFragment.getSettings(fragment)).putString("conversation", conversation.toString()).applyExtras();
                    Activity activity = fragment.getActivity();
                    // getActivity is read again before each step because the fragment may be
                    // detached by the time the callback runs.
                    if (activity != null) {
                        activity.startActivity(intent);
                    }

                    activity = fragment.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }

                }
            });
        }

    }

    /**
     * Static accessors that the createGroup callbacks use to reach the fragment's level and
     * localiser.
     */
    public static final OrganisationLevel getSettings(CreateGroupConversationFragment fragment) {
        return fragment.getLevel();
    }

    public static final StringResolver getStrings(CreateGroupConversationFragment fragment) {
        return fragment.getLocaliser();
    }

    /**
     * Lets code holding the fragment run showSelectedUsers with a new list.
     */
    public static final void updateUsers(CreateGroupConversationFragment fragment, UserList users) {
        fragment.showSelectedUsers(users);
    }
}
