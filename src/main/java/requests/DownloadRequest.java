package requests;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * One picture on its way to an image view (imaging.ImageLoader's request): Ion fetches the bytes; a GIF plays as a
 * GifDrawable (android-gif-drawable), anything else is decoded as a bitmap. configure() and asGif() are the callers'
 * steps before into(); the bytes themselves tell a GIF apart.
 */
public class DownloadRequest {
    private final Context context;
    private final String url;

    public DownloadRequest(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    public DownloadRequest configure() {
        return this;
    }

    public DownloadRequest asGif() {
        return this;
    }

    public void into(final ImageView view) {
        Ion.with(context).load(url).asByteArray().setCallback((e, bytes) -> {
            if (e != null || bytes == null) {
                return;
            }
            try {
                view.setImageDrawable(new GifDrawable(bytes));
            } catch (IOException notAGif) {
                view.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            }
        });
    }
}
