/*
 * Shows an album's gallery items as YouTube video cards in a RecyclerView. The constructor builds
 * the shared theme, tinted icons, time formatter, strings, feature settings and album endpoint
 * client. onBindViewHolder puts each card into a loading state and creates a fresh
 * ThumbnailInitListener and ThumbnailLoaderListener. The first hands the thumbnail loader to the
 * second once the YouTube view is set up. The second reveals the thumbnail, overlay and play icon
 * when loading completes. Both listeners reach the activity through the static getActivity to show
 * error toasts. Clicking a card opens the YouTube fullscreen player with the item, album and
 * feature ids.
 */
package albums;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.AppConfig;
import app.config.OrganisationLevel;
import app.feature.GalleryEndpoints;
import app.feature.OrganisationRepository;
import res.ViewIds;
import org.ocpsoft.prettytime.PrettyTime;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.aida.plato.activities.galleries.YouTubeFullScreenPlayerActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Album;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;
import java.util.Objects;

public final class YouTubeThumbnailAdapter extends RecyclerView.Adapter<YouTubeThumbnailAdapter.YouTubeViewHolder> {

    private final Activity activity;
    private final Album album;
    private final OrganisationLevel level;
    private final String featureId;
    private final LayoutInflater inflater;
    private final ThemeHelper theme;
    private final Bitmap videoIcon;
    private final Bitmap shareIcon;
    private final Bitmap likeIcon;
    private final Bitmap commentIcon;
    private final Bitmap likeFilledIcon;
    private final PrettyTime prettyTime;
    private StringResolver styleHelper;
    private final FeatureSettings presenter;
    /**
     * One endpoint client for this album, shared by every holder that onCreateViewHolder builds.
     */
    private GalleryEndpoints likeCommentService;

