package app.survey;

import app.collections.j_2;

/**
 * Pairs a question id with the chosen option; neither can change, since there are no setters.
 */
public final class QuestionAnswer {
    private String option;
    private String questionId;

    public QuestionAnswer(String questionId, String option) {
        j_2.e(questionId, "questionId");
        j_2.e(option, "option");
        this.questionId = questionId;
        this.option = option;
    }

    public final String getOption() {
        return this.option;
    }

    public final String getQuestionId() {
        return this.questionId;
    }

}
