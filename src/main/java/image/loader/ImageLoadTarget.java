/*
 * Receives Picasso's callbacks for one ImageView: a loading placeholder while the request starts,
 * a failure placeholder on error, and the bitmap on success, circle-cropped through BitmapUtils
 * when useCircleCrop is set. Picasso keeps only a weak reference to a Target, so a caller must
 * hold this object while the load runs.
 */
package image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import app.image.BitmapUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R;

public class ImageLoadTarget implements Target {
    private ImageView imageView;
    private boolean useCircleCrop;
    private Context context;

    public ImageLoadTarget(Context context, ImageView imageView, boolean useCircleCrop) {
        super();
        this.context = context;
        this.imageView = imageView;
        this.useCircleCrop = useCircleCrop;
    }

    @Override
    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
        this.imageView.setImageResource(R.drawable.image_loading_failed_placeholder);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        this.imageView.setImageResource(R.drawable.image_loading_placeholder);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        if(this.useCircleCrop) {
            BitmapUtils.setCircleCropped(this.context, this.imageView, bitmap);
        } else {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Equality and hashCode use only context and imageView; useCircleCrop is ignored, so two
     * targets for the same view that differ only in cropping are equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && ImageLoadTarget.class == o.getClass()) {
            ImageLoadTarget other = (ImageLoadTarget)o;
            return this.context.equals(other.context)?this.imageView.equals(other.imageView):false;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.context.hashCode();
        result = 31 * result + this.imageView.hashCode();
        return result;
    }
}
