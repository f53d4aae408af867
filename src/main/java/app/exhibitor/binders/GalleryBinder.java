/*
 * Shows an exhibitor's gallery items as a two-column grid of thumbnails using the Elements adapter
 * library, and opens ImagesPagerModalActivity when one is tapped. Three Kotlin-style function
 * objects plug into ItemBinding. One paints each cell with the theme background, one handles taps,
 * and one loads the thumbnail, GIFs through ImageLoader and others through Picasso. The inner
 * classes reach binder state through the public getters. The grid is built once, on the first
 * start call.
 */
package app.exhibitor.binders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.config.OrganisationLevel;
import app.exhibitor2.ExhibitorDetailFragment;
import app.ui.base.StringResolver;
import app.ui.base.ThemeHelper;
import app.util.IntentExtrasBuilder;

import com.otaliastudios.elements.Adapter;
import com.otaliastudios.elements.Element;
import com.otaliastudios.elements.Page;
import com.otaliastudios.elements.Presenter;
import com.otaliastudios.elements.Source;
import com.squareup.picasso.Picasso;

import kotlin.Unit;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import ids.ViewIds;

import imaging.ImageLoader;

import io.aida.plato.activities.lannelix.exhibitors.exhibitor_sections.exhibitor_gallery.ImagesPagerModalActivity;
import io.aida.plato.components.aspectviews.AspectImageView;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.GalleryItem2;
import io.aida.plato.models.JsonModel;
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

import presenters.ItemBinding;

import requests.DownloadRequest;

public final class GalleryBinder {

    private final Activity activity;
    private final Exhibitor exhibitor;
    /**
     * Passed on unchanged as the "feature_id" extra when an item is opened.
     */
    private final String featureId;
    private final ExhibitorDetailFragment fragment;
    private final OrganisationLevel level;
    private final View view;
    private final ThemeHelper themer;

    /**
     * Ensures setupGallery, and the adapter it attaches, run only once.
     */
    private boolean initialized;

