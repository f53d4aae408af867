/*
 * Lists the users that the signed-in user can start a conversation with, plus a "new group" card
 * that appears only when the feature's `ChatConfig` allows group chat. `onCreate` must run first:
 * it reads the required `feature_id` argument, creates the `ConversationRepository` and layout
 * manager, and builds `chatConfig` from the cached organisation's feature, finishing the host
 * activity if no feature exists. The `BaseStarterFragment` hooks then do the rest:
 * `onViewInflated` turns off list change animations, `initViews` wires the new-group click and the
 * search filtering, and `applyTheme` styles the views. `onLayoutReady` loads users through
 * `loadUsersAsync`. `onContentShown` refreshes the visible rows, fetches users again and reloads
 * only when the result differs from the stored list. Several members throw if the fields set in
 * `onCreate` are still unset.
 */
package io.aida.plato.activities.chats;
import views.ViewIds;

import agency.tango.android.avatarview.views.AvatarView;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feature.ConversationRepository;
import app.feature.ResultCallback;

import com.google.android.material.appbar.AppBarLayout;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Network;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;

import app.config.OrganisationLevel;

import app.search.SearchBar;
import app.search.SearchCallback;

import app.recycler.RecyclerUtils;

import kotlin.collections.CollectionsKt;

import kotlin.Unit;


public final class StartConversationFragment extends BaseStarterFragment {
    /**
     * Null until `loadConversations` first succeeds. It is replaced on every load, so search
     * filtering always goes to the latest instance.
     */
    private UserListAdapter adapter;
    private ConversationRepository conversationsService;
    /**
     * Assigned in `onCreate` from the fragment arguments. It is read there to look up the feature,
     * and again when opening the new-group screen.
     */
    private String featureId;
    private LinearLayoutManager layoutManager;
    private SearchBar searchView;
    /**
     * The last loaded user list, with the signed-in user removed. `onContentShown` compares it
     * against fresh data; it starts as an empty list.
     */
    private UserList conversations = new UserList();
    /**
     * Assigned only when `onCreate` finds the feature for `featureId`.
     */
    private ChatConfig chatConfig;

