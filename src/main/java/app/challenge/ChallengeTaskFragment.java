/*
 * Shows one challenge task and sends the user into the matching task activity. onCreate rebuilds
 * the task and its challenge from JSON strings in the fragment arguments and creates a
 * CheckInPresenter that looks up task results by id. applyTheme colours the views and builds
 * tinted icon drawables, which bindTask then places. bindTask fills in the title, description,
 * icon and button label for the task's kind, then switches to a completed layout when the
 * presenter holds a completed result. The start button opens a modal activity for the task's kind
 * with the same extras this fragment reads, the done button finishes the host activity, and the
 * print button prints a completed task's stored photo.
 */
package app.challenge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.feature.CheckInPresenter;

import feedback.ui.ViewIds;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import app.util.IntentExtrasBuilder;
import app.util.UiUtils;
import app.util.SafeRunner;

import io.aida.plato.activities.challenges.gpscheckin.ChallengeTaskGpsCheckinModalActivity;
import io.aida.plato.activities.challenges.puzzle.ChallengeTaskPuzzleModalActivity;
import io.aida.plato.activities.challenges.qrcode.ChallengeTaskQrCodeModalActivity;
import io.aida.plato.activities.challenges.quiz.ChallengeTaskQuizModalActivity;
import io.aida.plato.activities.challenges.takephoto.ChallengeTaskTakePhotoModalActivity;
import io.aida.plato.components.LinkifyTextView;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskResult;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import app.json.JsonHelper;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.config.OrganisationLevel;

