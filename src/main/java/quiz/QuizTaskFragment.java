/*
 * Shows a challenge task's quiz questions one per page in a ViewPager with previous and next
 * buttons, and on the last page asks for confirmation before saving the result. onCreate rebuilds
 * the task and challenge from JSON string arguments, initViews finds the views, bindViews wires
 * the buttons, and onLayoutReady builds the pager adapter. Each next press first calls trySubmit
 * on the current question page, and updateNavigation keeps button alpha and label in step with the
 * page index. Submitting builds a completed result from stored answers, saves it through
 * CheckInPresenter, posts an event and closes the activity.
 */
package quiz;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.feature.CheckInPresenter;

import app.likes.ItemTypePair;

import app.json.JsonHelper;

import app.json.JsonObjectBuilder;

import app.util.UiUtils;
import app.config.OrganisationLevel;
import app.ui.base.BaseStarterFragment;

import de.greenrobot.event.EventBus;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskResult;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

public final class QuizTaskFragment extends BaseStarterFragment {

    private ViewPager viewPager;
    private QuizPagerAdapter pagerAdapter;
    private RelativeLayout nextContainer;
    private RelativeLayout previousContainer;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private TextView finishLabel;

    private ChallengeTask task;
    private Challenge challenge;
    /**
     * Feature ID from the "feature_id" argument, handed to both the pager adapter and the
     * presenter that saves results.
     */
    private String featureId2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
        this.featureId2 = extras.getString("feature_id");

        // The "challenge_task" and "challenge" arguments hold JSON text; each is parsed and
        // wrapped in its model object.
        final JSONObject taskJson = JsonHelper.INSTANCE.parseObject(extras.getString("challenge_task"));
        this.task = new ChallengeTask(taskJson);

        final JSONObject challengeJson = JsonHelper.INSTANCE.parseObject(extras.getString("challenge"));
        this.challenge = new Challenge(challengeJson);
    }

    @Override
    public void onScreenResumed() {
        // empty stub
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.challenge_task_quiz;
    }

    @Override
    protected void onLayoutReady() {
        setupPager();
        showTooltipIfNeeded();
    }

    @Override
    public void bindViews() {
        // Relies on initViews having run first, since both containers are only assigned there.
        this.nextContainer.setOnClickListener((View v) -> onNextClicked());
        this.previousContainer.setOnClickListener((View v) -> onPreviousClicked());
    }

    @Override
    public void initViews() {
        this.viewPager = requireView().findViewById(R.id.assessment_questions_pager);
        this.nextIcon = requireView().findViewById(R.id.next);
        this.previousIcon = requireView().findViewById(R.id.previous);

        this.previousContainer = requireView().findViewById(R.id.previous_container);
        // Starts hidden; later code here only changes its alpha.
        this.previousContainer.setVisibility(View.GONE);

        this.nextContainer = requireView().findViewById(R.id.next_container);

        this.finishLabel = requireView().findViewById(R.id.finish);
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());

        getThemer().setSecondaryBackground(previousContainer);
        getThemer().styleSecondaryWithText(nextContainer, Arrays.asList(finishLabel), new ArrayList<>());

        this.nextIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.circled_right, getThemer().getPrimaryTextColor()));
        this.previousIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.circled_left, getThemer().getPrimaryTextColor()));
    }

    private void onNextClicked() {
        int currentPosition = viewPager.getCurrentItem();
        // True only on the last question, e.g. with 5 questions at index 4.
        boolean isEndPosition = currentPosition == task.getQuestionCount() - 1;

        // Runs before either branch, so the last page also gets trySubmit before the finish dialog
        // appears.
        pagerAdapter.getFragment(currentPosition).trySubmit();

        // On the last page the quiz is saved only after the user confirms; cancel leaves the user
        // on the same page.
        if (isEndPosition) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            builder.setMessage(getLocaliser().translate("quiz_task.message.finish"));
            builder.setPositiveButton(getLocaliser().translate("quiz_task.labels.submit"), (DialogInterface dialogInterface, int position) -> onSubmitConfirmed(dialogInterface, position));
            builder.setNegativeButton(getLocaliser().translate("quiz_task.labels.cancel"), (DialogInterface dialogInterface, int position) -> onCancelConfirmed(dialogInterface, position));
            Dialog dialog = builder.create();
            dialog.show();
        } else {
            this.viewPager.setCurrentItem(currentPosition + 1);
            updateNavigation(currentPosition + 1);
        }
    }

    private void onPreviousClicked() {
        int currentPosition = viewPager.getCurrentItem();
        this.viewPager.setCurrentItem(currentPosition - 1);
        updateNavigation(currentPosition - 1);
    }

    private void onSubmitConfirmed(DialogInterface dialogInterface, int i) {
        submitQuiz();
    }

    private void onCancelConfirmed(DialogInterface dialogInterface, int i) {
        // do nothing
    }

    private void setupPager() {
        FragmentManager fragmentManager = getChildFragmentManager();
        OrganisationLevel level = getLevel();
        FragmentActivity thisActivity = requireActivity();

        this.pagerAdapter = new QuizPagerAdapter(fragmentManager, level, thisActivity, this.featureId2, this.challenge, this.task);
        this.viewPager.setAdapter(this.pagerAdapter);

        // The pager opens on page 0, so the previous button starts dimmed.
        updateNavigation(0);
    }

    private void updateNavigation(final int currentPosition) {
        // Index of the last question, e.g. 4 for five questions.
        int lastPosition = this.task.getQuestionCount() - 1;

        // Resets both buttons to full opacity and the label to "next" first, so the checks below
        // only dim or relabel; with one question, page 0 is both first and last and gets both
        // changes.
        this.nextContainer.setAlpha(1f);
        this.previousContainer.setAlpha(1f);
        this.finishLabel.setText(getLocaliser().translate("quiz_task.labels.next"));

        if (currentPosition == 0) {
            this.previousContainer.setAlpha(0.5f);
        }

        if (currentPosition == lastPosition) {
            this.finishLabel.setText(getLocaliser().translate("quiz_task.labels.finish"));
        }
    }

    private void submitQuiz() {
        FragmentActivity activity = requireActivity();

        final CheckInPresenter presenter = new CheckInPresenter(activity, this.featureId2, this.challenge.getIdentity(), getLevel());
        // The stored result for this task is looked up by task ID, and only its assessment answers
        // carry into the new result.
        final ChallengeTaskResult result = presenter.findOrCreate(this.task.getId());

        // Timestamp is whole seconds from integer division, e.g. 12345 ms becomes 12.
        final JSONObject taskResultJson = new JsonObjectBuilder()
                .putString("challenge_task_id", this.task.getId())
                .putObject("assessment_answers", result.getAssessmentAnswers())
                .putLong("timestamp", new Date().getTime() / 1000)
                .putBoolean("is_complete", true)
                .build();

        final ChallengeTaskResult updatedResult = new ChallengeTaskResult(taskResultJson);

        // The pair uses the task's toString() text and the ChallengeTask type, and is posted on
        // the default EventBus only after the save.
        final ItemTypePair pair = new ItemTypePair(this.task.toString(), ChallengeTask.Companion.getType());
        presenter.saveItem(updatedResult);
        EventBus.getDefault().post(pair);

        // Closes the hosting activity once the result is saved.
        requireActivity().finish();
    }
}
