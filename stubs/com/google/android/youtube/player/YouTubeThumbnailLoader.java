// Stand-in for the YouTube Android Player API's YouTubeThumbnailLoader (not served by any registry): setVideo loads
// the video's thumbnail into the view. Device-less: no picture is fetched; the view keeps the video id as its tag, and
// the listener hears of the load on the main thread, as from the real service.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

public class YouTubeThumbnailLoader {
    private final YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    public void setVideo(String videoId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (videoId == null || videoId.isEmpty()) {
                if (listener != null) listener.onThumbnailError(view, ErrorReason.INTERNAL_ERROR);
                return;
            }
            view.setTag(videoId);
            if (listener != null) listener.onThumbnailLoaded(view, videoId);
        });
    }

    public enum ErrorReason { INTERNAL_ERROR, NETWORK_ERROR, UNKNOWN }

    public interface OnThumbnailLoadedListener {
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }
}
