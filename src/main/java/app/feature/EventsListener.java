/*
 * Bridges the AsyncJob finish hook to a ResultCallback. The background result from
 * AgendaRepository's event collection is passed on through onSuccess, never through onError.
 */
package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.AgendaModel;
import io.aida.plato.models.Trackable;

public final class EventsListener implements AsyncJob.AsyncResultAction<AgendaModel<Trackable>> {

    final ResultCallback<AgendaModel<Trackable>> callback;

    EventsListener(ResultCallback<AgendaModel<Trackable>> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(AgendaModel<Trackable> asyncResult) {
        callback.onSuccess(asyncResult);
    }

}
