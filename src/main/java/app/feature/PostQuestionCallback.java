/*
 * Completes a question post. The QuestionRepository that sent the request parses the reply body
 * with its parseJson, and the resulting QuestionList goes to the caller's onSuccess. Any error
 * code or message is reduced to onError(null).
 */
package app.feature;

import app.config.OrganisationLevel;
import app.util.ApiResponseCallback;
import io.aida.plato.models.QuestionList;

public final class PostQuestionCallback extends ApiResponseCallback {

    final ResultCallback<QuestionList> callback;

    final QuestionRepository repository;

    PostQuestionCallback(ResultCallback<QuestionList> callback, QuestionRepository repository, OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
    }

    @Override
    protected void onSuccess(String result) {
        QuestionList list = repository.parseJson(result);
        callback.onSuccess(list);
    }

    @Override
    protected void onError(int code, String message) {
        callback.onError(null);
    }
}
