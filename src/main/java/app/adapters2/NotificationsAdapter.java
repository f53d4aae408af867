/*
 * Binds a TagList of Notification2 items into RecyclerView cards, each drawn by a
 * TimelineViewHolder inflated from the adaptive_card layout. Unless the adapter is read-only, each
 * new holder gets a publish callback. That callback sends the notification's id to
 * FeatureConfig.publishNotification, with a NotificationToggleCallback to handle the reply. The
 * reply handler reaches back into the adapter through the static accessors and getStringResolver,
 * and calls the caller's ApplyCallback on success. The inflater, level-based helpers and string
 * resolver are built once in the constructor and shared by every holder.
 */
package app.adapters2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import feature.Callback;
import feature.FeatureConfig;
import app.feed.TimelineViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import io.aida.plato.models.Notification2;
import io.aida.plato.models.TagList;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationsAdapter extends RecyclerView.Adapter<TimelineViewHolder<Notification2>> {
    private final Context context;
    private final TagList notifications;
    /**
     * When true, holders get no publish callback, so cards from this adapter cannot start a
     * publish.
     */
    private final boolean readOnly;
    private final OrganisationLevel level;
    /**
     * Called by NotificationToggleCallback after a publish reply of true, before the success toast
     * is shown.
     */
    private final ApplyCallback callback;
    private final LayoutInflater inflater;
    private final ThemeHelper cardRenderer;
    /**
     * Sends publish requests by notification id; built once for the adapter's level and shared by
     * every holder.
     */
    private final FeatureConfig notificationHandler;

    private StringResolver stringResolver;

    public NotificationsAdapter(final Context context, final TagList notifications, final boolean readOnly, final OrganisationLevel level, final ApplyCallback callback) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(notifications, "notifications");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(callback, "callback");

        this.context = context;
        this.notifications = notifications;
        this.readOnly = readOnly;
        this.level = level;
        this.callback = callback;

        final LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;

        this.cardRenderer = new ThemeHelper(context, level);
        this.notificationHandler = new FeatureConfig(context, level);
        this.stringResolver = new StringResolver(context, level);
    }

    @Override
    public int getItemCount() {
        return this.notifications.size();
    }

    protected final StringResolver getStringResolver() {
        return this.stringResolver;
    }

    @Override
    public void onBindViewHolder(final TimelineViewHolder<Notification2> holder, final int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The item is read as Object and then cast, so an entry that is not a Notification2 fails
        // here with ClassCastException.
        final Object value = this.notifications.get(position);
        Intrinsics.checkNotNullExpressionValue(value, "notifications[position]");
        final Notification2 notification = (Notification2) value;
        // Holders are recycled, so views left over from an earlier item are reset before the new
        // item is bound.
        holder.resetViews();
        holder.setItemAndBind(position, notification);
    }

    @Override
    public TimelineViewHolder<Notification2> onCreateViewHolder(final ViewGroup parent, final int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");

        final View inflate = this.inflater.inflate(R.layout.adaptive_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.adaptive_card, parent, false)");
        // Every holder gets its own fresh empty list as the last argument rather than one list
        // shared across holders.
        final TimelineViewHolder<Notification2> timelineViewHolder = new TimelineViewHolder<>(inflate, this.level, this.context, this.cardRenderer, false, false, true, true, true, null, null, new ArrayList<>());

        if (!this.readOnly) {
            timelineViewHolder.setPublishCallback(new Callback<Notification2>() {
                @Override
                public void onError(List<String> errors) {
                }

                @Override
                public void onSuccess(Notification2 data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // A new NotificationToggleCallback is made for each publish, each tied to this
                    // adapter for its context, strings and ApplyCallback.
                    NotificationsAdapter.getNotificationHandler(NotificationsAdapter.this).publishNotification(data.getId(), new NotificationToggleCallback(NotificationsAdapter.this));
                }
            });
        }
        return timelineViewHolder;
    }

    /**
     * These static accessors let NotificationToggleCallback, a separate class in this package,
     * reach the adapter's private fields.
     */
    public static final ApplyCallback getCallback(NotificationsAdapter adapter) {
        return adapter.callback;
    }

    public static final Context getContext(NotificationsAdapter adapter) {
        return adapter.context;
    }

    public static final FeatureConfig getNotificationHandler(NotificationsAdapter adapter) {
        return adapter.notificationHandler;
    }

    public interface ApplyCallback {
        void apply();
    }

}
