package app.survey;

import io.aida.plato.models.SurveyAnswers;

/**
 * Contract for one survey question page: build, read, check, clear and submit its answer.
 */
public interface SurveyPage {
    FlaggedText buildAnswer(SurveyAnswers answer);

    String getAnswerText();

    boolean hasAnswer();

    void reset();

    void submit();

}
