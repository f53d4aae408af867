/*
 * Receives an image load for one card view and, when the bitmap arrives, makes it the view's
 * background using the resources of the helper's context. A pending or failed load leaves the
 * current background in place, such as the gradient applyCardGradient set.
 */
package app.ui.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.squareup.picasso.Target;
import app.util.SafeRunner;

import com.squareup.picasso.Picasso;

public final class CardTarget implements Target {
   final View card;
   final ThemeHelper helper;

   CardTarget(View card, ThemeHelper helper) {
      this.card = card;
      this.helper = helper;
   }

   @Override
   public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
      SafeRunner.runSafely(() -> {
         setBackgroundBitmap(card, helper, bitmap);
      });
   }

   /**
    * Builds the drawable with the context's resources so it takes that context's display density.
    */
   private static final void setBackgroundBitmap(View card, ThemeHelper helper, Bitmap bitmap) {
      Context context = ThemeHelper.getContext(helper);
      Resources resources = context.getResources();
      card.setBackground(new BitmapDrawable(resources, bitmap));
   }

   @Override
   public void onPrepareLoad(Drawable placeHolderDrawable) {
   }

   @Override
   public void onBitmapFailed(Exception e, Drawable errorDrawable) {
   }
}
