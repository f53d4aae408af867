/*
 * Serves images for HTML text rendered through Html.ImageGetter. Each getDrawable call returns an
 * empty DelegatingDrawable at once and starts an ImageLoadTask that fetches the image through
 * Picasso on a background thread. When the load succeeds, the task, back on the UI thread, sizes
 * the placeholder to the image, points it at the loaded drawable and invalidates the container
 * view.
 */
package io.aida.plato.activities.blog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import app.blog.DelegatingDrawable;

import com.squareup.picasso.Picasso;

import java.io.IOException;

/**
 * Supplies placeholder drawables for HTML images and fills them in once the image has loaded.
 */
public final class UrlImageGetter implements Html.ImageGetter {

  private View container;

  public final View getContainer() {
    return this.container;
  }

  @Override
  public Drawable getDrawable(String source) {
    // Returned at once so the HTML can be laid out before the image arrives; one task is started
    // per image source.
    DelegatingDrawable urlDrawable = new DelegatingDrawable();
    (this.new ImageLoadTask(urlDrawable)).execute(new String[]{source});
    return urlDrawable;
  }

  public UrlImageGetter(View container, Context context) {
    super();
    this.container = container;
  }

  public final class ImageLoadTask extends AsyncTask< String, Void, Drawable > {

    private DelegatingDrawable drawable;

    private final Bitmap loadBitmap(String urlString) throws IOException {
      // Picasso's get() loads synchronously, which is allowed here because it runs from
      // doInBackground.
      Bitmap bitmap = Picasso.get().load(Uri.parse(urlString)).get();
      return bitmap;
    }

    public final Drawable loadDrawable(String urlString) {
      try {
        Drawable d = new BitmapDrawable(this.loadBitmap(urlString));
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        return d;
      } catch (Exception e) {
        return null;
      }
    }

    public ImageLoadTask(DelegatingDrawable urlDrawable) {
      super();
      this.drawable = urlDrawable;
    }

    @Override
    protected Drawable doInBackground(String... params) {
      return this.loadDrawable(params[0]);
    }

    @Override
    protected void onPostExecute( Drawable result) {
      if (result != null) {
        // Bounds follow the image's intrinsic size; for example, a 200 by 100 image gives bounds
        // from 0,0 to 200,100.
        this.drawable.setBounds(0, 0, result.getIntrinsicWidth(), result.getIntrinsicHeight());
        this.drawable.setDelegate(result);
        // Redraws the container so the filled placeholder becomes visible.
        UrlImageGetter.this.getContainer().invalidate();
      }

    }
  }
}
