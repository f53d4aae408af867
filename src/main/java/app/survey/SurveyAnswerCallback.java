/*
 * String callback whose success and error handlers are both empty, discarding every result.
 */
package app.survey;

import app.feature.Callback;

import java.util.List;

final class SurveyAnswerCallback extends Callback<String> {
    @Override
    public void onSuccess(String data) {
    }

    @Override
    public void onError(List<String> messages) {

    }
}
