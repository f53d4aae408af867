/*
 * RecyclerView adapter for room cards. It keeps the full room list and shows a filtered copy of
 * it. filter rebuilds that copy by name search, and each card shows a Booth's avatar, name, seats
 * and taken counts. Theme styling is applied once, when a view holder is created.
 */
package app.agenda;

import agency.tango.android.avatarview.views.AvatarView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;

import app.avatar.AvatarLoader;

import io.aida.plato.models.Booth;
import io.aida.plato.models.RouteList;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import views.ViewIds;
import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

public final class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {

    private final Context context;
    /**
     * The full list, which filter reads but never changes. Display always goes through
     * filteredRooms.
     */
    private final RouteList rooms;
    private final OrganisationLevel level;
    /**
     * The list that is shown. getItemCount and onBindViewHolder both read it.
     */
    private RouteList filteredRooms;
    private final LayoutInflater inflater;
    private final ThemeHelper themer;
    private final AvatarLoader avatarLoader;

    @Override
    public int getItemCount() {
        return filteredRooms.size();
    }

    /**
     * Blank input, as StringUtils.isBlank judges it, shows a copy of every room. Any other text
     * uses searchByName. The whole list is replaced, hence notifyDataSetChanged.
     */
    public final void filter(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        if (StringUtils.isBlank(s)) {
            filteredRooms = rooms.copy();
        } else {
            filteredRooms = rooms.searchByName(s);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RoomAdapter.RoomViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object obj = filteredRooms.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "filteredRooms[position]");
        // Each entry must be a Booth; any other element type throws ClassCastException here.
        Booth booth = (Booth) obj;
        // The name is passed along with the cover URL to the avatar loader.
        avatarLoader.loadImage((AvatarView) holder.itemView.findViewById(ViewIds.avatar), booth.getCoverUrl(), booth.getName());
        ((TextView) holder.itemView.findViewById(ViewIds.name)).setText(booth.getName());
        ((TextView) holder.itemView.findViewById(ViewIds.seats)).setText(Intrinsics.stringPlus("Seats ", booth.getCapacityText()));
        ((TextView) holder.itemView.findViewById(ViewIds.taken)).setText(Intrinsics.stringPlus("Taken ", booth.getAttendeeCountText()));

    }

    @Override
    public RoomAdapter.RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches item views itself.
        View view = inflater.inflate(R.layout.lannelix_room_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.lannelix_room_card, parent, false)");
        return new RoomViewHolder(view);
    }

    public final class RoomViewHolder extends BaseViewHolder {
        private final View view;

        public RoomViewHolder(View view) {
            super(view);
            Intrinsics.checkNotNullParameter(view, "view");
            this.view = view;
            // Styling happens once per holder at creation, not on each bind.
            applyTheme();
        }

        public void applyTheme() {
            ThemeHelper cardThemer = getThemer(RoomAdapter.this);
            View view = this.itemView;
            Intrinsics.checkNotNullExpressionValue(view, "itemView");
            // The seats and taken labels go in the first list and the name in the second, and the
            // separator gets the card gradient.
            cardThemer.styleCardWithAccentText(view, CollectionsKt.listOf(new TextView[]{(TextView) this.itemView.findViewById(ViewIds.seats), (TextView) this.itemView.findViewById(ViewIds.taken)}), CollectionsKt.listOf((TextView) this.itemView.findViewById(ViewIds.name)));
            ThemeHelper themer = getThemer(RoomAdapter.this);
            View separator = this.itemView.findViewById(ViewIds.seperator);
            Intrinsics.checkNotNullExpressionValue(separator, "itemView.seperator");
            themer.applyCardGradient(separator);

        }
    }
    public RoomAdapter(Context context, RouteList rooms, OrganisationLevel level) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(rooms, "rooms");
        Intrinsics.checkNotNullParameter(level, "level");
        this.context = context;
        this.rooms = rooms;
        this.level = level;
        this.filteredRooms = new RouteList();
        // A new adapter starts out showing every room.
        this.filteredRooms = rooms.copy();
        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
        this.themer = new ThemeHelper(context, level);
        this.avatarLoader = new AvatarLoader();
    }

    /**
     * Lets the inner view holder reach the outer adapter's themer.
     */
    public static final ThemeHelper getThemer(RoomAdapter roomAdapter) {
        return roomAdapter.themer;
    }

}
