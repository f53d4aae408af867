/*
 * Pairs a question id with the option string chosen for it.
 */
package app.survey;

import kotlin.jvm.internal.Intrinsics;

public final class QuestionAnswer {
    private String option;
    private String questionId;

    /**
     * Both arguments must be non-null, and Kotlin's parameter checks throw before either field is
     * set.
     */
    public QuestionAnswer(String questionId, String option) {
        Intrinsics.checkNotNullParameter(questionId, "questionId");
        Intrinsics.checkNotNullParameter(option, "option");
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
