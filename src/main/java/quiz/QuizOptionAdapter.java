/*
 * Shows one quiz question's options as cards in a RecyclerView and saves each tap into the stored
 * result for the challenge task. Every bind reloads the stored result to decide whether an option
 * appears selected. The look depends on the question type: checkbox bitmaps for single-choice-type
 * questions, radio bitmaps for open-ended-type ones, and an image tile with a background swap for
 * slider-type ones. A tap, behind a login check, rewrites this question's entry in the assessment
 * answers, stores the whole result, posts an ItemTypePair event, and rebinds every row so the
 * selection marks match what was stored.
 */
package quiz;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import de.greenrobot.event.EventBus;
import app.feature.CheckInPresenter;
import app.json.JsonArrayBuilder;
import app.json.JsonObjectBuilder;
import app.likes.ItemTypePair;
import app.ui.base.BaseViewHolder;
import app.ui.base.ThemeHelper;
import app.util.AuthGuard;
import app.util.UiUtils;

import com.squareup.picasso.Picasso;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskResult;
import io.aida.plato.models.SurveyOption;
import io.aida.plato.models.SurveyQuestion;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class QuizOptionAdapter extends RecyclerView.Adapter<QuizOptionAdapter.OptionViewHolder> {

    private final Context context;
    private final app.config.OrganisationLevel level;
    private final String featureId;
    private Challenge challenge;
    private final ChallengeTask challengeTask;
    private final SurveyQuestion question;
    private final LayoutInflater inflater;
    private final ThemeHelper styler;
    /**
     * Used only when a tap stores the updated result; reads go through loadAssessment instead.
     */
    private final CheckInPresenter assessmentRepository;
    /**
     * The four selection bitmaps are tinted with the accent text colour once, in the constructor,
     * and reused by every bind.
     */
    private final Bitmap checkedCheckbox;
    private final Bitmap uncheckedCheckbox;
    private final Bitmap checkedRadio;
    private final Bitmap uncheckedRadio;

    public QuizOptionAdapter(Context context, OrganisationLevel level, String featureId, Challenge challenge, ChallengeTask challengeTask, SurveyQuestion question) {
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.challengeTask = challengeTask;
        this.question = question;
        this.challenge = challenge;
        this.challenge = challenge;
        this.inflater = LayoutInflater.from(context);
        styler = new ThemeHelper(context, level);
        assessmentRepository = new CheckInPresenter(context, featureId, challenge.getIdentity(), level);
        checkedCheckbox = UiUtils.getTintedBitmap(context, R.drawable.poll_checked, styler.getAccentTextColor());
        uncheckedCheckbox = UiUtils.getTintedBitmap(context, R.drawable.poll_unchecked, styler.getAccentTextColor());
        checkedRadio = UiUtils.getTintedBitmap(context, R.drawable.checked_radio, styler.getAccentTextColor());
        uncheckedRadio = UiUtils.getTintedBitmap(context, R.drawable.unchecked_radio, styler.getAccentTextColor());
    }

    /**
     * Builds a new CheckInPresenter with the same arguments as the field on each call, then finds
     * or creates the result keyed by the task id.
     */
    private ChallengeTaskResult loadAssessment() {
        return new CheckInPresenter(context, featureId, challenge.getIdentity(), level).findOrCreate(challengeTask.getId());

    }

    /**
     * Returns true only when the user is logged in, a result exists, and this option's id is among
     * the ids stored for this question. Each bind calls it, so each row reloads the stored result.
     */
    private boolean isOptionSelected(SurveyOption option) {
        if (AuthGuard.isLoggedIn(context, level)) {
            ChallengeTaskResult assessment = loadAssessment();
            if (assessment != null) {
                for (String id : assessment.getAnswer(question.getId()).getValues()) {
                    if (Objects.equals(option.getId(), id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // There is one row for each option of the question, in the question's order.
        return question.getOptions().size();
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int i) {
        SurveyOption option = question.getOptions().get(i);
        // Holders are recycled, so image_option is hidden again on every bind; only the slider
        // branch shows it.
        holder.itemView.findViewById(R.id.image_option).setVisibility(View.GONE);
        // Row 0 hides image_view and every later row shows it.
        if (i == 0) {
            holder.itemView.findViewById(R.id.image_view).setVisibility(View.GONE);
        } else {
            holder.itemView.findViewById(R.id.image_view).setVisibility(View.VISIBLE);
        }

        ((TextView) holder.itemView.findViewById(R.id.title)).setText(option.getOption());
        // The click listener is created once per holder, so it reads the option stored here at tap
        // time, not the one bound when the holder was made.
        holder.setOption(option);

        // Single-choice-type rows use the checkbox bitmaps, which fits the click handler that lets
        // several ids be stored for these questions.
        if (question.isSingleChoiceType()) {
            ((ImageView) holder.itemView.findViewById(R.id.option_check)).setImageBitmap(uncheckedCheckbox);
            if (isOptionSelected(option)) {
                ((ImageView) holder.itemView.findViewById(R.id.option_check)).setImageBitmap(checkedCheckbox);
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.option_check)).setImageBitmap(uncheckedCheckbox);
            }
        } else if (question.isOpenEndedType()) {
            ((ImageView) holder.itemView.findViewById(R.id.option_check)).setImageBitmap(uncheckedRadio);
            // Open-ended-type rows use the radio bitmaps, which fits the click handler keeping
            // exactly one id for these questions.
            if (isOptionSelected(option)) {
                ((ImageView) holder.itemView.findViewById(R.id.option_check)).setImageBitmap(checkedRadio);
            } else {
                ((ImageView) holder.itemView.findViewById(R.id.option_check)).setImageBitmap(uncheckedRadio);
            }

        } else if (question.isSliderType()) {
            // Slider-type rows hide the text card and show an image tile instead. The tile shows
            // the card background when the option is selected and the plain surface when it is
            // not.
            holder.itemView.findViewById(R.id.image_view).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.card).setVisibility(View.GONE);
            holder.itemView.findViewById(R.id.image_option).setVisibility(View.VISIBLE);
            Picasso.get().load(option.getImageUrl()).into((AspectImageView) holder.itemView.findViewById(R.id.option_image));

            if (isOptionSelected(option)) {
                styler.setCardBackground(holder.itemView.findViewById(R.id.image_option));
            } else {
                styler.setCardSurface(holder.itemView.findViewById(R.id.image_option));
            }
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view is inflated with attachToRoot false because the RecyclerView attaches row views
        // itself.
        View view = inflater.inflate(R.layout.challenge_task_quiz_option_card, viewGroup, false);
        return new OptionViewHolder(view);
    }

    public final class OptionViewHolder extends BaseViewHolder {
        /**
         * Holds the option currently bound to this row, whether or not it is selected.
         */
        private SurveyOption selectedOption;

        public SurveyOption getOption() {
            return selectedOption;
        }

        public void setOption(SurveyOption option) {
            selectedOption = option;
        }

        public OptionViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener((view) -> {
                // The whole answer update runs inside the callback given to
                // AuthGuard.requireLogin.
                AuthGuard.requireLogin(context, level, () -> {
                    ChallengeTaskResult assessment = loadAssessment();

                    // A completed result is left untouched, so taps after completion change
                    // nothing.
                    if (assessment.isComplete()) return;
                    JSONObject assessmentAnswers = assessment.getAssessmentAnswers();
                    JSONArray options;
                    JSONObject answer;

                    // Open-ended and slider answers are replaced by the tapped option alone. For
                    // example, stored ["a"] plus a tap on "b" gives ["b"], and tapping "b" again
                    // keeps ["b"].
                    if (question.isOpenEndedType() || question.isSliderType()) {
                        try {
                            options = new JsonArrayBuilder()
                                .addString(getOption().getId())
                                .build();
                            answer = new JsonObjectBuilder()
                                    .putString("answer_text", "")
                                    .putArray("options", options)
                                    .build();
                            assessmentAnswers.put(question.getId(), answer);
                        } catch (JSONException e) {
                            // The checked JSONException is rethrown unchecked.
                            throw new RuntimeException(e);
                        }



                    } else if (question.isSingleChoiceType()) {
                        // Toggle this option in the stored selection
                        List<String> selected = assessment.getAnswer(question.getId()).getValues();
                        // Toggle example: stored ["a","b"] plus a tap on "b" gives ["a"]. A tap on
                        // "c" instead gives ["a","b","c"], because the new id is added after the
                        // kept ones.
                        Boolean isSelected = false;
                        JsonArrayBuilder builder = new JsonArrayBuilder();
                        for (String option : selected) {
                            if (Objects.equals(option, getOption().getId())) {
                                isSelected = true;
                            } else {
                                builder.addString(option);
                            }
                        }
                        if (!isSelected) {
                            builder.addString(getOption().getId());
                        }
                        options = builder.build();
                        // An empty selection removes the question's key instead of storing an
                        // empty options array. For example, stored ["a"] plus a tap on "a" removes
                        // the key.
                        if (options.length() == 0) {
                            assessmentAnswers.remove(question.getId());
                        } else {
                            answer = new JsonObjectBuilder()
                                    .putString("answer_text", "")
                                    .putArray("options", options)
                                    .build();
                            try {
                                assessmentAnswers.put(question.getId(), answer);
                            } catch (JSONException e) {
                                // A failed put is only printed, and the result is still stored
                                // with whatever answers are in hand.
                                e.printStackTrace();
                            }
                        }
                    }

                    // The new result holds only the task id and the edited answers object.
                    JSONObject json = new JsonObjectBuilder().putString("challenge_task_id", challengeTask.getId())
                            .putObject("assessment_answers", assessmentAnswers).build();
                    assessmentRepository.storeItem(new ChallengeTaskResult(json));
                    // The event carries the task serialised as a string, paired with the
                    // ChallengeTask type key.
                    EventBus.getDefault().post(new ItemTypePair(challengeTask.toString(), ChallengeTask.Companion.getTypeKey()));
                    // Every row is rebound, because one tap can change other rows too; for
                    // example, picking a new open-ended option must clear the previous one.
                    notifyDataSetChanged();
                });
            });


            bindStyle();
        }

        /**
         * Runs once per holder from the constructor. It styles the card and title with the accent
         * text colour and tints image_view with that colour at 10% alpha.
         */
        public void bindStyle() {
            ((ImageView) itemView.findViewById(R.id.option_check)).setAlpha(1f);
            styler.styleCardWithAccentText(itemView.findViewById(R.id.card), Arrays.asList((TextView) itemView.findViewById(R.id.title)), new ArrayList());
            itemView.findViewById(R.id.image_view).setBackgroundColor(styler.getAccentTextColor());
            itemView.findViewById(R.id.image_view).setAlpha(0.1f);
        }
    }
}
