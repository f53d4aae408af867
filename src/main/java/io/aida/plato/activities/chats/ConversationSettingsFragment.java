/*
 * Shows and edits the settings of one chat conversation: its title, a mute switch and the
 * participant list. The conversation first arrives as JSON in the fragment arguments. It is
 * fetched again from ConversationRepository when the layout is ready, and again whenever a
 * ConversationEvent with the same id arrives on the EventBus while the view exists. Each
 * successful fetch replaces the stored conversation and rebuilds the bound views and the
 * participant adapter. Title editing switches between a text view and an edit field through the
 * editing flag. The mute and rename requests change local state only in their success callbacks.
 */
package io.aida.plato.activities.chats;
import app.ui.ViewIds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import de.greenrobot.event.EventBus;
import app.feature.Callback;
import app.feature.ResultCallback;
import app.feature.ConversationRepository;
import app.json.JsonHelper;
import app.recycler.RecyclerUtils;
import app.ui.base.BaseStarterFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;
import app.util.UiUtils;

import com.suke.widget.SwitchButton;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.UserList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public final class ConversationSettingsFragment extends BaseStarterFragment {
    /**
     * Current copy of the conversation, replaced by each successful fetch or rename. Every handler
     * reads its id from here.
     */
    private Conversation conversation;
    /**
     * Read from the arguments and passed on unchanged to the add-participants screen.
     */
    private String featureId;
    private UserListAdapter adapter;
    /**
     * Participants currently shown; replaced by whatever list bindSettings receives.
     */
    private UserList chatSettings = new UserList();
    /**
     * Shared repository for fetching and renaming; the mute toggle builds its own instance
     * instead.
     */
    private ConversationRepository conversationsService;
    /**
     * True while the title edit field is shown. It decides whether a tap on the edit icon opens
     * editing or submits the new title.
     */
    private boolean editing;

    public ConversationSettingsFragment() {
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.conversation_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent, so each read is guarded and yields null in that case.
        final Bundle extras = this.getArguments();
        featureId = extras == null ? null : extras.getString("feature_id");
        // Parsed from the string stored under "conversation", the same key onAddUsersClicked
        // writes when it opens the add-participants screen.
        JSONObject conversationJson = JsonHelper.INSTANCE.parseObject(
                extras == null ? null : extras.getString("conversation") );
        // Built from the argument JSON; this copy is shown until reloadConversation replaces it
        // with the fetched one.
        conversation = new Conversation(conversationJson);
        FragmentActivity activity = requireActivity();
        // Created once with this fragment's level so that reloadConversation and the title rename
        // share it.
        conversationsService = new ConversationRepository(activity, this.getLevel());
        new LinearLayoutManager(this.getActivity());
    }

    @Override
    protected void onViewInflated() {
        // Change animations are turned off on the participant list; the lookup passes null on if
        // the view is gone.
        RecyclerView chatSettingsList = this.getView() != null ? (RecyclerView)this.getView().findViewById(ViewIds.participants_list) : null;
        RecyclerUtils.disableChangeAnimations(chatSettingsList);
    }

    @Override
    protected void onLayoutReady() {
        // Starts a fetch so the server copy replaces the data that came in the arguments.
        this.reloadConversation();
    }

    @Override
    public void applyTheme() {
        // Needs the inflated view: the lookups below are cast and used directly. Card surfaces are
        // themed first, then the icon, labels and edit field.
        ThemeHelper themer = this.getThemer();
        View contentView = this.requireView();
        themer.applyCardGradient(contentView);
        this.getThemer().styleBackgroundText(
                CollectionsKt.listOf((EditText) (this.getView() != null ? this.getView().findViewById(R.id.title_edit) : null)));
        View container = this.getView() != null ? this.getView().findViewById(ViewIds.mute_container) : null;
        this.getThemer().setCardSurface(container);
        container = this.getView() != null ? this.getView().findViewById(ViewIds.title_container) : null;

        this.getThemer().setCardSurface(container);

        container = this.getView() != null ? this.getView().findViewById(ViewIds.participants_label) : null;
        this.getThemer().setCardSurface(container);

        container = this.getView() != null ? this.getView().findViewById(ViewIds.add_users_card) : null;
        this.getThemer().styleCardWithAccentText(container,
                        CollectionsKt.emptyList(),
            CollectionsKt.listOf((TextView) (getView() != null ? getView().findViewById(R.id.add_participants_label) : null)));
        ((ImageView)(this.getView() != null ? this.getView().findViewById(ViewIds.title_edit_icon) : null)).setImageBitmap(UiUtils.getTintedBitmap(this.requireActivity(), R.drawable.edit, this.getThemer().getSecondaryColor()));
        // Label texts come from the localiser by key, so they follow the active string set.
        TextView label = this.getView() != null ? (TextView)this.getView().findViewById(ViewIds.add_participants_label) : null;
        label.setText(this.getLocaliser().getString("chats.labels.add_participants"));
        label = this.getView() != null ? (TextView)this.getView().findViewById(ViewIds.participants_label) : null;
        label.setText(this.getLocaliser().getString("chats.labels.participants"));
        label = this.getView() != null ? (TextView)this.getView().findViewById(ViewIds.mute_label) : null;
        label.setText(this.getLocaliser().getString("chats.labels.mute"));

        EditText titleEdit = this.getView() != null ? (EditText)this.getView().findViewById(ViewIds.title_edit) : null;
        // The edit field starts hidden, so the screen opens in display mode to match editing being
        // false.
        titleEdit.setVisibility(View.GONE);
    }

    @Override
    public void initViews() {
        // Binds the participants from the argument copy first; reloadConversation binds them again
        // once the fetch returns.
        this.bindSettings(this.conversation.getUsers());

        // For a conversation that is not a group, the title card and the add-participants card are
        // hidden, so neither rename nor adding users is offered.
        if (!conversation.isGroup()) {
            RelativeLayout container = this.getView() != null ? (RelativeLayout)this.getView().findViewById(ViewIds.title_container) : null;
            container.setVisibility(View.GONE);
            container = this.getView() != null ? (RelativeLayout)this.getView().findViewById(ViewIds.add_users_card) : null;
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindViews() {
        ((SwitchButton)(this.getView() != null ? this.getView().findViewById(ViewIds.mute_switch) : null)).setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                FragmentActivity activity = ConversationSettingsFragment.this.getActivity();
                // A new repository is built for each toggle, bound to the activity and level at
                // that moment.
                ConversationRepository repository = new ConversationRepository(activity, ConversationSettingsFragment.this.getLevel());
                // The id is read when the switch changes, from whichever conversation copy is
                // current at that time.
                String id = conversation.getId();
                // The request follows isChecked, so it always asks for the state the switch
                // shows.
                boolean muted = isChecked;
                ResultCallback<String> callback = new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        Conversation current = conversation;
                        // The local flag changes only after the server accepts.
                        current.setMuted(muted);
                        // This reads the flag after the update, so the toast reports the new state.
                        if (conversation.isMuted()) {
                            ToastUtils.showInfoToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.this.getLocaliser().getString("chat.message.mute_success"));
                        } else {
                            ToastUtils.showInfoToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.this.getLocaliser().getString("chat.message.un_mute_success"));
                        }
                    }

                    @Override
                    public void onError(List<String> errors) {
                        // The local muted flag keeps its old value; only an error toast reports
                        // the failure.
                        ToastUtils.showToast(ConversationSettingsFragment.this.getActivity(), ConversationSettingsFragment.this.getLocaliser().getString("chat.message.mute_error"));
                    }
                };

                // The request is asynchronous, so the switch has already moved before the server
                // answers.
                repository.setMuted(id, muted, callback);
            }

        });

        View addUsersCard = this.getView() != null ? this.getView().findViewById(ViewIds.add_users_card) : null;

        // The click helpers are static and take the fragment explicitly; the lambda passes this
        // fragment and the tapped view.
        addUsersCard.setOnClickListener(v -> ConversationSettingsFragment.onAddUsersClicked(ConversationSettingsFragment.this, v));

        View editIcon = this.getView() != null ? this.getView().findViewById(ViewIds.title_edit_icon) : null;

        editIcon.setOnClickListener(v -> ConversationSettingsFragment.onTitleEditClicked(ConversationSettingsFragment.this, v));

    }

    /**
     * Fills the settings views from the current conversation field and rebuilds the participant
     * adapter around the given list. It is called from initViews, after each fetch and through
     * applySettings.
     */
    private final void bindSettings(UserList users) {
        TextView title = this.getView() != null ? (TextView)this.getView().findViewById(ViewIds.title_text) : null;

        FragmentActivity activity = this.requireActivity();
        // The shown title depends on who is viewing, so the attendee identity for this level is
        // passed to getDisplayTitle.
        String identity = PreferenceStore.instance.getAttendeeIdentity(activity, this.getLevel());
        title.setText(this.conversation.getDisplayTitle(identity));
        // The switch is set here only when the conversation is muted.
        if (conversation.isMuted()) {
            SwitchButton muteSwitch = this.getView() != null ? (SwitchButton)this.getView().findViewById(ViewIds.mute_switch) : null;
            muteSwitch.setChecked(true);
        }

        this.chatSettings = users;
        FragmentActivity adapterActivity = this.requireActivity();
        // A new adapter is built on every call, tied to the conversation held at that moment.
        this.adapter = new UserListAdapter(adapterActivity, this.chatSettings, this.getLevel(), this.conversation, false);

        RecyclerView usersView = this.getView() != null ? (RecyclerView)this.getView().findViewById(ViewIds.participants_list) : null;

        usersView.setLayoutManager(new LinearLayoutManager(this.getActivity()));

        usersView = this.getView() != null ? (RecyclerView)this.getView().findViewById(ViewIds.participants_list) : null;

        usersView.setHasFixedSize(true);

        usersView = this.getView() != null ? (RecyclerView)this.getView().findViewById(ViewIds.participants_list) : null;

        // The base class wraps the adapter before it is attached to the list.
        usersView.setAdapter(this.wrapAdapter(adapter));
        // The tooltip check runs after every bind, so it repeats on each reload.
        this.showTooltipIfNeeded();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register in onViewCreated, so events stop arriving once the views they
        // would rebind are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering after the view exists means events are handled only while there are views to
        // update.
        EventBus.getDefault().register(this);
    }

    private final void reloadConversation() {
        this.conversationsService.fetchConversation(conversation.getId(), new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation data) {
                // The fetch can finish after the view is destroyed. bindSettings looks up views,
                // so the result is dropped in that case.
                if (ConversationSettingsFragment.this.getView() == null) {
                    return;
                }
                // The field is replaced before rebinding because bindSettings reads the title and
                // mute state from it.
                ConversationSettingsFragment.this.conversation = data;
                ConversationSettingsFragment.this.bindSettings(data.getUsers());
            }

            @Override
            public void onError(List<String> errors) {
                // Failures are ignored; the current settings stay shown.
            }
        });
    }

    /**
     * Events for other conversations are ignored. Objects.equals also treats two null ids as equal
     * and does not throw on null.
     */
    private final void onConversationUpdated(ConversationEvent event) {
        String id = event.getConversationId();
        if (Objects.equals(id, this.conversation.getId())) {
            this.reloadConversation();
        }
    }

    /**
     * EventBus finds this method by its name and delivers on the posting thread, so the handling
     * is posted to the main looper before any view is touched.
     */
    public final void onEvent(final ConversationEvent event) {
        (new Handler(Looper.getMainLooper())).post(() -> ConversationSettingsFragment.this.onConversationUpdated(event));
    }

    /**
     * These static accessors expose private state and base-class helpers by taking the fragment as
     * an argument. The title handler below uses getStrings, getLayoutHelper and setEditing.
     */
    public static final Conversation getConversation(final ConversationSettingsFragment instance) {
        return instance.conversation;
    }

    public static final OrganisationLevel getSession(final ConversationSettingsFragment instance) {
        return instance.getLevel();
    }

    public static final StringResolver getStrings(final ConversationSettingsFragment instance) {
        return instance.getLocaliser();
    }

    public static final ThemeHelper getLayoutHelper(final ConversationSettingsFragment instance) {
        return instance.getThemer();
    }

    /**
     * Rebinds the screen with a given participant list without fetching anything.
     */
    public static final void applySettings(final ConversationSettingsFragment instance, final UserList users) {
        instance.bindSettings(users);
    }

    public static final void setEditing(final ConversationSettingsFragment instance, final boolean editing) {
        instance.editing = editing;
    }

    /**
     * Opens the add-participants screen. The level, feature id and conversation text are passed
     * under the same keys that onCreate reads here.
     */
    private static final void onAddUsersClicked(final ConversationSettingsFragment fragment, final View view) {
        Intent intent = new Intent(fragment.getContext(), NewGroupConversationModalActivity.class);
        IntentExtrasBuilder builder = (new IntentExtrasBuilder(intent)).putLevel(fragment.getLevel());
        builder = builder.putString("feature_id", fragment.featureId);
        // applyExtras writes the collected values into the intent before it is started.
        builder.putString("conversation", fragment.conversation.toString()).applyExtras();
        Activity activity = fragment.getActivity();
        // Without an attached activity, the tap does nothing.
        if (activity != null) {
            activity.startActivity(intent);
        }
    }

    private static final void onTitleEditClicked(final ConversationSettingsFragment instance, final View view) {
        // The same icon both opens editing and submits the title, depending on the editing flag.
        if (instance.editing) {
            // Submit the changed title
            ConversationRepository repository = instance.conversationsService;
            String id = instance.conversation.getId();
            View titleEdit = instance.getView() != null ? instance.getView().findViewById(ViewIds.title_edit) : null;
            // Sends the field's text as typed.
            String title = ((EditText) titleEdit).getText().toString();
            repository.renameConversation(id, title, new Callback<Conversation>() {
                @Override
                public void onSuccess(Conversation data) {
                    TextView titleText = instance.getView() != null ? (TextView) instance.getView().findViewById(ViewIds.title_text) : null;
                    // The shown title comes from the server's reply, not from the typed text.
                    titleText.setText(data.getTitle());
                    // The reply replaces the stored conversation, and edit mode ends before the
                    // views are switched back.
                    instance.conversation = data;
                    setEditing(instance, false);

                    EditText edit = instance.getView() != null ? (EditText) instance.getView().findViewById(ViewIds.title_edit) : null;
                    edit.setVisibility(View.GONE);

                    titleText = instance.getView() != null ? (TextView) instance.getView().findViewById(ViewIds.title_text) : null;
                    titleText.setVisibility(View.VISIBLE);

                    ((ImageView) (instance.getView() != null ? instance.getView().findViewById(ViewIds.title_edit_icon) : null))
                            .setImageBitmap(UiUtils.getTintedBitmap(instance.requireActivity(), R.drawable.edit, getLayoutHelper(instance).getSecondaryColor()));

                    Activity activity = instance.getActivity();
                    String message = getStrings(instance).getString("chat.message.title_change_success");
                    ToastUtils.showInfoToast(activity, message);
                }

                @Override
                public void onError(List<String> errors) {
                    // On failure, edit mode stays on with the typed text kept, so another tap on
                    // the icon submits it again.
                    Activity activity = instance.getActivity();
                    String message = getStrings(instance).getString("chat.message.title_change_error");
                    ToastUtils.showToast(activity, message);
                }
            });
        } else {
            // Entering edit mode swaps the text view for the edit field, changes the icon to
            // modal_ok and focuses the field.
            instance.editing = true;
            EditText edit = instance.getView() != null ? (EditText) instance.getView().findViewById(ViewIds.title_edit) : null;
            edit.setVisibility(View.VISIBLE);

            TextView titleText = instance.getView() != null ? (TextView) instance.getView().findViewById(ViewIds.title_text) : null;
            titleText.setVisibility(View.GONE);

            edit = instance.getView() != null ? (EditText) instance.getView().findViewById(ViewIds.title_edit) : null;
            // Fills the field with the raw title rather than the viewer-specific display title
            // shown in the text view.
            edit.setText(instance.conversation.getTitle());

            ((ImageView) (instance.getView() != null ? instance.getView().findViewById(ViewIds.title_edit_icon) : null))
                    .setImageBitmap(UiUtils.getTintedBitmap(instance.requireActivity(), R.drawable.modal_ok, instance.getThemer().getSecondaryColor()));

            edit = instance.getView() != null ? (EditText) instance.getView().findViewById(ViewIds.title_edit) : null;
            edit.requestFocus();
        }
    }
}
