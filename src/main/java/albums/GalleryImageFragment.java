/*
 * Shows one album's images in a swipeable pager opened at a chosen gallery item, and shares the
 * image on the current page. onCreate reads the feature id, album id and serialized item from the
 * arguments and creates the GalleryFeed; bindViews then fills the pager from the feed's data.
 * setResultCallback reports an error when no album was found; otherwise it downloads the current
 * page's image with Picasso, writes it to a temporary PNG and offers it through a share chooser.
 */
package albums;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.OrganisationLevel;
import app.feature.GalleryFeed;
import app.feature.ResultCallback;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ItemListener;
import app.util.StorageFiles;

import com.squareup.picasso.Picasso;

import com.squareup.picasso.Target;

import io.aida.plato.activities.galleries.ImageViewTouchViewPager;
import io.aida.plato.app.R;
import io.aida.plato.models.AlbumSet;
import io.aida.plato.models.CommentList;
import io.aida.plato.models.Album;
import io.aida.plato.models.GalleryItem2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.json.JSONObject;

public final class GalleryImageFragment extends BaseStarterFragment implements ItemListener {
    private String featureId;
    private String albumId;
    private GalleryItem2 galleryItem;
    private GalleryFeed presenter;
    private ImageViewTouchViewPager pager;
    private Album album;
    /**
     * Kept in a field because Picasso holds a Target only weakly; a local would be collected
     * before the bitmap arrives.
     */
    private Target shareTarget;

    public GalleryImageFragment() {
    }

    @Override
    protected void bindViews() {
        this.setupPager();
        this.showTooltipIfNeeded();
    }

    protected final void setupPager() {
        CommentList data = this.presenter.readAll();
        AlbumSet albumSet = data.getSingle();
        // If the album set or the album is missing, the pager stays empty and album stays null,
        // which makes sharing report an error.
        if (albumSet != null) {
            if ((this.album = albumSet.findAlbumById(this.albumId)) != null) {
                FragmentManager fragmentManager = this.getFragmentManager();
                AlbumPagerAdapter adapter = new AlbumPagerAdapter(fragmentManager, this.album);
                this.pager.setAdapter(adapter);
                int position = this.album.indexOfGalleryItem(this.galleryItem);
                this.pager.setCurrentItem(position);
            }
        }

    }

    @Override
    public void setResultCallback(ResultCallback<Object> callback) {
        if (this.album == null) {
            // No album to share from, so the caller gets an error with an empty list.
            callback.onError(Collections.emptyList());
            return;
        }
        // The pager position is used directly as the index into the album's gallery items.
        int currentItem = this.pager.getCurrentItem();
        GalleryItem2 item = this.album.getGalleryItems().get(currentItem);
        this.shareImageByUrl(item.getImageUrl());
        // Success is reported at once, before the image is downloaded or shared; a later failure
        // is not passed back.
        callback.onSuccess(Boolean.valueOf(true));
    }

    @Override
    protected int contentLayoutId() {
        return R.layout.images_pager;
    }

    @Override
    public void initViews() {
        this.pager = (ImageViewTouchViewPager) this.requireView().findViewById(R.id.list);
    }

    @Override
    public int getActionIconRes() {
        return R.drawable.share;
    }

    public void onHidden() {
    }

    public void onShown() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = this.getArguments();
        this.featureId = arguments.getString("feature_id");
        this.albumId = arguments.getString("album_id");
        JSONObject itemJson = JsonHelper.INSTANCE.parseObject(arguments.getString("gallery_item"));
        this.galleryItem = new GalleryItem2(itemJson);
        FragmentActivity activity = this.requireActivity();
        OrganisationLevel level = this.getLevel();
        this.presenter = new GalleryFeed(activity, this.featureId, level);
    }

    private final Uri saveShareImage(Bitmap bitmap) {
        Uri uri;
        try {
            // A timestamp in the name gives each share its own file in the temp directory.
            File file = new File(StorageFiles.getTempDir(this.getActivity(), this.getLevel()), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream stream = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 90 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
            stream.close();
            // The authority is the package name, which must match the FileProvider declared by the
            // app.
            uri = FileProvider.getUriForFile(this.requireActivity(), this.requireActivity().getPackageName(), file);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write yields null, and no share intent is then sent.
            uri = null;
        }

        return uri;
    }

    private final void shareImageByUrl(final String url) {
        this.shareTarget = new Target() {
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                Uri uri = GalleryImageFragment.this.saveShareImage(bitmap);
                if (uri == null) {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                // A chooser lets the user pick the target app for the image stream.
                GalleryImageFragment.this.startActivity(Intent.createChooser(intent, "Share Image"));
            }
        };
        Picasso.get().load(url).into(this.shareTarget);
    }
}
