/*
 * Runs one survey as a paged questionnaire: it finds the survey in a cached list, or fetches it by
 * id, then builds a pager of question pages with optional start and end cards. Answer events from
 * pages arrive over EventBus and are written into a SurveyAnswers JSON map, kept in memory for
 * anonymous surveys and re-read from a local repository otherwise. Next and previous clicks check
 * mandatory answers, follow jump targets and push visited pages on a stack. A confirm dialog
 * submits, then the end card shows or the survey restarts or closes.
 */
package app.survey;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import app.audio.AudioPlayer;
import app.config.OrganisationLevel;
import app.feature.Callback;
import app.feature.FragmentGuard;
import app.feature.LessonRepository;
import app.feature.SurveyRepository;
import app.feature.SurveySyncRepository;
import app.feature.SurveysFeature;
import app.json.JsonArrayBuilder;
import app.json.JsonHelper;
import app.json.JsonObjectBuilder;
import app.likes.ItemTypePair;
import app.ui.ViewIds;
import app.ui.base.RetryLoadingFragment;
import app.util.AuthGuard;
import app.util.SafeRunner;
import app.util.StorageFiles;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.util.UiUtils;

import io.aida.plato.components.fragments.NonSwipeableViewPager;
import io.aida.plato.models.Feature;
import io.aida.plato.models.IdentityList;
import io.aida.plato.models.ItemCollection;
import io.aida.plato.models.Quiz;
import io.aida.plato.models.Survey;
import io.aida.plato.models.SurveyAnswers;
import io.aida.plato.models.SurveyOption;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

public final class SurveyFragment extends RetryLoadingFragment {
    private SurveysFeature loader;
    private SurveyRepository offlineLoader;
    /**
     * Set by loadData or loadFromServer; most methods below dereference it, so they assume a
     * survey has been loaded.
     */
    private Survey survey;
    /**
     * Rebuilt by setupPager each time a survey is loaded, so page lookups always refer to the
     * current survey.
     */
    private SurveyPagerAdapter pagerAdapter;
    private LessonRepository remoteLoader;
    /**
     * For anonymous surveys this is the only copy of the answers until submit; otherwise
     * getAnswers overwrites it from the repository on each call.
     */
    private SurveyAnswers answers;
    /**
     * At most one player is kept; each path that shows a card or leaves the survey pauses and
     * releases it first.
     */
    private AudioPlayer audioPlayer;

    /**
     * Indexes of pages left by Next, so Back pops to the page actually visited rather than index
     * minus one when a jump skipped pages.
     */
    private Stack<Integer> history = new Stack<>();

    @Override
    protected int contentLayoutId() {
        return R.layout.survey;
    }

