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

/**
 * Shows the tasks of one challenge as a vertical path of cards. Each card is shown as completed,
 * as the next open task or as locked, depending on its stored result and on selectedPosition.
 */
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
        this.theme = new ThemeHelper(context, level);
        this.strings = new StringResolver(context, level);

        // Icons are tinted once here and shared by every card. All of them use the subtle text
        // color except the check mark, which is green.
        this.puzzleIcon = UiUtils.getTintedBitmap(context, R.drawable.puzzle_selected, theme.getSubtleTextColor());

        this.cameraIcon = UiUtils.getTintedBitmap(context, R.drawable.camera, theme.getSubtleTextColor());
        this.locationIcon = UiUtils.getTintedBitmap(context, R.drawable.location_black_filled, theme.getSubtleTextColor());
        this.qrIcon = UiUtils.getTintedBitmap(context, R.drawable.qr_selected, theme.getSubtleTextColor());
        this.quizIcon = UiUtils.getTintedBitmap(context, R.drawable.quiz_selected, theme.getSubtleTextColor());
        this.lockIcon = UiUtils.getTintedBitmap(context, R.drawable.lock_filled, theme.getSubtleTextColor());
        this.okIcon = UiUtils.getTintedBitmap(context, R.drawable.ok, theme.getGreenColor());

        // The same 16dp inset is applied on all four sides, so the glyph sits well inside the
        // circular icon frame.
        this.cameraDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), cameraIcon), UiUtils.dpToPx(context, 16));
        this.locationDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), locationIcon), UiUtils.dpToPx(context, 16));
        this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), puzzleIcon), UiUtils.dpToPx(context, 16));
         this.qrDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), qrIcon), UiUtils.dpToPx(context, 16));
         this.quizDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), quizIcon), UiUtils.dpToPx(context, 16));

          this.lockDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), lockIcon), UiUtils.dpToPx(context, 16));

          this.okDrawable = new InsetDrawable(new BitmapDrawable(context.getResources(), okIcon), UiUtils.dpToPx(context, 16));
        // Task results are looked up per feature and per challenge identity.
        this.progressStore = new CheckInPresenter(context, featureId, challenge.getIdentity(), level);

        this.imageLoader = new PicassoLoader();
        // Can be null here. That only fails in onBindViewHolder, when the next open card needs the
        // avatar.
        this.avatarData = new UserService(context, level).currentUser();
    }

    /**
     * Static accessors so the inner view holder can reach adapter state through an explicit
     * instance.
     */
    public static final Challenge getChallenge(ChallengeTaskAdapter this$0) {
        return this$0.challenge;
    }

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

    private int lastCompletedPosition() {
        int last = -1;
        for (int k = 0; k < challengeTasks.size(); k++) {
            ChallengeTaskResult result = progressStore.findOrCreate(challengeTasks.get(k).getId());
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

        // Holders are recycled, so colors and animation state from a previous task are reset
        // before binding.
        holder.applyColors();
        ((AvatarView) holder.itemView.findViewById(ViewIds.profile_image)).clearAnimation();
        if (holder.pulse != null) {
            holder.pulse.cancel();
            holder.pulse = null;
        }
        holder.itemView.findViewById(ViewIds.profile_image).setScaleX(1.0f);
        holder.itemView.findViewById(ViewIds.profile_image).setScaleY(1.0f);

        // The first card has no predecessor, so its upper connector line is GONE (8). Every other
        // card shows it (0 = VISIBLE).
        if (position == 0) {
            View findViewById = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(findViewById);
            findViewById.setVisibility(View.GONE);
        } else {
            View findViewById2 = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(findViewById2);
            findViewById2.setVisibility(View.VISIBLE);
        }

        // Restores full opacity, because the locked and next-open branches dim these lines.
        View findViewById3 = holder.itemView.findViewById(ViewIds.top_line);
        Intrinsics.checkNotNull(findViewById3);
        findViewById3.setAlpha(1.0f);
        View findViewById4 = holder.itemView.findViewById(ViewIds.bottom_line);
        Intrinsics.checkNotNull(findViewById4);
        findViewById4.setAlpha(1.0f);

        Object obj = this.challengeTasks.get(position);
        Intrinsics.checkNotNullExpressionValue(obj, "this.challengeTasks[position]");
        ChallengeTask challengeTask = (ChallengeTask) obj;

        // Defaults for a not-completed card: points GONE (8), status icon INVISIBLE (4) so it
        // still takes up space, and the avatar visible. The branches below override these.
        View findViewById5 = holder.itemView.findViewById(ViewIds.task_points);
        Intrinsics.checkNotNull(findViewById5);
        findViewById5.setVisibility(View.GONE);
        View findViewById6 = holder.itemView.findViewById(ViewIds.status_icon);
        Intrinsics.checkNotNull(findViewById6);
        findViewById6.setVisibility(View.INVISIBLE);

        View findViewById7 = holder.itemView.findViewById(ViewIds.profile_image);
        Intrinsics.checkNotNull(findViewById7);
        findViewById7.setVisibility(View.VISIBLE);

        holder.setTask(challengeTask);

        View findViewById8 = holder.itemView.findViewById(ViewIds.task_icon);
        Intrinsics.checkNotNull(findViewById8);
        findViewById8.setAlpha(1.0f);
        View findViewById9 = holder.itemView.findViewById(ViewIds.task_icon);
        Intrinsics.checkNotNull(findViewById9);
        ((CircleImageView) findViewById9).setBorderColor(theme.getSurfaceColor());

        View findViewById10 = holder.itemView.findViewById(ViewIds.task_title);
        Intrinsics.checkNotNull(findViewById10);
        ((TextView) findViewById10).setText(challengeTask.getTitle());

        // The first matching type wins. If a task matches none of these checks, the icon keeps
        // whatever drawable the recycled view last had.
        if (challengeTask.isTypeThree()) {
            View findViewById11 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById11);
            ((CircleImageView) findViewById11).setImageDrawable(qrDrawable);
        } else if (challengeTask.isTypeZero()) {
            View findViewById12 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById12);
            ((CircleImageView) findViewById12).setImageDrawable(cameraDrawable);
        } else if (challengeTask.isScoredType()) {
            View findViewById13 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById13);
            ((CircleImageView) findViewById13).setImageDrawable(quizDrawable);
        } else if (challengeTask.isTypeOne()) {
            View findViewById14 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById14);
            ((CircleImageView) findViewById14).setImageDrawable(locationDrawable);
        } else if (challengeTask.isTypeFour()) {
            View findViewById15 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById15);
            ((CircleImageView) findViewById15).setImageDrawable(puzzleDrawable);
        }

        // The result and position are stored on the holder because the click handler reads them
        // later, at click time.
        ChallengeTaskResult findOrCreate = this.progressStore.findOrCreate(challengeTask.getId());
        holder.setProgress(findOrCreate);
        holder.setTaskPosition(position);

        // Throws if no result came back for this task.
        Intrinsics.checkNotNull(findOrCreate == null ? null : findOrCreate.isComplete());
        if (findOrCreate.isComplete()) {
            View findViewById16 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById16);
            ((CircleImageView) findViewById16).setBorderColor(theme.getWhiteColor());
            View findViewById17 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById17);
            findViewById17.setAlpha(0.9f);
            View findViewById18 = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(findViewById18);
            findViewById18.setAlpha(1.0f);
            View findViewById19 = holder.itemView.findViewById(ViewIds.bottom_line);
            Intrinsics.checkNotNull(findViewById19);
            findViewById19.setAlpha(1.0f);
            View findViewById20 = holder.itemView.findViewById(ViewIds.profile_image);
            Intrinsics.checkNotNull(findViewById20);
            findViewById20.setVisibility(View.INVISIBLE);
            View findViewById21 = holder.itemView.findViewById(ViewIds.status_icon);
            Intrinsics.checkNotNull(findViewById21);
            findViewById21.setVisibility(View.VISIBLE);
            View findViewById22 = holder.itemView.findViewById(ViewIds.status_icon);
            Intrinsics.checkNotNull(findViewById22);
            ((CircleImageView) findViewById22).setImageDrawable(okDrawable);
            // The points label only becomes visible when the task has points, but its text below
            // is filled in either way.
            if (challengeTask.hasPoints()) {
                View findViewById23 = holder.itemView.findViewById(ViewIds.task_points);
                Intrinsics.checkNotNull(findViewById23);
                findViewById23.setVisibility(View.VISIBLE);
            }
            View findViewById24 = holder.itemView.findViewById(ViewIds.task_points);
            Intrinsics.checkNotNull(findViewById24);
            TextView textView = (TextView) findViewById24;
            StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
            // Score first, then the localized label. A score of 15 gives "15 " followed by the
            // points label.
            String format = String.format("%s %s", Arrays.copyOf(new Object[]{String.valueOf(challengeTask.calculateScore(findOrCreate)), strings.getString("challenge_task.labels.points")}, 2));
            Intrinsics.checkNotNullExpressionValue(format, "java.lang.String.format(format, *args)");
            textView.setText(format);
            // Refreshes the last completed task. Returning here keeps completed cards out of
            // the next-open and locked handling.
            this.selectedPosition = lastCompletedPosition();
            return;
        }
        this.selectedPosition = lastCompletedPosition();
        int i = this.selectedPosition;
        // The card straight after the last completed one is the open task. With selectedPosition
        // still -1, this is position 0.
        if (position == i + 1) {
            View findViewById25 = holder.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(findViewById25);
            findViewById25.setAlpha(1.0f);
            View findViewById26 = holder.itemView.findViewById(ViewIds.bottom_line);
            Intrinsics.checkNotNull(findViewById26);
            // The path below the open task has not been reached yet, so only its lower line is
            // dimmed.
            findViewById26.setAlpha(0.3f);
            PicassoLoader imageLoader = this.imageLoader;
            View findViewById27 = holder.itemView.findViewById(ViewIds.profile_image);
            Intrinsics.checkNotNull(findViewById27);
            // Throws when there is no current user.
            Intrinsics.checkNotNull(this.avatarData);
            imageLoader.loadImage((AvatarView) findViewById27, this.avatarData.getPhotoUrl(), this.avatarData.getFirstName());
            View findViewById28 = holder.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById28);
            ((CircleImageView) findViewById28).setBorderColor(theme.getWhiteColor());
            View findViewById29 = holder.itemView.findViewById(ViewIds.profile_image);
            // Pulses the avatar: it scales to 1.08 over 1200 ms, repeats forever (-1) and reverses
            // (2). A full grow-and-shrink cycle takes 2400 ms.
            ObjectAnimator ofPropertyValuesHolder = ObjectAnimator.ofPropertyValuesHolder(findViewById29, PropertyValuesHolder.ofFloat("scaleX", 1.08f), PropertyValuesHolder.ofFloat("scaleY", 1.08f));
            Intrinsics.checkNotNullExpressionValue(ofPropertyValuesHolder, "ofPropertyValuesHolder(holder.itemView.profile_image,\n                    PropertyValuesHolder.ofFloat(\"scaleX\", 1.08f),\n                    PropertyValuesHolder.ofFloat(\"scaleY\", 1.08f))");
            ofPropertyValuesHolder.setDuration(1200L);
            ofPropertyValuesHolder.setRepeatCount(-1);
            ofPropertyValuesHolder.setRepeatMode(2);
            ofPropertyValuesHolder.start();
            holder.pulse = ofPropertyValuesHolder;
            return;
        }
        // Locked card: the lines and icon are dimmed to 0.3, the avatar is hidden and a lock
        // replaces the status icon.
        View findViewById30 = holder.itemView.findViewById(ViewIds.top_line);
        Intrinsics.checkNotNull(findViewById30);
        findViewById30.setAlpha(0.3f);
        View findViewById31 = holder.itemView.findViewById(ViewIds.bottom_line);
        Intrinsics.checkNotNull(findViewById31);
        findViewById31.setAlpha(0.3f);
        View findViewById32 = holder.itemView.findViewById(ViewIds.task_icon);
        Intrinsics.checkNotNull(findViewById32);
        findViewById32.setAlpha(0.3f);
        View findViewById33 = holder.itemView.findViewById(ViewIds.profile_image);
        Intrinsics.checkNotNull(findViewById33);
        findViewById33.setVisibility(View.INVISIBLE);
        View findViewById34 = holder.itemView.findViewById(ViewIds.status_icon);
        Intrinsics.checkNotNull(findViewById34);
        findViewById34.setVisibility(View.VISIBLE);
        View findViewById35 = holder.itemView.findViewById(ViewIds.status_icon);
        Intrinsics.checkNotNull(findViewById35);
        ((CircleImageView) findViewById35).setImageDrawable(lockDrawable);
        View findViewById36 = holder.itemView.findViewById(ViewIds.task_title);
        Intrinsics.checkNotNull(findViewById36);
        TextView textView2 = (TextView) findViewById36;
        // The title is cleared so a locked task does not reveal its name.
        textView2.setText("");
    }

    /**
     * Inflates a challenge task card and wraps it in a {@link TaskViewHolder}.
     */
    @Override
    public TaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View inflate = this.inflater.inflate(R.layout.challenge_task_card, parent, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "inflater.inflate(R.layout.challenge_task_card, parent, false)");
        return new TaskViewHolder(inflate);
    }

    /**
     * Holds the task, its result and its position from the latest bind. The click listener reads
     * these fields rather than values captured when the holder was created.
     */
    public final class TaskViewHolder extends BaseViewHolder {
        private ChallengeTask task;
        private int position;
        private ObjectAnimator pulse;

        private ChallengeTaskResult progress;

        public final ChallengeTaskResult getProgress() {
            return this.progress;
        }

        public final ChallengeTask getTask() {
            return this.task;
        }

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

        /**
         * The listener is set once per holder and reused across every task the holder is bound to.
         */
        public TaskViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkNotNullParameter(itemView, "itemView");
            final TaskViewHolder holder = this;

            // Only completed tasks and the next open task can be opened.
            itemView.setOnClickListener(view -> {
                ChallengeTaskResult progress = holder.getProgress();
                // Throws if the card is clicked before it has been bound.
                Intrinsics.checkNotNull(progress);
                if (progress.isComplete()) {
                    Intent intent = new Intent(context, ChallengeTaskModalActivity.class);
                    IntentExtrasBuilder putString = new IntentExtrasBuilder(intent).putLevel(level);
                    ChallengeTask task = holder.getTask();
                    Intrinsics.checkNotNull(task);
                    // Task and challenge are passed as their string forms. These extra keys must
                    // match what ChallengeTaskModalActivity reads.
                    putString.putString("challenge_task", task.toString()).putString("feature_id", featureId).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putString("challenge", challenge.toString()).applyExtras();
                    context.startActivity(intent);
                    return;
                }
                int position = holder.getTaskPosition();
                // Compares against selectedPosition as it is at click time, which may have moved
                // since this card was bound. Any other card does nothing when clicked.
                if (position == selectedPosition + 1) {
                    Intent intent = new Intent(context, ChallengeTaskModalActivity.class);
                    IntentExtrasBuilder putString2 = new IntentExtrasBuilder(intent).putLevel(level);
                    ChallengeTask task2 = holder.getTask();
                    Intrinsics.checkNotNull(task2);
                    putString2.putString("challenge_task", task2.toString()).putString("feature_id", featureId).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putString("challenge", challenge.toString()).applyExtras();
                    context.startActivity(intent);
                }
            });
        }

        /**
         * Resets the icon fill and border to the surface color and sets the line and text colors.
         * onBindViewHolder may then override the border for completed and open tasks.
         */
        public void applyColors() {
            View findViewById = this.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById);
            ((CircleImageView) findViewById).setCircleBackgroundColor(getTheme(ChallengeTaskAdapter.this).getSurfaceColor());
            View findViewById2 = this.itemView.findViewById(ViewIds.task_icon);
            Intrinsics.checkNotNull(findViewById2);
            ((CircleImageView) findViewById2).setBorderColor(getTheme(ChallengeTaskAdapter.this).getSurfaceColor());
            View findViewById3 = this.itemView.findViewById(ViewIds.top_line);
            Intrinsics.checkNotNull(findViewById3);
            findViewById3.setBackgroundColor(getTheme(ChallengeTaskAdapter.this).getSubtleTextColor());
            View findViewById4 = this.itemView.findViewById(ViewIds.bottom_line);
            Intrinsics.checkNotNull(findViewById4);
            findViewById4.setBackgroundColor(getTheme(ChallengeTaskAdapter.this).getSubtleTextColor());
            View findViewById5 = this.itemView.findViewById(ViewIds.task_points);
            Intrinsics.checkNotNull(findViewById5);
            ((TextView) findViewById5).setTextColor(getTheme(ChallengeTaskAdapter.this).getWhiteColor());
            View findViewById6 = this.itemView.findViewById(ViewIds.task_title);
            Intrinsics.checkNotNull(findViewById6);
            ((TextView) findViewById6).setTextColor(getTheme(ChallengeTaskAdapter.this).getWhiteColor());
        }
    }
}
