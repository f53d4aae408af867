/*
 * Finishes a question submission. A success body is parsed into a QuestionList by the feed that
 * sent it, and an error is passed on as a null error list.
 */
package app.feature;

import io.aida.plato.models.QuestionList;

import app.config.OrganisationLevel;

import app.util.ApiResponseCallback;

public final class QuestionSubmitCallback extends ApiResponseCallback {
    final ResultCallback<QuestionList> callback;
    final EventQuestionsFeed feed;

    QuestionSubmitCallback(ResultCallback<QuestionList> resultCallback, EventQuestionsFeed eventQuestionsFeed, OrganisationLevel level) {
        super(level);
        this.callback = resultCallback;
        this.feed = eventQuestionsFeed;
    }

    @Override
    protected void onError(int code, String message) {
        // The code and message are dropped; the caller gets onError(null).
        this.callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        // The feed's own parser is used, so the result has the same form as a normal list fetch.
        this.callback.onSuccess(this.feed.parseJson(result));
    }
}
