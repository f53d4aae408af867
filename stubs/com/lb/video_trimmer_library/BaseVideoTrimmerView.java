// Stand-in for the video trimmer library's base view (AndroidDeveloperLB's VideoTrimmer, com.lb.video_trimmer_library,
// not served by any registry): the subclass inflates the views and hands them over through the getters; this view
// previews the video, keeps the part of it to cut (from the start, at most the longest duration) on the range bar and,
// when asked, cuts that part into the destination file with Android's MediaExtractor and MediaMuxer on a background
// thread, then tells the listener on the main thread. Only the members the app calls.
package com.lb.video_trimmer_library;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.lb.video_trimmer_library.view.RangeSeekBarView;
import com.lb.video_trimmer_library.view.TimeLineView;

import java.io.File;
import java.nio.ByteBuffer;

import callbacks.TrimListener;

public abstract class BaseVideoTrimmerView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private int maxDurationInMs = Integer.MAX_VALUE;
    private TrimListener listener;
    private File destinationFile;
    private Uri videoUri;
    private long durationMs;

    public BaseVideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRootView();
        getVideoView().setOnErrorListener((player, what, extra) -> {
            if (listener != null) {
                listener.onPreviewError(what, extra);
            }
            return true;
        });
    }

    public abstract void initRootView();

    public abstract View getPlayView();

    public abstract RangeSeekBarView getRangeSeekBarView();

    public abstract View getTimeInfoContainer();

    public abstract TimeLineView getTimeLineView();

    public abstract VideoView getVideoView();

    public abstract View getVideoViewContainer();

    public abstract void onCurrentTimeChanged(long currentTime);

    public abstract void onRangeChanged(int leftProgress, int rightProgress);

    public abstract void onProgressChanged(int progress);

    public void setMaxDurationInMs(int maxDurationInMs) {
        this.maxDurationInMs = maxDurationInMs;
        showRange();
    }

    public void setOnK4LVideoListener(TrimListener listener) {
        this.listener = listener;
    }

    public void setDestinationFile(File destinationFile) {
        this.destinationFile = destinationFile;
    }

    /** The video to trim: it is previewed, and its length (from its tracks) sets the range bar. */
    public void setVideoURI(Uri videoUri) {
        this.videoUri = videoUri;
        getVideoView().setVideoURI(videoUri);
        getTimeLineView().setVideo(videoUri);
        durationMs = 0;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(getContext(), videoUri, null);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationMs = Math.max(durationMs, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
            }
        } catch (Exception e) {
            if (listener != null) {
                listener.onPreviewError(0, 0);
            }
        } finally {
            extractor.release();
        }
        showRange();
    }

    public void setVideoInformationVisibility(boolean visible) {
        getTimeInfoContainer().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Plays the preview, or pauses it when it plays. */
    public void play() {
        VideoView video = getVideoView();
        if (video.isPlaying()) {
            video.pause();
            getPlayView().setVisibility(View.VISIBLE);
        } else {
            video.start();
            getPlayView().setVisibility(View.GONE);
        }
    }

    /** Cuts the chosen part of the video into the destination file; the listener hears of the result. */
    public void initiateTrimming() {
        if (listener != null) {
            listener.showProgress();
        }
        long startUs = getRangeSeekBarView().getLeftMs() * 1000;
        long endUs = getRangeSeekBarView().getRightMs() * 1000;
        Uri source = videoUri;
        File destination = destinationFile;
        new Thread(() -> {
            Uri trimmed = null;
            try {
                trim(source, destination, startUs, endUs);
                trimmed = Uri.fromFile(destination);
            } catch (Exception e) {
                destination.delete();
            }
            Uri result = trimmed;
            main.post(() -> {
                if (listener != null) {
                    listener.onTrimFinished(result);
                }
            });
        }).start();
    }

    private void showRange() {
        long right = Math.min(durationMs, maxDurationInMs);
        getRangeSeekBarView().setRange(durationMs, 0, right);
        onRangeChanged(0, durationMs == 0 ? 0 : (int) (100 * right / durationMs));
    }

    /** Copies the samples of every track whose time lies in [startUs, endUs] into a new MP4, from time 0. */
    private void trim(Uri source, File destination, long startUs, long endUs) throws Exception {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(getContext(), source, null);
            muxer = new MediaMuxer(destination.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = muxer.addTrack(extractor.getTrackFormat(i));
                extractor.selectTrack(i);
            }
            if (tracks.length == 0) {
                throw new IllegalArgumentException("no tracks in " + source);
            }
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                if (info.size < 0 || time > endUs) {
                    break;
                }
                if (time >= startUs) {
                    info.presentationTimeUs = time - startUs;
                    info.flags = extractor.getSampleFlags();
                    muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                }
                extractor.advance();
            }
            muxer.stop();
        } finally {
            if (muxer != null) {
                muxer.release();
            }
            extractor.release();
        }
    }
}
