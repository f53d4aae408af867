/*
 * Fills a pager with one ImageFragment per gallery item, passing each item's image URL and title
 * as the "url" and "caption" arguments.
 */
package app.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import io.aida.plato.models.GalleryItemList;

import kotlin.jvm.internal.Intrinsics;

public final class GalleryPagerAdapter extends FragmentStatePagerAdapter {
  private final GalleryItemList galleryItems;

  public GalleryPagerAdapter(FragmentManager fm, GalleryItemList galleryItemList) {
    // The 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so just the
    // visible page is resumed.
    super(fm, 1);
    Intrinsics.checkNotNullParameter(fm, "fm");
    Intrinsics.checkNotNullParameter(galleryItemList, "galleryItems");
    this.galleryItems = galleryItemList;
  }

  @Override
  public int getCount() {
    return this.galleryItems.size();
  }

  @Override
  public Fragment getItem(int position) {
    // A fresh fragment is built each time the pager asks; position must lie in 0..getCount()-1,
    // since it indexes the list directly.
    Bundle bundle = new Bundle();
    bundle.putSerializable("url", this.galleryItems.get(position).getImageUrl());
    bundle.putSerializable("caption", this.galleryItems.get(position).getTitle());
    ImageFragment fragment = new ImageFragment();
    fragment.setArguments(bundle);
    return fragment;
  }
}
