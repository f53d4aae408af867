/*
 * Shows the gallery items of one album as image thumbnails in a RecyclerView, each with like and
 * comment controls, and opens a full-screen pager when a thumbnail is tapped. The constructor
 * builds the state that all rows share once: theme and string helpers, white-tinted like, liked
 * and comment icons, one GalleryEndpoints built with the album id, and the feature settings read
 * from the cached organisation. Each ThumbnailViewHolder gets that shared state through the static
 * accessors and passes it to its PostActionsViewHolder base. On bind, the holder is given its item
 * first, then Picasso loads the image, and render() runs last.
 */
package albums;
import views.ViewIds;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.config.OrganisationLevel;
import app.feature.GalleryEndpoints;
import app.feature.OrganisationRepository;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;
import app.util.UiUtils;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.galleries.ImagesPagerModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Feature;
import io.aida.plato.models.FeatureConfig;
import io.aida.plato.models.Album;
import io.aida.plato.models.GalleryItem2;
import io.aida.plato.models.JsonModel;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import kotlin.jvm.internal.Intrinsics;


public final class AlbumAdapter2 extends RecyclerView.Adapter<AlbumAdapter2.ThumbnailViewHolder> {
   private final Context context;
   private final Album album;
   private final OrganisationLevel level;
   private final String featureId;
   private final LayoutInflater inflater;
   private final ThemeHelper themeHelper;
   private final StringResolver displayHelper;
   private final FeatureSettings settings;
   /**
    * The three icons are tinted white once in the constructor and passed to every holder, so no
    * row tints a bitmap on bind; likedBitmap uses the filled like drawable.
    */
   private final Bitmap likeBitmap;
   private final Bitmap commentBitmap;
   private final Bitmap likedBitmap;
   /**
    * One endpoint object, built with this album's id, is handed to every holder created in
    * onCreateViewHolder.
    */
   private GalleryEndpoints likeCommentService;

