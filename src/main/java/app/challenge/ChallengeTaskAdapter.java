/*
 * Shows a challenge's tasks as a vertical path of cards in a RecyclerView, each card in one of
 * three states: completed, next open or locked. The constructor tints every icon once with theme
 * colours, wraps each in an inset drawable, and opens a progress store scoped to the feature and
 * the challenge identity. On each bind, onBindViewHolder resets the recycled card, looks up the
 * task's result, recomputes selectedPosition from all stored results and styles the card for its
 * state. Each holder's click listener later reads the holder's stored result and position against
 * that shared field to decide whether the task modal may open.
 */
package app.challenge;
import app.res.ViewIds;

import agency.tango.android.avatarview.views.AvatarView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.feature.CheckInPresenter;
import app.feature.UserService;

import app.ui.base.BaseViewHolder;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import app.config.OrganisationLevel;

import app.util.IntentExtrasBuilder;
import app.util.UiUtils;


import agency.tango.android.avatarview.loader.PicassoLoader;



import de.hdodenhof.circleimageview.CircleImageView;

import io.aida.plato.activities.challenges.ChallengeTaskModalActivity;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskList;
import io.aida.plato.models.ChallengeTaskResult;
import io.aida.plato.models.User2;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;

public final class ChallengeTaskAdapter extends RecyclerView.Adapter<ChallengeTaskAdapter.TaskViewHolder> {
    private final Context context;
    private final Challenge challenge;
    private final ChallengeTaskList challengeTasks;
    private final OrganisationLevel level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ThemeHelper theme;
    private final StringResolver strings;

    private final Bitmap puzzleIcon;
    private final Bitmap cameraIcon;
    private final Bitmap locationIcon;
    private final Bitmap qrIcon;
    private final Bitmap quizIcon;
    private final Bitmap lockIcon;
    private final Bitmap okIcon;

    private final InsetDrawable cameraDrawable;
    private final InsetDrawable locationDrawable;
    private final InsetDrawable puzzleDrawable;

    private final InsetDrawable qrDrawable;

    private final InsetDrawable quizDrawable;

    private final InsetDrawable lockDrawable;

    private final InsetDrawable okDrawable;

    private final CheckInPresenter progressStore;
    private final PicassoLoader imageLoader;
    private final User2 avatarData;

    /**
     * Index of the last completed task bound so far, or -1 when there is none, which makes
     * position 0 the next open task. Only onBindViewHolder updates it, from the stored results of
     * all tasks.
     */
    private int selectedPosition = -1;

    /**
     * Requires all five arguments non-null. Construction does real work up front: it
     * inflater-binds the context, builds the theme and string helpers, tints seven bitmaps, opens
     * the progress store and reads the current user.
     */
    public ChallengeTaskAdapter(Context context, Challenge challenge, ChallengeTaskList challengeTasks, OrganisationLevel level, String featureId) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(challenge, "challenge");
        Intrinsics.checkNotNullParameter(challengeTasks, "challengeTasks");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        this.context = context;
        this.challenge = challenge;
        this.challengeTasks = challengeTasks;
        this.level = level;
        this.featureId = featureId;

        LayoutInflater from = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(from, "from(context)");
        this.inflater = from;
        // The theme must exist before the icons below, because it supplies their tint colours.
        this.theme = new ThemeHelper(context, level);
        this.strings = new StringResolver(context, level);

        // Each tinted bitmap is made once per adapter and then shared by every card. All use the
        // subtle text colour except the check mark, which uses the theme's green.
        this.puzzleIcon = UiUtils.getTintedBitmap(context, R.drawable.puzzle_selected, theme.getSubtleTextColor());

