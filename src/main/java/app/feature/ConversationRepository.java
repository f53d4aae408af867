/*
 * Front end for conversation and chat features: network methods read the current user from
 * UserService, build a request with ApiRequestBuilder from that user and a URL from the
 * OrganisationLevel, and hand the string reply to a callback class that turns it into a result.
 * Local reads and unread-count writes go through a per-attendee
 * app.repository.ConversationRepository built from the attendee identity in PreferenceStore.
 * Adding users, creating a group, removing a participant and renaming all send their success
 * through syncConversations, so the local store is refreshed before the caller gets the
 * conversation parsed from the original reply. loadConversationsAsync and loadUsersAsync read the
 * store or the users cache in an AsyncJob task.
 */
package app.feature;

import android.content.Context;

import app.util.ApiRequestBuilder;

import com.arasthel.asyncjob.AsyncJob;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;

import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.models.ConnectMessage;
import io.aida.plato.models.Conversation;
import io.aida.plato.models.ItemCatalog;
import io.aida.plato.models.MessageList;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;

import java.util.Arrays;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.repository.ConversationUsersCache;

/**
 * Coordinates remote conversation and chat operations, dispatching the
 * results through {@link Callback}.
 */
public final class ConversationRepository {

    /**
     * The application context taken from this is what every request builder receives; the context
     * itself feeds the PreferenceStore lookups of the attendee identity.
     */
    private final Context context;
    /**
     * Builds every endpoint URL through jsonUrl or buildUrl, and is also passed to each request
     * builder and response callback.
     */
    private final OrganisationLevel level;
    /**
     * Source of the signed-in user; in most methods a null currentUser leads to onError(null) and
     * no request is sent.
     */
    private final UserService session;
    /**
     * Users cache. Its load backs loadUsersAsync, and UsersCallback uses its save to parse the
     * fetchUsers response.
     */
    private final ConversationUsersCache cache;