    /**
     * Starts the new-group screen with the level and `feature_id` as extras, then finishes the
     * host activity, so going back does not return to this list. If the fragment is detached,
     * `getActivity()` returns null and nothing is started.
     */
    private static final void onNewGroupClicked(StartConversationFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intent intent = new Intent(this$0.getContext(), NewGroupConversationModalActivity.class);
        IntentExtrasBuilder putString = new IntentExtrasBuilder(intent).putLevel(this$0.getLevel());
        String str = this$0.featureId;
        // An unset `featureId` means `onCreate` has not run; this throws instead of sending a null
        // extra.
        if (str == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        putString.putString("feature_id", str).applyExtras();
        Activity activity = this$0.getActivity();
        if (activity != null) {
            activity.startActivity(intent);
        }
        Activity hostActivity = this$0.getActivity();
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    /**
     * Reads users through `loadUsersAsync`. On success it prepares the list, swaps in a new
     * adapter and reconfigures the list view. Errors are ignored, so whatever list is shown stays
     * as it is.
     */
    private final void loadConversations() {
        ConversationRepository conversationRepository = this.conversationsService;
        if (conversationRepository != null) {
            conversationRepository.loadUsersAsync(new ResultCallback<UserList>() {
                @Override
                public void onSuccess(UserList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    User2 currentUser = StartConversationFragment.this.getUserService().currentUser();
                    // A signed-in user is required; without one, this check throws before the list
                    // is changed.
                    Intrinsics.checkNotNull(currentUser);
                    // Takes the signed-in user out of the loaded list, so the list offers only
                    // other people.
                    data.removeUsers(new UserList(CollectionsKt.listOf(currentUser)));
                    StartConversationFragment.this.conversations = data;
                    StartConversationFragment startConversationFragment = StartConversationFragment.this;
                    FragmentActivity requireActivity = startConversationFragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
                    // A new adapter is built on every load from the stored list, the level, a null
                    // argument and `true`.
                    startConversationFragment.adapter = new UserListAdapter(requireActivity, StartConversationFragment.this.conversations, StartConversationFragment.this.getLevel(), null, true);
                    View view = StartConversationFragment.this.getView();
                    View usersList;
                    if (view == null) {
                        usersList = null;
                    } else {
                        usersList = view.findViewById(ViewIds.users_list);
                    }
                    // The fragment view must still exist when the callback runs; if the lookup
                    // yields null, this check throws. The same lookup is repeated for each of the
                    // three list settings.
                    Intrinsics.checkNotNull(usersList);
                    ((RecyclerView) usersList).setLayoutManager(StartConversationFragment.this.layoutManager);
                    View view3 = StartConversationFragment.this.getView();
                    View sizedUsersList;
                    if (view3 == null) {
                        sizedUsersList = null;
                    } else {
                        sizedUsersList = view3.findViewById(ViewIds.users_list);
                    }
                    Intrinsics.checkNotNull(sizedUsersList);
                    ((RecyclerView) sizedUsersList).setHasFixedSize(true);
                    View view5 = StartConversationFragment.this.getView();
                    View adaptedUsersList;
                    if (view5 == null) {
                        adaptedUsersList = null;
                    } else {
                        adaptedUsersList = view5.findViewById(ViewIds.users_list);
                    }
                    Intrinsics.checkNotNull(adaptedUsersList);
                    RecyclerView recyclerView = (RecyclerView) adaptedUsersList;
                    StartConversationFragment startConversationFragment2 = StartConversationFragment.this;
                    UserListAdapter adapter = startConversationFragment2.adapter;
                    Intrinsics.checkNotNull(adapter);
                    // The wrapped adapter from the base class is what gets attached, while
                    // `this.adapter` keeps the unwrapped one for filtering.
                    recyclerView.setAdapter(startConversationFragment2.wrapAdapter(adapter));
                    StartConversationFragment.this.showTooltipIfNeeded();
                }

                @Override
                public void onError(List<String> errors) {

                }
            });
        } else {
            // Reached only if `onCreate` never created the repository.
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
            throw null;
        }
    }

    @Override
    protected void onLayoutReady() {
        // Initial population of the list, once the base class reports that the layout is ready.
        loadConversations();
    }

    @Override
    protected void onContentShown() {
        // First redraws the rows that are already visible, then checks the server in the
        // background for a changed user list.
        RecyclerUtils.notifyItemRangeChangedVisible(this.adapter, this.layoutManager);
        ConversationRepository conversationRepository = this.conversationsService;
        if (conversationRepository != null) {
            conversationRepository.fetchUsers(new ResultCallback<UserList>() {
                @Override
                public void onSuccess(UserList data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // A fetch that finishes while the fragment is not ready is dropped. Otherwise
                    // a full reload runs only when `equals` reports that the fetched list differs
                    // from the stored one.
                    if (StartConversationFragment.this.isReady()) {
                        if (!Intrinsics.areEqual(StartConversationFragment.this.conversations, data)) {
                            StartConversationFragment.this.loadConversations();
                        }
                    }
                }

                @Override
                public void onError(List<String> errors) {
                    // A failed fetch only shows a toast; the current list stays on screen.
                    ToastUtils.showToast(StartConversationFragment.this.getActivity(), StartConversationFragment.this.getLocaliser().getString("chat.message.load_users_failed"));
                }
            });
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("conversationsService");
            throw null;
        }
    }

    @Override
    public void initViews() {
        View newGroupText;
        View view = getView();

        if (view == null) {
            newGroupText = null;
        } else {
            newGroupText = view.findViewById(ViewIds.new_group_text);
        }
        ((TextView) newGroupText).setOnClickListener(view1 -> {
            StartConversationFragment.onNewGroupClicked(StartConversationFragment.this, view1);
        });
        this.searchView = new SearchBar();
        SearchBar searchBar = this.searchView;
        // Binds the search bar to the activity, the fragment view and the theme, with
        // `Boolean.FALSE` and a null argument. Text changes are routed into the adapter's filter.
        searchBar.bind(getActivity(), requireView(), getThemer(), Boolean.FALSE, null, new SearchCallback() {
            @Override
            protected void onTextChanged(String s) {
                Intrinsics.checkNotNullParameter(s, "s");
                UserListAdapter adapter = StartConversationFragment.this.adapter;
                if (adapter != null) {
                    // Text typed before the first successful load has no effect, because no
                    // adapter exists yet.
                    adapter.filterUsers(s);
                }
            }

            @Override
            protected void onSearchClosed() {
                // Closing the search runs the empty-string filter, which resets the list.
                onTextChanged("");
            }

            @Override
            protected void onSearchOpened() {
            }
        });

        // `chatConfig` is assigned only when `onCreate` found the feature; otherwise this throws.
        ChatConfig config = this.chatConfig;
        if (config == null) {
            Intrinsics.throwUninitializedPropertyAccessException("chatConfig");
            throw null;
        }
        // `GONE` removes the new-group card from layout entirely instead of leaving an empty gap.
        if (config.isGroupChatAllowed()) {
            View newGroupCard;
            View view1 = getView();

            if (view1 == null) {
                newGroupCard = null;
            } else {
                newGroupCard = view1.findViewById(ViewIds.new_group_conversation_card);
            }
            ((RelativeLayout) newGroupCard).setVisibility(View.VISIBLE);
        } else {
            View newGroupCard;
            View view2 = getView();

            if (view2 == null) {
                newGroupCard = null;
            } else {
                newGroupCard = view2.findViewById(ViewIds.new_group_conversation_card);
            }
            ((RelativeLayout) newGroupCard).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onViewInflated() {
        View recyclerView;
        View view = getView();
        if (view == null) {
            recyclerView = null;
        } else {
            recyclerView = view.findViewById(ViewIds.users_list);
        }
        RecyclerUtils.disableChangeAnimations((RecyclerView) recyclerView);
    }

    @Override
    protected void bindViews() {
    }

    @Override
    public void applyTheme() {
        // Gives the whole view the base card styling with no extra text views. The new-group card
        // then gets accent styling, with its label as the only accent view.
        ThemeHelper themer = getThemer();
        View requireView = requireView();
        Intrinsics.checkNotNullExpressionValue(requireView, "requireView()");
        themer.styleCardWithText(requireView, CollectionsKt.emptyList(), CollectionsKt.emptyList());
        ThemeHelper themer2 = getThemer();
        View view = getView();

        View newGroupCard;
        if (view == null) {
            newGroupCard = null;
        } else {
            newGroupCard = view.findViewById(ViewIds.new_group_conversation_card);
        }

        Intrinsics.checkNotNullExpressionValue(newGroupCard, "new_group_conversation_card");
        List emptyList = CollectionsKt.emptyList();
        View view2 = getView();

        View newGroupText;
        if (view2 == null) {
            newGroupText = null;
        } else {
            newGroupText = view2.findViewById(ViewIds.new_group_text);
        }
        List accentViews = CollectionsKt.listOf(newGroupText);
        themer2.styleCardWithAccentText(newGroupCard, emptyList, accentViews);
        ((TextView) getView().findViewById(ViewIds.new_group_text)).setText(getLocaliser().getString("chats.labels.new_group"));
        ((CardView) getView().findViewById(ViewIds.header_card)).setElevation(0.0f);
        ((AppBarLayout) getView().findViewById(ViewIds.app_bar)).setElevation(0.0f);

        // The group icon gets the same secondary-colour tint as the accent elements.
        View groupIcon = getView().findViewById(ViewIds.group_icon);

        ((AvatarView) groupIcon).setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.groups_selected, getThemer().getSecondaryColor()));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        Unit unit = null;
        String str;
        if (arguments == null) {
            str = null;
        } else {
            str = arguments.getString("feature_id");
        }
        Intrinsics.checkNotNull(str);
        Intrinsics.checkNotNullExpressionValue(str, "extras?.getString(\"feature_id\")!!");
        this.featureId = str;
        FragmentActivity requireActivity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
        // The repository is bound to the host activity and the fragment's level, and is reused for
        // every load and fetch.
        this.conversationsService = new ConversationRepository(requireActivity, getLevel());
        FragmentActivity activity = getActivity();
        this.layoutManager = new LinearLayoutManager(activity);
        OrganisationLevel level = getLevel();
        FragmentActivity requireActivity2 = requireActivity();
        Intrinsics.checkNotNullExpressionValue(requireActivity2, "requireActivity()");
        // The feature is resolved from the cached organisation, not through a network call.
        Network network = level.openCache(requireActivity2).getCachedOrganisation();
        String currentFeatureId = this.featureId;
        if (currentFeatureId == null) {
            Intrinsics.throwUninitializedPropertyAccessException("featureId");
            throw null;
        }
        Feature feature = network.getFeatureById(currentFeatureId);
        // Setting `unit` records that the feature was found and `chatConfig` was built; a null
        // `unit` sends the code into the finish branch below.
        if (feature != null) {
            FeatureConfig featureConfig = feature.getConfig();
            this.chatConfig = new ChatConfig(featureConfig);
            unit = Unit.INSTANCE;
        }

        // No feature for this id: close the screen
        if (unit == null) {
            Activity hostActivity = getActivity();
            if (hostActivity != null) {
                hostActivity.finish();
            }
        }
    }

    @Override
    protected int contentLayoutId() {
        // Content layout that the base class inflates for this fragment.
        return R.layout.start_conversation;
    }
}