    public YouTubeThumbnailAdapter(Activity context, Album album, OrganisationLevel level, String featureId) {
        activity = context;
        this.album = album;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        inflater = layoutInflater;
        theme = new ThemeHelper(context, level);
        // Icons are tinted once and shared by all holders. The play icon is white, share uses the
        // accent text colour, and like, filled like and comment use the secondary colour.
        videoIcon = UiUtils.getTintedBitmap(context, R.drawable.video_call_filled, theme.getWhiteColor());
        shareIcon = UiUtils.getTintedBitmap(context, R.drawable.share, theme.getAccentTextColor());
        likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like, theme.getSecondaryColor());
        commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, theme.getSecondaryColor());
        likeFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, theme.getSecondaryColor());
        PrettyTime prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
        this.prettyTime = prettyTime;
        styleHelper = new StringResolver(context, level);
        Feature feature = (new OrganisationRepository(context, level)).getCachedOrganisation().getFeatureById(featureId);
        // Throws NullPointerException at construction if featureId is not in the cached
        // organisation.
        Objects.requireNonNull(feature);
        JsonConfig config = feature.getConfig();
        presenter = new FeatureSettings(config);
        String id = album.getId();
        likeCommentService = new GalleryEndpoints(context, level, id);
    }

    /**
     * Static accessor that the two thumbnail listeners use to reach the private activity for their
     * toasts.
     */
    public static final Activity getActivity(YouTubeThumbnailAdapter adapter) {
        return adapter.activity;
    }

    @Override
    public int getItemCount() {
        // The count and the bound items both come from album.getGalleryItems(), so the position
        // indexes the same list.
        return this.album.getGalleryItems().size();
    }

    protected final StringResolver getStyleHelper() {
        return styleHelper;
    }

    @Override
    public void onBindViewHolder(YouTubeViewHolder holder, int position) {
        // Each bind resets the reused card to a loading state: the wheel is shown and spinning,
        // while the thumbnail, overlay and play icon are hidden. Only
        // ThumbnailLoaderListener.onThumbnailLoaded reverses this.
        holder.setItem(this.album.getGalleryItems().get(position));
        ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).setVisibility(View.VISIBLE);
        ((YouTubeThumbnailView) holder.itemView.findViewById(ViewIds.youtubeThumbnail)).setVisibility(View.GONE);
        ((ProgressWheel) holder.itemView.findViewById(ViewIds.progressWheel)).spin();
        ((RelativeLayout) holder.itemView.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
        ((ImageView) holder.itemView.findViewById(ViewIds.playIcon)).setVisibility(View.GONE);
        ((TextView) holder.itemView.findViewById(ViewIds.time)).setText(prettyTime.format(holder.getItem().getCreatedAt()));
        // A new loader listener and a new init listener are built on every bind, each tied to this
        // holder. Calling initialize starts the chain that later sets the item's video.
        ThumbnailLoaderListener loaderListener = new ThumbnailLoaderListener(this, holder);


        ThumbnailInitListener initListener = new ThumbnailInitListener(loaderListener, holder, this);
        ((YouTubeThumbnailView) holder.itemView.findViewById(ViewIds.youtubeThumbnail)).initialize("2131822102", initListener);


        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(holder.getItem().getTitle());

        // render runs after the item is set and the loading state is in place.
        holder.render();
    }

    @Override
    public YouTubeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.youtube_thumbnail, parent, false);
        return new YouTubeViewHolder(view, likeCommentService);
    }

    /**
     * Inner class with one instance per inflated card, rebound to different items. It uses the
     * adapter's activity, level, theme, icons and settings.
     */
    public final class YouTubeViewHolder extends PostActionsViewHolder {
        /**
         * Each getter looks up its view by id on every call rather than caching it.
         */
        @Override
        public AspectImageView getCommentButton() {
            return (AspectImageView) getItemView().findViewById(ViewIds.commentButton);
        }

        @Override
        public TextView getCommentCountView() {
            return (TextView) getItemView().findViewById(ViewIds.commentCount);
        }

        @Override
        public View getDivider() {
            return getItemView().findViewById(ViewIds.divider);
        }

        @Override
        public AspectImageView getLikeButton() {
            return (AspectImageView) getItemView().findViewById(ViewIds.likeButton);
        }

        @Override
        public TextView getLikeCountView() {
            return (TextView) getItemView().findViewById(ViewIds.likeCount);
        }

        @Override
        public TextView getLikersView() {
            return (TextView) getItemView().findViewById(ViewIds.likers);
        }

        @Override
        public RelativeLayout getSocialBar() {
            return (RelativeLayout) getItemView().findViewById(ViewIds.socialBar);
        }

        /**
         * The wheel starts hidden when the holder is built; onBindViewHolder shows it again for
         * each item.
         */
        public YouTubeViewHolder(View view, GalleryEndpoints likeCommentService) {
            super(
                    activity,
                    level,
                    theme,
                    YouTubeThumbnailAdapter.this.getStyleHelper(),
                    presenter,
                    album,
                    Objects.requireNonNull(likeIcon),
                    Objects.requireNonNull(likeFilledIcon),
                    Objects.requireNonNull(commentIcon),
                    view,
                    likeCommentService);

            ((ProgressWheel) view.findViewById(ViewIds.progressWheel)).setVisibility(View.GONE);

            // The handlers read the item through holder at click time, so they act on the item
            // bound most recently.
            final YouTubeViewHolder holder=this;
            view.setOnClickListener((v) -> openYouTubeVideo(holder, YouTubeThumbnailAdapter.this, v));
            ((AspectImageView) view.findViewById(ViewIds.share)).setOnClickListener((v) -> shareVideo(holder, v));
            ((AspectImageView) view.findViewById(ViewIds.share)).setVisibility(getGalleryConfig().isShareEnabled() ? View.VISIBLE : View.GONE);
            // applyTheme runs once per holder here, since it uses only theme colours and adapter
            // icons, never the item.
            bind();
            applyTheme();
        }

        private static final void openYouTubeVideo(YouTubeViewHolder holder, YouTubeThumbnailAdapter adapter, View it) {
            // The player gets the level plus the video id, feature id, item id and album id. The
            // feature id comes from the adapter, which is why the adapter is passed in.
            Intent intent = new Intent(holder.getContext(), YouTubeFullScreenPlayerActivity.class);
            (new IntentExtrasBuilder(intent)).putLevel(holder.getLevel()).putString("video_id", holder.getItem().getVideoId()).putString("feature_id", adapter.featureId).putString("item_id", holder.getItem().getId()).putString("album_id", holder.getAlbum().getId()).applyExtras();
            holder.getContext().startActivity(intent);
        }

        private static final void shareVideo(YouTubeViewHolder holder, View it) {
            // Sharing sends the item's video URL as plain text, while opening the player uses the
            // video id.
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", holder.getItem().getVideoUrl());
            holder.getContext().startActivity(Intent.createChooser(sendIntent, "Share Url"));
        }

        public void applyTheme() {
            // Title and time get link styling, and the progress wheel's bar uses the accent text
            // colour. The overlay colour set here stays as it is; bind and the loader listener
            // only toggle the overlay's visibility.
            getThemer().styleLinkText(Arrays.asList((new TextView[]{(TextView) getItemView().findViewById(ViewIds.title), (TextView) getItemView().findViewById(ViewIds.time)})));
            getItemView().setBackgroundColor(getThemer().getBackgroundColor());
            ((ProgressWheel) getItemView().findViewById(ViewIds.progressWheel)).setBarColor(getThemer().getAccentTextColor());
            ((RelativeLayout) getItemView().findViewById(ViewIds.overlay)).setBackgroundColor(getThemer().getOverlayColor());
            ((ImageView) getItemView().findViewById(ViewIds.playIcon)).setImageBitmap(videoIcon);
            ((AspectImageView) getItemView().findViewById(ViewIds.share)).setImageBitmap(shareIcon);
        }
    }
}
