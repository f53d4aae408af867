/*
 * Builds an assessment from its JSON form and answers questions about it: whether it can still be
 * viewed or submitted, how many questions to show, and what score a set of answers earns. Scoring
 * walks the questions held in a Survey2 and looks up each question's answer in an Assessment2 by
 * question id. compareTo orders assessments newest first. Every field is set once in the
 * constructor and is never changed after that.
 */
package io.aida.plato.models;

import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import json.JsonHelper;
import org.json.JSONObject;
import app.util.StringUtils;

public final class Assessment extends EngagementItem implements Comparable<Assessment> {
   private final Date time;
   private final String identity;
   private final String title;
   private final boolean closed;
   private final Boolean canViewAfterClosed;
   private final Boolean showCorrectAnswers;
   private final int maxQuestions;
   private final boolean jumbleQuestions;
   private final Survey2 questionBank;
   public static final Companion Companion = new Companion();
   public static final String TYPE = "Assessment";

   public final Date getTime() {
      return this.time;
   }

   public final String getIdentity() {
      return this.identity;
   }

   public final String getTitle() {
      return this.title;
   }

   /**
    * A closed assessment is viewable only when can_view_after_closed was true, and an open one is
    * always viewable. The wrapper here is never null, because the constructor always fills it
    * through Boolean.valueOf.
    */
   public final boolean isViewable() {
      if(this.closed) {
         Boolean canView = this.canViewAfterClosed;
         Objects.requireNonNull(canView);
         if(!canView.booleanValue()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Orders by time, descending: an earlier time compares greater, so a sort puts the latest
    * assessment first. Equal times, checked with Objects.equals, give 0.
    */
   @Override
   public int compareTo(Assessment other) {
      if(!Objects.equals(other.getClass(), Assessment.class)) {
         throw new RuntimeException("Incompatible comparison");
      } else {
         return Objects.equals(this.getTime(), other.getTime())?0:(this.getTime().before(other.getTime())?1:-1);
      }
   }

   /**
    * A max_questions of -1 means no limit. Example: with 10 questions, a limit of 5 gives 5, a
    * limit of 12 gives 10, and -1 gives 10.
    */
   public final int getQuestionLimit() {
      return this.maxQuestions != -1 && this.maxQuestions <= this.getQuestions().size()?this.maxQuestions:this.getQuestions().size();
   }

   public final QuestionList2 getQuestions() {
      return this.questionBank.getQuestions();
   }

   /**
    * Each question adds to the total according to its type. Checkbox questions score by a text
    * match, and single-choice questions score by the rule below. Open-ended and slider questions
    * add the option score of each chosen answer. Questions of any other type add nothing. Example:
    * a single-choice question whose only correct option was chosen adds 1.
    */
   public final int getScore(Assessment2 answers) {
      Iterator<SurveyQuestion> iterator = this.questionBank.getQuestions().iterator();
      int score = 0;

      while(iterator.hasNext()) {
         SurveyQuestion question = iterator.next();
         Quiz2 quiz = answers.getAnswer(question.getId());
         List<String> chosenAnswers = quiz.getOptions();
         String textAnswer = quiz.getAnswerText();
         ArrayList options = question.getOptions();
         if(question.isCheckboxType()) {
            // One point when the typed answer matches any option text, ignoring case.
            boolean points = false;

            for(SurveyOption option : (ArrayList<SurveyOption>) options) {
               if(textAnswer != null && StringsKt.equals(textAnswer, option.getOption(), true)) {
                  points = true;
               }
            }

            score += points?1:0;
         } else if(!question.isOpenEndedType() && !question.isSliderType()) {
            if(question.isSingleChoiceType()) {
               // One point unless a correct option was left unchosen.
               boolean missedCorrect = false;

               for(SurveyOption option : (ArrayList<SurveyOption>) options) {
                  if(!chosenAnswers.contains(option.getId()) && option.isCorrectAnswer()) {
                     missedCorrect = true;
                  }
               }

               score += missedCorrect?0:1;
            }
         } else {
            // Only open-ended and slider questions reach this branch. Each chosen id is scored by
            // the question itself, so two chosen answers add both of their scores.
            for(String answer : chosenAnswers) {
               score += question.getOptionScore(answer);
            }
         }
      }

      return score;
   }

   public final Boolean getShowCorrectAnswers() {
      return this.showCorrectAnswers;
   }

   public final boolean isClosed() {
      return this.closed;
   }

   public final boolean isJumbleQuestions() {
      return this.jumbleQuestions;
   }

   /**
    * An assessment is submittable only while it is open and the given answers are not yet marked
    * complete.
    */
   public final boolean isSubmittable(Assessment2 assessmentAnswers) {
      return !this.closed && !assessmentAnswers.isComplete();
   }

   /**
    * identity is required, and a missing one makes requireNonNull throw NullPointerException.
    * Missing booleans default to false, max_questions defaults to -1, and a missing question_bank
    * becomes an empty object handed to Survey2.
    */
   public Assessment(JSONObject jsonObject) {
      super(jsonObject);
      String identity = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "identity");
      Objects.requireNonNull(identity);
      this.identity = identity;
      this.title = JsonHelper.INSTANCE.getStringOrNull(jsonObject, "title");
      JsonHelper.INSTANCE.getStringOrNull(jsonObject, "description");
      JsonHelper.INSTANCE.getStringOr(jsonObject, "feature_selection_id", "");
      new TagList2(JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "cover"));
      this.maxQuestions = JsonHelper.INSTANCE.getIntOr(jsonObject, "max_questions", -1);
      this.jumbleQuestions = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "jumble_questions", false);
      this.closed = JsonHelper.INSTANCE.getBooleanOr(jsonObject, "is_closed", false);
      this.canViewAfterClosed = Boolean.valueOf(JsonHelper.INSTANCE.getBooleanOr(jsonObject, "can_view_after_closed", false));
      this.showCorrectAnswers = Boolean.valueOf(JsonHelper.INSTANCE.getBooleanOr(jsonObject, "show_correct_answers", false));
      this.questionBank = new Survey2(JsonHelper.INSTANCE.getObjectOr(jsonObject, "question_bank", new JSONObject()));
      this.time = JsonHelper.INSTANCE.getEpochDate(jsonObject, "time");
   }

   /**
    * Gives access to the TYPE constant through getType.
    */
   public static final class Companion {
      public final String getType() {
         return Assessment.TYPE;
      }

      private Companion() {
      }
   }
}
