/*
 * Runs a photo challenge task: once the layout is ready it asks for the camera permission, and on
 * grant creates a temporary .png file and opens the camera with a content URI to it. A successful
 * capture is cropped square in place by UCrop, whose result displays the cropped image, while a
 * cancelled capture deletes the file and closes the screen. Submit packs the task id, a completion
 * flag, the file's local path and a seconds timestamp into a ChallengeTaskResult, saves it through
 * CheckInPresenter and finishes the activity. The photoFile field links these steps and is kept
 * across recreation through the saved instance state.
 */
package challenge.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.single.BasePermissionListener;
import com.yalantis.ucrop.UCrop;

import app.feature.CheckInPresenter;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Challenge;
import io.aida.plato.models.ChallengeTask;
import io.aida.plato.models.ChallengeTaskResult;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.json.Json;
import app.json.JsonObjectBuilder;

import org.json.JSONObject;

import app.ui.base.BaseStarterFragment;
import app.ui.base.ThemeHelper;

import app.util.IntentExtrasBuilder;
import app.util.StorageFiles;
import app.util.ToastUtils;

import views.ViewIds;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;

public final class ChallengeTaskPhotoFragment extends BaseStarterFragment {
    private String featureId26;
    private ChallengeTask challengeTask;
    private Challenge challenge;
    private CheckInPresenter submitter;
    /**
     * Assigned in startCameraCapture before the camera opens and restored in onCreate; read by
     * submit, the result handler and onSaveInstanceState.
     */
    private File photoFile;

    /**
     * Does nothing while no photo file exists. The file is created before the camera opens, so a
     * non-null value means a capture was started, and its local absolute path is what goes out as
     * photo_url.
     */
    private static final void onSubmitClicked(final ChallengeTaskPhotoFragment this$0, final View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ChallengeTask challengeTask = this$0.challengeTask;
        Intrinsics.checkNotNull(challengeTask);
        File photoFile = this$0.photoFile;
        if (photoFile == null) {
            return;
        }
        // The timestamp is milliseconds divided by 1000, i.e. whole seconds, the unit
        // Json.getEpochDate scales back up by 1000: 1500 ms becomes 1.
        JSONObject json = new JsonObjectBuilder().putString("challenge_task_id", challengeTask.getId()).putBoolean("is_complete", Boolean.TRUE).putString("photo_url", photoFile.getAbsolutePath()).putLong("timestamp", new Date().getTime() / 1000).build();
        ChallengeTaskResult result = new ChallengeTaskResult(json);
        CheckInPresenter submitter = this$0.submitter;
        Intrinsics.checkNotNull(submitter);
        submitter.saveItem(result);
        this$0.requireActivity().finish();
    }