   public AlbumAdapter2(Context context, Album album, OrganisationLevel level, String featureId) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(album, "album");
      Intrinsics.checkNotNullParameter(level, "level");
      Intrinsics.checkNotNullParameter(featureId, "featureId");
      this.context = context;
      this.album = album;
      this.level = level;
      this.featureId = featureId;
      // The inflater is created once from the adapter's context and reused for every row in
      // onCreateViewHolder.
      LayoutInflater layoutInflater = LayoutInflater.from(this.context);
      Intrinsics.checkNotNullExpressionValue(layoutInflater, "from(context)");
      this.inflater = layoutInflater;
      // Both helpers take the same context and level, so every row is themed and worded for the
      // same organisation level.
      this.themeHelper = new ThemeHelper(this.context, this.level);
      this.displayHelper = new StringResolver(this.context, this.level);
      UiUtils.getTintedBitmap(this.context, R.drawable.share, this.themeHelper.getWhiteColor());
      this.likeBitmap = UiUtils.getTintedBitmap(this.context, R.drawable.like, this.themeHelper.getWhiteColor());
      this.commentBitmap = UiUtils.getTintedBitmap(this.context, R.drawable.comments, this.themeHelper.getWhiteColor());
      this.likedBitmap = UiUtils.getTintedBitmap(this.context, R.drawable.like_filled, this.themeHelper.getWhiteColor());
      String albumId = this.album.getId();
      this.likeCommentService = new GalleryEndpoints(this.context, this.level, albumId);
      OrganisationRepository repository = new OrganisationRepository(this.context, this.level);
      // The feature has to exist in the cached organisation: checkNotNull throws when featureId is
      // not found there, so the adapter cannot be built for an unknown feature.
      Feature feature = repository.getCachedOrganisation().getFeatureById(this.featureId);
      Intrinsics.checkNotNull(feature);
      FeatureConfig config = feature.getConfig();
      // Settings come from the feature's config and are shared by every holder through
      // getSettings.
      this.settings = new FeatureSettings(config);
   }

   @Override
   public int getItemCount() {
      // One row per gallery item of the album; an album with no items shows an empty list.
      return this.album.getGalleryItems().size();
   }

   @Override
   public void onBindViewHolder(ThumbnailViewHolder holder, int position) {
      Intrinsics.checkNotNullParameter(holder, "holder");
      // setItem has to come before the image load, because the load reads the item back from the
      // holder and checkNotNull throws if none is set.
      GalleryItem2 item = this.album.getGalleryItems().get(position);
      holder.setItem(item);
      Picasso picasso = Picasso.get();
      GalleryItem2 boundItem = holder.getItem();
      Intrinsics.checkNotNull(boundItem);
      // fit() scales the image to the measured size of the image view, so Picasso waits until that
      // view is laid out before loading; the view is found by id on every bind.
      picasso.load(boundItem.getImageUrl()).fit().into((AspectImageView)holder.itemView.findViewById(R.id.image));
      // render() runs only after the new item and its image request are in place, so it works on
      // the item for this position.
      holder.render();
   }

   @Override
   public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkNotNullParameter(parent, "parent");
      // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
      // passed so the layout's own layout params apply.
      View view = this.inflater.inflate(R.layout.image_thumbnail, parent, false);
      Intrinsics.checkNotNullExpressionValue(view, "inflater.inflate(R.layout.image_thumbnail, parent, false)");
      // Every holder receives the same likeCommentService instance.
      return new ThumbnailViewHolder(view, this.likeCommentService);
   }

    /**
     * These static accessors expose the adapter's private fields to ThumbnailViewHolder, whose
     * constructor passes them as arguments to its base constructor.
     */
    static Album getAlbum(AlbumAdapter2 adapter) {
      return adapter.album;
   }

    static Bitmap getCommentBitmap(AlbumAdapter2 adapter) {
      return adapter.commentBitmap;
   }

    static Context getContext(AlbumAdapter2 adapter) {
      return adapter.context;
   }

   static String getFeatureIdOf(AlbumAdapter2 adapter) {
      return adapter.featureId;
   }

    static FeatureSettings getSettings(AlbumAdapter2 adapter) {
      return adapter.settings;
   }

   static OrganisationLevel getLevel(AlbumAdapter2 adapter) {
      return adapter.level;
   }

    static Bitmap getLikedBitmap(AlbumAdapter2 adapter) {
      return adapter.likedBitmap;
   }

   static Bitmap getLikeBitmap(AlbumAdapter2 adapter) {
      return adapter.likeBitmap;
   }

    static StringResolver getDisplayHelper(AlbumAdapter2 adapter) {
      return adapter.displayHelper;
   }

    static ThemeHelper getThemeHelper(AlbumAdapter2 adapter) {
      return adapter.themeHelper;
   }

   /**
    * Binds one thumbnail row. Its views come from the image_thumbnail layout, and the like and
    * comment behaviour comes from PostActionsViewHolder.
    */
   public final class ThumbnailViewHolder extends PostActionsViewHolder {

      public ThumbnailViewHolder(View view, GalleryEndpoints likeCommentService) {
         super(
                 AlbumAdapter2.getContext(AlbumAdapter2.this),
                 AlbumAdapter2.getLevel(AlbumAdapter2.this),
                 AlbumAdapter2.getThemeHelper(AlbumAdapter2.this),
                 AlbumAdapter2.getDisplayHelper(AlbumAdapter2.this),
                 AlbumAdapter2.getSettings(AlbumAdapter2.this),
                 AlbumAdapter2.getAlbum(AlbumAdapter2.this),
                 AlbumAdapter2.getLikeBitmap(AlbumAdapter2.this),
                 AlbumAdapter2.getLikedBitmap(AlbumAdapter2.this),
                 AlbumAdapter2.getCommentBitmap(AlbumAdapter2.this),
                 view,
                 likeCommentService
         );
         Intrinsics.checkNotNullParameter(view, "view");
         Intrinsics.checkNotNullParameter(likeCommentService, "likeCommentService");

         // The tap reads the holder's item when it happens, not when the listener is set, so a
         // recycled holder always opens the item it last displayed.
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                ThumbnailViewHolder holder = ThumbnailViewHolder.this;
                final AlbumAdapter2 adapter = AlbumAdapter2.this;

                Intent intent = new Intent(holder.getContext(), ImagesPagerModalActivity.class);
                // The pager activity gets the level, the album id and title, and the feature id,
                // so it can show the same album with the same settings.
                IntentExtrasBuilder extras = (new IntentExtrasBuilder(intent))
                        .putLevel(holder.getLevel())
                        .putString("album_id", holder.getAlbum().getId())
                        .putString("album_title", holder.getAlbum().getTitle())
                        .putString("feature_id", AlbumAdapter2.getFeatureIdOf(adapter));
                JsonModel item = holder.getItem();
                Intrinsics.checkNotNull(item);
                // The item travels as the string form of the JsonModel under gallery_item;
                // checkNotNull throws if the row is tapped before any item was bound.
                extras.putString("gallery_item", item.toString()).applyExtras();
                holder.getContext().startActivity(intent);
            }
         });

         // bind and styleItem run once per holder when it is created, not on each position; the
         // count texts are set to white to match the white icons.
         this.bind();
         this.styleItem();
         this.getCommentCountView().setTextColor(this.getThemer().getWhiteColor());
         this.getLikeCountView().setTextColor(this.getThemer().getWhiteColor());
      }

      /**
       * Each view getter looks its view up by id on every call instead of caching it; all of them
       * read from the holder's own row view.
       */
      @Override
      public TextView getCommentCountView() {
         View itemView = this.getView();
         return (TextView)itemView.findViewById(ViewIds.commentCount);
      }

      @Override
      public TextView getLikeCountView() {
         View itemView = this.getView();
         return (TextView)itemView.findViewById(ViewIds.likeCount);
      }

      @Override
      public TextView getLikersView() {
         View itemView = this.getView();
         return (TextView)itemView.findViewById(ViewIds.likers);
      }

      /**
       * Paints the whole row with the theme's background colour.
       */
      public final void styleItem() {
         View itemView = this.getView();
         itemView.setBackgroundColor(this.getThemer().getBackgroundColor());
         new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{this.getThemer().getScrimColor(), this.getThemer().getScrimColor()});
      }

      @Override
      public RelativeLayout getSocialBar() {
         View itemView = this.getView();
         return (RelativeLayout)itemView.findViewById(ViewIds.socialBar);
      }

      @Override
      public AspectImageView getCommentButton() {
         View itemView = this.getView();
         return (AspectImageView)itemView.findViewById(ViewIds.commentButton);
      }

      @Override
      public AspectImageView getLikeButton() {
         View itemView = this.getView();
         return (AspectImageView)itemView.findViewById(ViewIds.likeButton);
      }

      @Override
      public View getDivider() {
            return null;
         }
   }
}