        this.cameraIcon = UiUtils.getTintedBitmap(context, R.drawable.camera, theme.getSubtleTextColor());
        this.locationIcon = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, theme.getSubtleTextColor());
        this.qrIcon = UiUtils.getTintedBitmap(context, R.drawable.qr_selected, theme.getSubtleTextColor());
        this.quizIcon = UiUtils.getTintedBitmap(context, R.drawable.quiz_selected, theme.getSubtleTextColor());
        this.lockIcon = UiUtils.getTintedBitmap(context, R.drawable.lock_filled, theme.getSubtleTextColor());
        this.okIcon = UiUtils.getTintedBitmap(context, R.drawable.ok, theme.getGreenColor());

        // Each bitmap is wrapped with a 16 dp inset on all sides, converted to pixels for the
        // screen, so the glyph sits inside the circular image instead of filling it. One drawable
        // instance per icon is set on every card that needs it.
        this.cameraDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), cameraIcon), UiUtils.dpToPx(context, 16));
        this.locationDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), locationIcon), UiUtils.dpToPx(context, 16));
        this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), puzzleIcon), UiUtils.dpToPx(context, 16));
         this.qrDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), qrIcon), UiUtils.dpToPx(context, 16));
         this.quizDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), quizIcon), UiUtils.dpToPx(context, 16));

          this.lockDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), lockIcon), UiUtils.dpToPx(context, 16));

          this.okDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), okIcon), UiUtils.dpToPx(context, 16));
        // Results are keyed by this feature id and this challenge's identity, so only this
        // challenge's progress is read here.
        this.progressStore = new CheckInPresenter(context, featureId, challenge.getIdentity(), level);

        this.imageLoader = new PicassoLoader();
        // Fetched once and reused for every bind; the next open card needs its photo URL and first
        // name, and a null value throws there.
        this.avatarData = new UserService(context, level).currentUser();
    }

    /**
     * Static accessors that take the adapter as an argument; getTheme is used by the holder's
     * applyColors to read the shared theme.
     */
    public static final Challenge getChallenge(ChallengeTaskAdapter this$0) {
        return this$0.challenge;
    }

    /**
     * Returns the value left by the most recent bind, not a fresh scan of the results.
     */
    public static final int getSelectedPosition(ChallengeTaskAdapter this$0) {
        return this$0.selectedPosition;
    }

    public static final Context getContext(ChallengeTaskAdapter this$0) {
        return this$0.context;
    }

    public static final String getFeatureId(ChallengeTaskAdapter this$0) {
        return this$0.featureId;
    }

    public static final OrganisationLevel getLevel(ChallengeTaskAdapter this$0) {
        return this$0.level;
    }

    public static final ThemeHelper getTheme(ChallengeTaskAdapter this$0) {
        return this$0.theme;
    }

    /**
     * Walks every task and keeps the highest index whose result is complete, so gaps do not
     * matter: with tasks 0 and 2 complete and task 1 not, it returns 2. It returns -1 for an empty
     * list or when nothing is complete. It costs one findOrCreate call per task and runs on every
     * bind, so each bind scans the whole list.
     */
    private int lastCompletedPosition() {
        int last = -1;
        for (int k = 0; k < challengeTasks.size(); k++) {
            ChallengeTaskResult result = progressStore.findOrCreate(challengeTasks.get(k).getId());
            // A null result, or one whose completion flag is not TRUE, is counted as incomplete
            // rather than throwing.
            if (result != null && Boolean.TRUE.equals(result.isComplete())) {
                last = k;
            }
        }
        return last;
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return challengeTasks.size();
    }

    /**
     * Binds a task card. A completed task shows a check mark and its points, the task right after
     * the last completed one shows the user's pulsing avatar, and any other task is shown locked.
     */
    @Override
    public void onBindViewHolder(TaskViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // Every bind first undoes what an earlier bind of this recycled view may have left behind:
        // theme colours, a running pulse animation and the avatar's enlarged scale.
        holder.applyColors();
        ((AvatarView) holder.itemView.findViewById(ViewIds.profile_image)).clearAnimation();
        // Cancelling and dropping the stored animator stops a pulse started for another position
        // from running on this card. The scale is reset just after because cancel leaves the view
        // at whatever scale it had reached.
        if (holder.pulse != null) {
            holder.pulse.cancel();
            holder.pulse = null;
        }
        holder.itemView.findViewById(ViewIds.profile_image).setScaleX(1.0f);
        holder.itemView.findViewById(ViewIds.profile_image).setScaleY(1.0f);

        // The first card has no card above it, so its upper connector is removed from layout;
        // every other card shows it.
        if (position == 0) {
            View topLine = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(topLine);
            topLine.setVisibility(View.GONE);
        } else {
            View topLine = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(topLine);
            topLine.setVisibility(View.VISIBLE);
        }

        // Both connectors go back to full opacity here; the next open and locked branches dim them
        // again as needed.
        View restoredTopLine = holder.itemView.findViewById(ViewIds.top_line);
        Intrinsics.checkNotNull(restoredTopLine);
        restoredTopLine.setAlpha(1.0f);
        View restoredBottomLine = holder.itemView.findViewById(ViewIds.bottom_line);
        Intrinsics.checkNotNull(restoredBottomLine);
        restoredBottomLine.setAlpha(1.0f);

        Object obj = this.challengeTasks.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "this.challengeTasks[position]");
        ChallengeTask challengeTask = (ChallengeTask) obj;

        // Points start hidden and the avatar visible; each state branch then shows or hides what
        // it needs.
        View taskPoints = holder.itemView.findViewById(ViewIds.task_points);
        Intrinsics.checkNotNull(taskPoints);
        taskPoints.setVisibility(View.GONE);
        View statusIcon = holder.itemView.findViewById(ViewIds.status_icon);
        Intrinsics.checkNotNull(statusIcon);
        // INVISIBLE rather than GONE keeps the status icon's space in the layout, so cards line up
        // whether or not it is shown.
        statusIcon.setVisibility(View.INVISIBLE);

        View profileImage = holder.itemView.findViewById(ViewIds.profile_image);
        Intrinsics.checkNotNull(profileImage);
        profileImage.setVisibility(View.VISIBLE);

        // The holder keeps the task so its click listener can pass it on to the modal.
        holder.setTask(challengeTask);

        View taskIcon = holder.itemView.findViewById(ViewIds.task_icon);
        Intrinsics.checkNotNull(taskIcon);
        taskIcon.setAlpha(1.0f);
        View taskIconBorder = holder.itemView.findViewById(ViewIds.task_icon);
        Intrinsics.checkNotNull(taskIconBorder);
        ((CircleImageView) taskIconBorder).setBorderColor(theme.getSurfaceColor());

        View taskTitle = holder.itemView.findViewById(ViewIds.task_title);
        Intrinsics.checkNotNull(taskTitle);
        ((TextView) taskTitle).setText(challengeTask.getTitle());

        // Chooses the type icon. The checks run in this order and the first one that matches wins;
        // a task that matches none leaves the icon image as it is.
        if (challengeTask.isTypeThree()) {
            View taskIconImage = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconImage);
            ((CircleImageView) taskIconImage).setImageDrawable(qrDrawable);
        } else if (challengeTask.isTypeZero()) {
            View taskIconImage = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconImage);
            ((CircleImageView) taskIconImage).setImageDrawable(cameraDrawable);
        } else if (challengeTask.isScoredType()) {
            View taskIconImage = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconImage);
            ((CircleImageView) taskIconImage).setImageDrawable(quizDrawable);
        } else if (challengeTask.isTypeOne()) {
            View taskIconImage = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconImage);
            ((CircleImageView) taskIconImage).setImageDrawable(locationDrawable);
        } else if (challengeTask.isTypeFour()) {
            View taskIconImage = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconImage);
            ((CircleImageView) taskIconImage).setImageDrawable(puzzleDrawable);
        }

        // The result for this task id comes from the progress store. The same object is stored on
        // the holder for the click listener and passed to calculateScore below.
        ChallengeTaskResult findOrCreate = this.progressStore.findOrCreate(challengeTask.getId());
        holder.setProgress(findOrCreate);
        holder.setTaskPosition(position);

        // Throws if the result is null, before its completion flag is read on the next line.
        Intrinsics.checkNotNull(findOrCreate == null ? null : findOrCreate.isComplete());
        // Completed state: the icon gets a white ring and 0.9 opacity, both connectors stay fully
        // opaque, the avatar is hidden and the status slot shows the green check mark.
        if (findOrCreate.isComplete()) {
            View completedIconBorder = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(completedIconBorder);
            ((CircleImageView) completedIconBorder).setBorderColor(theme.getWhiteColor());
            View completedIcon = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(completedIcon);
            completedIcon.setAlpha(0.9f);
            View completedTopLine = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(completedTopLine);
            completedTopLine.setAlpha(1.0f);
            View completedBottomLine = holder.itemView.findViewById(ViewIds.bottom_line);
            Intrinsics.checkNotNull(completedBottomLine);
            completedBottomLine.setAlpha(1.0f);
            View completedProfileImage = holder.itemView.findViewById(ViewIds.profile_image);
            Intrinsics.checkNotNull(completedProfileImage);
            completedProfileImage.setVisibility(View.INVISIBLE);
            View completedStatusIcon = holder.itemView.findViewById(ViewIds.status_icon);
            Intrinsics.checkNotNull(completedStatusIcon);
            completedStatusIcon.setVisibility(View.VISIBLE);
            View completedStatusImage = holder.itemView.findViewById(ViewIds.status_icon);
            Intrinsics.checkNotNull(completedStatusImage);
            ((CircleImageView) completedStatusImage).setImageDrawable(okDrawable);
            // The points label is made visible only for tasks that have points, but its text is
            // set in every completed case.
            if (challengeTask.hasPoints()) {
                View completedPoints = holder.itemView.findViewById(ViewIds.task_points);
                Intrinsics.checkNotNull(completedPoints);
                completedPoints.setVisibility(View.VISIBLE);
            }
            View completedPointsLabel = holder.itemView.findViewById(ViewIds.task_points);
            Intrinsics.checkNotNull(completedPointsLabel);
            TextView textView = (TextView) completedPointsLabel;
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            // The text is the computed score, a space and the resolved points label; a score of 20
            // becomes 20 followed by that label.
            String format = String.format("%s %s", Arrays.copyOf(new Object[]{String.valueOf(challengeTask.calculateScore(findOrCreate)), strings.getString("challenge_task.labels.points")}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            textView.setText(format);
            // Refreshes the last completed task. Returning here keeps completed cards out of
            // the next-open and locked handling.
            this.selectedPosition = lastCompletedPosition();
            return;
        }
        // Recomputed on every bind from stored results rather than cached, so the next open task
        // follows current progress.
        this.selectedPosition = lastCompletedPosition();
        int i = this.selectedPosition;
        // Next open state applies only to the card right after the last completed one. With tasks
        // 0 and 1 complete the last index is 1, so card 2 is open. With none complete it is -1, so
        // card 0 is open.
        if (position == i + 1) {
            View openTopLine = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(openTopLine);
            openTopLine.setAlpha(1.0f);
            View openBottomLine = holder.itemView.findViewById(ViewIds.bottom_line);
            Intrinsics.checkNotNull(openBottomLine);
            // Only the lower connector is dimmed, marking the path beyond this card as not yet
            // reached.
            openBottomLine.setAlpha(0.3f);
            PicassoLoader imageLoader = this.imageLoader;
            View openProfileImage = holder.itemView.findViewById(ViewIds.profile_image);
            Intrinsics.checkNotNull(openProfileImage);
            // Throws when no current user was loaded, since the avatar needs the user's photo URL
            // and first name.
            Intrinsics.checkNotNull(this.avatarData);
            imageLoader.loadImage((AvatarView) openProfileImage, this.avatarData.getPhotoUrl(), this.avatarData.getFirstName());
            View openIconBorder = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(openIconBorder);
            ((CircleImageView) openIconBorder).setBorderColor(theme.getWhiteColor());
            View pulsingProfileImage = holder.itemView.findViewById(ViewIds.profile_image);
            // Pulses the avatar from its current scale up to 108 percent. Each pass takes 1200 ms,
            // the repeat count of -1 means it repeats forever, and repeat mode 2 reverses
            // direction on every repeat.
            ObjectAnimator ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(pulsingProfileImage, PropertyValuesHolder.ofFloat("scaleX", 1.08f), PropertyValuesHolder.ofFloat("scaleY", 1.08f));
            Intrinsics.checkNotNullExpressionValue(ofPropertyValuesHolder, "ofPropertyValuesHolder(holder.itemView.profile_image,\n                    PropertyValuesHolder.ofFloat(\"scaleX\", 1.08f),\n                    PropertyValuesHolder.ofFloat(\"scaleY\", 1.08f))");
            ofPropertyValuesHolder.setDuration(1200L);
            ofPropertyValuesHolder.setRepeatCount(-1);
            ofPropertyValuesHolder.setRepeatMode(2);
            ofPropertyValuesHolder.start();
            // Kept on the holder so the next bind of this view can cancel it.
            holder.pulse = ofPropertyValuesHolder;
            return;
        }
        // Locked state covers every incomplete card other than the next open one, including one
        // before the last completed card: with tasks 0 and 2 done, card 1 is locked. Connectors
        // and icon drop to 30 percent opacity, and a lock replaces the avatar.
        View lockedTopLine = holder.itemView.findViewById(ViewIds.top_line);
        Intrinsics.checkNotNull(lockedTopLine);
        lockedTopLine.setAlpha(0.3f);
        View lockedBottomLine = holder.itemView.findViewById(ViewIds.bottom_line);
        Intrinsics.checkNotNull(lockedBottomLine);
        lockedBottomLine.setAlpha(0.3f);
        View lockedIcon = holder.itemView.findViewById(ViewIds.task_icon);
        Intrinsics.checkNotNull(lockedIcon);
        lockedIcon.setAlpha(0.3f);
        View lockedProfileImage = holder.itemView.findViewById(ViewIds.profile_image);
        Intrinsics.checkNotNull(lockedProfileImage);
        lockedProfileImage.setVisibility(View.INVISIBLE);
        View lockedStatusIcon = holder.itemView.findViewById(ViewIds.status_icon);
        Intrinsics.checkNotNull(lockedStatusIcon);
        lockedStatusIcon.setVisibility(View.VISIBLE);
        View lockedStatusImage = holder.itemView.findViewById(ViewIds.status_icon);
        Intrinsics.checkNotNull(lockedStatusImage);
        ((CircleImageView) lockedStatusImage).setImageDrawable(lockDrawable);
        View lockedTitle = holder.itemView.findViewById(ViewIds.task_title);
        Intrinsics.checkNotNull(lockedTitle);
        TextView lockedTitleText = (TextView) lockedTitle;
        // The title is blanked so a locked task's title is not shown; the next bind sets it again
        // from the task.
        lockedTitleText.setText("");
    }

    /**
     * Inflates a challenge task card and wraps it in a {@link TaskViewHolder}.
     */
    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // With attachToRoot false, the parent supplies layout params but RecyclerView attaches the
        // card itself.
        View inflate = this.inflater.inflate(R.layout.challenge_task_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.challenge_task_card, parent, false)");
        return new TaskViewHolder(inflate);
    }

    /**
     * Holds one card's bound task, result and position plus any running pulse, all written by
     * onBindViewHolder. As an inner class it reads the adapter's fields and selectedPosition
     * directly.
     */
    public final class TaskViewHolder extends BaseViewHolder {
        private ChallengeTask task;
        private int position;
        /**
         * Animator for the next open card's avatar pulse; null when none is running on this card.
         */
        private ObjectAnimator pulse;

        private ChallengeTaskResult progress;

        public final ChallengeTaskResult getProgress() {
            return this.progress;
        }

        public final ChallengeTask getTask() {
            return this.task;
        }

        /**
         * Position from the most recent bind; the click listener compares it with
         * selectedPosition.
         */
        public final int getTaskPosition() {
            return this.position;
        }

        public final void setTask(ChallengeTask challengeTask) {
            this.task = challengeTask;
        }

        public final void setProgress(ChallengeTaskResult challengeTaskResult) {
            this.progress = challengeTaskResult;
        }

        public final void setTaskPosition(int i) {
            this.position = i;
        }

        public TaskViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            // Captured for the lambda so a click reads the task and result the holder holds at
            // click time, not at creation.
            final TaskViewHolder holder = this;

            // Only completed tasks and the next open task can be opened.
            itemView.setOnClickListener(view -> {
                // Throws if the card is clicked before any bind has stored its result.
                ChallengeTaskResult progress = holder.getProgress();
                Intrinsics.checkNotNull(progress);
                if (progress.isComplete()) {
                    // A completed task always opens the modal, with the level, the task and
                    // challenge passed as their toString text, the feature id, and flags that hide
                    // the toolbar and status bar.
                    Intent intent = new Intent(context, ChallengeTaskModalActivity.class);
                    IntentExtrasBuilder extras = new IntentExtrasBuilder(intent).putLevel(level);
                    ChallengeTask task = holder.getTask();
                    Intrinsics.checkNotNull(task);
                    extras.putString("challenge_task", task.toString()).putString("feature_id", featureId).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putString("challenge", challenge.toString()).applyExtras();
                    context.startActivity(intent);
                    return;
                }
                // An unfinished card opens only if it is the card right after the last completed
                // task, as last recorded by a bind. A click on a locked card does nothing.
                int position = holder.getTaskPosition();
                if (position == selectedPosition + 1) {
                    Intent intent = new Intent(context, ChallengeTaskModalActivity.class);
                    IntentExtrasBuilder extras = new IntentExtrasBuilder(intent).putLevel(level);
                    ChallengeTask task = holder.getTask();
                    Intrinsics.checkNotNull(task);
                    extras.putString("challenge_task", task.toString()).putString("feature_id", featureId).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putString("challenge", challenge.toString()).applyExtras();
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Runs at the start of every bind to restore theme colours. The surface-coloured ring is
         * later changed to white for completed and next open cards.
         */
        public void applyColors() {
            View taskIconFill = this.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconFill);
            ((CircleImageView) taskIconFill).setCircleBackgroundColor(getTheme(ChallengeTaskAdapter.this).getSurfaceColor());
            View taskIconBorder = this.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(taskIconBorder);
            ((CircleImageView) taskIconBorder).setBorderColor(getTheme(ChallengeTaskAdapter.this).getSurfaceColor());
            View topLine = this.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(topLine);
            // Both connectors use the subtle text colour; the state branches change only their
            // opacity.
            topLine.setBackgroundColor(getTheme(ChallengeTaskAdapter.this).getSubtleTextColor());
            View bottomLine = this.itemView.findViewById(ViewIds.bottom_line);
            Intrinsics.checkNotNull(bottomLine);
            bottomLine.setBackgroundColor(getTheme(ChallengeTaskAdapter.this).getSubtleTextColor());
            View taskPoints = this.itemView.findViewById(ViewIds.task_points);
            Intrinsics.checkNotNull(taskPoints);
            ((TextView) taskPoints).setTextColor(getTheme(ChallengeTaskAdapter.this).getWhiteColor());
            View taskTitle = this.itemView.findViewById(ViewIds.task_title);
            Intrinsics.checkNotNull(taskTitle);
            ((TextView) taskTitle).setTextColor(getTheme(ChallengeTaskAdapter.this).getWhiteColor());
        }
    }
}
