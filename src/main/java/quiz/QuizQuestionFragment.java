/*
 * Shows one quiz question: its image, its text, and either a free-text field or an options list
 * backed by QuizOptionAdapter. Task, challenge and question are rebuilt in onCreate from the
 * arguments QuizPagerAdapter writes. Option taps are saved by the adapter straight away, while
 * typed text is saved only when trySubmit is called. Both paths read through
 * CheckInPresenter.findOrCreate and write through storeItem, keyed by the task id. applyTheme and
 * bindQuestion use the views looked up in initViews, so that lookup must come first.
 */
package quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapters.ListAdapterWrapper;
import app.feature.CheckInPresenter;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.ui.base.BaseStarterFragment;
import app.util.AuthGuard;
import app.util.StringUtils;

import com.squareup.picasso.Picasso;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskResult;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuizQuestionFragment extends BaseStarterFragment {
    private Challenge challenge;
    private ChallengeTask challengeTask;
    private SurveyQuestion question;
    private QuizOptionAdapter optionAdapter;

    private CheckInPresenter assessmentRepository;

    private TextView questionTitle;
    private TextView questionTypeLabel;
    private EditText answerEdit;
    private RecyclerView optionsList;
    private RelativeLayout questionTypeContainer;
    private RelativeLayout correctAnswerContainer;
    private TextView correctAnswerLabel;
    private RelativeLayout correctAnswerBadge;
    private AspectImageView contentImage;
    private String featureId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument keys must match the ones written in QuizPagerAdapter.getItem.
        Bundle extras = getArguments();
        featureId = extras.getString("feature_id");
        challengeTask = new ChallengeTask(JsonHelper.INSTANCE.parseObject(extras.getString("challenge_task")));
        challenge = new Challenge(JsonHelper.INSTANCE.parseObject(extras.getString("challenge")));
        String questionId = extras.getString("question_id");
        question = challengeTask.getQuestions().findQuestion(questionId);

        // The presenter is scoped to this feature, the challenge's identity and the level, the
        // same as the one QuizOptionAdapter uses.
        assessmentRepository = new CheckInPresenter(requireActivity(), featureId, challenge.getIdentity(), getLevel());
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.challenge_task_quiz_question;
    }

    @Override
    public void initViews() {
        questionTitle = requireView().findViewById(R.id.question);
        questionTypeLabel = (TextView) requireView().findViewById(R.id.question_type);
        contentImage = requireView().findViewById(R.id.content_image);
        optionsList = requireView().findViewById(R.id.options);
        LinearLayout questionContainer = requireView().findViewById(R.id.question_container);
        LinearLayout optionsContainer = requireView().findViewById(R.id.options_container);
        answerEdit = requireView().findViewById(R.id.answer_edit);
        questionTypeContainer = requireView().findViewById(R.id.question_type_container);
        correctAnswerBadge = requireView().findViewById(R.id.correct_answer_badge);
        correctAnswerContainer = requireView().findViewById(R.id.correct_answer_container);
        correctAnswerLabel = requireView().findViewById(R.id.correct_answer_label);
        TextView correctAnswer = requireView().findViewById(R.id.correct_answer);

    }

    @Override
    public void applyTheme() {
        // With a cover, only its first URL is used; without one, a gradient is applied.
        if (challenge.hasCover()) getThemer().setCardImage(requireView(), challenge.getCover().getUrls().get(0));
        else getThemer().applyCardGradient(requireView());
        getThemer().styleBodyText(Arrays.asList(questionTitle), new ArrayList());
        questionTitle.setTextColor(getThemer().getWhiteColor());
        questionTypeContainer.setBackgroundColor(getThemer().getClearColor());
        getThemer().styleBackgroundText(Arrays.asList((TextView) answerEdit));
        correctAnswerBadge.setBackgroundColor(getThemer().getGreenColor());
        correctAnswerLabel.setTextColor(getThemer().getWhiteColor());
        questionTypeLabel.setTextColor(getThemer().getWhiteColor());
    }

    @Override
    public void bindViews() {

    }

    @Override
    public void refresh(app.events2.RefreshAction action) {

    }

    @Override
    protected void onLayoutReady() {
        bindQuestion();
        showTooltipIfNeeded();
    }

    private void bindQuestion() {
        correctAnswerContainer.setVisibility(View.GONE);
        // The correct-answer block is hidden on every bind; only its label text is set here.
        correctAnswerLabel.setText(getLocaliser().getString("assessment.labels.correct_answer"));

        if (StringUtils.isNotBlank(question.getQuestionImageUrl())) {
            contentImage.setVisibility(View.VISIBLE);
            Picasso.get().load(question.getQuestionImageUrl())
                    .placeholder(R.drawable.image_loading_placeholder)
                    .into(contentImage);
        } else {
            contentImage.setVisibility(View.GONE);
        }

        questionTitle.setText(question.getQuestionText());
        // Checkbox-type questions take typed text: the edit field is shown, the list is hidden,
        // and the type label reads as text.
        if (question.isCheckboxType()) {
            answerEdit.setVisibility(View.VISIBLE);
            optionsList.setVisibility(View.GONE);
            questionTypeLabel.setText(getLocaliser().getString("assessment.labels.text"));
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

            // Slider options are laid out in a grid. Three or fewer options get 3 columns (3
            // options fill one row); more get 2 columns (5 options take three rows).
            if (question.isSliderType()) {
                if (question.getOptions().size() <= 3) {
                    layoutManager = new GridLayoutManager(getActivity(), 3);
                } else {
                    layoutManager = new GridLayoutManager(getActivity(), 2);
                }
            }

            // Open-ended questions are labelled single-select and single-choice ones multi-select,
            // which matches how the option adapter replaces or toggles their answers.
            if (question.isOpenEndedType()) {
                questionTypeLabel.setText(getLocaliser().getString("assessment.labels.single_select"));
            } else if (question.isSingleChoiceType()) {
                questionTypeLabel.setText(getLocaliser().getString("assessment.labels.multi_select"));
            }
            answerEdit.setVisibility(View.GONE);
            optionAdapter = new QuizOptionAdapter(requireActivity(), getLevel(), this.featureId, challenge, challengeTask, question);
            optionsList.setVisibility(View.VISIBLE);
            optionsList.setLayoutManager(layoutManager);

            optionsList.setHasFixedSize(true);
            // The option adapter is wrapped in ListAdapterWrapper and then passed through the base
            // class's wrapAdapter.
            ListAdapterWrapper adapter = new ListAdapterWrapper(optionAdapter);
            optionsList.setAdapter(wrapAdapter(adapter));
        }
        // Restore a previously typed answer for this question
        if (AuthGuard.isLoggedIn(getActivity(), getLevel())) {
            ChallengeTaskResult assessment = loadAssessment();
            if (assessment != null) {
                String response = assessment.getAnswer(question.getId()).getText();
                if (StringUtils.isNotBlank(response)) {
                    answerEdit.setText(response);
                }
            }
        }
    }

    private ChallengeTaskResult loadAssessment() {
        return assessmentRepository.findOrCreate(challengeTask.getId());
    }

    /**
     * Returns false in both branches. When isReady holds, the answer is submitted inside the login
     * callback; otherwise nothing happens.
     */
    public final boolean trySubmit() {
        if (isReady()) {
            AuthGuard.requireLogin(getActivity(), getLevel(), () -> {
                submitAnswer();
            });
            return false;
        }

        return false;
    }

    private void submitAnswer() {
        ChallengeTaskResult assessment = loadAssessment();
        // A completed result is never overwritten.
        if (assessment.isComplete()) {
            return;
        }
        JSONObject assessmentAnswers = assessment.getAssessmentAnswers();

        // Only checkbox-type answers are written here; option answers were already saved by the
        // adapter, so for those this stores the current answers again unchanged. For example,
        // typing "Paris" stores answer_text "Paris" with an empty options array, and blank text
        // removes the question's key.
        if (question.isCheckboxType()) {
            try {
                if (StringUtils.isNotBlank(answerEdit.getText().toString())) {
                    JSONObject answer = new JsonObjectBuilder()
                            .putString("answer_text", answerEdit.getText().toString()).putArray("options", new JSONArray()).build();
                    assessmentAnswers.put(question.getId(), answer);
                } else {
                    if (assessmentAnswers.has(question.getId())) assessmentAnswers.remove(question.getId());
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // The stored result holds only the task id and the answers object.
        JSONObject options = new JsonObjectBuilder().putString("challenge_task_id", this.challengeTask.getId())
                .putObject("assessment_answers", assessmentAnswers).build();

        assessmentRepository.storeItem(new ChallengeTaskResult(options));
    }
}
