package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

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

    /** Writes the bitmap to the file as PNG (the splash images and feature icons the start downloads). */
    public static void save(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** save under the name the main splash download (EditionDownloadTask) calls. */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        save(bitmap, file);
    }

    /** Shows the bitmap in the view (the splash rotation, cover images); a null bitmap clears it. */
    public static void showBitmap(Context context, ImageView imageView, Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
