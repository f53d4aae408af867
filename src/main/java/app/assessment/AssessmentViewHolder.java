/*
 * Shows one assessment row and reacts to taps on it. The constructor styles the row once through
 * setupViews and wires a click handler. bind then fills the recycled row for a given item and, for
 * a logged-in user, reads the stored result to pick the status, score and duration labels. A tap
 * first asks for login, then either confirms and records a new attempt before opening the
 * assessment screen, or opens that screen straight away.
 */
package app.assessment;
import ids.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.feature.ResultCallback;

import app.util.AuthGuard;
import app.util.ConfirmDialogs;
import app.util.DateFormatter;
import app.util.UiUtils;

import app.feature.AssessmentResultRepository;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Assessment2;
import io.aida.plato.models.EngagementItem;
import io.aida.plato.app.R;

import java.util.ArrayList;
import java.util.List;

import app.engagement.EngagementViewHolder;

import org.json.JSONObject;

import app.feature2.FeatureItemFactory;

import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;


import app.json.JsonObjectBuilder;
import app.config.OrganisationLevel;
import java.util.Arrays;

public final class AssessmentViewHolder extends EngagementViewHolder {

    /**
     * Repository of locally stored results: it is read on every bind and tap, and written when a
     * new attempt starts.
     */
    private AssessmentResultRepository helper;

    public AssessmentViewHolder(final Context context, final OrganisationLevel level, final String featureId, View itemView, ThemeHelper themer, StringResolver localiser) {
        super(context, level, featureId, itemView, themer, localiser);
        helper = new AssessmentResultRepository(context, featureId, level);
        setupViews();
        AssessmentViewHolder viewHolder = this;
        // The listener reads getDetails() at tap time, so it acts on whichever item was last bound
        // to this recycled holder.
        itemView.setOnClickListener(v -> {
            AuthGuard.requireLogin(context, level, () -> {
                // The saved result is fetched before the viewable check because isSubmittable
                // needs it to decide whether a new attempt may start.
                Assessment2 assessment = helper.getAssessmentResult(getDetails().getIdentity());
                // Items that are not viewable ignore the tap entirely.
                if (getDetails().isViewable()) {
                    if (getDetails().isSubmittable(assessment)) {
                        ConfirmDialogs.showConfirmDialog(context, level, getDetails().getTitle(), localiser.getString("assessment.labels.start"), new ResultCallback<Boolean>() {
                            @Override
                            public void onSuccess(Boolean result) {
                                // Builds the start record: the assessment id, an empty answers
                                // object and the start time in whole seconds; for example, 5,250
                                // ms becomes 5 by integer division.
                                JSONObject start = new JsonObjectBuilder()
                                        .putString("assessment_id", getDetails().getIdentity())
                                        .putObject("assessment_answers", new JSONObject())
                                        .putLong("start_time", System.currentTimeMillis() / 1000L)
                                        .build();
                                // The record is saved before the activity is started, so it is
                                // already stored when the assessment screen opens.
                                getHelper(viewHolder).saveItem(new Assessment2(start));
                                Intent intent = FeatureItemFactory.instance.createForcedItemIntent(context, level, featureId, getDetails().getIdentity(), "Assessments");
                                context.startActivity(intent);
                            }

                            // Errors are ignored: no record is saved and no screen opens.
                            @Override
                            public void onError(List<String> reasons) {
                            }
                        });
                    } else {
                        // When a new attempt may not start, the assessment screen opens without a
                        // start record being written.
                        Intent intent = FeatureItemFactory.instance.createForcedItemIntent(context, level, featureId, getDetails().getIdentity(), "Assessments");
                        context.startActivity(intent);
                    }
                }
            });
        });

    }

    /**
     * Returns the given holder's repository; the confirm callback calls it with the holder
     * captured in the constructor.
     */
    public static AssessmentResultRepository getHelper(AssessmentViewHolder i) {
        return i.helper;
    }