    private final void requestCameraPermission() {
        // Only the granted callback is overridden, so a denied permission leaves the screen
        // without starting the camera.
        Dexter.withActivity(getActivity()).withPermission("android.permission.CAMERA").withListener(new BasePermissionListener() {
            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                ChallengeTaskPhotoFragment.this.startCameraCapture();
            }
        }).check();
    }

    private final void startCameraCapture() {
        try {
            // Stored in the field before launching so the result handler and onSaveInstanceState
            // can find the file after the camera returns.
            photoFile = StorageFiles.createInternalTempFile(requireActivity(), getLevel(), ".png");
            Intent takePictureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
            File file = photoFile;
            // Using the package name as authority requires a FileProvider declared with that same
            // authority; otherwise getUriForFile throws IllegalArgumentException, which rethrow
            // passes on.
            Uri photoUri = FileProvider.getUriForFile(this.requireActivity(), this.requireActivity().getPackageName(), file);
            // "output" is the key camera apps read as the destination for the full-size image.
            new IntentExtrasBuilder(takePictureIntent).putParcelable("output", photoUri).build();
            // Without the write grant the camera app could not write into this app's content URI.
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 1000 is matched by the camera branch of onActivityResult.
            this.startActivityForResult(takePictureIntent, 1000);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.challenge_task_photo;
    }

    @Override
    protected void onLayoutReady() {
        this.requestCameraPermission();
        this.showTooltipIfNeeded();
    }

    @Override
    public void applyTheme() {
        View view = this.getView();
        Button submit = view == null ? null : (Button) view.findViewById(ViewIds.submit);
        Intrinsics.checkNotNull(submit);
        List<Button> buttons = Arrays.asList(submit);
        this.getThemer().styleSecondaryButtons(buttons);
        Challenge challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        // hasCover is the only guard before get(0); the first cover URL becomes the card image,
        // otherwise a gradient is applied.
        if(challenge.hasCover()) {
            ThemeHelper themer = this.getThemer();
            View rootView = this.requireView();
            Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
            Challenge coverChallenge = this.challenge;
            Intrinsics.checkNotNull(coverChallenge);
            themer.setCardImage(rootView, coverChallenge.getCover().getUrls().get(0));
        } else {
            ThemeHelper themer = this.getThemer();
            View rootView = this.requireView();
            Intrinsics.checkNotNullExpressionValue(rootView, "requireView()");
            themer.applyCardGradient(rootView);
        }

        View currentView = this.getView();
        Button submitButton = currentView == null ? null : (Button) currentView.findViewById(ViewIds.submit);
        Intrinsics.checkNotNull(submitButton);
        submitButton.setText(this.getLocaliser().translate("image_task.labels.submit"));
    }

    @Override
    public void bindViews() {
        View view = this.getView();
        Button submit = view == null ? null : (Button) view.findViewById(ViewIds.submit);
        Intrinsics.checkNotNull(submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ChallengeTaskPhotoFragment.onSubmitClicked(ChallengeTaskPhotoFragment.this, it);
            }
        });
    }

    @Override
    public void refresh(app.events2.RefreshAction action) {
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive before isReady reports true are ignored, after the superclass has
        // seen them.
        if(this.isReady()) {
            switch(requestCode) {
                // 69 is the request code UCrop uses when started as in the camera branch; that
                // start goes through the activity, so this result reaches the activity first.
                case 69:
                    if(resultCode == Activity.RESULT_OK) {
                        Intrinsics.checkNotNull(data);
                        Uri croppedUri = UCrop.getOutput(data);
                        View view = this.getView();
                        AspectImageView photo = view == null ? null : (AspectImageView) view.findViewById(ViewIds.photo);
                        Intrinsics.checkNotNull(photo);
                        // The cropped URI points at the captured file itself, since the crop
                        // writes over its input.
                        photo.setImageURI(croppedUri);
                    } else {
                        // On a failed or cancelled crop the message is shown, but the screen stays
                        // open and photoFile is kept.
                        ToastUtils.showToast(this.getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                    }
                    break;
                case 1000:
                    // Camera result: crop the captured photo in place
                    if(resultCode == Activity.RESULT_OK) {
                        Intrinsics.checkNotNull(photoFile);
                        String imagePath = photoFile.getAbsolutePath();
                        UCrop.Options options = new UCrop.Options();
                        options.setToolbarColor(this.getThemer().getSurfaceColor());
                        options.setActiveControlsWidgetColor(this.getThemer().getSecondaryColor());
                        options.setStatusBarColor(this.getThemer().getPrimaryColor());
                        options.setToolbarWidgetColor(this.getThemer().getSubtleTextColor());
                        // Source and destination are the same file, so the square 1:1 crop
                        // overwrites the capture, and submit then reports that same path.
                        UCrop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath))).withAspectRatio(1.0F, 1.0F).withOptions(options).start(this.requireActivity());
                    } else if(this.photoFile != null) {
                        Intrinsics.checkNotNull(photoFile);
                        photoFile.delete();
                        this.requireActivity().finish();
                        ToastUtils.showToast(this.getActivity(), this.getLocaliser().translate("global.message.image_setting_failure"));
                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path saved by onSaveInstanceState under the same key, so a started capture
        // survives recreation of the fragment while the camera is in front.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file_path") != null) {
            this.photoFile = new File(savedInstanceState.getString("photo_file_path"));
        }
        Bundle extras = this.getArguments();
        Intrinsics.checkNotNull(extras);
        // feature_id is read here but is only checked non-null when the presenter is built below.
        this.featureId26 = extras.getString("feature_id");
        Json json = Json.INSTANCE;
        String challengeTaskStr = extras.getString("challenge_task");
        Intrinsics.checkNotNull(challengeTaskStr);
        Intrinsics.checkNotNullExpressionValue(challengeTaskStr, "extras.getString(\"challenge_task\")!!");
        // parseObject wraps malformed JSON in a RuntimeException, so bad challenge_task or
        // challenge arguments fail here.
        this.challengeTask = new ChallengeTask(json.parseObject(challengeTaskStr));
        String challengeStr = extras.getString("challenge");
        Intrinsics.checkNotNull(challengeStr);
        Intrinsics.checkNotNullExpressionValue(challengeStr, "extras.getString(\"challenge\")!!");
        JSONObject challengeJson = json.parseObject(challengeStr);
        this.challenge = new Challenge(challengeJson);
        FragmentActivity activity = this.requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        String featureId = this.featureId26;
        Intrinsics.checkNotNull(featureId);
        Challenge challenge = this.challenge;
        Intrinsics.checkNotNull(challenge);
        String identity = challenge.getIdentity();
        this.submitter = new CheckInPresenter(activity, featureId, identity, this.getLevel());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.photoFile != null) {
            outState.putString("photo_file_path", this.photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Rethrows any throwable unchanged without declaring checked exceptions.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Because T is erased the cast does nothing at run time; the RuntimeException return type
        // only lets callers write throw rethrow(x), and the method never actually returns.
        throw (T) thrown;
    }
}
