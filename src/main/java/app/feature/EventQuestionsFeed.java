/*
 * Posts questions for one event and reads its question list through the shared sync base, with a
 * cache keyed by feature, event and level. The list URL is built from the event's resource path.
 * submitQuestion sends a trimmed title and the device id to that same URL. QuestionSubmitCallback
 * hands the reply back to this feed to parse into a QuestionList.
 */
package app.feature;

import app.repository.SessionQuestionsCache;

import android.content.Context;

import app.sync.SyncRepository;

import io.aida.plato.models.QuestionList;
import io.aida.plato.models.User2;

import app.async.Call;

import com.koushikdutta.ion.Response;

import app.config.OrganisationLevel;

import app.config.PreferenceStore;

import app.util.ApiRequestBuilder;

public final class EventQuestionsFeed extends SyncRepository<QuestionList> {
    private final String eventId;

    public EventQuestionsFeed(Context context, String featureId, String eventId, OrganisationLevel level) {
        super(context, featureId, level, new SessionQuestionsCache(context, featureId, eventId, level));
        this.eventId = eventId;
    }

    @Override
    protected String getResourcePath() {
        // For event id "e1" this gives "events/e1/event_questions".
        return "events/" + this.eventId + "/event_questions";
    }

    @Override
    protected String buildUrl(String before, String after) {
        // The before and after arguments are ignored, so list fetches and question posts use the
        // same URL.
        return getLevel().featureJsonUrl(getEndpoint(), getResourcePath());
    }

    public final void submitQuestion(String question, ResultCallback<QuestionList> callback) {
        User2 user = getUserServiceHelper().currentUser();
        // A null, empty or whitespace-only question fails at once with a null error list and sends
        // nothing.
        if (question == null || question.trim().length() == 0) {
            callback.onError(null);
        } else if (user != null) {
            // The title is trimmed before it is sent, and the device id comes from the preference
            // store.
            Call<Response<String>> call = ApiRequestBuilder.create(getContext().getApplicationContext(), getLevel(), user).download(buildUrl("", "")).setBodyParameter("title", question.trim()).setBodyParameter("device_id", PreferenceStore.instance.getDeviceId(getContext())).asString().withResponse()::setCallback;
            OrganisationLevel level = getLevel();
            call.enqueue(new QuestionSubmitCallback(callback, this, level));
        } else {
            // With no current user the callback also gets onError(null), the same as for a blank
            // question.
            callback.onError(null);
        }
    }
}
