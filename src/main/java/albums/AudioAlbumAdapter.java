/*
 * Lists an album's gallery items as rows showing title, relative creation time, thumbnail and a
 * playing indicator, and starts playback in a shared JcPlayerView when a row is tapped. Row count
 * and bound items come from album.getGalleryItems(), while the items field holds the playlist
 * built at the last tap. The selected item is shared state: a tap, a track change reported by the
 * player listener, or closing the player updates it through refreshSelection, which rebinds every
 * row so only the matching row shows the indicator. Icons, helpers and the endpoint object are
 * built once and handed to every PostActionsViewHolder.
 */
package albums;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.Config;
import app.config.OrganisationLevel;
import app.feature.GalleryEndpoints;
import app.feature.OrganisationRepository;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.StringUtils;
import app.util.UiUtils;

import audio.JcAudio;
import audio.JcPlayerListener;

import com.squareup.picasso.Picasso;

import functional.CollectionUtil;
import functional.Mapper;

import io.aida.plato.app.R;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.components.jcplayer.JcAudioType;
import io.aida.plato.components.jcplayer.JcPlayerView;
import io.aida.plato.components.jcplayer.JcStatus;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Album;
import io.aida.plato.models.GalleryItem2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.ocpsoft.prettytime.PrettyTime;

import views.ViewIds;

public final class AudioAlbumAdapter extends RecyclerView.Adapter<AudioAlbumAdapter.AudioItemHolder> {
    /**
     * Playlist from the last tap; starts empty and is replaced in playTrack. Only the next-button
     * check reads it, never the row count.
     */
    private List<GalleryItem2> items;
    private final Activity context;
    private final OrganisationLevel level;
    private final String featureId;
    private final Album album;
    private final JcPlayerView playerView;
    private final LayoutInflater inflater;
    private StringResolver resourceHelper;
    private final Bitmap audioWaveIcon;
    private final Bitmap likeIcon;
    private final Bitmap commentIcon;
    /**
     * Null when nothing is playing; matched against each row's item with Objects.equals during
     * binding.
     */
    private GalleryItem2 selectedItem;
    private final Bitmap likedIcon;
    private final ThemeHelper playlistHelper;
    private final PrettyTime timeFormatter;
    /**
     * Built in the constructor from the config of the feature named by featureId and passed to
     * every holder.
     */
    private final FeatureSettings featureSource;
    private final GalleryEndpoints likeCommentService;

    protected final StringResolver getResourceHelper() {
        return this.resourceHelper;
    }

