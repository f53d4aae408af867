/*
 * Records microphone audio into the file path given by the launching intent, lets the user play it
 * back, and hands the path back as the activity result. Click handlers wired in initViews move the
 * screen through record, stop, play, stop and submit, each swapping which buttons and labels are
 * visible. The recorder and player fields are the shared state, and the handlers that end an
 * activity stop and release the object before nulling its field. A runnable posted on the shared
 * Handler polls the recorder's amplitude every 24 ms to drive the sine-wave graph. onDestroy
 * cancels that runnable and releases both media objects.
 */
package io.aida.plato.activities.timeline;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.base.BaseThemedActivity;
import app.ui.base.ThemeHelper;

import collections.CollectionUtils2;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;
import io.aida.plato.utils.animations.DynamicSineWaveView;

import java.io.File;
import java.io.IOException;

import kotlin.jvm.internal.Intrinsics;

import app.util.UiUtils;

import views.ViewIds;
import android.app.Activity;

public final class AudioRecorderActivity extends BaseThemedActivity {
    /**
     * Non-null only from a successful startPlayback until playback is stopped, completes, a new
     * recording starts or the activity is destroyed.
     */
    private MediaPlayer player;
    /**
     * Assigned only after prepare and start succeed; stopRecording and onDestroy release it and
     * set it back to null, and a null value is what ends the amplitude loop.
     */
    private MediaRecorder recorder;
    /**
     * Built by startRecording and reposted by startPlayback; it reschedules itself only while a
     * recorder exists.
     */
    private Runnable waveUpdater;
    /**
     * Bound to the looper of the thread that constructs the activity, so amplitude ticks run
     * there; every post goes through this one handler, so removeCallbacksAndMessages(null) cancels
     * them all at once.
     */
    private Handler handler = new Handler();
    /**
     * Output file for the recorder and source for the player, read once in onCreate from the
     * audio_path extra; it is null when the extra is absent.
     */
    private String audioPath;

