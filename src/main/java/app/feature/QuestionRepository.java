/*
 * Syncs and posts the questions for one session within a feature. The resource path embeds the
 * session id, and buildUrl drops the paging cursors, so every request goes to the same feature
 * URL. postQuestion posts a new question there as multipart data. PostQuestionCallback parses the
 * reply with this repository and returns the list.
 */
package app.feature;

import android.content.Context;

import app.config.OrganisationLevel;
import app.config.PreferenceStore;
import app.repository.SessionQuestionsCache;
import app.sync.SyncRepository;
import app.util.ApiRequestBuilder;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.ion.Response;

import io.aida.plato.models.QuestionList;
import io.aida.plato.models.User2;

public final class QuestionRepository extends SyncRepository<QuestionList> {

    private final String sessionId;

    public QuestionRepository(Context context, String featureId, String sessionId, OrganisationLevel level) {
        super(context,
                featureId,
                level,
                new SessionQuestionsCache(context, featureId, sessionId, level));
        this.sessionId = sessionId;
    }

    @Override
    protected String getResourcePath() {
        return "sessions/" + sessionId + "/questions";
    }

    /**
     * before and after are ignored, so for session "42" every call yields the feature JSON URL for
     * "sessions/42/questions".
     */
    @Override
    protected String buildUrl(String before, String after) {
        return getLevel().featureJsonUrl(getEndpoint(), getResourcePath());
    }

    public void postQuestion(String question,
                             ResultCallback<QuestionList> callback) {

        final User2 user = getUserService().currentUser();

        // A null or blank question fails before the user is checked, so it never reaches the
        // network.
        if (question == null || question.trim().length() == 0) {
            callback.onError(null);
            return;
        }

        if (user != null) {

            // The question is trimmed and sent with the device id from preferences. buildUrl gets
            // empty cursors because they have no effect here.
            final Future<Response<String>> post = ApiRequestBuilder.create(getContext().getApplicationContext(),
                    getLevel(), user).download(buildUrl("", ""))
                    .setMultipartParameter("title", question.trim())
                    .setMultipartParameter("device_id", PreferenceStore.instance.getDeviceId(getContext()))
                    .asString().withResponse();

            post.setCallback(new PostQuestionCallback(callback, this, getLevel()));

            return;
        }

        // Reached only when the question is valid but no one is signed in.
        callback.onError(null);

    }

}
