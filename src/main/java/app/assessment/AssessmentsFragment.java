/*
 * Shows one assessment. loadData fetches it through AssessmentRepository, parses the payload and
 * puts a QuestionPagerAdapter of its questions on the ViewPager. The previous and next buttons
 * move the pager, and each page change relabels next as finish or next. On the last page, next
 * closes the activity when the assessment is closed or the stored result is complete; otherwise it
 * asks to submit, and submit rebuilds the stored attempt as complete and saves it through
 * AssessmentResultRepository. Each network callback checks isReady before touching views, because
 * the answer can arrive after the view is gone.
 */
package app.assessment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.event.EventBus;
import app.feature.AssessmentRepository;
import app.feature.AssessmentResultRepository;
import app.feature.ItemCallback;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.likes.ItemTypePair;
import app.ui.base.RetryLoadingFragment;
import app.util.AuthGuard;
import app.util.ToastUtils;
import app.util.UiUtils;
import io.aida.plato.models.Assessment;
import io.aida.plato.models.Assessment2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

/**
 * One assessment, opened from the assessment list (FeatureItemFactory, "Assessments"): its questions in a pager
 * (QuestionPagerAdapter, one AssessmentQuestionFragment a page) with previous/next; finishing asks for confirmation,
 * marks the stored attempt complete with its end time and sends it (AssessmentResultRepository:
 * assessments/{id}/assessment_results), then shows the score and closes. Written from its callers: the class was
 * missing.
 */
public final class AssessmentsFragment extends RetryLoadingFragment {
    private Assessment assessment;
    private AssessmentRepository assessments;
    private AssessmentResultRepository results;
    private QuestionPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private RelativeLayout nextContainer;
    private RelativeLayout previousContainer;
    private ImageView nextIcon;
    private ImageView previousIcon;
    private TextView finishLabel;

    @Override
    protected int contentLayoutId() {
        return R.layout.assessment;
    }

    @Override
    public void initViews() {
        viewPager = requireView().findViewById(R.id.assessment_questions_pager);
        nextContainer = requireView().findViewById(R.id.next_container);
        previousContainer = requireView().findViewById(R.id.previous_container);
        nextIcon = requireView().findViewById(R.id.next);
        previousIcon = requireView().findViewById(R.id.previous);
        finishLabel = requireView().findViewById(R.id.finish);
        // Both repositories are scoped by the same feature id and level, so the fetched assessment
        // and its stored results belong together.
        assessments = new AssessmentRepository(requireActivity(), getFeatureId(), getLevel());
        results = new AssessmentResultRepository(requireActivity(), getFeatureId(), getLevel());
    }

