/*
 * Reacts to a YouTube thumbnail load for one card. On success it undoes the loading state that
 * onBindViewHolder set up: the progress wheel goes away, and the thumbnail, overlay and play icon
 * appear. On error it only shows the gallery error toast, so the wheel stays visible and the
 * thumbnail stays hidden.
 */
package albums;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.pnikosis.materialishprogress.ProgressWheel;

import res.ViewIds;
import app.util.ToastUtils;

public final class ThumbnailLoaderListener implements YouTubeThumbnailLoader.OnThumbnailLoadedListener {
    final YouTubeThumbnailAdapter adapter;

    final YouTubeThumbnailAdapter.YouTubeViewHolder holder;

    ThumbnailLoaderListener(YouTubeThumbnailAdapter adapter, YouTubeThumbnailAdapter.YouTubeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailView, YouTubeThumbnailLoader.ErrorReason errorReason) {
        ToastUtils.showToast(YouTubeThumbnailAdapter.getActivity(this.adapter), this.adapter.getStyleHelper().getString("gallery.message.error"));
    }

    @Override
    public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailView, String s) {
        ((ProgressWheel)this.holder.itemView.findViewById(ViewIds.progressWheel)).setVisibility(View.GONE);
        // The view passed in is the holder's youtubeThumbnail view that bind hid. It becomes
        // visible only now, so during loading the card shows the spinner instead of an empty or
        // stale image.
        youTubeThumbnailView.setVisibility(View.VISIBLE);
        ((RelativeLayout)this.holder.itemView.findViewById(ViewIds.overlay)).setVisibility(View.VISIBLE);
        ((ImageView)this.holder.itemView.findViewById(ViewIds.playIcon)).setVisibility(View.VISIBLE);
    }
}
