package io.aida.plato.components.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

/**
 * A {@link TextureView} that can be adjusted to a specified aspect ratio.
 */
public class AutoFitTextureView extends TextureView {
   private int ratioWidth;
   private int ratioHeight;

   public AutoFitTextureView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      ratioWidth = 0;
      ratioHeight = 0;
   }

   /**
    * Sets the aspect ratio for this view. The size of the view will be measured based on the ratio
    * calculated from the parameters. Note that the actual sizes of parameters don't matter, that
    * is, calling setAspectRatio(2, 3) and setAspectRatio(4, 6) make the same result.
    *
    * @param width  Relative horizontal size
    * @param height Relative vertical size
    */
   public void setAspectRatio(int width, int height) {
      // Zero is allowed and turns the ratio off in onMeasure.
      if (width < 0 || height < 0) {
         throw new IllegalArgumentException("Size cannot be negative.");
      }
      ratioWidth = width;
      ratioHeight = height;
      requestLayout();
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // The dimensions set by super are overwritten below.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      int width = View.MeasureSpec.getSize(widthMeasureSpec);
      int height = View.MeasureSpec.getSize(heightMeasureSpec);
      // A zero ratio means none is set, so the view takes the full given size.
      if (0 == ratioWidth || 0 == ratioHeight) {
         setMeasuredDimension(width, height);
      } else {
         // Picks the largest box of the ratio that fits. Example: 1080×1920 with 3:4 gives 1440 >
         // 1080, so the result is 1080×1440.
         if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
         } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
         }
      }
   }
}
