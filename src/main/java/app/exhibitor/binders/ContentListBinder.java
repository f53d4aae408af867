/*
 * Shows the exhibitor's users in a vertical RecyclerView inside the exhibitor detail view, set up
 * once per binder on start. When AppConfig reports the event-home platform, a tapped user is
 * handed to the fragment to open a chat dialog. Otherwise the adapter receives no callback. The
 * themer and localiser are null-checked only and are not kept.
 */
package app.exhibitor.binders;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.UserAdapter;
import kotlin.jvm.internal.Intrinsics;
import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.exhibitor2.ExhibitorDetailFragment;
import app.feature.ResultCallback;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import ids.ViewIds;

import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.User2;

import java.util.List;

public final class ContentListBinder {

    private final Activity activity;
    private final ExhibitorDetailFragment fragment;
    private final OrganisationLevel level;
    private final View view;
    private final Exhibitor exhibitor;

    /**
     * Guards start so the list adapter is created only on the first call.
     */
    private boolean initialized;

    /**
     * Every argument must be non-null or Kotlin's check throws NullPointerException, even the
     * themer and localiser that are not stored.
     */
    public ContentListBinder(Activity activity, ExhibitorDetailFragment fragment, OrganisationLevel level, View view, ThemeHelper themer, StringResolver localiser, Exhibitor exhibitor) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(exhibitor, "exhibitor");
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.exhibitor = exhibitor;
    }

    private void setupList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity);
        // Stays null unless the platform check passes, and UserAdapter is given that null as is.
        ResultCallback callback = null;
        if (AppConfig.Companion.isEventHomePlatform()) {
            callback = new ResultCallback<User2>() {
                @Override
                public void onSuccess(User2 data) {
                    Intrinsics.checkNotNullParameter(data, "data");
                    // A successful result opens the fragment's chat dialog for that user. Errors
                    // are ignored in onError below.
                    ContentListBinder.this.getFragment().showUserChatDialog(data);
                }

                @Override
                public void onError(List<String> errors) {

                }
            };
        }
        // The user list comes straight from the exhibitor, and the level is passed on to the
        // adapter.
        UserAdapter userAdapter = new UserAdapter(this.activity, this.exhibitor.getUsers(), this.level, callback, true);
        ((RecyclerView) view.findViewById(ViewIds.contentList)).setLayoutManager(layoutManager);
        ((RecyclerView) view.findViewById(ViewIds.contentList)).setHasFixedSize(true);
        ((RecyclerView) view.findViewById(ViewIds.contentList)).setAdapter(userAdapter);
    }

    public final ExhibitorDetailFragment getFragment() {
        return this.fragment;
    }

    /**
     * The empty hooks run around setupList in a fixed order, so any code placed in them runs
     * before or after the list is built.
     */
    public void start() {
        if (initialized) return;
        initialized = true;
        onPrepare();
        setupList();
        onBindComplete();
    }

    private void onPrepare() {
    }

    private void onBindComplete() {}
}
