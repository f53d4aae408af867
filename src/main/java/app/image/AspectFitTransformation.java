/*
 * Picasso transformation that scales a bitmap to fit a maxSize square while keeping its aspect
 * ratio; key() includes maxSize so Picasso caches each size apart.
 */
package app.image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class AspectFitTransformation implements Transformation {
    private int maxSize;

    @Override // com.squareup.picasso.Transformation
    public String key() {
        return "aspect(" + maxSize + ")";
    }

    public AspectFitTransformation(int maxSize) {
        this.maxSize = maxSize;
    }

    public static Bitmap scaleToFit(Bitmap src, float maxSize, boolean filter) {
        if (src == null) {
            return null;
        }
        float widthRatio = maxSize / src.getWidth();
        float heightRatio = maxSize / src.getHeight();
        // The smaller ratio makes the longer side equal maxSize, e.g. 400x200 with maxSize 100
        // gives ratios 0.25 and 0.5, scale 0.25, result 100x50; smaller images get enlarged.
        float scale = Math.min(widthRatio, heightRatio);
        int width = Math.round(src.getWidth() * scale);
        int height = Math.round(src.getHeight() * scale);
        Bitmap dst = Bitmap.createScaledBitmap(src, width, height, filter);
        // The source is recycled only when a new bitmap came back, because createScaledBitmap may
        // return the same instance.
        if (dst != src) {
            src.recycle();
        }
        return dst;
    }

    @Override // com.squareup.picasso.Transformation
    public Bitmap transform(Bitmap source) {
        return scaleToFit(source, this.maxSize, true);
    }
}