    @Override
    public void applyTheme() {
        getThemer().applyCardGradient(requireView());
        getThemer().setSecondaryBackground(previousContainer);
        getThemer().styleSecondaryWithText(nextContainer, Arrays.asList(finishLabel), new ArrayList<>());
        nextIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.circled_right, getThemer().getPrimaryTextColor()));
        previousIcon.setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.circled_left, getThemer().getPrimaryTextColor()));
    }

    @Override
    protected void bindViews() {
        nextContainer.setOnClickListener(v -> onNextClicked());
        previousContainer.setOnClickListener(v -> onPreviousClicked());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateNavigation(position);
            }
        });
    }

    @Override
    protected void loadData(boolean forceRefresh) {
        ((LinearLayout) requireView().findViewById(R.id.content_layout)).setVisibility(View.GONE);
        // The retry overlay left by an earlier failure is hidden and the loading overlay shown, so
        // a retry starts from the same state as the first load.
        getRetryOverlay().setVisibility(View.GONE);
        getLoadingOverlay().setVisibility(View.VISIBLE);
        getProgressWheel().spin();
        assessments.fetchItem(getItemId(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String payload) {
                if (!isReady()) return;
                // The payload is a JSON string, and the parsed object backs the Assessment that
                // the pager, the navigation labels and submit all read.
                assessment = new Assessment(JsonHelper.INSTANCE.parseObject(payload));
                getLoadingOverlay().setVisibility(View.GONE);
                ((LinearLayout) requireView().findViewById(R.id.content_layout)).setVisibility(View.VISIBLE);
                setupPager();
                showTooltipIfNeeded();
            }

            @Override
            public void onError(List<String> errors) {
                if (!isReady()) return;
                getLoadingOverlay().setVisibility(View.GONE);
                getRetryOverlay().setVisibility(View.VISIBLE);
                getRetryText().setText(getLocaliser().getString("assessment.message.load_failed"));
                showTooltipIfNeeded();
            }
        });
    }

    private void setupPager() {
        pagerAdapter = new QuestionPagerAdapter(getChildFragmentManager(), getLevel(), requireActivity(), getFeatureId(), assessment);
        viewPager.setAdapter(pagerAdapter);
        // onPageSelected does not fire for the page a new adapter starts on, so the labels for the
        // first page are set here.
        updateNavigation(0);
    }

    private void updateNavigation(int position) {
        // On the first page, previous is only dimmed, not disabled; onPreviousClicked ignores the
        // click there instead.
        previousContainer.setAlpha(position == 0 ? 0.5f : 1f);
        // With 5 questions, position 4 is last. The label becomes finish unless the assessment is
        // closed; then it stays next, because the last click only closes the screen.
        boolean last = position == pagerAdapter.getCount() - 1;
        finishLabel.setText(getLocaliser().getString(last && !assessment.isClosed() ? "assessment.labels.finish" : "assessment.labels.next"));
    }

    private void onPreviousClicked() {
        if (viewPager.getCurrentItem() > 0) viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    private void onNextClicked() {
        int position = viewPager.getCurrentItem();
        // Each click of next first tells the current page to confirm its answer, before the pager
        // moves or the submit dialog opens.
        pagerAdapter.getFragment(position).confirmSubmit();
        if (position < pagerAdapter.getCount() - 1) {
            viewPager.setCurrentItem(position + 1);
        } else if (assessment.isClosed() || results.getAssessmentResult(assessment.getIdentity()).isComplete()) {
            requireActivity().finish();
        } else {
            // Submit passes submit to AuthGuard.requireLogin as the action; cancel leaves the user
            // on the last page.
            new AlertDialog.Builder(requireActivity())
                    .setMessage(getLocaliser().getString("assessment.message.finish"))
                    .setPositiveButton(getLocaliser().getString("assessment.labels.submit"), (dialog, which) -> AuthGuard.requireLogin(requireActivity(), getLevel(), this::submit))
                    .setNegativeButton(getLocaliser().getString("assessment.labels.cancel"), null)
                    .show();
        }
    }

    /** Marks the stored attempt complete and sends it; the score shows once the server has it. */
    private void submit() {
        // The attempt stored so far supplies the answers and the start time; only the end time and
        // the completion flag are new.
        Assessment2 attempt = results.getAssessmentResult(assessment.getIdentity());
        // end_time is in whole seconds: a System.currentTimeMillis() of 125_400 becomes 125 after
        // the integer division.
        Assessment2 finished = new Assessment2(new JsonObjectBuilder()
                .putString("assessment_id", assessment.getIdentity())
                .putObject("assessment_answers", attempt.getAnswers())
                .putLong("start_time", attempt.getStartTime())
                .putLong("end_time", System.currentTimeMillis() / 1000L)
                .putBoolean("is_complete", true)
                .build());
        // Next stays disabled while the save is in flight, so a second tap cannot send the attempt
        // twice; only a failure turns it back on.
        nextContainer.setEnabled(false);
        results.saveItemAsync(finished, new ItemCallback<String>() {
            @Override
            public void onSuccess(int code, String data) {
                // The event is posted before the isReady check, so listeners for the assessment
                // type hear of the submission even if this view is already gone.
                EventBus.getDefault().post(new ItemTypePair(assessment.toString(), Assessment.TYPE));
                if (!isReady()) return;
                // Shows the localised score label, then getScore(finished) over getQuestionLimit,
                // for example 3/5.
                ToastUtils.showInfoToast(getActivity(), getLocaliser().getString("assessments.labels.score") + " "
                        + assessment.getScore(finished) + "/" + assessment.getQuestionLimit());
                requireActivity().finish();
            }

            @Override
            public void onFailure(int code, List<String> errors) {
                if (!isReady()) return;
                nextContainer.setEnabled(true);
                ToastUtils.showToast(getActivity(), getLocaliser().getString("assessment.message.submit_failed"));
            }
        });
    }
}
