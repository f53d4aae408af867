/*
 * Shows each user of a UserList as a row with their first name and avatar, in list order. Rows are
 * inflated from the conversation row layout and styled through a ThemeHelper built for the given
 * organisation level. Binding stores the user on the holder, so the click listener set once when
 * the holder is created posts whichever user the row shows at tap time.
 */
package io.aida.plato.activities.chats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

import app.config.OrganisationLevel;
import app.ui.base.ThemeHelper;

import de.greenrobot.event.EventBus;

import io.aida.plato.models.Conversation;
import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Collections;

/**
 * The strip of users picked for a new group (written from its callers). A tap on a user posts
 * UserRemovedEvent, and NewGroupConversationFragment takes the user out of the selection.
 */
public final class SelectedUsersAdapter extends RecyclerView.Adapter<SelectedUsersAdapter.Holder> {
    /**
     * Held by reference and read on every count and bind, so the rows reflect whatever the list
     * holds when RecyclerView asks.
     */
    private final UserList users;
    private final LayoutInflater inflater;
    private final ThemeHelper themer;
    /**
     * One loader shared by all rows; each bind passes it the photo URL together with the first
     * name.
     */
    private final PicassoLoader avatarLoader = new PicassoLoader();

    public SelectedUsersAdapter(Context context, UserList users, OrganisationLevel level, Conversation conversation) {
        this.users = users;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ThemeHelper(context, level);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.conversations_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        User2 user = users.get(position);
        // Stored so the click listener, set only once per holder, posts the user bound now and not
        // the user of an earlier position after the holder is recycled.
        holder.user = user;
        holder.name.setText(user.getFirstName());
        avatarLoader.loadImage(holder.avatar, user.getPhotoUrl(), user.getFirstName());
    }

    final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final AvatarView avatar;
        /**
         * Null until the first bind; the click listener ignores taps while it is null.
         */
        User2 user;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);
            // The row layout's check background is hidden for every row of this strip.
            view.findViewById(R.id.checkBackground).setVisibility(View.GONE);
            // No plain texts are passed; only the name gets the accent text style.
            themer.styleCardWithAccentText(view, Collections.<TextView>emptyList(), Collections.singletonList(name));
            view.setOnClickListener(v -> {
                if (user != null) {
                    EventBus.getDefault().post(new UserRemovedEvent(user));
                }
            });
        }
    }
}
