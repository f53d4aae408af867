package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.EventList2;
import io.aida.plato.models.Trackable;

/**
 * Hands the finished agenda to the caller. This path only ever calls onSuccess.
 */
public final class EventsListener implements AsyncJob.AsyncResultAction<EventList2<Trackable>> {

    final ResultCallback<EventList2<Trackable>> callback;

    EventsListener(ResultCallback<EventList2<Trackable>> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(EventList2<Trackable> asyncResult) {
        callback.onSuccess(asyncResult);
    }

}
