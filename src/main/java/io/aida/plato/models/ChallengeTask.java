/*
 * Holds one challenge task parsed from JSON: its type code, points, check-in radius and position,
 * plus the optional puzzle, location and question bank. The type code selects how the task is
 * done, through the alias predicates near the end. calculateScore turns a ChallengeTaskResult into
 * points: quiz tasks (type 2) score by the share of correct answers, and every other type gives
 * the flat points value. position is returned as the rank from the OrderedJsonEntity override
 * getRank.
 */
package io.aida.plato.models;

import org.json.JSONObject;

import json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChallengeTask extends OrderedJsonEntity<ChallengeTask> {
    public static final Companion Companion = new Companion(null);
    private static final String TAG = "ChallengeTask";

    private final String title;
    private final String description;
    private final int challengeType;
    private final String id;
    private final Puzzle puzzle;
    private final Venue location;
    private final String qrCodeText;
    private final Survey2 questionBank;
    private final int checkinRadius;
    private final int position;
    private final int points;

    public ChallengeTask(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        // title and id are required: if getStringOrNull gives null for either, the not-null check
        // throws and no task is built.
        String title = JsonHelper.INSTANCE.getStringOrNull(json, "title");
        Intrinsics.checkNotNull(title);

        this.title = title;
        this.description = JsonHelper.INSTANCE.getStringOr(json, "description", "");
        this.challengeType = JsonHelper.INSTANCE.getIntOr(json, "challenge_type", 0);
        String id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
        Intrinsics.checkNotNull(id);

        this.id = id;

        Puzzle puzzle;
        // Puzzle, location and question bank stay null when getObjectOrNull gives null for their
        // key. Each key is looked up twice, once to test and once to parse.
        if (JsonHelper.INSTANCE.getObjectOrNull(json, "puzzle") != null) {
            JSONObject puzzleJson = JsonHelper.INSTANCE.getObjectOrNull(json, "puzzle");
            Intrinsics.checkNotNull(puzzleJson);

            puzzle = new Puzzle(puzzleJson);
        } else {
            puzzle = null;
        }

        this.puzzle = puzzle;
        Venue location;
        if (JsonHelper.INSTANCE.getObjectOrNull(json, "location") != null) {
            JSONObject locationJson = JsonHelper.INSTANCE.getObjectOrNull(json, "location");
            Intrinsics.checkNotNull(locationJson);

            location = new Venue(locationJson);
        } else {
            location = null;
        }

        this.location = location;
        // qr_code_text has no default and can be null.
        this.qrCodeText = JsonHelper.INSTANCE.getStringOrNull(json, "qr_code_text");

        Survey2 questionBank;
        if (JsonHelper.INSTANCE.getObjectOrNull(json, "question_bank") != null) {
            JSONObject questionBankJson = JsonHelper.INSTANCE.getObjectOrNull(json, "question_bank");
            Intrinsics.checkNotNull(questionBankJson);

            questionBank = new Survey2(questionBankJson);
        } else {
            questionBank = null;
        }

        this.questionBank = questionBank;
        // Without checkin_radius the radius is 10; position and points default to 0.
        this.checkinRadius = JsonHelper.INSTANCE.getIntOr(json, "checkin_radius", 10);
        this.position = JsonHelper.INSTANCE.getIntOr(json, "position", 0);
        this.points = JsonHelper.INSTANCE.getIntOr(json, "points", 0);
    }

    public final int getCheckinRadius() {
        return this.checkinRadius;
    }

    @Override
    public int getRank() {
        return this.position;
    }

    public final String getDescription() {
        return this.description;
    }

    public final int getQuestionCount() {
        return this.getQuestions().size();
    }

    /**
     * Non-quiz types return points unchanged. For quiz tasks, a question counts when
     * isAnswerCorrect accepts the result's answer for its id. The score is points × correct /
     * questions, computed in float and then rounded; for example, 10 points with 2 of 3 correct
     * gives 6.67, which rounds to 7.
     */
    public final int calculateScore(ChallengeTaskResult challengeTaskAnswers) {
        Intrinsics.checkNotNullParameter(challengeTaskAnswers, "challengeTaskAnswers");

        if (!this.isScoredType()) {
            return this.points;
        }

        int correct = 0;
        QuestionList2 questions = this.getQuestions();
        for (SurveyQuestion q : questions) {
            if (q.isAnswerCorrect(challengeTaskAnswers.getAnswer(q.getId()))) {
                ++correct;
            }
        }
        // An empty question list makes the division 0/0, which is NaN, and Math.round maps NaN to
        // 0.
        return (int) Math.round((double) ((float) this.points * correct / questions.size()));
    }

    public final Puzzle getPuzzle() {
        return this.puzzle;
    }

    public final String getQrCodeText() {
        return this.qrCodeText;
    }

    public final String getId() {
        return this.id;
    }

    public final Venue getLocation() {
        return this.location;
    }

    public final String getTitle() {
        return this.title;
    }

    /**
     * Throws when the task has no question bank, so getQuestionCount and quiz scoring both need
     * question_bank in the JSON.
     */
    public final QuestionList2 getQuestions() {
        Survey2 questionBank = this.questionBank;
        Intrinsics.checkNotNull(questionBank);
        return questionBank.getQuestions();
    }

    public final boolean hasPoints() {
        return this.points != 0;
    }

    public final boolean isTypeOne() {
        return this.challengeType == 1;
    }

    public final boolean isTypeFour() {
        return this.challengeType == 4;
    }

    public final boolean isTypeThree() {
        return this.challengeType == 3;
    }

    public final boolean isScoredType() {
        return this.challengeType == 2;
    }

    public final boolean isTypeZero() {
        return this.challengeType == 0;
    }

    /**
     * The companion's three getters all return the same "ChallengeTask" tag.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return TAG;
        }

        /** The tag under the names the quiz screens post it by. */
        public final String getType() {
            return TAG;
        }

        public final String getTypeKey() {
            return TAG;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // The task types under the names the task screens read them by.
    public final boolean isQrCode() {
        // Type codes map as follows: 0 photo, 1 GPS check-in, 2 quiz, 3 QR code, 4 puzzle. Any
        // other code matches none of these predicates.
        return isTypeThree();
    }

    public final boolean isTakePhoto() {
        return isTypeZero();
    }

    public final boolean isQuiz() {
        return isScoredType();
    }

    public final boolean isGpsCheckin() {
        return isTypeOne();
    }

    public final boolean isPuzzle() {
        return isTypeFour();
    }

    /** The points a result earns (calculateScore). */
    public final int getPoints(ChallengeTaskResult result) {
        return calculateScore(result);
    }
}
