/*
 * Drives the android.hardware.Camera API and a MediaRecorder from the fragment's lifecycle. The
 * preview starts once both the camera (opened in onResume) and the texture surface exist,
 * whichever of the two comes second. The recorder field doubles as the recording flag: the button
 * starts recording when it is null and stops it otherwise. Stopping, by a tap or by the duration
 * limit, finishes the activity, and a result is set only if the recorder stopped cleanly.
 */
package io.aida.plato.components.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import io.aida.plato.app.R;

/**
 * Records a video of at most "max_video_length" seconds (none when 0) from the back camera, previewed in an
 * AutoFitTextureView. The record button starts and stops it; the recording also stops at the longest length. The
 * activity then returns RESULT_OK with the file's path in "video_path" (what the timeline's video post reads).
 * Written from its callers (CameraActivity, the timelines' video buttons): it existed nowhere.
 */
public class CameraFragment extends Fragment implements TextureView.SurfaceTextureListener {
   private AutoFitTextureView textureView;
   private Button recordButton;
   /**
    * Null while paused or when the device reports no camera; startRecording checks it before use.
    */
   private Camera camera;
   /**
    * Non-null only while recording; the record button and onPause branch on it.
    */
   private MediaRecorder recorder;
   /**
    * Named from the current time in milliseconds inside the app's external files directory;
    * stopRecording reads its path for the result.
    */
   private File videoFile;

   public static CameraFragment newInstance(Bundle args) {
      CameraFragment fragment = new CameraFragment();
      fragment.setArguments(args);
      return fragment;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(R.layout.camera_video, container, false);
      this.textureView = view.findViewById(R.id.texture);
      this.recordButton = view.findViewById(R.id.video);
      this.textureView.setSurfaceTextureListener(this);
      this.recordButton.setOnClickListener(v -> {
         if (this.recorder == null) {
            startRecording();
         } else {
            stopRecording();
         }
      });
      return view;
   }

   @Override
   public void onResume() {
      super.onResume();
      // The null check keeps a second resume from opening the camera twice; camera id 0 is opened.
      if (this.camera == null && Camera.getNumberOfCameras() > 0) {
         this.camera = Camera.open(0);
         Camera.Size size = this.camera.getParameters().getPreviewSize();
         if (size != null) {
            // Width and height are passed swapped, so a 1280x720 preview sets a 720:1280 ratio on
            // the view.
            this.textureView.setAspectRatio(size.height, size.width);
         }
         // If the surface is not ready yet, onSurfaceTextureAvailable starts the preview later.
         if (this.textureView.isAvailable()) {
            startPreview(this.textureView.getSurfaceTexture());
         }
      }
   }

   @Override
   public void onPause() {
      // Must run before the camera is released, because releaseRecorder relocks the camera;
      // pausing mid-recording drops the recording without finishing the activity.
      if (this.recorder != null) {
         releaseRecorder();
      }
      if (this.camera != null) {
         this.camera.stopPreview();
         this.camera.release();
         this.camera = null;
      }
      super.onPause();
   }

   /**
    * An IOException only shows a toast, and the preview stays blank.
    */
   private void startPreview(SurfaceTexture texture) {
      try {
         this.camera.setPreviewTexture(texture);
         this.camera.startPreview();
      } catch (IOException e) {
         Toast.makeText(getActivity(), "Unable to access camera", Toast.LENGTH_SHORT).show();
      }
   }

   private void startRecording() {
      if (this.camera == null) {
         Toast.makeText(getActivity(), "Unable to access camera", Toast.LENGTH_SHORT).show();
         return;
      }
      // getInt returns 0 for a missing key, which leaves the length unlimited.
      int maxSeconds = getArguments().getInt("max_video_length");
      this.videoFile = new File(getActivity().getExternalFilesDir(null), "video_" + System.currentTimeMillis() + ".mp4");
      // The camera has to be unlocked before setCamera hands it to the recorder; each exit path
      // below locks it again.
      this.camera.unlock();
      MediaRecorder mediaRecorder = new MediaRecorder();
      mediaRecorder.setCamera(this.camera);
      // MediaRecorder needs this order: sources, then output format, then output file and
      // encoders, then prepare.
      mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
      mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
      mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
      mediaRecorder.setOutputFile(this.videoFile.getPath());
      mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
      mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
      if (maxSeconds > 0) {
         // Seconds to milliseconds, e.g. 30 becomes 30000.
         mediaRecorder.setMaxDuration(maxSeconds * 1000);
      }
      mediaRecorder.setOnInfoListener((mr, what, extra) -> {
         if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            // Runs the same stop as the button, so hitting the limit also finishes the activity
            // with the result.
            stopRecording();
         }
      });
      try {
         mediaRecorder.prepare();
         mediaRecorder.start();
      } catch (IOException | RuntimeException e) {
         mediaRecorder.release();
         this.camera.lock();
         Toast.makeText(getActivity(), "Unable to record video", Toast.LENGTH_SHORT).show();
         return;
      }
      // Assigned only after a successful start, so a failed start leaves the button in start mode.
      this.recorder = mediaRecorder;
      this.recordButton.setText("Stop");
   }

   private void stopRecording() {
      Activity activity = getActivity();
      boolean recorded = releaseRecorder();
      // When stop failed, no result is set before the activity finishes.
      if (recorded) {
         Intent data = new Intent();
         data.putExtra("video_path", this.videoFile.getPath());
         activity.setResult(Activity.RESULT_OK, data);
      }
      activity.finish();
   }

   /** Stops and releases the recorder; false when nothing was recorded. */
   private boolean releaseRecorder() {
      boolean recorded = true;
      try {
         // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, e.g. when
         // stopped right after starting; the recorder is still released below.
         this.recorder.stop();
      } catch (RuntimeException e) {
         recorded = false;
      }
      this.recorder.release();
      this.recorder = null;
      this.camera.lock();
      this.recordButton.setText("Record");
      return recorded;
   }

   @Override
   public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      if (this.camera != null) {
         startPreview(surface);
      }
   }

   @Override
   public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
   }

   @Override
   public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      // Returning true tells the framework to release the SurfaceTexture itself.
      return true;
   }

   @Override
   public void onSurfaceTextureUpdated(SurfaceTexture surface) {
   }
}