    // Looks up a view in the fragment's layout; null while the fragment has no view.
    private View findViewById(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    @Override
    protected void bindViews() {
        ((Button) findViewById(ViewIds.start_button)).setOnClickListener((v) -> {
            hideStartContainer();
        });

        ((Button) findViewById(ViewIds.end_button)).setOnClickListener((v) -> {
            exitSurvey();
        });

        findViewById(ViewIds.next_button).setOnClickListener((v) -> {
            onNextClick();
        });

        findViewById(ViewIds.previous_button).setOnClickListener((v) -> {
            onBackClick();
        });
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        getThemer().applyCardGradient(requireView());
        getThemer().setSecondaryBackground(findViewById(ViewIds.previous_button));
        // Only the finish label gets the secondary text style here; showPage changes its text
        // between next and finish.
        getThemer().styleSecondaryWithText(findViewById(ViewIds.next_button), Arrays.asList((TextView) findViewById(ViewIds.finish)), new ArrayList<>());
        getThemer().styleCardWithAccentText(findViewById(ViewIds.start_container), Arrays.asList(
                (TextView) findViewById(ViewIds.start_title),
                (TextView) findViewById(ViewIds.start_description)
                ), Arrays.asList());
        getThemer().styleCardWithAccentText(findViewById(ViewIds.end_container), Arrays.asList(
                (TextView) findViewById(ViewIds.end_title),
                (TextView) findViewById(ViewIds.end_description)
        ), Arrays.asList());

        getThemer().styleButtons(Arrays.asList(
                (Button) findViewById(ViewIds.start_button),
                (Button) findViewById(ViewIds.end_button)
        ));

        ((ImageView) findViewById(ViewIds.next_arrow))
                .setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.circled_right, getThemer().getPrimaryTextColor()));
        ((ImageView) findViewById(ViewIds.previous_arrow))
                .setImageBitmap(UiUtils.getTintedBitmap(requireActivity(), R.drawable.circled_left, getThemer().getPrimaryTextColor()));
        ((Button) findViewById(ViewIds.start_button)).setText(getLocaliser().getString("survey.labels.take_survey"));
        ((Button) findViewById(ViewIds.end_button)).setText(getLocaliser().getString("survey.labels.close"));
    }

    // The server half of loadData: it runs when the survey is not in the cached list.
    protected void loadFromServer(boolean showLoading) {
        if (showLoading) {
            findViewById(ViewIds.content_container).setVisibility(View.GONE);
            getRetryOverlay().setVisibility(View.GONE);
            getLoadingOverlay().setVisibility(View.VISIBLE);
            getProgressWheel().spin();
        }
        // Not-found and changed-survey cases both reach here; the fetch result is compared with
        // any survey already shown.
        loader.fetchItem(getItemId(), new Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The fragment may have lost its view while the request was in flight, and every
                // step below touches views.
                if (!isReady()) return;
                Survey newSurvey = new Survey(JsonHelper.INSTANCE.parseObject(data));
                // The pager is rebuilt only when the fetched survey differs or none was loaded
                // yet, so an identical response leaves the user's current page and history alone.
                if (survey != null && !newSurvey.equals(survey)) {
                    survey = newSurvey;
                    loadSurvey();
                } else if (survey == null) {
                    survey = newSurvey;
                    loadSurvey();
                }
                if (showLoading) {
                    getLoadingOverlay().setVisibility(View.GONE);
                    findViewById(ViewIds.content_container).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(List<String> messages) {
                if (!isReady()) return;
                ToastUtils.showToast(getActivity(), getLocaliser().getString("survey.message.error"));
                if (showLoading) {
                    getLoadingOverlay().setVisibility(View.GONE);
                    getRetryOverlay().setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Plays a survey audio clip only if it is already stored locally; a blank url does nothing and
     * the container stays hidden.
     */
    public final void showAudio(String url, LinearLayout container) {
        boolean audioExists = StringUtils.isNotBlank(url);
        if (!audioExists) return;

        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        final AudioPlayer player = new AudioPlayer();
        File file = null;
        try {
            file = new File(StorageFiles.getSurveysDir(getActivity(), getLevel(), getFeatureId()),
                    url.substring(url.indexOf("survey_audio/"), url.length()).replace('/', '_'));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (file.exists()) {
            // The new player is attached before the old one is released, so the previous clip
            // stops only once the new file is known to exist.
            player.load(getActivity(), Uri.fromFile(file)).attachTo(container, getLayoutInflater());
            if (audioPlayer != null) {
                audioPlayer.pause();
                audioPlayer.release();
                audioPlayer = null;
            }
            audioPlayer = player;
            audioPlayer.play();
        }
    }

    @Override
    public void reload() {

    }

    @Override
    public void initViews() {

    }

    @Override
    public void onDestroyView() {
        // Paired with the registration in onViewCreated, so onEvent handlers never run without a
        // view to update.
        EventBus.getDefault().unregister(this);
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        // Wrapped because the pager or adapter may not exist yet if the fragment stops before a
        // survey loaded.
        SafeRunner.runSafely(() -> {
            View pagerView = findViewById(ViewIds.pager);
            int index = ((NonSwipeableViewPager) pagerView).getCurrentItem();
            SurveyPage currentPage = pagerAdapter.getPage(index);
            currentPage.hasAnswer();
        });
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();
        // The arguments must carry "feature_id"; both loaders below are built from it and the
        // level, so it is set first.
        String featureId = extras.getString("feature_id");
        setFeatureId(featureId);

        loader = new SurveysFeature(requireActivity(), getFeatureId(),
                getLevel());

        remoteLoader = new LessonRepository(requireActivity(), getFeatureId(),
                getLevel());
    }

    /**
     * Invoked by EventBus for each QuestionAnswer posted by a page; it updates the answers map
     * keyed by question id, with the shape depending on the question type.
     */
    public void onEvent(final QuestionAnswer event) {
        try {
            final SurveyQuestion question = survey.getQuestions().findQuestion(event.getQuestionId());
            JSONObject answers = getAnswers().getSurveyAnswers();

            // Checkbox answers keep the text in answer_text with an empty options array; a blank
            // option clears the stored answer.
            if (question.isCheckboxType()) {
                if (StringUtils.isNotBlank(event.getOption())) {
                    JSONObject item = new JsonObjectBuilder().putString("answer_text", event.getOption())
                            .putArray("options", new JSONArray())
                            .build();
                    answers.put(question.getId(), item);
                } else if (answers.has(question.getId())) {
                    answers.remove(question.getId());
                }
            } else if (question.isOpenEndedType() || question.isSliderType()) {
                // Open-ended and slider answers store the value as the only element of options,
                // replacing any earlier one.
                JSONObject item = new JsonObjectBuilder().putString("answer_text", "")
                        .putArray("options", new JsonArrayBuilder().addString(event.getOption()).build())
                        .build();
                answers.put(question.getId(), item);
            } else if (question.isSingleChoiceType()) {
                List<String> oldOptions = getAnswers().findAnswer(question.getId())
                        .getOptions();
                boolean containsAnswer = false;
                JsonArrayBuilder builder = new JsonArrayBuilder();
                for (String option : oldOptions) {
                    if (Objects.equals(option, event.getOption())) {
                        containsAnswer = true;
                    } else {
                        builder.addString(option);
                    }
                }
                if (!containsAnswer) {
                    builder.addString(event.getOption());
                }
                JSONArray optionsArray = builder.build();
                // An empty toggle result removes the entry, so later checks see the question as
                // unanswered instead of holding an empty array.
                if (optionsArray.length() == 0) {
                    answers.remove(question.getId());
                } else {
                    JSONObject item = new JsonObjectBuilder().putString("answer_text", "")
                            .putArray("options", optionsArray)
                            .build();
                    try {
                        answers.put(question.getId(), item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (JSONException e) {
            // JSON failures are reported rather than thrown, so a bad event leaves the answers as
            // they were before the failed put.
            Sentry.captureException(e);
        }
    }

    /**
     * Flag events relabel the button for the page after the top of history; e.g. history top 3
     * gives page 4, which in a five-question survey is the last page and keeps its label.
     */
    public void onEvent(Flag flag) {

        boolean firstPage = history.isEmpty();
        if (!firstPage) {
            int index = history.peek() + 1;
            boolean lastQuestion = index == survey.getQuestionCount() - 1;
            if (!lastQuestion) {
                if (flag.getEnabled()) {
                    ((TextView) findViewById(ViewIds.finish)).setText(getLocaliser().getString("survey.labels.finish"));
                } else {
                    ((TextView) findViewById(ViewIds.finish)).setText(getLocaliser().getString("survey.labels.next"));
                }
            }
        }
    }

    private void onNextClick() {
        View pagerView = findViewById(ViewIds.pager);
        int index = ((NonSwipeableViewPager) pagerView).getCurrentItem();

        SurveyPage currentPage = pagerAdapter.getPage(index);

        // The result is not read; the mandatory check below relies on the answer text instead.
        currentPage.hasAnswer();

        // The page's answer text is used as a question id to find both the stored answer and the
        // question.
        if (StringUtils.isNotBlank(currentPage.getAnswerText())) {
            Quiz answer = getAnswers().findAnswer(currentPage.getAnswerText());
            SurveyQuestion question = survey.getQuestions()
                    .findQuestion(currentPage.getAnswerText());
            boolean emptyAnswer = !answer.hasContent();
            boolean blockedAnswer = emptyAnswer && question.isMandatory();
            // A mandatory question without content stops here, before submit, so the page is
            // neither saved nor left.
            if (blockedAnswer) {
                ToastUtils.showToast(getActivity(), getLocaliser().getString("survey.message.mandatory"));
                return;
            }
        }

        currentPage.submit();

        int count = survey.getQuestionCount();
        FlaggedText flaggedText = currentPage.buildAnswer(answers);

        // The survey completes on the last index, or earlier when the page's built answer carries
        // a flag.
        boolean complete = index == count - 1 || flaggedText.getFlag();
        if (complete) {
            // The confirm dialog, and so submitSurvey, is reached only when isBlockedFor returns
            // true for the current answers.
            if (survey.isBlockedFor(getAnswers())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
                builder.setMessage(getLocaliser().getString("survey.message.finish"));
                builder.setPositiveButton(getLocaliser().getString("survey.labels.submit"), (dialog, id) -> {
                    submitSurvey();
                });
                builder.setNegativeButton(getLocaliser().getString("survey.labels.cancel"), (dialog, id) -> {
                    // User cancelled the dialog
                });
                Dialog dialog = builder.create();
                dialog.show();
            }
        } else {
            int nextIndex = index + 1;
            if (flaggedText.getText() != null) {
                // A jump target replaces the default next page, e.g. from page 2 a target naming
                // question 5 moves to 5 and pushes 2, so Back returns to 2.
                Integer jumpIndex = survey.findQuestionIndex(flaggedText.getText());
                if (jumpIndex != null) {
                    nextIndex = jumpIndex;
                }
            }
            ((NonSwipeableViewPager) findViewById(ViewIds.pager)).setCurrentItem(nextIndex);

            // The index is pushed after the pager moves so the stack holds the page being left.
            history.push(index);
            showPage(nextIndex);
        }
    }

    private void onBackClick() {
        View pagerView = findViewById(ViewIds.pager);
        int index = ((NonSwipeableViewPager) pagerView).getCurrentItem();

        SurveyPage currentPage = pagerAdapter.getPage(index);

        currentPage.hasAnswer();

        // Submitting before going back keeps partial answers on the page being left.
        currentPage.submit();

        // On the first page the stack is empty and Back does nothing.
        boolean hasPrevious = !history.isEmpty();
        if (hasPrevious) {
            Integer backIndex = history.pop();
            ((NonSwipeableViewPager) findViewById(ViewIds.pager)).setCurrentItem(backIndex);
            showPage(backIndex);
        }
    }

    private void exitSurvey() {
        findViewById(ViewIds.end_container).setVisibility(View.GONE);
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }

        // Auto-rotating surveys start over through loadSurvey, which resets the pager and history;
        // others close the activity.
        boolean little_red_carousel = survey.getAutoRotate();
        if (little_red_carousel) {
            loadSurvey();
        } else {
            requireActivity().finish();
        }
    }

    private void hideStartContainer()
    {
        findViewById(ViewIds.start_container).setVisibility(View.GONE);
        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    private void showEndContainer() {
        findViewById(ViewIds.end_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.end_title)).setText(survey.getEndingTitle());
        ((TextView) findViewById(ViewIds.end_description)).setText(survey.getEndingDescription());
        showAudio(survey.getEndingAudioUrl(), (LinearLayout) findViewById(ViewIds.end_audio));
    }

    private void showStartContainer() {
        findViewById(ViewIds.start_container).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.start_title)).setText(survey.getStartingTitle());
        ((TextView) findViewById(ViewIds.start_description)).setText(survey.getStartingDescription());
        showAudio(survey.getStartingAudioUrl(), (LinearLayout) findViewById(ViewIds.start_audio));
    }

    /**
     * Anonymous surveys open at once; otherwise AuthGuard runs setupPager, does nothing in the
     * second case and closes the activity in the third.
     */
    private void loadSurvey() {

        if (survey.isAnonymousAllowed()) {
            setupPager();
        } else {
            AuthGuard.requireLoginOrElse(
                    getActivity(),
                    getLevel(),
                    this::setupPager,
                    () -> {
                    },
                    () -> {
                        requireActivity().finish();
                    }
            );
        }
    }

    private void setupPager()
    {
        FragmentManager manager = getChildFragmentManager();
        pagerAdapter = new SurveyPagerAdapter(manager, getLevel(), getFeatureId(), survey);
        ((NonSwipeableViewPager) findViewById(ViewIds.pager)).setAdapter(pagerAdapter);
        // History is cleared because the new adapter may hold a different survey whose indexes no
        // longer match.
        history.clear();

        if (survey.hasStartingContent())
        {
            // A null complete flag counts as not complete, so the start card shows unless the
            // stored answers say otherwise.
            boolean complete = Boolean.TRUE.equals(getAnswers().getComplete());
            if (!complete) {
                showStartContainer();
            }
        }

        showPage(0);
    }

    /**
     * Resets the navigation buttons and label for the page at index, then resets that page.
     */
    private void showPage(int index) {
        final SurveyAnswers surveyAnswers = getAnswers();
        boolean endOfSurvey = false;
        // An end-of-survey marker is found only for an open-ended question whose single stored
        // option matches a survey option marked as ending the survey.
        if (index <= survey.getQuestions().size() - 1) {
            SurveyQuestion question = survey.getQuestions().get(index);
            if (question.isOpenEndedType()) {
                Quiz answer = surveyAnswers.findAnswer(question.getId());
                if (answer.getOptions().size() == 1) {
                    SurveyOption option = question.getOptions()
                            .findById(answer.getOptions().get(0));
                    endOfSurvey = option != null ? option.isEndOfSurvey() : false;
                }
            }
        }

        final int current = index;
        int count = survey.getQuestionCount();

        ((RelativeLayout)findViewById(ViewIds.next_button)).setAlpha(1f);
        ((RelativeLayout)findViewById(ViewIds.previous_button)).setAlpha(1f);
        ((TextView)findViewById(ViewIds.finish)).setText(getLocaliser().getString("survey.labels.next"));

        if (index == 0) {
            ((RelativeLayout)findViewById(ViewIds.previous_button)).setAlpha(.5f);
        }

        // The last page, or one whose stored option ends the survey, shows the finish label; next
        // is dimmed when canAnswer returns true.
        if (index == count - 1 || endOfSurvey) {
            ((TextView)findViewById(ViewIds.finish)).setText(getLocaliser().getString("survey.labels.finish"));
            if (survey.canAnswer(surveyAnswers)) {
                ((RelativeLayout)findViewById(ViewIds.next_button)).setAlpha(.5f);
            }
        }

        SafeRunner.runSafely(() -> {
            // Guarded because the adapter may not have created the page at this index yet.
            pagerAdapter.getPage(current).reset();
        });
    }

    private void submitSurvey()
    {
        // Anonymous answers go through the sync repository from memory and are then replaced by a
        // fresh set, so a restarted survey begins empty.
        if (survey.isAnonymousAllowed()) {
            SurveySyncRepository loader = new SurveySyncRepository(requireActivity(), getFeatureId(), getLevel());
            JSONObject data = new JsonObjectBuilder()
                    .putString("survey_id", survey.getIdentity())
                    .putObject("survey_answers", answers.getSurveyAnswers())
                    .putBoolean("is_complete", true)
                    .build();
            loader.saveItem(new SurveyAnswers(data), new SurveyAnswerCallback());

            answers = SurveyAnswers.factory.create(survey.getIdentity());
        } else {
            SurveyRepository loader = new SurveyRepository(requireActivity(), getFeatureId(), getLevel());
            // Signed-in answers are re-read from the local store and saved back as a copy marked
            // complete.
            SurveyAnswers answers = loader.findOrCreateSurvey(survey.getIdentity());
            JSONObject data = new JsonObjectBuilder()
                    .putString("survey_id", survey.getIdentity())
                    .putObject("survey_answers", answers.getSurveyAnswers())
                    .putBoolean("is_complete", true)
                    .build();
            loader.saveItem(new SurveyAnswers(data));
        }

        if (survey.hasEndingContent()) {
            showEndContainer();
        } else {
            exitSurvey();
        }

        // Posted after submit so listeners learn this survey item was completed.
        EventBus.getDefault().post(new ItemTypePair(survey.toString(), Survey.Companion.getSurveyType()));
    }

    private SurveyAnswers getAnswers() {
        SurveyAnswers answers = null;
        // Anonymous surveys keep one in-memory set created on first use; the other branch re-reads
        // the repository on every call and falls back to a new empty set when it returns null.
        if (survey.isAnonymousAllowed()) {
            if (this.answers == null) {
                this.answers = SurveyAnswers.factory.create(survey.getIdentity());
            }
            answers = this.answers;
        } else {
            offlineLoader = new SurveyRepository(requireActivity(), getFeatureId(), getLevel());
            answers = offlineLoader.findOrCreateSurvey(survey.getIdentity());
            this.answers = answers;
            if (answers == null) {
                answers = SurveyAnswers.factory.create(survey.getIdentity());
            }
            this.answers = answers;
        }
        return answers;
    }

    @Override
    protected void loadData(boolean forceRefresh) {

        OrganisationLevel level = getLevel();
        // The cached organisation decides the source: LearningModule features hold surveys inside
        // a lesson collection, others in the surveys list.
        Feature feature = level.openCache(requireActivity()).getCachedOrganisation().getFeatureById(getFeatureId());
        boolean isRemote = feature.isType("LearningModule");
        if (isRemote) {
            remoteLoader.loadInBackground(new FragmentGuard<ItemCollection>(this) {
                @Override
                protected void onFragmentReady(boolean hasEmpty, ItemCollection data) {
                    Survey survey = data.findOptionById(getItemId());
                    if (survey != null) {
                        SurveyFragment.this.survey = survey;
                        loadSurvey();
                    } else {
                        loadFromServer(true);
                    }

                    // Called right after starting any server fetch, so loading ends here while
                    // loadFromServer shows its own overlay.
                    onLoadFinished();
                }
            });
        } else {
            loader.loadInBackground(new FragmentGuard<IdentityList>(this) {
                @Override
                public void onFragmentReady(boolean hasEmpty, IdentityList data) {
                    Survey survey = data.findByIdentity(getItemId());
                    if (survey != null) {
                        SurveyFragment.this.survey = survey;
                        loadSurvey();
                    } else {
                        loadFromServer(true);
                    }

                    onLoadFinished();
                }
            });
        }

    }
}
