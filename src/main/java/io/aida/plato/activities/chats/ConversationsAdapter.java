/*
 * Shows the conversation list as rows with a title for the current user, the last message's text,
 * an unread badge and an avatar. The full catalog stays in conversations, and the rows come from
 * filtered, which is rebuilt from the full catalog on each search. updateConversation writes the
 * new copy into both lists, so a changed row survives a later search or cleared filter. A tap on a
 * row opens ConversationModalActivity with the level, the conversation's toString text and its id.
 */
package io.aida.plato.activities.chats;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.StringUtils;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.ItemCatalog;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;
import java.util.Collections;

/**
 * The conversation list of ConversationsFragment (written from its callers: the tree keeps only
 * them). A row shows the conversation's title for the current user, its last message and its
 * unread count; a tap opens the conversation. Search filters a copy, the full list stays.
 */
public final class ConversationsAdapter extends RecyclerView.Adapter<ConversationsAdapter.ConversationHolder> {
    private final Context context;
    private final ItemCatalog conversations;
    private final OrganisationLevel level;
    private final LayoutInflater inflater;
    private final ThemeHelper themer;
    private final PicassoLoader avatarLoader = new PicassoLoader();
    /**
     * When no attendee identity is stored this is "", so the title and other-user lookups always
     * get a non-null id.
     */
    private final String currentUserId;
    /**
     * The rows on screen. Positions passed to bind and notify calls refer to this list, not to
     * conversations.
     */
    private ItemCatalog filtered;

    public ConversationsAdapter(Context context, ItemCatalog conversations, OrganisationLevel level) {
        this.context = context;
        this.conversations = conversations;
        this.level = level;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ThemeHelper(context, level);
        String identity = PreferenceStore.getAttendeeIdentity(context, level);
        this.currentUserId = identity == null ? "" : identity;
        this.filtered = conversations.copy();
    }

    public final void filterConversations(String term) {
        // A null or empty term restores a fresh copy of the full list. Any other term filters the
        // full list, so successive searches never narrow an earlier result.
        filtered = StringUtils.isEmpty(term) ? conversations.copy() : conversations.filterItems(term);
        notifyDataSetChanged();
    }

    /** Replaces the row of the same conversation (e.g. a new unread count) with the given copy. */
    public final void updateConversation(Conversation conversation) {
        // The full list is updated first so that clearing or changing the search later still shows
        // the new copy. Only the filtered index is used for the redraw, since that is where the
        // row sits.
        replaceIn(conversations, conversation);
        int index = replaceIn(filtered, conversation);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Replaces only the first item with an equal id and returns its index, or -1 when none
     * matches. For example, a match at position 2 returns 2, and a conversation that the search
     * hides returns -1, so no row is redrawn.
     */
    private static int replaceIn(ItemCatalog list, Conversation conversation) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId().equals(conversation.getId())) {
                list.set(i, conversation);
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public ConversationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ConversationHolder(inflater.inflate(R.layout.conversations_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ConversationHolder holder, int position) {
        Conversation conversation = filtered.get(position);
        holder.conversation = conversation;
        holder.name.setText(conversation.getDisplayTitle(currentUserId));
        // A conversation with no last message shows empty text rather than a stale text from a
        // recycled row.
        holder.message.setText(conversation.getLastMessage() == null ? "" : conversation.getLastMessage().getText());
        int unread = conversation.getUnreadCount();
        // A count of 0 or less clears the text and hides the badge.
        holder.count.setText(unread > 0 ? String.valueOf(unread) : "");
        holder.count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        User2 other = conversation.findOtherUser(currentUserId);
        // Only a one-to-one conversation whose other user is found shows that user's photo and
        // first name. Groups, or chats without another user, pass no URL, so the loader draws from
        // the title.
        if (other != null && !conversation.isGroup()) {
            avatarLoader.loadImage(holder.avatar, other.getPhotoUrl(), other.getFirstName());
        } else {
            avatarLoader.loadImage(holder.avatar, null, conversation.getDisplayTitle(currentUserId));
        }
    }

    final class ConversationHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView message;
        final TextView count;
        final AvatarView avatar;
        /**
         * Set on every bind and read by the click listener, because the holder is reused for other
         * rows.
         */
        Conversation conversation;

        ConversationHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            message = view.findViewById(R.id.message);
            count = view.findViewById(R.id.count_text);
            avatar = view.findViewById(R.id.avatar);
            // The layout's check mark is used only for user selection and stays hidden here.
            view.findViewById(R.id.checkBackground).setVisibility(View.GONE);
            themer.styleCardWithAccentText(view, Arrays.asList(message, count), Collections.singletonList(name));
            view.setOnClickListener(v -> openConversation());
        }

        private void openConversation() {
            // Guards against a tap before the holder has ever been bound.
            if (conversation == null) {
                return;
            }
            Intent intent = new Intent(context, ConversationModalActivity.class);
            new IntentExtrasBuilder(intent).putLevel(level)
                    .putString("conversation", conversation.toString())
                    .putString("conversation_id", conversation.getId())
                    .applyExtras();
            context.startActivity(intent);
        }
    }
}