    @Override
    public AudioItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = this.inflater.inflate(R.layout.audio_thumbnail, parent, false);
        GalleryEndpoints service = this.likeCommentService;
        return new AudioItemHolder(view, service);
    }

    @Override
    public int getItemCount() {
        // Counts the whole album, not the playlist, so every gallery item gets a row whatever was
        // tapped.
        return this.album.getGalleryItems().size();
    }

    @Override
    public void onBindViewHolder(AudioAlbumAdapter.AudioItemHolder holder, int position) {
        holder.setItem(this.album.getGalleryItems().get(position));
        TextView timeView = (TextView) holder.itemView.findViewById(ViewIds.time);
        timeView.setText(this.timeFormatter.format(holder.getItem().getCreatedAt()));
        TextView titleView = (TextView) holder.itemView.findViewById(ViewIds.title);
        titleView.setText(holder.getItem().getTitle());
        // Thumbnail falls back from the item's own image URL to the album cover's first URL; with
        // neither, any pending Picasso load is cancelled and the image cleared so a recycled row
        // does not keep a previous row's picture.
        if (StringUtils.isNotBlank(holder.getItem().getImageUrl())) {
            Picasso.get().load(holder.getItem().getImageUrl()).into((AspectImageView) holder.itemView.findViewById(ViewIds.thumbnail));
        } else if (!this.album.getCover().isEmpty()) {
            Picasso.get().load(this.album.getCover().getUrls().get(0)).into((AspectImageView) holder.itemView.findViewById(ViewIds.thumbnail));
        } else {
            Picasso.get().cancelRequest((AspectImageView) holder.itemView.findViewById(ViewIds.thumbnail));
            ((AspectImageView) holder.itemView.findViewById(ViewIds.thumbnail)).setImageDrawable(null);
        }

        // The indicator is set on every bind, visible or gone, because recycled views keep
        // whatever visibility they had.
        if (this.selectedItem != null && Objects.equals(this.selectedItem, holder.getItem())) {
            ((ImageView) holder.itemView.findViewById(ViewIds.playingIndicator)).setVisibility(View.VISIBLE);
        } else {
            ((ImageView) holder.itemView.findViewById(ViewIds.playingIndicator)).setVisibility(View.GONE);
        }

        holder.render();
    }

    public AudioAlbumAdapter(Activity context, OrganisationLevel level, String featureId, Album album, JcPlayerView playerView) {
        super();
        this.context = context;
        this.level = level;
        this.featureId = featureId;
        this.album = album;
        this.playerView = playerView;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.playlistHelper = new ThemeHelper(context, level);
        // Relative times such as "3 hours ago" use the locale configured for this context and
        // level.
        this.timeFormatter = new PrettyTime().setLocale(Config.INSTANCE.getLocale(context, level));
        this.resourceHelper = new StringResolver(context, level);
        this.audioWaveIcon = UiUtils.getTintedBitmap(context, R.drawable.audio_wave, this.playlistHelper.getAccentTextColor());
        UiUtils.getTintedBitmap(context, R.drawable.share, this.playlistHelper.getAccentTextColor());
        this.likeIcon = UiUtils.getTintedBitmap(context, R.drawable.like, this.playlistHelper.getSecondaryColor());
        this.commentIcon = UiUtils.getTintedBitmap(context, R.drawable.comments, this.playlistHelper.getSecondaryColor());
        this.likedIcon = UiUtils.getTintedBitmap(context, R.drawable.like_filled, this.playlistHelper.getSecondaryColor());
        String albumId = album.getId();
        this.likeCommentService = new GalleryEndpoints(context, level, albumId);
        // Requires the cached organisation to hold a feature with featureId, since the result is
        // dereferenced directly.
        Feature feature = new OrganisationRepository(context, level).getCachedOrganisation().getFeatureById(featureId);
        FeatureConfig config = feature.getConfig();
        this.featureSource = new FeatureSettings(config);
    }

    public final class AudioItemHolder extends PostActionsViewHolder {

        /**
         * Does nothing when no player view was given. Otherwise stops the current audio, loads a
         * new playlist, plays its first entry, marks the tapped item as selected and installs a
         * listener that keeps buttons and selection in step with the player.
         */
        private void playTrack() {
            AudioAlbumAdapter adapter = AudioAlbumAdapter.this;
            if (adapter.playerView != null) {
                adapter.playerView.setVisibility(View.VISIBLE);

                // stop whatever was playing before the new playlist is loaded
                try {
                    // Any exception from reading or stopping the current audio is swallowed, so
                    // the new playlist is still loaded.
                    JcAudio currentAudio = adapter.playerView.getCurrentAudio();
                    if (currentAudio != null) {
                        adapter.playerView.stopAudio(currentAudio);
                    }
                } catch (Exception e) {
                }

                // The playlist is whatever getGalleryItemsFrom returns for the tapped item; its
                // first entry is what gets played below.
                adapter.items = this.getAlbum().getGalleryItemsFrom(this.getItem());
                List audios = CollectionUtil.map(adapter.items, new Mapper<GalleryItem2, JcAudio>() {
                    @Override
                    public JcAudio apply(GalleryItem2 input) {
                        // Each JcAudio carries the gallery item's id, which TrackMatcher later
                        // compares to find the item now playing.
                        return new JcAudio(input.getTitle(), input.getAudioUrl(), JcAudioType.URL, input.getId());
                    }
                });
                adapter.playerView.initPlaylist(audios, this.getContext(), this.getLevel(), adapter.featureId);
                // Assumes the playlist is non-empty; get(0) on an empty list throws.
                JcAudio firstAudio = adapter.playerView.getMyPlaylist().get(0);
                adapter.playerView.playAudio(firstAudio, this.getContext(), this.getLevel(), adapter.featureId);
                // Selection is set at once rather than waiting for onAudioChanged, so the
                // indicator appears on tap.
                this.refreshSelection(this.getItem());
                // Each tap installs a new listener, replacing the one set by an earlier tap.
                adapter.playerView.setListener(new JcPlayerListener() {
                    @Override
                    public void onClosed() {
                        // Closing hides the player and clears the selection, which removes the
                        // indicator from all rows.
                        adapter.playerView.setVisibility(View.GONE);
                        refreshSelection(null);
                    }

                    @Override
                    public void onPaused(JcStatus jcStatus) {
                    }

                    @Override
                    public void onContinued(JcStatus jcStatus) {
                    }

                    @Override
                    public void onPlaying(JcStatus jcStatus) {
                    }

                    @Override
                    public void onTimeChanged(JcStatus jcStatus) {
                    }

                    @Override
                    public void onAudioChanged(JcStatus jcStatus) {
                        // previous/next buttons follow the position in the playlist
                        if (jcStatus.getJcAudio().getPosition() == 0) {
                            adapter.playerView.disablePreviousButton();
                        } else {
                            adapter.playerView.enablePreviousButton();
                        }

                        if (jcStatus.getJcAudio().getPosition() == adapter.items.size() - 1) {
                            adapter.playerView.disableNextButton();
                        } else {
                            adapter.playerView.enableNextButton();
                        }

                        // Searches the full album by id; when nothing matches, the current
                        // selection is left as is.
                        GalleryItem2 playing = CollectionUtil.find(getAlbum().getGalleryItems(), new TrackMatcher(jcStatus));
                        if (playing != null) {
                            refreshSelection(playing);
                        }

                    }

                    @Override
                    public void onPrepared(JcStatus jcStatus) {
                    }
                });
            }

        }

        /**
         * Passing null clears the selection. A full notifyDataSetChanged is used because both the
         * previously and newly selected rows must redraw their indicator.
         */
        private final void refreshSelection(GalleryItem2 item) {
            AudioAlbumAdapter.this.selectedItem = item;
            AudioAlbumAdapter.this.notifyDataSetChanged();
        }

        @Override
        public View getDivider() {
            return this.getItemView().findViewById(ViewIds.divider);
        }

        @Override
        public RelativeLayout getSocialBar() {
            return (RelativeLayout) this.getItemView().findViewById(ViewIds.socialBar);
        }

        @Override
        public TextView getLikeCountView() {
            return (TextView) this.getItemView().findViewById(ViewIds.likeCount);
        }

        @Override
        public TextView getCommentCountView() {
            return (TextView) this.getItemView().findViewById(ViewIds.commentCount);
        }

        @Override
        public TextView getLikersView() {
            return (TextView) this.getItemView().findViewById(ViewIds.likers);
        }

        @Override
        public AspectImageView getLikeButton() {
            return (AspectImageView) this.getItemView().findViewById(ViewIds.likeButton);
        }

        @Override
        public AspectImageView getCommentButton() {
            return (AspectImageView) this.getItemView().findViewById(ViewIds.commentButton);
        }

        /**
         * Styles title and time text, paints the row background and sets the wave bitmap on the
         * indicator; its visibility is decided per bind in onBindViewHolder.
         */
        public void bindViews() {
            ThemeHelper themer = this.getThemer();
            List<TextView> textViews = Arrays.asList(new TextView[] {(TextView) this.getItemView().findViewById(ViewIds.title), (TextView) this.getItemView().findViewById(ViewIds.time)});
            themer.styleLinkText(textViews);
            this.getItemView().setBackgroundColor(this.getThemer().getBackgroundColor());
            ((ImageView) this.getItemView().findViewById(ViewIds.playingIndicator)).setImageBitmap(AudioAlbumAdapter.this.audioWaveIcon);
        }

        public AudioItemHolder(View view, GalleryEndpoints likeCommentService) {
            // Every row shares the adapter's bitmaps, helpers and settings rather than building
            // its own.
            super(AudioAlbumAdapter.this.context, AudioAlbumAdapter.this.level, AudioAlbumAdapter.this.playlistHelper, AudioAlbumAdapter.this.getResourceHelper(), AudioAlbumAdapter.this.featureSource, AudioAlbumAdapter.this.album, AudioAlbumAdapter.this.likeIcon, AudioAlbumAdapter.this.likedIcon, AudioAlbumAdapter.this.commentIcon, view, likeCommentService);
            // The listener is set once per view; playTrack reads getItem at click time, so a
            // recycled holder plays the item it currently shows.
            view.setOnClickListener(clicked -> playTrack());
            // The base bind step runs before bindViews applies this row's styling.
            this.bind();
            this.bindViews();
        }
    }
}