    /**
     * Any playing preview is stopped and released first, so playback of the file has ended before
     * the recorder starts writing to it.
     */
    private static final void startRecording(AudioRecorderActivity activity, View v) {
        MediaPlayer mediaPlayer = activity.player;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        MediaPlayer mediaPlayer2 = activity.player;
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }
        activity.player = null;
        MediaRecorder recorder2 = new MediaRecorder();
        // Android constants for a microphone source, an MPEG-4 container and the HE-AAC encoder;
        // the output format must be set before the encoder and output file, or MediaRecorder
        // throws IllegalStateException.
        recorder2.setAudioSource(1);
        recorder2.setOutputFormat(2);
        recorder2.setOutputFile(activity.audioPath);
        recorder2.setAudioEncoder(4);
        recorder2.setAudioEncodingBitRate(384000);
        recorder2.setAudioSamplingRate(44100);
        try {
            recorder2.prepare();
        } catch (IOException ignored) {
            recorder2.release();
            return;
        }
        // The field is set only after start returns, so the amplitude loop and stopRecording only
        // ever see a recorder that is running.
        recorder2.start();
        activity.recorder = recorder2;
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).clearWaves();
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(1.0f, 0.5f, 0.0f, 0, 0.0f);
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.4f, 2.0f, 0.5f, activity.getThemer().getSurfaceColor(), UiUtils.dpToPx(activity, 4));
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.25f, 3.4f, 0.7f, activity.getThemer().getSecondaryColor(), UiUtils.dpToPx(activity, 4));
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.15f, 5.2f, 0.6f, activity.getThemer().getSecondaryColor(), UiUtils.dpToPx(activity, 4));
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.35f, 4.3f, 0.9f, activity.getThemer().getSecondaryColor(), UiUtils.dpToPx(activity, 4));
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).startAnimation();
        // Before this the graph is cleared and rebuilt with the same five waves as initViews, so
        // repeated recordings do not pile up waves; the updater is posted once and then keeps
        // itself alive through updateWaveAmplitude.
        activity.waveUpdater = () -> updateWaveAmplitude(activity);
        Handler handler2 = activity.handler;
        Runnable runnable = activity.waveUpdater;
        Intrinsics.checkNotNull(runnable);
        handler2.post(runnable);
        ((ImageView) activity.findViewById(ViewIds.play_recording_stop)).setVisibility(View.GONE);
        ((ImageView) activity.findViewById(ViewIds.play_recording)).setVisibility(View.GONE);
        ((TextView) activity.findViewById(ViewIds.play_recording_label)).setVisibility(View.GONE);
        ((ImageView) activity.findViewById(ViewIds.record_btn)).setVisibility(View.GONE);
        ((ImageView) activity.findViewById(ViewIds.submit_recording)).setVisibility(View.GONE);
        ((TextView) activity.findViewById(ViewIds.submit_button)).setVisibility(View.GONE);
        ((ImageView) activity.findViewById(ViewIds.stop_recording)).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(ViewIds.record_label)).setText(activity.getLocaliser().translate("post.audio.stop_record"));
    }

    /**
     * One tick of the amplitude loop: reads the peak since the previous call, pushes it to the
     * graph and reposts itself after 24 ms, about 41 updates a second. With no recorder it returns
     * without reposting, which is how the loop stops.
     */
    private static final void updateWaveAmplitude(AudioRecorderActivity activity) {
        MediaRecorder mediaRecorder = activity.recorder;
        if (mediaRecorder != null) {
            // Peak amplitude scaled to 0..1, capped at 0.7
            float amplitude = (mediaRecorder == null ? 0.0f : mediaRecorder.getMaxAmplitude()) / 32768;
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).setBaseWaveAmplitudeScale(amplitude >= 0.7f ? 0.7f : amplitude);
            // The division above is done in float because the 0.0f branch widens the ternary; with
            // int division every reading below 32768 would become 0. A peak of 16384 gives 0.5,
            // while 30000 gives about 0.92 and is drawn as 0.7.
            Handler handler2 = activity.handler;
            Runnable runnable = activity.waveUpdater;
            Intrinsics.checkNotNull(runnable);
            handler2.postDelayed(runnable, 24);
        }
    }

    /**
     * Cancels the amplitude loop before releasing the recorder so no queued tick calls
     * getMaxAmplitude on a released object, then reveals the play and submit controls.
     */
    private static final void stopRecording(AudioRecorderActivity activity, View v) {
        activity.handler.removeCallbacksAndMessages(null);
        MediaRecorder mediaRecorder = activity.recorder;
        if (mediaRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
            // as a stop tapped right after start; it is swallowed so release and the UI reset
            // still run.
            try {
                mediaRecorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        MediaRecorder mediaRecorder2 = activity.recorder;
        if (mediaRecorder2 != null) {
            mediaRecorder2.release();
        }
        activity.recorder = null;
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).setBaseWaveAmplitudeScale(0.0f);
        ((ImageView) activity.findViewById(ViewIds.record_btn)).setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(ViewIds.stop_recording)).setVisibility(View.GONE);
        ((ImageView) activity.findViewById(ViewIds.play_recording)).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(ViewIds.play_recording_label)).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(ViewIds.play_recording_label)).setText(activity.getLocaliser().translate("post.audio.play"));
        ((ImageView) activity.findViewById(ViewIds.submit_recording)).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(ViewIds.submit_button)).setVisibility(View.VISIBLE);
        ((TextView) activity.findViewById(ViewIds.submit_button)).setText(activity.getLocaliser().translate("post.audio.submit"));
        ((TextView) activity.findViewById(ViewIds.record_label)).setText(activity.getLocaliser().translate("post.audio.record"));
    }

    /**
     * Opens the recorded file in a new MediaPlayer, starts it and switches the UI to the playing
     * state; content type 2 is AudioAttributes.CONTENT_TYPE_MUSIC.
     */
    private static final void startPlayback(AudioRecorderActivity activity, View v) {
        try {
            MediaPlayer p = new MediaPlayer();
            p.setAudioAttributes(new AudioAttributes.Builder().setContentType(2).build());
            try {
                p.setDataSource(activity.audioPath);
                p.prepare();
            } catch (Throwable failure) {
                p.release();
                throw failure;
            }
            p.start();
            // Stored only once start succeeds; the completion listener reaches the same field
            // again through onPlaybackCompleted.
            activity.player = p;
            p.setOnCompletionListener(mp -> onPlaybackCompleted(activity, mp));
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).clearWaves();
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(1.0f, 0.5f, 0.0f, 0, 0.0f);
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.4f, 2.0f, 0.5f, activity.getThemer().getSurfaceColor(), UiUtils.dpToPx(activity, 4));
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.25f, 3.4f, 0.7f, activity.getThemer().getSecondaryColor(), UiUtils.dpToPx(activity, 4));
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.15f, 5.2f, 0.6f, activity.getThemer().getSecondaryColor(), UiUtils.dpToPx(activity, 4));
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).addWave(0.35f, 4.3f, 0.9f, activity.getThemer().getSecondaryColor(), UiUtils.dpToPx(activity, 4));
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).startAnimation();
            ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).setBaseWaveAmplitudeScale(0.3f);
            // With recorder null the posted updater returns on its first run without rescheduling,
            // so the fixed 0.3 scale set above stays while the file plays.
            Handler handler2 = activity.handler;
            Runnable runnable = activity.waveUpdater;
            Intrinsics.checkNotNull(runnable);
            handler2.post(runnable);
            ((ImageView) activity.findViewById(ViewIds.play_recording)).setVisibility(View.GONE);
            ((ImageView) activity.findViewById(ViewIds.play_recording_stop)).setVisibility(View.VISIBLE);
            ((TextView) activity.findViewById(ViewIds.play_recording_label)).setText(activity.getLocaliser().translate("post.audio.stop_play"));
        } catch (Throwable thrown) {
            // Any failure, checked or not, leaves the click handler unwrapped.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Runs when the player reaches the end of the file: releases it, restores the play button and
     * flattens the graph to 0.
     */
    private static final void onPlaybackCompleted(AudioRecorderActivity activity, MediaPlayer p) {
        MediaPlayer mediaPlayer = activity.player;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        MediaPlayer mediaPlayer2 = activity.player;
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }
        activity.player = null;
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).setBaseWaveAmplitudeScale(0.0f);
        ((ImageView) activity.findViewById(ViewIds.play_recording)).setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(ViewIds.play_recording_stop)).setVisibility(View.GONE);
    }

    /**
     * Same teardown as completion, but it also resets the label text and leaves the graph at the
     * small 0.0005 idle scale that initViews uses.
     */
    private static final void stopPlayback(AudioRecorderActivity activity, View v) {
        MediaPlayer mediaPlayer = activity.player;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        MediaPlayer mediaPlayer2 = activity.player;
        if (mediaPlayer2 != null) {
            mediaPlayer2.release();
        }
        activity.player = null;
        ((ImageView) activity.findViewById(ViewIds.play_recording)).setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(ViewIds.play_recording_stop)).setVisibility(View.GONE);
        ((DynamicSineWaveView) activity.findViewById(ViewIds.recorder_graph)).setBaseWaveAmplitudeScale(0.0005f);
        ((TextView) activity.findViewById(ViewIds.play_recording_label)).setText(activity.getLocaliser().translate("post.audio.play"));
    }

    /**
     * Returns the recording as a file URI on a VIEW intent plus the raw path in the audio_path
     * extra, with RESULT_OK, then closes; an active recording or playback is not stopped here, and
     * onDestroy releases it.
     */
    private static final void submitRecording(AudioRecorderActivity activity, View v) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.fromFile(new File(activity.audioPath)));
        intent.putExtra("audio_path", activity.audioPath);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Builds the idle graph and binds each control to its handler; each lambda passes this
     * activity into a static handler, which is how those handlers reach the shared fields.
     */
    @Override
    public void initViews() {
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).clearWaves();
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).addWave(1.0f, 0.5f, 0.0f, 0, 0.0f);
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).addWave(0.4f, 2.0f, 0.5f, getThemer().getSurfaceColor(), UiUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).addWave(0.25f, 3.4f, 0.7f, getThemer().getSecondaryColor(), UiUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).addWave(0.15f, 5.2f, 0.6f, getThemer().getSecondaryColor(), UiUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).addWave(0.35f, 4.3f, 0.9f, getThemer().getSecondaryColor(), UiUtils.dpToPx(this, 4));
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).startAnimation();
        ((DynamicSineWaveView) findViewById(ViewIds.recorder_graph)).setBaseWaveAmplitudeScale(0.0005f);
        ((TextView) findViewById(ViewIds.record_label)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(ViewIds.record_label)).setText(getLocaliser().translate("post.audio.record"));
        ((ImageView) findViewById(ViewIds.record_btn)).setOnClickListener(view -> startRecording(this, view));
        ((ImageView) findViewById(ViewIds.stop_recording)).setOnClickListener(view -> stopRecording(this, view));
        ((ImageView) findViewById(ViewIds.play_recording)).setOnClickListener(view -> startPlayback(this, view));
        ((ImageView) findViewById(ViewIds.play_recording_stop)).setOnClickListener(view -> stopPlayback(this, view));
        ((ImageView) findViewById(ViewIds.submit_recording)).setOnClickListener(view -> submitRecording(this, view));
    }

    @Override
    public void onScreenResumed() {
    }

    /**
     * Themes the container and bottom bar, then tints each control icon: red for record, the
     * secondary colour for the rest.
     */
    @Override
    public void applyTheme() {
        ThemeHelper themer = getThemer();
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(ViewIds.container);
        themer.applyCardGradient(relativeLayout);
        ThemeHelper themer2 = getThemer();
        LinearLayout linearLayout = (LinearLayout) findViewById(ViewIds.bottom_bar);
        themer2.styleCardWithAccentText(linearLayout, CollectionUtils2.toList(new TextView[]{(TextView) findViewById(ViewIds.submit_button), (TextView) findViewById(ViewIds.record_label), (TextView) findViewById(ViewIds.play_recording_label)}), CollectionUtils2.emptyList());
        ((ImageView) findViewById(ViewIds.record_btn)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.circle_selected, getThemer().getRedColor()));
        ((ImageView) findViewById(ViewIds.stop_recording)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.stop_filled, getThemer().getSecondaryColor()));
        ((ImageView) findViewById(ViewIds.play_recording)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.play_filled, getThemer().getSecondaryColor()));
        ((ImageView) findViewById(ViewIds.play_recording_stop)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.stop_filled, getThemer().getSecondaryColor()));
        ((ImageView) findViewById(ViewIds.submit_recording)).setImageBitmap(UiUtils.getTintedBitmap(this, R.drawable.modal_ok, getThemer().getSecondaryColor()));
    }

    /**
     * Inflates the layout and reads the target path; the record button is the only control made
     * visible here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recorder);
        Intent intent = getIntent();
        this.audioPath = intent == null ? null : intent.getStringExtra("audio_path");
        ((ImageView) findViewById(ViewIds.record_btn)).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        // The amplitude loop is cancelled first so no tick runs against a released recorder; both
        // media objects are then released without calling stop.
        handler.removeCallbacksAndMessages(null);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    // Rethrows a checked exception unchanged from code that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so the original Throwable is thrown
        // as is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
