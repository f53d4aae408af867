/*
 * Gathers, off the main thread, every session and calendar event the signed-in user has said yes
 * to across the organisation's features, and hands the sorted result to a callback.
 * loadLocalEvents schedules collectEvents as a background AsyncJob and wraps the caller's callback
 * in an EventsListener, which passes the finished model on. collectEvents reads the organisation's
 * flattened feature list from the level's cache. For each "Agenda" or "EventCalendar" feature it
 * pairs that feature's RSVPs with the feature's cached sessions or events; features of any other
 * type are skipped.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.repository.EventCalendarsCache;
import app.repository.SessionsCache;
import app.sync.ItemSync;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.AgendaModel;
import io.aida.plato.models.Event2;
import io.aida.plato.models.EventRsvp;
import io.aida.plato.models.Feature;
import io.aida.plato.models.SessionList;
import io.aida.plato.models.Sessions;
import io.aida.plato.models.SessionStatus;
import io.aida.plato.models.Session;
import io.aida.plato.models.Trackable;
import io.aida.plato.models.User2;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Agendas query repository
 */
public final class AgendaRepository {

    private final Context context;

    private final OrganisationLevel level;

    /**
     * Built from the same context and level, and used here only to read the signed-in user.
     */
    private final UserService sessionStore;

    public AgendaRepository(Context context,
                            OrganisationLevel level) {
        this.context = context;
        this.level = level;
        sessionStore = new UserService(context, level);
    }

    /**
     * Returns an empty model when nobody is signed in, so callers get an empty list rather than
     * null. Each matched item is tagged with its feature id before it is added, so items from
     * several features can still be told apart.
     */
    private AgendaModel<Trackable> collectEvents() {

        final User2 user = sessionStore.currentUser();

        if (user == null) {
            return new AgendaModel<>();
        }

        final ArrayList<Feature> features = level.openCache(context).getOrganisation()
                .getFeatures()
                .flatten();

        AgendaModel<Trackable> events = new AgendaModel<>();

        for (Feature feature : features) {

            if ("Agenda".equals(feature.getFeatureType())) {

                ItemSync<SessionStatus> statuses = new RsvpRepository(this.context, feature.getId(), level);

                Sessions sessions = new SessionsCache(this.context, feature.getId(), level).load();

                for (SessionStatus status : statuses.getItems()) {

                    if (status.isStatusYes()) {

                        // The status's display text is the id looked up in this feature's session
                        // cache. A yes-RSVP whose session is not cached is dropped.
                        Session session = sessions.findById(status.getDisplayText());

                        if (session != null) {
                            session.setFeatureSelectionId(feature.getId());
                            events.add(session);
                        }

                    }
                }

            }

            if ("EventCalendar".equals(feature.getFeatureType())) {

                ItemSync<EventRsvp> statuses = new RsvpsFeed(this.context, feature.getId(), level);

                SessionList sessions = new EventCalendarsCache(this.context, feature.getId(), level).load();

                for (EventRsvp rsvp : statuses.getItems()) {

                    if (rsvp.isAttending()) {

                        // Unlike the agenda branch, a missing cached event falls back to the
                        // RSVP's own event. The RSVP is skipped only if that is null too.
                        Event2 session = sessions.findByIdentity(rsvp.getDisplayText());

                        if (session == null) {
                            // Not in the offline cache, so fall back to the event carried by the RSVP
                            session = rsvp.getEvent();
                        }

                        if (session != null) {
                            session.setFeatureSelectionId(feature.getId());
                            events.add(session);
                        }

                    }
                }

            }

        }

        // Items from all features sit in one list, so this sort orders them by the items' natural
        // order across features, not feature by feature.
        Collections.sort(events);

        return events;

    }


    /**
     * Returns at once, and the callback runs when the background job finishes. This path only ever
     * calls onSuccess.
     */
    public void loadLocalEvents(ResultCallback<AgendaModel<Trackable>> callback) {

        new AsyncJob.AsyncJobBuilder<AgendaModel<Trackable>>()
                .doInBackground(this::collectEvents)
                .doWhenFinished(new EventsListener(callback))
                .create().start();

    }


}