    /**
     * All arguments are null-checked with Kotlin's check. The localiser is only checked and not
     * stored.
     */
    public GalleryBinder(Activity activity, ExhibitorDetailFragment fragment, OrganisationLevel level, View view, ThemeHelper themer, StringResolver localiser, String featureId, Exhibitor exhibitor) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(level, "level");
        Intrinsics.checkNotNullParameter(view, "view");
        Intrinsics.checkNotNullParameter(themer, "themer");
        Intrinsics.checkNotNullParameter(localiser, "localiser");
        Intrinsics.checkNotNullParameter(featureId, "featureId");
        Intrinsics.checkNotNullParameter(exhibitor, "exhibitor");
        this.activity = activity;
        this.fragment = fragment;
        this.level = level;
        this.view = view;
        this.themer = themer;
        this.featureId = featureId;
        this.exhibitor = exhibitor;
    }

    /**
     * The grid has two columns. The layout manager is set before the builder attaches the adapter
     * in builder.into.
     */
    private void setupGallery() {
        ((RecyclerView) view.findViewById(ViewIds.exhibitorAssetList)).setLayoutManager(new GridLayoutManager(this.activity, 2));
        // Kotlin default-arguments constructor: mask 2 leaves the second argument at its default.
        Adapter.Builder builder = new Adapter.Builder(this.fragment, 0, 2, null).addSource(Source.Companion.fromList(exhibitor.getGalleryItems(), 0))
                .addPresenter(new ItemBinding<>(this.activity,
            R.layout.lannelix_exhibitor_fragment_exhibitor_gallery_thumbnail,
                        0, new ItemBinder(), new ItemClickHandler(), new ItemImageBinder())
                );
        // The expression check throws if the view has no asset list, so into never receives null.
        RecyclerView assetList = view.findViewById(ViewIds.exhibitorAssetList);
        Intrinsics.checkNotNullExpressionValue(assetList, "view.exhibitor_asset_list");
        builder.into(assetList);
    }

    /**
     * Adapts to Kotlin's two-argument function type. super(2) declares the arity, and invoke
     * unboxes the position from Number and returns Unit as any Kotlin function must.
     */
    private final class ItemBinder extends Lambda implements Function2 {
        @Override
        public Object invoke(Object holder, Object position) {
            bind((Presenter.Holder) holder, ((Number) position).intValue());
            return Unit.INSTANCE;
        }

        public final void bind(Presenter.Holder holder, int position) {
            Intrinsics.checkNotNullParameter(holder, "holder");
            // Only the row background is themed, and the position is not used.
            holder.itemView.setBackgroundColor(GalleryBinder.this.getThemer().getBackgroundColor());
        }

        ItemBinder() {
            super(2);
        }
    }

    /**
     * Three-argument click callback: page, holder and the tapped element.
     */
    private final class ItemClickHandler extends Lambda implements Function3 {
        @Override
        public Object invoke(Object page, Object viewHolder, Object element) {
            onItemClick((Page) page, (Presenter.Holder) viewHolder,
                    (Element) element);
            return Unit.INSTANCE;
        }

        public final void onItemClick(Page page, Presenter.Holder viewHolder,
                Element<GalleryItem2> element) {
            Intrinsics.checkNotNullParameter(page, "page");
            Intrinsics.checkNotNullParameter(viewHolder, "holder");
            Intrinsics.checkNotNullParameter(element, "element");
            // The modal gets the level, exhibitor id and name, feature id and the tapped item. It
            // is started from the activity, not the fragment.
            Intent intent = new Intent(GalleryBinder.this.getActivity(), ImagesPagerModalActivity.class);
            IntentExtrasBuilder extras = new IntentExtrasBuilder(intent).
                    putLevel(GalleryBinder.this.getLevel()).
                    putString("exhibitor_id", GalleryBinder.this.getExhibitor().getIdentity()).
                    putString("exhibitor_name", GalleryBinder.this.getExhibitor().getCompanyName()).
                    putString("feature_id", GalleryBinder.this.getFeatureId());
            // If the element has no data, the "gallery_item" extra is null. Otherwise it holds the
            // item's toString text.
            JsonModel galleryItem = element.getData();
            extras.putString("gallery_item", galleryItem == null ? null : galleryItem.toString()).applyExtras();
            GalleryBinder.this.getActivity().startActivity(intent);
        }

        ItemClickHandler() {
            super(3);
        }
    }

    /**
     * Three-argument image callback, which receives the cell view, its holder and the gallery
     * item.
     */
    private final class ItemImageBinder extends Lambda implements Function3 {
        @Override
        public Object invoke(Object view, Object viewHolder, Object galleryItem) {
            bindImage((View) view, (Presenter.Holder) viewHolder, (GalleryItem2) galleryItem);
            return Unit.INSTANCE;
        }

        public final void bindImage(View view, Presenter.Holder viewHolder, GalleryItem2 galleryItem) {
            Intrinsics.checkNotNullParameter(view, "view");
            Intrinsics.checkNotNullParameter(viewHolder, "holder");
            Intrinsics.checkNotNullParameter(galleryItem, "galleryItem");
            // GIFs go through ImageLoader. Other images use Picasso's fit, which waits until the
            // thumbnail view is laid out and then scales the image to its size. Both paths write
            // into the same thumbnail view inside the holder's item view.
            if (galleryItem.isGif()) {
                ((DownloadRequest) ImageLoader.with(GalleryBinder.this.getActivity()).load(galleryItem.getImageUrl())).configure().into((AspectImageView) viewHolder.itemView.findViewById(ViewIds.thumbnail));
            } else {
                Picasso.get().load(galleryItem.getImageUrl()).fit().into((AspectImageView) viewHolder.itemView.findViewById(ViewIds.thumbnail));
            }
        }

        ItemImageBinder() {
            super(3);
        }
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final Exhibitor getExhibitor() {
        return this.exhibitor;
    }

    public final String getFeatureId() {
        return this.featureId;
    }

    public final OrganisationLevel getLevel() {
        return this.level;
    }

    public final ThemeHelper getThemer() {
        return this.themer;
    }

    /**
     * The empty hooks run before and after setupGallery in this order.
     */
    public void start() {
        if (initialized) return;
        initialized = true;
        onPrepare();
        setupGallery();
        onBindComplete();
    }

    private void onPrepare() {
    }

    private void onBindComplete() {}
}