import androidx.print.PrintHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public final class ChallengeTaskFragment extends BaseStarterFragment {
   /**
    * Both are rebuilt from the arguments in onCreate and turned back into strings with toString
    * when a task activity is started.
    */
   private Challenge challenge;
   private ChallengeTask challengeTask;
   /**
    * Looks up a task's result by task id, both when the views are bound and again when printing; a
    * null result means the task has no result yet.
    */
   private CheckInPresenter taskLoader;
   /**
    * The icon drawables are created in applyTheme and read by bindTask, so bindTask sets a null
    * icon if applyTheme has not run before it.
    */
   private InsetDrawable checkinDrawable;
   private InsetDrawable quizDrawable;
   private InsetDrawable puzzleDrawable;
   private InsetDrawable cameraDrawable;
   private InsetDrawable qrDrawable;
   private InsetDrawable resultDrawable;
   /**
    * Icon bitmaps tinted in applyTheme: the task icons use the theme's primary colour and the ok
    * bitmap uses its text colour.
    */
   private Bitmap okBitmap;
   private Bitmap quizBitmap;
   private Bitmap qrBitmap;
   private Bitmap cameraBitmap;
   private Bitmap gpsBitmap;
   private Bitmap puzzleBitmap;
   /**
    * Read from the arguments, passed to the presenter and sent on unchanged to each task activity.
    */
   private String featureId;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Assumes the arguments were set with the "feature_id", "challenge_task" and "challenge"
      // keys; without any arguments the next line throws.
      Bundle extras = this.getArguments();
      this.featureId = extras.getString("feature_id");
      JsonHelper jsonHelper = JsonHelper.INSTANCE;
      JSONObject taskJson = jsonHelper.parseObject(extras.getString("challenge_task"));
      this.challengeTask = new ChallengeTask(taskJson);
      JSONObject challengeJson = jsonHelper.parseObject(extras.getString("challenge"));
      this.challenge = new Challenge(challengeJson);

      // The presenter is keyed by feature id, challenge identity and organisation level, so
      // results are looked up within that scope.
      FragmentActivity activity = this.requireActivity();
      String identity = this.challenge.getIdentity();
      OrganisationLevel organisationLevel = this.getOrganisationLevel();
      this.taskLoader = new CheckInPresenter(activity, this.featureId, identity, organisationLevel);
   }

   @Override
   protected int contentLayoutId() {
      return R.layout.challenge_task;
   }

   @Override
   public void applyTheme() {
      View root = this.getView();
      ((TextView) root.findViewById(ViewIds.title)).setTextColor(this.getThemeHelper().getTextColor());
      ((LinkifyTextView) root.findViewById(ViewIds.description)).setTextColor(this.getThemeHelper().getTextColor());
      ((TextView) root.findViewById(ViewIds.points)).setTextColor(this.getThemeHelper().getTextColor());

      ThemeHelper buttonTheme = this.getThemeHelper();
      // styleButtons takes a list, so the single start button is wrapped in a one-element array
      // and then a list.
      Button[] buttons = new Button[1];
      buttons[0] = (Button) root.findViewById(ViewIds.start);
      List<Button> buttonList = Arrays.asList(buttons);
      buttonTheme.styleButtons(buttonList);

      ((CircleImageView) root.findViewById(ViewIds.task_icon)).setCircleBackgroundColor(this.getThemeHelper().getSecondaryColor());
      ((CircleImageView) root.findViewById(ViewIds.task_icon)).setBorderColor(this.getThemeHelper().getPrimaryColor());

      ThemeHelper barTheme = this.getThemeHelper();
      View bottomBar = root.findViewById(ViewIds.photo_bottom_bar);
      TextView[] titles = new TextView[1];
      titles[0] = (TextView) root.findViewById(ViewIds.photo_title);
      List<TextView> titleList = Arrays.asList(titles);
      barTheme.styleSecondaryWithText(bottomBar, titleList, new ArrayList<>());

      // Each resource is tinted for the current theme, which is why the bitmaps are made here and
      // not once when the fragment is created.
      this.puzzleBitmap = UiUtils.tintedBitmap(this.requireActivity(), R.drawable.puzzle_selected, this.getThemeHelper().getPrimaryColor());
      this.cameraBitmap = UiUtils.tintedBitmap(this.requireActivity(), R.drawable.camera, this.getThemeHelper().getPrimaryColor());
      this.gpsBitmap = UiUtils.tintedBitmap(this.requireActivity(), R.drawable.location_black_filled, this.getThemeHelper().getPrimaryColor());
      this.qrBitmap = UiUtils.tintedBitmap(this.requireActivity(), R.drawable.qr_selected, this.getThemeHelper().getPrimaryColor());
      this.quizBitmap = UiUtils.tintedBitmap(this.requireActivity(), R.drawable.quiz_selected, this.getThemeHelper().getPrimaryColor());
      this.okBitmap = UiUtils.tintedBitmap(this.requireActivity(), R.drawable.modal_ok, this.getThemeHelper().getTextColor());

      // Each bitmap is wrapped in a BitmapDrawable and then an InsetDrawable with 16 dp, converted
      // to pixels, on every side. This keeps the icon away from the edge of the circular image
      // view.
      this.cameraDrawable = new InsetDrawable(new BitmapDrawable(this.requireActivity().getResources(), this.cameraBitmap), UiUtils.dpToPx(this.requireActivity(), 16));
      this.checkinDrawable = new InsetDrawable(new BitmapDrawable(this.requireActivity().getResources(), this.gpsBitmap), UiUtils.dpToPx(this.requireActivity(), 16));
      this.qrDrawable = new InsetDrawable(new BitmapDrawable(this.requireActivity().getResources(), this.qrBitmap), UiUtils.dpToPx(this.requireActivity(), 16));
      this.quizDrawable = new InsetDrawable(new BitmapDrawable(this.requireActivity().getResources(), this.quizBitmap), UiUtils.dpToPx(this.requireActivity(), 16));
      this.resultDrawable = new InsetDrawable(new BitmapDrawable(this.requireActivity().getResources(), this.okBitmap), UiUtils.dpToPx(this.requireActivity(), 16));
      this.puzzleDrawable = new InsetDrawable(new BitmapDrawable(this.requireActivity().getResources(), this.puzzleBitmap), UiUtils.dpToPx(this.requireActivity(), 16));

      ((CircleImageView) root.findViewById(ViewIds.done_button)).setCircleBackgroundColor(this.getThemeHelper().getSecondaryColor());
      ((CircleImageView) root.findViewById(ViewIds.done_button)).setBorderColor(this.getThemeHelper().getTextColor());
      ((CircleImageView) root.findViewById(ViewIds.done_button)).setImageDrawable(this.resultDrawable);

      ((CircleImageView) root.findViewById(ViewIds.task_icon)).setCircleBackgroundColor(this.getThemeHelper().getSecondaryColor());
      ((CircleImageView) root.findViewById(ViewIds.task_icon)).setBorderColor(this.getThemeHelper().getPrimaryColor());
   }

   @Override
   public void bindViews() {
      View root = this.getView();
      ((Button) root.findViewById(ViewIds.start)).setOnClickListener(view -> onStartClicked(this, view));
      ((CircleImageView) root.findViewById(ViewIds.done_button)).setOnClickListener(view -> onDoneClicked(this, view));
      ((ImageView) root.findViewById(ViewIds.print_button)).setOnClickListener(view -> onPrintClicked(this, view));
   }

   @Override
   public void onScreenResumed() {
   }

   @Override
   protected void onContentShown() {
      // Binds again each time the content is shown, so the layout matches whatever result the
      // presenter holds at that point.
      this.bindTask();
   }

   @Override
   protected void onLayoutReady() {
      // On first layout the task is bound before any tooltip is shown.
      this.bindTask();
      this.showTooltipIfNeeded();
   }

   /**
    * Puts the views back to the not-completed state before applying the result. bindTask runs on
    * every show, and without this reset a photo, points or print button from an earlier completed
    * bind would stay visible.
    */
   private final void bindTask() {
      View root = this.getView();
      ((ImageView) root.findViewById(ViewIds.print_button)).setVisibility(View.GONE);
      ((TextView) root.findViewById(ViewIds.points)).setVisibility(View.GONE);
      ((RelativeLayout) root.findViewById(ViewIds.photo_container)).setVisibility(View.GONE);
      ((LinkifyTextView) root.findViewById(ViewIds.description)).setVisibility(View.VISIBLE);
      ((TextView) root.findViewById(ViewIds.title)).setVisibility(View.VISIBLE);

      ((TextView) root.findViewById(ViewIds.title)).setText(this.challengeTask.getTitle());
      // The description goes into the link-aware text view. The kind checks that follow run in the
      // order QR code, photo, quiz, GPS check-in, puzzle, and only the first match sets the icon
      // and label. A task that matches none of them keeps whatever icon and label it already had.
      TextView descriptionView = (LinkifyTextView) root.findViewById(ViewIds.description);
      descriptionView.setText(this.challengeTask.getDescription());

      // Icon and button label depend on the kind of task
      if (this.challengeTask.isQrCode()) {
         ((CircleImageView) root.findViewById(ViewIds.task_icon)).setImageDrawable(this.qrDrawable);
         ((Button) root.findViewById(ViewIds.start)).setText(this.getTranslator().translate("challenge_task.labels.qr_code"));
      } else if (this.challengeTask.isTakePhoto()) {
         ((CircleImageView) root.findViewById(ViewIds.task_icon)).setImageDrawable(this.cameraDrawable);
         ((Button) root.findViewById(ViewIds.start)).setText(this.getTranslator().translate("challenge_task.labels.photo"));
      } else if (this.challengeTask.isQuiz()) {
         ((CircleImageView) root.findViewById(ViewIds.task_icon)).setImageDrawable(this.quizDrawable);
         ((Button) root.findViewById(ViewIds.start)).setText(this.getTranslator().translate("challenge_task.labels.quiz"));
      } else if (this.challengeTask.isGpsCheckin()) {
         ((CircleImageView) root.findViewById(ViewIds.task_icon)).setImageDrawable(this.checkinDrawable);
         ((Button) root.findViewById(ViewIds.start)).setText(this.getTranslator().translate("checkin_task.labels.checkin"));
      } else if (this.challengeTask.isPuzzle()) {
         ((CircleImageView) root.findViewById(ViewIds.task_icon)).setImageDrawable(this.puzzleDrawable);
         ((Button) root.findViewById(ViewIds.start)).setText(this.getTranslator().translate("checkin_task.labels.puzzle"));
      }

      // The card background uses the first URL of the challenge image when the challenge has an
      // image, and otherwise falls back to the theme's gradient.
      if (this.challenge.hasImage()) {
         ThemeHelper themeHelper = this.getThemeHelper();
         View view = this.requireView();
         themeHelper.setCardImage(view, this.challenge.getImage().getUrls().get(0));
      } else {
         ThemeHelper themeHelper = this.getThemeHelper();
         View view = this.requireView();
         themeHelper.applyCardGradient(view);
      }

      // The result is only treated as finished when it exists and reports completed. A null or
      // unfinished result keeps the start button and hides the done button.
      ChallengeTaskResult result = this.taskLoader.findResult(this.challengeTask.getId());
      // Completed state: the start button is hidden and the done button shows the ok icon, so the
      // user can only leave the screen.
      if (result != null && result.isCompleted()) {
         ((Button) root.findViewById(ViewIds.start)).setVisibility(View.GONE);
         ((CircleImageView) root.findViewById(ViewIds.done_button)).setVisibility(View.VISIBLE);
         ((CircleImageView) root.findViewById(ViewIds.done_button)).setImageDrawable(this.resultDrawable);

         // The points label is the score from getPoints(result) followed by the translated word.
         // For example, a score of 10 with the label "points" builds the format "%s points", which
         // gives "10 points".
         if (this.challengeTask.hasPoints()) {
            ((TextView) root.findViewById(ViewIds.points)).setVisibility(View.VISIBLE);
            TextView pointsView = (TextView) root.findViewById(ViewIds.points);
            String format = "%s " + this.getTranslator().translate("challenge_task.labels.points");
            String text = String.format(format, String.valueOf(this.challengeTask.getPoints(result)));
            pointsView.setText(text);
         }

         // A completed photo task swaps the title and description for the photo container. It
         // repeats the title in the bottom bar, shows the print button and loads the saved photo
         // from the result's file path into the image view.
         if (this.challengeTask.isTakePhoto()) {
            ((RelativeLayout) root.findViewById(ViewIds.photo_container)).setVisibility(View.VISIBLE);
            ((LinkifyTextView) root.findViewById(ViewIds.description)).setVisibility(View.GONE);
            ((TextView) root.findViewById(ViewIds.title)).setVisibility(View.GONE);
            ((ImageView) root.findViewById(ViewIds.photo)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(ViewIds.photo_title)).setText(this.challengeTask.getTitle());
            ((ImageView) root.findViewById(ViewIds.print_button)).setVisibility(View.VISIBLE);
            RequestCreator request = Picasso.get().load(new File(result.getPhotoPath()));
            request.into((ImageView) root.findViewById(ViewIds.photo));
         }

         // A completed puzzle shows the start button again with the "result" label. Clicking it
         // opens the puzzle activity a second time.
         if (this.challengeTask.isPuzzle()) {
            ((Button) root.findViewById(ViewIds.start)).setVisibility(View.VISIBLE);
            ((Button) root.findViewById(ViewIds.start)).setText(this.getTranslator().translate("checkin_task.labels.result"));
         }
      } else {
         ((Button) root.findViewById(ViewIds.start)).setVisibility(View.VISIBLE);
         ((CircleImageView) root.findViewById(ViewIds.done_button)).setVisibility(View.GONE);
      }
   }

   /**
    * Picks the activity from the task's kind, checked in the order quiz, QR code, photo, GPS
    * check-in, puzzle. Only the target class differs between branches, and a task of none of these
    * kinds does nothing. Each intent hides the toolbar and status bar and carries the level,
    * "challenge_task", "feature_id" and "challenge", the same keys onCreate reads.
    */
   private static final void onStartClicked(ChallengeTaskFragment fragment, View view) {
      if (fragment.challengeTask.isQuiz()) {
         Intent intent = new Intent(fragment.getActivity(), ChallengeTaskQuizModalActivity.class);
         IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(fragment.getOrganisationLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true);
         builder.putString("challenge_task", fragment.challengeTask.toString()).putString("feature_id", fragment.featureId)
               .putString("challenge", fragment.challenge.toString()).applyExtras();
         fragment.requireActivity().startActivity(intent);
      } else if (fragment.challengeTask.isQrCode()) {
         Intent intent = new Intent(fragment.getActivity(), ChallengeTaskQrCodeModalActivity.class);
         IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(fragment.getOrganisationLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true);
         builder.putString("challenge_task", fragment.challengeTask.toString()).putString("feature_id", fragment.featureId)
               .putString("challenge", fragment.challenge.toString()).applyExtras();
         fragment.requireActivity().startActivity(intent);
      } else if (fragment.challengeTask.isTakePhoto()) {
         Intent intent = new Intent(fragment.getActivity(), ChallengeTaskTakePhotoModalActivity.class);
         IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(fragment.getOrganisationLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true);
         builder.putString("challenge_task", fragment.challengeTask.toString()).putString("feature_id", fragment.featureId)
               .putString("challenge", fragment.challenge.toString()).applyExtras();
         fragment.requireActivity().startActivity(intent);
      } else if (fragment.challengeTask.isGpsCheckin()) {
         Intent intent = new Intent(fragment.getActivity(), ChallengeTaskGpsCheckinModalActivity.class);
         IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(fragment.getOrganisationLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true);
         builder.putString("challenge_task", fragment.challengeTask.toString()).putString("feature_id", fragment.featureId)
               .putString("challenge", fragment.challenge.toString()).applyExtras();
         fragment.requireActivity().startActivity(intent);
      } else if (fragment.challengeTask.isPuzzle()) {
         Intent intent = new Intent(fragment.getActivity(), ChallengeTaskPuzzleModalActivity.class);
         IntentExtrasBuilder builder = new IntentExtrasBuilder(intent).putLevel(fragment.getOrganisationLevel()).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true);
         builder.putString("challenge_task", fragment.challengeTask.toString()).putString("feature_id", fragment.featureId)
               .putString("challenge", fragment.challenge.toString()).applyExtras();
         fragment.requireActivity().startActivity(intent);
      }
   }

   private static final void onDoneClicked(ChallengeTaskFragment fragment, View view) {
      // Finishes the whole host activity, not just this fragment.
      fragment.requireActivity().finish();
   }

   private static final void onPrintClicked(ChallengeTaskFragment fragment, View view) {
      SafeRunner.run(() -> printPhoto(fragment));
   }

   // Prints the photo of a completed photo task, if the file is still there
   private static final void printPhoto(ChallengeTaskFragment fragment) {
      // Looks up the result again at click time instead of reusing the one from bindTask, so
      // printing reflects the presenter's state at that moment.
      ChallengeTaskResult result = fragment.taskLoader.findResult(fragment.challengeTask.getId());
      if (result != null && result.isCompleted()) {
         if (fragment.challengeTask.isTakePhoto()) {
            File file = new File(result.getPhotoPath());
            // If the photo file is gone, nothing is printed and no error is shown.
            if (file.exists()) {
               PrintHelper printer = new PrintHelper(fragment.requireActivity());
               printer.setScaleMode(1);
               // The whole file is decoded into a bitmap and sent to the print framework as a job
               // named "photo.png".
               printer.printBitmap("photo.png", BitmapFactory.decodeFile(file.getAbsolutePath()));
            }
         }
      }
   }

   // The screen's names for the base fragment's theme, strings and level.
   private ThemeHelper getThemeHelper() {
      return getThemer();
   }

   private app.ui.base.StringResolver getTranslator() {
      return getLocaliser();
   }

   private OrganisationLevel getOrganisationLevel() {
      return getLevel();
   }
}
