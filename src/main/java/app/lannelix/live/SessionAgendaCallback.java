package app.lannelix.live;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import feature.Callback;

import com.otaliastudios.elements.Element;

import app.util.IntentExtrasBuilder;
import app.util.ToastUtils;

import io.aida.plato.activities.lannelix.agenda.LannelixSessionModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Network;
import io.aida.plato.models.Organization;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Handles the result of fetching a tapped session's sub-organisation and opens that session in the
 * agenda modal.
 */
public final class SessionAgendaCallback extends Callback<Network> {
    final CurrentLiveFragment owner;
    final Element<Organization> element;

    SessionAgendaCallback(CurrentLiveFragment currentLiveFragment, Element<Organization> element) {
        owner = currentLiveFragment;
        this.element = element;
    }

    @Override
    public void onError(List<String> errors) {
        // Shows the generic error toast and does not open anything.
        ToastUtils.showToast(owner.getActivity(), CurrentLiveFragment.getStrings(owner).getString("global.message.error"));
    }

    @Override
    public void onSuccess(Network data) {
        Intrinsics.checkNotNullParameter(data, "data");
        // Opens the modal only when the organisation has an "Agenda" feature; otherwise the tap
        // does nothing.
        final Feature feature = data.getFeatureByType("Agenda");
        if (feature != null) {
            Fragment fragment = owner;
            Element<Organization> sessionElement = element;

            Intent intent = new Intent(fragment.getContext(), LannelixSessionModalActivity.class);
            // item_id is null when the element has no payload or the payload has no session.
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
            // requireActivity() throws IllegalStateException if the fragment is no longer
            // attached.
            fragment.requireActivity().startActivity(intent);
        }
    }
}