    @Override
    public void bind(EngagementItem engagement) {
        // Stores the item first, since every getDetails() call below and in the click handler
        // reads it.
        setEngagementItem(engagement);

        // Reset the views as they are recycled
        ((TextView) itemView.findViewById(ViewIds.heading)).setVisibility(View.GONE);

        ((TextView) itemView.findViewById(ViewIds.title)).setText(getDetails().getTitle());
        ((TextView) itemView.findViewById(ViewIds.time)).setText(getPrettyTime().format(getDetails().getTime()));
        ((TextView) itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("assessments.labels.open"));
        ((TextView) itemView.findViewById(ViewIds.score)).setVisibility(View.GONE);
        ((TextView) itemView.findViewById(ViewIds.duration)).setVisibility(View.GONE);

        // Check if user is logged in
        AuthGuard.ifLoggedIn(getContext(), getLevel(), () -> {
            // Runs only for a logged-in user; otherwise the status keeps the open label set above,
            // and score and duration stay hidden.
            Assessment2 assessment = helper.getAssessmentResult(getDetails().getIdentity());
            JSONObject answers = assessment.getAnswers();
            ((TextView) itemView.findViewById(ViewIds.status)).setVisibility(View.VISIBLE);
            // Completed takes precedence over closed, and in progress needs at least one saved
            // answer; an open, incomplete item with no answers keeps the open label.
            if (assessment.isComplete()) {
                ((TextView) itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("assessments.labels.completed"));
            } else if (getDetails().isClosed()) {
                ((TextView) itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("assessments.labels.closed"));
            } else if (answers.length() != 0 && !getDetails().isClosed() && !assessment.isComplete()) {
                ((TextView) itemView.findViewById(ViewIds.status)).setText(getLocaliser().getString("assessments.labels.in_progress"));
            }

            if (assessment.isComplete()) {
                ((TextView) itemView.findViewById(ViewIds.score)).setVisibility(View.VISIBLE);
                // For example, a score of 7 with a question limit of 10 shows the score label
                // followed by 7/10.
                String score = getLocaliser().getString("assessments.labels.score") + " " + getDetails().getScore(assessment) + "/" + getDetails().getQuestionLimit();

                ((TextView) itemView.findViewById(ViewIds.score)).setText(score);
                // Duration appears only when the stored result reports both complete and in
                // progress; otherwise it stays hidden from the reset above.
                if (assessment.isInProgress()) {
                    ((TextView) itemView.findViewById(ViewIds.duration)).setVisibility(View.VISIBLE);
                    String duration = getLocaliser().getString("assessments.labels.duration") + " " + assessment.getDuration() + " Seconds";
                    ((TextView) itemView.findViewById(ViewIds.duration)).setText(duration);
                }
            }
        });

        // if the assessment is closed we make it slightly transparent
        if (getDetails().isClosed()) {
            ((LinearLayout) itemView.findViewById(ViewIds.container)).setAlpha(0.8f);
        } else {
            ((LinearLayout) itemView.findViewById(ViewIds.container)).setAlpha(1f);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so the time line keeps its space in the row.
     */
    public void hideSubtitle() {
        ((TextView) itemView.findViewById(ViewIds.time)).setVisibility(View.INVISIBLE);
    }

    /**
     * bind hides the heading again, so this must be called after bind for each position that needs
     * a heading.
     */
    public void showHeading(String text) {
        ((TextView) itemView.findViewById(ViewIds.heading)).setVisibility(View.VISIBLE);
        ((TextView) itemView.findViewById(ViewIds.heading)).setText(text);
    }

    /**
     * Called once from the constructor, because styling, the tinted icon and the fixed labels do
     * not depend on the bound item and recycled rows keep them.
     */
    public void setupViews() {
        // Theming
        getThemer().styleCardWithText(
                (LinearLayout) itemView.findViewById(ViewIds.container),
                Arrays.asList(
                        (TextView) itemView.findViewById(ViewIds.action),
                        (TextView) itemView.findViewById(ViewIds.title),
                        (TextView) itemView.findViewById(ViewIds.time),
                        (TextView) itemView.findViewById(ViewIds.status),
                        (TextView) itemView.findViewById(ViewIds.score),
                        (TextView) itemView.findViewById(ViewIds.heading),
                        (TextView) itemView.findViewById(ViewIds.duration)),
                new ArrayList<TextView>()
        );

        ((AspectImageView) itemView.findViewById(ViewIds.icon)).setImageBitmap(UiUtils.getTintedBitmap(getContext(), R.drawable.quiz, getThemer().getAccentTextColor()));
        ((TextView) itemView.findViewById(ViewIds.action)).setText(getLocaliser().getString("assessments.action"));
        ((TextView) itemView.findViewById(ViewIds.heading)).setBackgroundColor(getThemer().getClearColor());
        getThemer().styleOutlinedLabel((TextView) itemView.findViewById(R.id.status));
    }
}
