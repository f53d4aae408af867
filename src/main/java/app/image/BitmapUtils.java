package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Bitmap helpers (the one home of images./imaging./bitmap./hm. BitmapUtils).
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Shows the bitmap in the view cropped to a circle. */
    public static void setCircleCropped(Context context, ImageView imageView, Bitmap bitmap) {
        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
        drawable.setCircular(true);
        imageView.setImageDrawable(drawable);
    }
}
