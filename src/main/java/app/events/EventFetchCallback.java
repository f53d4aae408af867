/*
 * Handles the result of fetching the user for an event after an upcoming-event card is tapped. On
 * success, or on a 404 status, it restores the dimmed card to full opacity and opens the event
 * home. On any other failure it restores the card and shows a localised error toast. It does
 * nothing once the fragment is no longer ready.
 */
package app.events;

import app.feature.ItemCallback;

import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Presenter;

import app.util.ToastUtils;

import io.aida.plato.models.Organisation;
import io.aida.plato.models.User2;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class EventFetchCallback extends ItemCallback<User2> {
    final Presenter.Holder holder;
    final Element<Organisation> element;
    final EventsListingFragment fragment;

    EventFetchCallback(EventsListingFragment eventsListingFragment, Presenter.Holder viewHolder, Element<Organisation> element) {
        this.fragment = eventsListingFragment;
        this.holder = viewHolder;
        this.element = element;
    }

    @Override
    public void onFailure(int statusCode, List<String> messages) {
        if (this.fragment.isReady()) {
            this.holder.itemView.setAlpha(1.0f);
            // A 404 still opens the event home, so the user can enter the event even when this
            // fetch finds nothing.
            if (statusCode == 404) {
                EventsListingFragment.accessOpenEventHome(this.fragment, this.element);
            } else {
                ToastUtils.showToast(this.fragment.getActivity(), EventsListingFragment.accessLocaliser(this.fragment).getString("global.message.error"));
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, User2 data) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (this.fragment.isReady()) {
            this.holder.itemView.setAlpha(1.0f);
            EventsListingFragment.accessOpenEventHome(this.fragment, this.element);
        }
    }
}
