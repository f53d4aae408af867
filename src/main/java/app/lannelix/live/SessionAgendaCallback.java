/*
 * Handles the result of the lookup made when a live-session card is tapped. On success it caches
 * the fetched Network under its own storage key, loads the user from the default level and syncs
 * that user under the Network's key, and only after that opens the agenda modal. A failure in
 * either the lookup or the sync shows the same generic error toast.
 */
package app.lannelix.live;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import feature.Callback;

import com.otaliastudios.elements.Element;

import app.config.AppConfig;
import app.feature.ItemCallback;
import app.feature.OrganisationRepository;
import app.feature.UserService;
import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;
import io.aida.plato.models.Organization;
import io.aida.plato.models.User2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the result of fetching a tapped session's sub-organisation and opens that session in the
 * agenda modal once the signed-in user is synced with it.
 */
public final class SessionAgendaCallback extends Callback<Network> {
    /**
     * owner supplies the activity, context and strings; element is the tapped card, whose session
     * identity becomes the opened item.
     */
    final CurrentLiveFragment owner;
    final Element<Organization> element;

    SessionAgendaCallback(CurrentLiveFragment currentLiveFragment, Element<Organization> element) {
        owner = currentLiveFragment;
        this.element = element;
    }

    @Override
    public void onError(List<String> errors) {
        // The error details are dropped; only the localised generic message is shown.
        ToastUtils.showToast(owner.getActivity(), CurrentLiveFragment.getStrings(owner).getString("global.message.error"));
    }

    /**
     * The session screen reads the event's organisation from the cache and the user's sign-in with the event: the
     * fetched event is cached and the signed-in user synced with it first, as the join screen does.
     */
    @Override
    public void onSuccess(Network data) {
        // Caches under the fetched Network's storage key rather than the fragment's level, so the
        // modal started under that key finds it.
        new OrganisationRepository(owner.requireActivity(), data.getStorageKey()).cacheOrganisation(data);
        // Reads the current user from the default level's store; it may differ from any user
        // stored under the Network's key.
        User2 user = new UserService(owner.requireActivity(), AppConfig.INSTANCE.getDefaultLevel()).currentUser();
        new UserService(owner.requireActivity(), data.getStorageKey()).fetchBaseUser(AppConfig.INSTANCE.getDefaultLevel(), user, new ItemCallback<User2>() {
            @Override
            public void onFailure(int statusCode, List<String> errors) {
                // A failed sync goes through the same toast path as a failed lookup.
                SessionAgendaCallback.this.onError(errors);
            }

            @Override
            public void onSuccess(int statusCode, User2 synced) {
                // Opens the session only after the sync succeeds; nothing opens on failure.
                openSession(data);
            }
        });
    }

    private void openSession(Network data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Opens only if the Network has an "Agenda" feature; without one the tap does nothing and
        // shows no message.
        final Feature feature = data.getFeatureByType("Agenda");
        if (feature != null) {
            Fragment fragment = owner;
            Element<Organization> sessionElement = element;

            Intent intent = new Intent(fragment.getContext(), LannelixSessionModalActivity.class);
            // Passes the Network's level, the session identity (null if the element or its session
            // is null), the agenda feature id, and flags that hide the toolbar, status bar and
            // close control.
            new IntentExtrasBuilder(intent)
                    .putLevel(data.getStorageKey())
                    .putString("item_id", sessionElement.getData() == null ? null
                            : sessionElement.getData().getSession() == null ? null :
                            sessionElement.getData().getSession().getIdentity())
                    .putString("feature_id", feature.getId())
                    .putBoolean("hide_toolbar", true)
                    .putBoolean("hide_status_bar", true)
                    .putBoolean("no_close", true)
                    .applyExtras();
            // requireActivity throws if the fragment has been detached by the time the sync
            // returns.
            fragment.requireActivity().startActivity(intent);
        }
    }
}
