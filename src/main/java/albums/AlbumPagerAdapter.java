/*
 * Gives a pager one ImageZoomFragment per gallery item of an album. Each fragment gets the item's
 * image URL and title as arguments under "url" and "caption". FragmentStatePagerAdapter keeps only
 * the saved state of pages that are off screen, so getItem builds fragments again as the user
 * swipes.
 */
package albums;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import io.aida.plato.models.Album;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumPagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
   private final Album album;

   public AlbumPagerAdapter(FragmentManager fm, Album album) {
      super(fm);
      Intrinsics.checkNotNullParameter(fm, "fm");
      Intrinsics.checkNotNullParameter(album, "album");
      this.album = album;
   }

   @Override
   public int getCount() {
      return this.album.getGalleryItems().size();
   }

   @Override
   public Fragment getItem(int position) {
      Bundle arguments = new Bundle();
      arguments.putSerializable("url", this.album.getGalleryItems().get(position).getImageUrl());
      arguments.putSerializable("caption", this.album.getGalleryItems().get(position).getTitle());
      Fragment fragment = new ImageZoomFragment();
      fragment.setArguments(arguments);
      return fragment;
   }
}
