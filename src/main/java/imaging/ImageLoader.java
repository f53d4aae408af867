package imaging;

import android.content.Context;

import requests.DownloadRequest;

/**
 * Loads a picture from a URL into an image view, animated GIFs included (the tree has no such class; written from its
 * callers, the exhibitor gallery's thumbnails and pages): with(context).load(url), then the request's into(view).
 */
public final class ImageLoader {
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public DownloadRequest load(String url) {
        return new DownloadRequest(context, url);
    }
}
