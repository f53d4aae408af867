package app.feature;

import io.aida.plato.models.TagList;

/**
 * Receives the parsed TagList from the task and hands it straight to the caller's callback.
 */
public final class NotificationFetchListener implements r1.a_2.e_2<TagList> {
    @Override
    public void a(TagList p0) {
        wn.j_2.e(p0, "p0");
        this.callback.onSuccess(p0);
    }

    final ResultCallback<TagList> callback;

    NotificationFetchListener(ResultCallback<TagList> callback) {
        this.callback = callback;
    }
}
