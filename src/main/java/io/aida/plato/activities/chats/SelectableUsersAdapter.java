/*
 * Lists users for a new group and shows a check mark on those in the chosen list, which the
 * fragment owns and this adapter only reads. A tap posts an add or remove event on the default
 * EventBus, and the fragment changes the chosen list. selectUser redraws rows whose selection
 * changed elsewhere. Search rebuilds filtered from the full list by name, as in the conversation
 * list.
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
import app.util.StringUtils;

import de.greenrobot.event.EventBus;

import io.aida.plato.models.User2;
import io.aida.plato.models.UserList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Collections;

/**
 * The users NewGroupConversationFragment offers for a group (written from its callers). A row
 * shows a check when its user is in the chosen list; a tap posts UserAddedEvent or
 * UserRemovedEvent, and the fragment changes the chosen list, which this adapter shares.
 */
public final class SelectableUsersAdapter extends RecyclerView.Adapter<SelectableUsersAdapter.Holder> {
    private final UserList users;
    private final UserList chosen;
    private final LayoutInflater inflater;
    private final ThemeHelper themer;
    private final PicassoLoader avatarLoader = new PicassoLoader();
    /**
     * The rows on screen. It is a copy or a search result of users, so filtering never changes
     * users or chosen.
     */
    private UserList filtered;

    public SelectableUsersAdapter(Context context, UserList users, UserList chosen, OrganisationLevel level) {
        this.users = users;
        this.chosen = chosen;
        this.inflater = LayoutInflater.from(context);
        this.themer = new ThemeHelper(context, level);
        this.filtered = users.copy();
    }

    public final void filterUsers(String term) {
        // A null or empty term restores a copy of all users. Otherwise the full list is searched
        // by name, never the previous result.
        filtered = StringUtils.isEmpty(term) ? users.copy() : users.searchByName(term);
        notifyDataSetChanged();
    }

    /** Redraws the row of a user whose selection changed outside the list (the strip). */
    public final void selectUser(User2 user) {
        // Every row with the user's id is redrawn. A user hidden by the current search has no row,
        // so nothing is notified.
        for (int i = 0; i < filtered.size(); i++) {
            if (filtered.get(i).getId().equals(user.getId())) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return filtered.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.conversations_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        User2 user = filtered.get(position);
        holder.user = user;
        holder.name.setText(user.getFullName());
        avatarLoader.loadImage(holder.avatar, user.getPhotoUrl(), user.getFirstName());
        // Membership is checked by id, so a different User2 object for the same person still shows
        // as chosen.
        holder.check.setVisibility(chosen.hasUserById(user) ? View.VISIBLE : View.GONE);
    }

    final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final AvatarView avatar;
        final View check;
        User2 user;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            avatar = view.findViewById(R.id.avatar);
            // The check mark view that the conversation list hides in the same layout.
            check = view.findViewById(R.id.checkBackground);
            themer.styleCardWithAccentText(view, Collections.<TextView>emptyList(), Collections.singletonList(name));
            view.setOnClickListener(v -> toggle());
        }

        private void toggle() {
            if (user == null) {
                return;
            }
            // The choice is made from chosen as it stands before the fragment handles the posted
            // event.
            if (chosen.hasUserById(user)) {
                EventBus.getDefault().post(new UserRemovedEvent(user));
            } else {
                EventBus.getDefault().post(new UserAddedEvent(user));
                // Redraws this row at once after an add is posted.
                notifyItemChanged(getBindingAdapterPosition());
            }
        }
    }
}
