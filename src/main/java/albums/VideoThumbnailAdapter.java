/*
 * Shows an album's gallery items as video cards in a RecyclerView. The constructor builds
 * everything every holder shares: the theme, the tinted icons, a relative-time formatter, the
 * string resolver, the feature settings and one GalleryEndpoints for the album. onCreateViewHolder
 * inflates a card and builds a VideoViewHolder, which wires the open and share handlers and
 * applies the theme once. onBindViewHolder then attaches an item, fills in its time and title, and
 * loads the thumbnail with Picasso. It shows the overlay and play icon only after that load
 * succeeds, and calls render last.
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
import text.Strings;
import org.ocpsoft.prettytime.PrettyTime;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.camera.FullScreenPlayerModalActivity;
import io.aida.plato.models.Feature;
import io.aida.plato.models.Album;
import io.aida.plato.models.GalleryItem2;
import io.aida.plato.models.JsonConfig;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import java.util.Arrays;
import java.util.Objects;

public final class VideoThumbnailAdapter extends RecyclerView.Adapter<VideoThumbnailAdapter.VideoViewHolder> {
    private final Activity activity;

    private final Album album;

    private final OrganisationLevel level;

    private final String featureId;

    private final LayoutInflater inflater;

    private final ThemeHelper theme;

    private final Bitmap shareIcon;

    private final Bitmap likeIcon;

    private final Bitmap commentIcon;

    private final Bitmap likeFilledIcon;

    private final Bitmap videoIcon;

    private final PrettyTime prettyTime;

    /**
     * These settings are parsed from the feature's JSON config and handed to every holder's base
     * class.
     */
    private final FeatureSettings presenter;

    private StringResolver styleHelper;

    /**
     * One endpoint client for this album, created once and shared by every holder that
     * onCreateViewHolder builds.
     */
    private GalleryEndpoints likeCommentService;

    public VideoThumbnailAdapter(Activity context, Album album, OrganisationLevel level, String featureId) {
        this.activity = context;
        this.album = album;
        this.level = level;
        this.featureId = featureId;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        this.inflater = layoutInflater;
        this.theme = new ThemeHelper(context, level);
        // Icons are tinted once and the same Bitmap instances are reused by every holder. Share
        // uses the accent text colour; like, filled like and comment use the secondary colour; the
        // play icon is white.
        this.shareIcon = UiUtils.getTintedBitmap(context, R.drawable.share, theme.getAccentTextColor());
        this.likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like, theme.getSecondaryColor());
        this.commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, theme.getSecondaryColor());
        this.likeFilledIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, theme.getSecondaryColor());
        this.videoIcon = UiUtils.getTintedBitmap(context, R.drawable.video_call_filled, theme.getWhiteColor());
        // Formats each item's createdAt as relative time in the level's locale.
        PrettyTime prettyTime = new PrettyTime().setLocale(AppConfig.INSTANCE.getLocale(context, level));
        this.prettyTime = prettyTime;
        this.styleHelper = new StringResolver(context, level);
        Feature feature = (new OrganisationRepository(context, level)).getCachedOrganisation().getFeatureById(featureId);
        // Throws NullPointerException if featureId is not in the cached organisation. A missing
        // feature therefore fails when the adapter is built, not later inside a holder.
        Objects.requireNonNull(feature);
        JsonConfig config = feature.getConfig();
        this.presenter = new FeatureSettings(config);
        String id = album.getId();
        likeCommentService = new GalleryEndpoints(context, level, id);
    }

    @Override
    public int getItemCount() {
        // The count and the bound items both come from album.getGalleryItems(), so the position in
        // onBindViewHolder indexes the same list.
        return this.album.getGalleryItems().size();
    }

    protected final StringResolver getStyleHelper() {
        return this.styleHelper;
    }

    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // Holders are reused, so every bind first hides the overlay and play icon. They come back
        // only in the Picasso success callback below. A card whose image fails, or has no URL,
        // shows no play icon.
        holder.setItem(this.album.getGalleryItems().get(position));
        ((RelativeLayout) holder.itemView.findViewById(ViewIds.overlay)).setVisibility(View.GONE);
        ((ImageView) holder.itemView.findViewById(ViewIds.playIcon)).setVisibility(View.GONE);
        ((TextView) holder.itemView.findViewById(ViewIds.time)).setText(this.prettyTime.format(holder.getItem().getCreatedAt()));
        ((TextView) holder.itemView.findViewById(ViewIds.title)).setText(holder.getItem().getTitle());
        GalleryItem2 item = holder.getItem();
        if (item != null) {
            String url = item.getImageUrl();
            // With a null or blank URL any pending load is cancelled and the thumbnail is cleared.
            ImageView thumbnail = (ImageView) holder.itemView.findViewById(ViewIds.thumbnail);
            if (url != null && !Strings.isBlank(url)) {
                // Picasso replaces any earlier request on the same ImageView, so a recycled card
                // is not filled with the previous item's image. fit() waits for the view's
                // measured size and scales the image to it.
                Picasso.get().load(url).fit().into(thumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        ((RelativeLayout) holder.itemView.findViewById(ViewIds.overlay)).setVisibility(View.VISIBLE);
                        ((ImageView) holder.itemView.findViewById(ViewIds.playIcon)).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            } else {
                Picasso.get().cancelRequest(thumbnail);
                thumbnail.setImageDrawable(null);
            }
        }
        // render runs last, after the item is set and the views are reset.
        holder.render();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. Passing parent
        // still gives the view the parent's layout params.
        View view = this.inflater.inflate(R.layout.video_thumbnail, parent, false);
        return new VideoViewHolder(view, likeCommentService);
    }

    /**
     * Inner class, so it can use the adapter's activity, level, theme, icons and settings. There
     * is one instance per inflated card, rebound to different items over time.
     */
    public final class VideoViewHolder extends PostActionsViewHolder {
        public VideoViewHolder(View view, GalleryEndpoints likeCommentService) {
            // The like, filled like and comment icons must be non-null before they reach the base
            // class. All holders share the same Bitmaps.
            super(VideoThumbnailAdapter.this.activity, level, theme, VideoThumbnailAdapter.this.getStyleHelper(), VideoThumbnailAdapter.this.presenter, VideoThumbnailAdapter.this.album, Objects.requireNonNull(likeIcon), Objects.requireNonNull(likeFilledIcon), Objects.requireNonNull(commentIcon), view, likeCommentService);

            final VideoViewHolder holder=this;
            // The handlers read the item through holder at click time. After a rebind they act on
            // the current item, not the one present when the holder was built.
            view.setOnClickListener((v) -> openVideo(holder, v));
            ((AspectImageView) view.findViewById(ViewIds.share)).setOnClickListener((v) -> shareVideo(holder, v));
            ((AspectImageView) this.getItemView().findViewById(ViewIds.share)).setVisibility(
                    getGalleryConfig().isShareEnabled() ? View.VISIBLE : View.GONE);
            // applyTheme runs once per holder here, not on each bind. It uses only theme colours
            // and the adapter's icons, never the item.
            bind();

            applyTheme();
        }

        private static final void openVideo(VideoViewHolder holder, View it) {
            // Opens the fullscreen player on the item's video URL, with the toolbar and status bar
            // hidden and the level passed along.
            Intent intent = new Intent(holder.getContext(), FullScreenPlayerModalActivity.class);
            (new IntentExtrasBuilder(intent)).putBoolean("hide_toolbar", true).putBoolean("hide_status_bar", true).putString("video_path", holder.getItem().getVideoUrl()).putLevel(holder.getLevel()).applyExtras();
            holder.getContext().startActivity(intent);
        }

        /**
         * Each of these getters looks up its view by id on every call; no reference is cached.
         */
        @Override
        public AspectImageView getCommentButton() {
            return (AspectImageView) this.getItemView().findViewById(ViewIds.commentButton);
        }


        @Override
        public TextView getCommentCountView() {
            return (TextView) this.getItemView().findViewById(ViewIds.commentCount);
        }


        @Override
        public View getDivider() {
            return this.getItemView().findViewById(ViewIds.divider);
        }


        @Override
        public AspectImageView getLikeButton() {
            return (AspectImageView) this.getItemView().findViewById(ViewIds.likeButton);
        }


        @Override
        public TextView getLikeCountView() {
            return (TextView) this.getItemView().findViewById(ViewIds.likeCount);
        }


        @Override
        public TextView getLikersView() {
            return (TextView) this.getItemView().findViewById(ViewIds.likers);
        }


        @Override
        public RelativeLayout getSocialBar() {
            return (RelativeLayout) this.getItemView().findViewById(ViewIds.socialBar);
        }

        private static final void shareVideo(VideoViewHolder holder, View it) {
            // Shares the video URL as plain text through a system chooser titled Share Url. The
            // constructor hides the share button when the gallery config turns sharing off.
            Intent sendIntent = new Intent("android.intent.action.SEND");
            sendIntent.setType("text/plain");
            sendIntent.putExtra("android.intent.extra.TEXT", holder.getItem().getVideoUrl());
            holder.getContext().startActivity(Intent.createChooser(sendIntent, "Share Url"));
        }


        public void applyTheme() {
            // Title and time get link-text styling. The overlay gets the theme's overlay colour
            // here, while bind controls whether it is visible.
            this.getThemer().styleLinkText(Arrays.asList((new TextView[]{(TextView) this.getItemView().findViewById(ViewIds.title), (TextView) this.getItemView().findViewById(ViewIds.time)})));
            this.getItemView().setBackgroundColor(this.getThemer().getBackgroundColor());
            ((RelativeLayout) this.getItemView().findViewById(ViewIds.overlay)).setBackgroundColor(this.getThemer().getOverlayColor());
            ((ImageView) this.getItemView().findViewById(ViewIds.playIcon)).setImageBitmap(videoIcon);
            ((AspectImageView) this.getItemView().findViewById(ViewIds.share)).setImageBitmap(shareIcon);
        }

    }
}
