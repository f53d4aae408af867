/*
 * Immutable pair of a boolean flag and a text string, the type that SurveyPage.buildAnswer returns
 * for an answer.
 */
package app.survey;

public final class FlaggedText {
    private final boolean flag;
    private final String text;

    public FlaggedText(boolean flag, String text) {
        this.flag = flag;
        this.text = text;
    }

    public final boolean getFlag() {
        return this.flag;
    }

    public final String getText() {
        return this.text;
    }
}
