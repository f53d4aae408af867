/*
 * Trims a video passed by URI in the launching intent and returns the trimmed copy as the activity
 * result. onCreate gives the trimmer view a maximum length, this activity as its listener, a
 * temporary .mp4 destination and the source video, and finishes at once when no URI was given. The
 * action button starts trimming and showProgress reveals the progress panel. onTrimFinished hides
 * that panel and finishes, setting RESULT_OK only when a trimmed URI came back.
 */
package io.aida.plato.activities.timeline;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ui.base.BaseThemedActivity;

import callbacks.TrimListener;

import collections.CollectionUtils2;

import io.aida.plato.components.camera.VideoTrimmerView;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.io.File;

import com.lb.video_trimmer_library.BaseVideoTrimmerView;

import app.util.StorageFiles;
import app.util.UiUtils;

import views.ViewIds;
import android.app.Activity;

public final class VideoTrimmerActivity extends BaseThemedActivity implements TrimListener {
    public VideoTrimmerActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.activity_trimmer);
            Intent intent = this.getIntent();
            Uri videoUri;
            if (intent == null) {
                videoUri = null;
            } else {
                videoUri = (Uri) intent.getParcelableExtra("video_uri_path");
            }

            intent = this.getIntent();
            Integer trimTime;
            if (intent == null) {
                trimTime = null;
            } else {
                // trim_time is in seconds and defaults to 20; trimTime is null only when there is
                // no intent. For example 15 becomes a 15000 ms limit below.
                trimTime = intent.getIntExtra("trim_time", 20);
            }

            // Without both values there is nothing to trim, so the screen closes without setting a
            // result.
            if (videoUri != null && trimTime != null) {
                ((VideoTrimmerView) this.findViewById(ViewIds.video_trimmer)).setMaxDurationInMs(trimTime * 1000);
                ((VideoTrimmerView) this.findViewById(ViewIds.video_trimmer)).setOnK4LVideoListener(this);
                // The trimmed output goes to a fresh temporary .mp4 created with the current
                // level.
                File file = StorageFiles.createLocalImageTempFile(this, this.getLevel(), ".mp4");
                BaseVideoTrimmerView trimmerView = (VideoTrimmerView) this.findViewById(ViewIds.video_trimmer);
                trimmerView.setDestinationFile(file);
                ((VideoTrimmerView) this.findViewById(ViewIds.video_trimmer)).setVideoURI(videoUri);
                ((VideoTrimmerView) this.findViewById(ViewIds.video_trimmer)).setVideoInformationVisibility(true);
            } else {
                this.finish();
            }

        } catch (Throwable thrown) {
            // Rethrows any setup failure unwrapped.
            throw sneakyThrow(thrown);
        }

    }

    @Override
    public void onTrimFinished(Uri uri) {
        ((LinearLayout) this.findViewById(ViewIds.trimming_progress)).setVisibility(View.GONE);
        Intent intent;
        // A null URI means trimming failed: only a toast is shown and no result is set, so the
        // caller receives RESULT_CANCELED.
        if (uri == null) {
            Toast.makeText(this, "failed trimming", Toast.LENGTH_SHORT).show();
        } else {
            intent = new Intent("android.intent.action.VIEW", uri);
            intent.putExtra("video_path", uri.getPath());
            this.setResult(Activity.RESULT_OK, intent);
        }

        // The screen closes on success and on failure alike.
        this.finish();
    }

    /**
     * Preview errors only hide the progress panel and show a toast; unlike a finished trim, the
     * screen stays open.
     */
    @Override
    public void onPreviewError(int errorType, int errorSubtype) {
        ((LinearLayout) this.findViewById(ViewIds.trimming_progress)).setVisibility(View.GONE);
        Toast.makeText(this, "error while previewing video", Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancelling leaves the screen as it is.
     */
    @Override
    public void onTrimCancelled() {
    }

    @Override
    public void initViews() {
        // The action button starts the trimming: the trimmer view cuts the video only when asked.
        this.findViewById(ViewIds.action_button).setOnClickListener(view -> ((VideoTrimmerView) this.findViewById(ViewIds.video_trimmer)).initiateTrimming());
    }

    @Override
    public void onScreenResumed() {
    }

    @Override
    public void applyTheme() {
        this.getThemer().styleSecondaryButtons(CollectionUtils2.singletonList((Button) this.findViewById(ViewIds.action_button)));
        ImageView playIcon = (ImageView) this.findViewById(ViewIds.play_icon);
        playIcon.setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.play_filled, this.getThemer().getSecondaryColor()));
    }

    /**
     * Shows the progress panel that onTrimFinished and onPreviewError hide again.
     */
    @Override
    public void showProgress() {
        ((LinearLayout) this.findViewById(ViewIds.trimming_progress)).setVisibility(View.VISIBLE);
    }

    // Rethrows a checked exception unchanged from code that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // as is; the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
