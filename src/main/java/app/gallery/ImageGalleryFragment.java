/*
 * Shows one exhibitor's gallery images in a swipeable pager and shares the image on the current
 * page. onCreate reads the feature id, exhibitor id and chosen gallery item from the arguments and
 * builds the ExhibitorFeature. onLayoutReady then looks the exhibitor up, fills the pager and
 * opens it at the chosen item. setResultCallback loads the current page's image with Picasso,
 * writes it to a temporary PNG and opens a share chooser.
 */
package app.gallery;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.config.OrganisationLevel;
import app.feature.ExhibitorFeature;
import app.feature.ResultCallback;
import com.squareup.picasso.Target;
import app.json.JsonHelper;
import app.ui.base.BaseStarterFragment;
import app.ui.base.ItemListener;
import app.util.StorageFiles;
import app.util.ToastUtils;

import com.squareup.picasso.Picasso;

import io.aida.plato.activities.galleries.ImageViewTouchViewPager;
import io.aida.plato.models.ChoiceList;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.models.GalleryItem2;
import io.aida.plato.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class ImageGalleryFragment extends BaseStarterFragment implements ItemListener {
  /**
   * Set in initViews; populatePager and setResultCallback assert it is non-null.
   */
  private ImageViewTouchViewPager viewPager;
  /**
   * Set in populatePager; it stays null when no exhibitor matches the id, and then sharing does
   * nothing.
   */
  private Exhibitor exhibitor;
  /**
   * Parsed from the "gallery_item" JSON argument; the pager opens at this item's position.
   */
  private GalleryItem2 galleryItem;
  private String featureId;
  private String exhibitorId;
  /**
   * Built in onCreate from the feature id; populatePager reads every exhibitor through it.
   */
  private ExhibitorFeature helper;
  /**
   * Kept in a field so the target stays reachable while Picasso, which references targets weakly,
   * loads the image; each share replaces it.
   */
  private Target shareTarget;

  // Writes the bitmap to a temporary PNG and returns its content Uri (the FileProvider whose authority is the package name), or null when writing fails.
  private final Uri saveBitmapToFile(Bitmap bitmap) {
    Uri uri = null;
    try {
      // The current millisecond time in the name gives consecutive shares distinct files.
      File file = new File(StorageFiles.getTempDir(this.getActivity(), this.getLevel()),
          "share_image_" + System.currentTimeMillis() + ".png");
      FileOutputStream fileOutputStream = new FileOutputStream(file);
      // PNG is lossless, so Bitmap.compress ignores the quality value 90.
      bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
      fileOutputStream.close();
      uri = FileProvider.getUriForFile(this.requireActivity(), this.requireActivity().getPackageName(), file);
    } catch (IOException e) {
      e.printStackTrace();
    }

    return uri;
  }

  /**
   * Loading is asynchronous, so this returns before the chooser opens; the target's callbacks do
   * the sharing.
   */
  private void shareImage(String imageUrl) {
    this.shareTarget = new Target() {
      @Override
      public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(from, "from");
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/*");
        // If the bitmap could not be written, no chooser is opened and a toast says so.
        Uri uri = saveBitmapToFile(bitmap);
        if (uri == null) {
          ToastUtils.showToast(ImageGalleryFragment.this.getActivity(), "Sharing failed");
          return;
        }
        i.putExtra(Intent.EXTRA_STREAM, uri);
        ImageGalleryFragment.this.startActivity(Intent.createChooser(i, "Share Image"));
      }

      @Override
      public void onPrepareLoad(Drawable drawable) {
      }

      // A failed load is ignored: neither a chooser nor a toast appears.
      @Override
      public void onBitmapFailed(Exception e, Drawable drawable) {
      }
    };
    // into() starts the load on the shared Picasso instance, which calls the target back on the
    // main thread.
    Picasso.get().load(imageUrl).into(this.shareTarget);
  }

  @Override
  protected void onLayoutReady() {
    populatePager();
    showTooltipIfNeeded();
  }

  /**
   * Looks the exhibitor up by id among all exhibitors the feature reads; when found, sets an
   * adapter over its gallery items and moves to the chosen item's index. No match leaves the pager
   * without an adapter.
   */
  protected final void populatePager() {
    ExhibitorFeature exhibitorFeature = this.helper;
    Intrinsics.checkNotNull(exhibitorFeature);
    ChoiceList exhibitors = exhibitorFeature.readAll();
    String exhibitorId = this.exhibitorId;
    // onCreate always sets exhibitorId, so this throw fires only if populatePager runs before it.
    if (exhibitorId == null) {
      Intrinsics.throwUninitializedPropertyAccessException("exhibitorId");
      throw null;
    }
    Exhibitor exhibitor = exhibitors.findById(exhibitorId);
    this.exhibitor = exhibitor;
    if (exhibitor != null) {
      FragmentManager fragmentManager = this.getFragmentManager();
      Intrinsics.checkNotNull(fragmentManager);
      Intrinsics.checkNotNullExpressionValue(fragmentManager, "fragmentManager!!");
      GalleryPagerAdapter adapter = new GalleryPagerAdapter(fragmentManager, exhibitor.getGalleryItems());
      ImageViewTouchViewPager imageViewTouchViewPager = this.viewPager;
      Intrinsics.checkNotNull(imageViewTouchViewPager);
      imageViewTouchViewPager.setAdapter(adapter);

      imageViewTouchViewPager = this.viewPager;
      Intrinsics.checkNotNull(imageViewTouchViewPager);
      GalleryItem2 galleryItem = this.galleryItem;
      Intrinsics.checkNotNull(galleryItem);
      imageViewTouchViewPager.setCurrentItem(exhibitor.getGalleryItems().indexOfId(galleryItem));
    }
  }

  /**
   * Shares the current page's image and reports true at once, before the image has loaded or been
   * shared; with no exhibitor loaded, the callback is never called.
   */
  @Override
  public void setResultCallback(ResultCallback<Object> callback) {
    Intrinsics.checkNotNullParameter(callback, "callback");
    Exhibitor exhibitor = this.exhibitor;
    if (exhibitor != null) {
      ImageViewTouchViewPager imageViewTouchViewPager = this.viewPager;
      Intrinsics.checkNotNull(imageViewTouchViewPager);
      int currentItem = imageViewTouchViewPager.getCurrentItem();
      // currentItem indexes the same list the adapter was built from, so it stays in range while
      // that list is unchanged.
      Object item = exhibitor.getGalleryItems().get(currentItem);
      Intrinsics.checkNotNullExpressionValue(item, "it.galleryItems[currentItem]");
      shareImage(((GalleryItem2) item).getImageUrl());
      callback.onSuccess(true);
    }
  }

  @Override
  public int getActionIconRes() {
    return R.drawable.share;
  }

  @Override
  public void bindViews() {
  }

  @Override
  public void initViews() {
    this.viewPager = (ImageViewTouchViewPager)this.requireView().findViewById(R.id.list);
  }

  @Override
  public void applyTheme() {
  }

  @Override
  protected int contentLayoutId() {
    return R.layout.images_pager;
  }

  /**
   * All three arguments are required; a missing one makes checkNotNull throw a
   * NullPointerException.
   */
  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    Bundle extras = this.getArguments();
    Intrinsics.checkNotNull(extras);

    String featureId = extras.getString("feature_id");
    Intrinsics.checkNotNull(featureId);
    Intrinsics.checkNotNullExpressionValue(featureId, "extras!!.getString(\"feature_id\")!!");
    this.featureId = featureId;

    String exhibitorId = extras.getString("exhibitor_id");
    Intrinsics.checkNotNull(exhibitorId);
    Intrinsics.checkNotNullExpressionValue(exhibitorId, "extras.getString(\"exhibitor_id\")!!");
    this.exhibitorId = exhibitorId;

    String jsonText = extras.getString("gallery_item");
    Intrinsics.checkNotNull(jsonText);
    Intrinsics.checkNotNullExpressionValue(jsonText, "extras.getString(\"gallery_item\")!!");
    // The gallery item arrives as JSON text and is rebuilt into a GalleryItem2.
    JSONObject galleryItemJson = JsonHelper.INSTANCE.parseObject(jsonText);
    this.galleryItem = new GalleryItem2(galleryItemJson);

    FragmentActivity activity = this.requireActivity();
    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
    OrganisationLevel level = this.getLevel();
    String featureId2 = this.featureId;
    // featureId was assigned a checked non-null value above, so the else branch cannot be reached.
    if (featureId2 != null) {
      this.helper = new ExhibitorFeature(activity, level, featureId2);
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("featureId");
      throw null;
    }
  }

}