    /** Creates a repository for the given context and organisation level. */
    public ConversationRepository(Context context, OrganisationLevel level) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.level = level;
        // Each method asks this service for the current user when it is called, so the signed-in
        // user is never stored on the repository.
        this.session = new UserService(context, level);
        this.cache = new ConversationUsersCache(context, "", level);
    }

    /** Gives the callbacks of this class access to the users cache. */
    public static final ConversationUsersCache getCache(ConversationRepository repository) {
        // Static accessor that lets UsersCallback, which holds only a repository reference, reach
        // the private cache field.
        return repository.cache;
    }

    /**
     * Called by the background lambda in loadConversationsAsync; it only delegates to
     * loadConversationList.
     */
    private static final ItemCatalog loadCurrentConversationList(ConversationRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "this$0");
        return repository.loadConversationList();
    }

    /**
     * Called by the background lambda in loadUsersAsync, so the cache read runs inside the
     * AsyncJob task.
     */
    private static final UserList getUsers(ConversationRepository repository) {
        Intrinsics.checkNotNullParameter(repository, "this$0");
        return repository.cache.load();
    }

    /**
     * Adds the given participants to an existing conversation via the API and
     * forwards the refreshed {@link Conversation} through the callback.
     */
    public final void addUsers(String conversationId, UserList participants, ResultCallback<Conversation> callback) {
        // Null arguments are rejected with an exception before any work starts.
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(participants, "participants");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // With no signed-in user, no request is made and the caller gets onError(null)
        // synchronously.
        User2 currentUser = session.currentUser();
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        // Joins the participant ids with commas, with no prefix or suffix and no limit (-1). For
        // example, ids "7" and "9" give "7,9", and the "..." truncation text never applies.
        String userIds = CollectionsKt.joinToString(participants, ",", "", "", -1, "...", ParticipantIdMapper.INSTANCE);
        // The path embeds the conversation id, so "abc" yields
        // conversations/abc/conversation_users under buildUrl.
        String endpoint = level.buildUrl("", "conversations/" + conversationId + "/conversation_users");
        Builders.Any.U request = (Builders.Any.U) ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .download(endpoint)
                .setBodyParameter("user_ids", userIds);
        // ConversationSendCallback first resyncs the local store and only then reports the
        // conversation parsed from this response.
        request.asString().withResponse().setCallback(new ConversationSendCallback(callback, this, level));
    }

    /** Creates a new group conversation with the given title and participants on the server. */
    public final void createGroup(String title, UserList participants, ResultCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(participants, "participants");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // Same sign-in gate as in addUsers.
        User2 currentUser = session.currentUser();
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        String endpoint = level.jsonUrl("conversations");
        // is_group is sent as the string "true". user_ids uses the same comma join as addUsers,
        // here through ParticipantIdListMapper.
        Builders.Any.U request = (Builders.Any.U) ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .download(endpoint)
                .setBodyParameter("is_group", "true")
                .setBodyParameter("title", title)
                .setBodyParameter("user_ids", CollectionsKt.joinToString(participants, ",", "", "", -1, "...", ParticipantIdListMapper.INSTANCE));
        // CreateGroupCallback resyncs before returning the new conversation parsed from the server
        // reply.
        request.asString().withResponse().setCallback(new CreateGroupCallback(callback, this, level));
    }

    /** Retrieves a single conversation from the local store by its id. */
    public final Conversation getConversation(String conversationId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Context ctx = context;
        OrganisationLevel lvl = level;
        // The local store is keyed by attendee identity, read from PreferenceStore for this
        // context and level.
        String attendeeId = PreferenceStore.instance.getAttendeeIdentity(ctx, lvl);
        // If no identity is stored, this throws NullPointerException before the store is queried,
        // so an attendee identity must already be saved.
        Intrinsics.checkNotNull(attendeeId);
        // A fresh store object is built for each lookup; incrementUnreadCount treats a null result
        // as "not stored yet".
        return new app.repository.ConversationRepository(ctx, lvl, attendeeId).findByItemId(conversationId);
    }

    /** Loads all locally stored conversations for the current attendee and level. */
    public final ItemCatalog loadConversationList() {
        Context ctx = context;
        OrganisationLevel lvl = level;
        String attendeeId = PreferenceStore.instance.getAttendeeIdentity(ctx, lvl);
        Intrinsics.checkNotNull(attendeeId);
        // Returns everything the per-attendee store holds; no network call is made.
        return new app.repository.ConversationRepository(ctx, lvl, attendeeId).getAll();
    }

    /** Loads the conversation list with a task and dispatches it to the given callback. */
    public void loadConversationsAsync(FragmentGuard<ItemCatalog> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The background step loads the list. The finish step, LoadConversationsCallback, passes
        // it to the guard through dispatchIfActive(true, list).
        AsyncJob.AsyncJobBuilder<ItemCatalog> callable = new AsyncJob.AsyncJobBuilder<>();
        callable.doInBackground(() -> loadCurrentConversationList(ConversationRepository.this))
                .doWhenFinished(new LoadConversationsCallback(callback)).create().start();
    }

    /**
     * Synchronizes the local conversation cache with the server and invokes the
     * callback with the up-to-date {@link ItemCatalog} when complete.
     */
    public final void syncConversations(ResultCallback<ItemCatalog> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        // Unit works as a flag here: it stays null only when no user is signed in, which triggers
        // the error branch below.
        Unit unit = null;
        if (currentUser != null) {
            Context ctx = context;
            OrganisationLevel lvl = level;
            String attendeeId = PreferenceStore.instance.getAttendeeIdentity(ctx, lvl);
            Intrinsics.checkNotNull(attendeeId);
            // Store for the current attendee, given to MergeConversationsCallback so it can save
            // the returned conversations and delete local ones the server no longer lists.
            app.repository.ConversationRepository store = new app.repository.ConversationRepository(ctx, lvl, attendeeId);
            String endpoint = level.jsonUrl("conversations");
            Builders.Any.B request = ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                    .download(endpoint);
            // If the request fails, MergeConversationsCallback reports onError(null), while the
            // signed-out branch below passes an empty list.
            request.asString().withResponse().setCallback(new MergeConversationsCallback(callback, store, level));
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            // In the signed-out case the error is reported synchronously with an empty list rather
            // than null.
            callback.onError(CollectionsKt.emptyList());
        }
    }

    /** Fetches the conversation users from the server and returns them through the callback. */
    public final void fetchUsers(ResultCallback<UserList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        String endpoint = level.buildUrl(null, "conversations/users");
        // UsersCallback saves the response through the users cache in a background task, then
        // reports the resulting UserList.
        ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .download(endpoint)
                .asString().withResponse().setCallback(new UsersCallback(callback, this, level));
    }

    /**
     * Fetches the conversation associated with the given entity id and type;
     * for an exhibitor the id is also sent as {@code exhibitor_id}.
     */
    public final void getConversationForEntity(String entityId, String entityType, ResultCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(entityId, "entityId");
        Intrinsics.checkNotNullParameter(entityType, "entityType");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        // Same Unit-flag pattern as syncConversations: with a signed-in user the request is sent,
        // otherwise onError gets an empty list.
        Unit unit = null;
        if (currentUser != null) {
            Context ctx = context;
            OrganisationLevel lvl = level;
            String attendeeId = PreferenceStore.instance.getAttendeeIdentity(ctx, lvl);
            Intrinsics.checkNotNull(attendeeId);
            new app.repository.ConversationRepository(ctx, lvl, attendeeId);
            // The entity id goes straight into the path, so "55" gives
            // jsonUrl("conversations/55").
            String endpoint = level.jsonUrl(Intrinsics.stringPlus("conversations/", entityId));
            Builders.Any.B request = ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                    .get(endpoint);
            // Only the exact type "exhibitor" adds exhibitor_id as a query parameter, repeating
            // the id already in the path; any other type sends just the path.
            if (Intrinsics.areEqual(entityType, "exhibitor")) {
                request.addQuery("exhibitor_id", entityId);
            }
            // ConversationResponseCallback parses the body as a single conversation object.
            request.asString().withResponse().setCallback(new ConversationResponseCallback(callback, level));
            unit = Unit.INSTANCE;
        }
        if (unit == null) {
            callback.onError(CollectionsKt.emptyList());
        }
    }

    /**
     * Fetches up to 100 connect messages in the given conversation, bounded by
     * the {@code before} and {@code after} cursors.
     */
    public final void fetchConnectMessages(Conversation conversation, String before, String after, ResultCallback<MessageList> callback) {
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        Intrinsics.checkNotNullParameter(before, "before");
        Intrinsics.checkNotNullParameter(after, "after");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        StringCompanionObject strings = StringCompanionObject.INSTANCE;
        OrganisationLevel lvl = level;
        String format = "conversations/%s/connect_messages";
        Object[] args = {conversation.getId()};
        // The first format fills in the conversation id, so id "42" gives
        // conversations/42/connect_messages.
        String result = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
        String base = lvl.jsonUrl(result);
        // The query template is appended after jsonUrl has resolved the path, so count=100 and the
        // two cursors sit at the end of the full URL.
        String query = base + "?count=100&before=%s&after=%s";
        Object[] pageArgs = {before, after};
        // Cursors are inserted exactly as given: before "x" and after "y" give
        // ...?count=100&before=x&after=y, and an empty cursor leaves that parameter empty.
        String url = String.format(query, Arrays.copyOf(pageArgs, pageArgs.length));
        Intrinsics.checkNotNullExpressionValue(url, "java.lang.String.format(format, *args)");
        // ConnectMessagesCallback parses the response as a JSON array into a MessageList.
        ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .download(url)
                .asString().withResponse().setCallback(new ConnectMessagesCallback(callback, level));
    }

    /** Loads the cached user list with a task and dispatches it to the callback. */
    public final void loadUsersAsync(ResultCallback<UserList> callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        AsyncJob.AsyncJobBuilder<UserList> callable = new AsyncJob.AsyncJobBuilder<>();
        // The cache read runs in the background task. When it finishes, ActionCallback passes the
        // UserList to callback.onSuccess; this path never calls onError.
        callable.doInBackground(() -> getUsers(ConversationRepository.this))
                .doWhenFinished(new ActionCallback(callback)).create().start();
    }

    /**
     * Increments the locally stored unread count for the conversation. If the
     * conversation is not yet cached, syncs first and then stores the incremented
     * count on the freshly synced copy.
     */
    public final void incrementUnreadCount(String conversationId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        // Looks the conversation up in the local store; null means it is not stored yet.
        Conversation conversation = getConversation(conversationId);
        Context ctx = context;
        OrganisationLevel lvl = level;
        String attendeeId = PreferenceStore.instance.getAttendeeIdentity(ctx, lvl);
        Intrinsics.checkNotNull(attendeeId);
        // The store is created before the branch so the sync callback below can reuse it.
        app.repository.ConversationRepository store = new app.repository.ConversationRepository(ctx, lvl, attendeeId);
        if (conversation != null) {
            // Read-modify-write on the stored count, so 3 becomes 4.
            store.setUnread(conversation, conversation.getUnreadCount() + 1);
        } else {
            // Syncs from the server and then looks the conversation up again. This runs
            // asynchronously, so the increment happens after this method has returned.
            syncConversations(new Callback<ItemCatalog>() {
                @Override
                public void onSuccess(ItemCatalog data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    Conversation updated = getConversation(conversationId);
                    // If the conversation is still not stored after the sync, nothing is written.
                    if (updated != null) {
                        store.setUnread(updated, updated.getUnreadCount() + 1);
                    }
                }

                // Sync failures are dropped, and the count stays unchanged.
                @Override
                public void onError(List<String> list) {
                }
            });
        }
    }

    /** Fetches a single conversation from the API by its id and returns it through the callback. */
    public final void fetchConversation(String conversationId, ResultCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        // With no signed-in user, the caller gets onError(null) and no request is sent.
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        OrganisationLevel lvl = level;
        StringCompanionObject strings = StringCompanionObject.INSTANCE;
        String format = "conversations/%s";
        Object[] args = {conversationId};
        String result = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
        // For example, id "42" resolves through jsonUrl("conversations/42").
        String endpoint = lvl.jsonUrl(result);
        // GET request; ConversationFetchCallback parses the body as one conversation.
        ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .get(endpoint)
                .asString().withResponse().setCallback(new ConversationFetchCallback(callback, level));
    }

    /** Sets the mute state on the server for the given conversation and confirms via the callback. */
    public final void setMuted(String conversationId, boolean muted, ResultCallback<String> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        // The same sign-in gate applies before the mute request.
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        OrganisationLevel lvl = level;
        StringCompanionObject strings = StringCompanionObject.INSTANCE;
        String format = "conversations/%s/mute";
        Object[] args = {conversationId};
        String result = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
        String endpoint = lvl.jsonUrl(result);
        // is_muted carries String.valueOf(muted), which is "true" or "false".
        Builders.Any.U request = (Builders.Any.U) ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .download(endpoint)
                .setBodyParameter("is_muted", String.valueOf(muted));
        // MuteCallback ignores the response body and reports conversationId back on success.
        request.asString().withResponse().setCallback(new MuteCallback(callback, conversationId, level));
    }

    /**
     * Sends a trimmed text message to the given conversation and invokes the
     * callback with the created {@link ConnectMessage}.
     */
    public final void sendConnectMessage(String post, Conversation conversation, ResultCallback<ConnectMessage> callback) {
        Intrinsics.checkNotNullParameter(post, "post");
        Intrinsics.checkNotNullParameter(conversation, "conversation");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        OrganisationLevel lvl = level;
        StringCompanionObject strings = StringCompanionObject.INSTANCE;
        String format = "conversations/%s/connect_messages";
        Object[] args = {conversation.getId()};
        String result = String.format(format, Arrays.copyOf(args, args.length));
        Intrinsics.checkNotNullExpressionValue(result, "java.lang.String.format(format, *args)");
        String endpoint = lvl.jsonUrl(result);
        // The request URL is built before trimming; the text body parameter is added after the
        // loop below.
        Builders.Any.B request = ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .download(endpoint);
        // The loop trims both ends, treating any char with code 32 (space) or lower as blank.
        // startIndex first moves past leading blanks; once a non-blank char is found (matched),
        // length moves back over trailing blanks.
        int startIndex = 0;
        boolean matched = false;
        int length = post.length() - 1;
        while (startIndex <= length) {
            // While matched is false the front char at startIndex is tested; after that, the back
            // char at length is tested.
            boolean isBlank = Intrinsics.compare(post.charAt(!matched ? startIndex : length), 32) <= 0;
            if (matched) {
                if (!isBlank) {
                    break;
                }
                length--;
            } else if (isBlank) {
                startIndex++;
            } else {
                matched = true;
            }
        }
        // Example "  hi ": startIndex stops at 2 and length drops from 4 to 3, so subSequence(2,
        // 4) gives "hi". An all-blank post leaves startIndex past length, which yields an empty
        // string.
        String trimmed = post.subSequence(startIndex, length + 1).toString();
        Builders.Any.U request2 = (Builders.Any.U) request.setBodyParameter("text", trimmed);
        // ConnectMessageCallback parses the reply as the created ConnectMessage.
        request2.asString().withResponse().setCallback(new ConnectMessageCallback(callback, level));
    }

    /** Removes a participant from the conversation on the server and returns the updated conversation. */
    public final void removeParticipant(String conversationId, User2 participant, ResultCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(participant, "participant");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        // The path names both ids, so conversation "c1" and participant "u2" give
        // conversations/c1/conversation_users/u2.
        String endpoint = level.buildUrl("", "conversations/" + conversationId + "/conversation_users/" + participant.getId());
        // DELETE request; LeaveCallback resyncs before returning the conversation parsed from the
        // reply.
        ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .delete(endpoint)
                .asString().withResponse().setCallback(new LeaveCallback(callback, this, level));
    }

    /** Resets the locally stored unread count for the given conversation to zero. */
    public final void clearUnreadCount(String conversationId) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Context ctx = context;
        OrganisationLevel lvl = level;
        String attendeeId = PreferenceStore.instance.getAttendeeIdentity(ctx, lvl);
        Intrinsics.checkNotNull(attendeeId);
        app.repository.ConversationRepository store = new app.repository.ConversationRepository(ctx, lvl, attendeeId);
        // Searches the full local list by id instead of calling getConversation; both build the
        // store with the same context, level and attendee identity.
        Conversation conversation = loadConversationList().findItemById(conversationId);
        if (conversation != null) {
            // The count is reset to zero whatever its stored value was.
            store.setUnread(conversation, 0);
        } else {
            // Same sync-then-retry path as incrementUnreadCount: the count is set to 0 once the
            // conversation appears, and sync errors are ignored.
            syncConversations(new Callback<ItemCatalog>() {
                @Override
                public void onSuccess(ItemCatalog data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    Conversation updated = getConversation(conversationId);
                    if (updated != null) {
                        store.setUnread(updated, 0);
                    }
                }

                @Override
                public void onError(List<String> list) {
                }
            });
        }
    }

    /** Renames the conversation on the server and returns the updated conversation through the callback. */
    public final void renameConversation(String conversationId, String title, ResultCallback<Conversation> callback) {
        Intrinsics.checkNotNullParameter(conversationId, "conversationId");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(callback, "callback");
        User2 currentUser = session.currentUser();
        if (currentUser == null) {
            callback.onError(null);
            return;
        }
        // For example, "c1" resolves through buildUrl to conversations/c1.
        String endpoint = level.buildUrl("", Intrinsics.stringPlus("conversations/", conversationId));
        // PUT request with the new title as a body parameter.
        Builders.Any.U request = (Builders.Any.U) ApiRequestBuilder.create(context.getApplicationContext(), level, currentUser)
                .put(endpoint)
                .setBodyParameter("title", title);
        // RenameCallback resyncs the store, then reports the conversation parsed from this
        // response.
        request.asString().withResponse().setCallback(new RenameCallback(callback, this, level));
    }
}
