/*
 * Handles the result of setting up the YouTube thumbnail view for one card. On success it passes
 * the thumbnail loader to the card's ThumbnailLoaderListener and asks it to load the bound item's
 * video. On failure it shows the gallery error toast. YouTubeThumbnailAdapter creates a new
 * instance on every bind.
 */
package albums;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;

import app.util.ToastUtils;

public final class ThumbnailInitListener implements YouTubeThumbnailView.OnInitializedListener {
    final ThumbnailLoaderListener loaderListener;

    final YouTubeThumbnailAdapter.YouTubeViewHolder holder;

    final YouTubeThumbnailAdapter adapter;

    ThumbnailInitListener(ThumbnailLoaderListener loaderListener,
                          YouTubeThumbnailAdapter.YouTubeViewHolder holder,
                          YouTubeThumbnailAdapter adapter) {
        this.loaderListener = loaderListener;
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailView, YouTubeInitializationResult youTubeInitializationResult) {
        ToastUtils.showToast(YouTubeThumbnailAdapter.getActivity(this.adapter), this.adapter.getStyleHelper().getString("gallery.message.error"));
    }

    @Override
    public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader youTubeThumbnailLoader) {
        youTubeThumbnailLoader.setOnThumbnailLoadedListener(this.loaderListener);
        // The video id is read from the holder when setup finishes, not when this listener was
        // built, so it uses whatever item the holder holds at that moment.
        youTubeThumbnailLoader.setVideo(this.holder.getItem().getVideoId());
    }
}
