package imaging;

import android.content.Context;

import agency.tango.android.avatarview.views.AvatarView;

import requests.DownloadRequest;

/**
 * Loads a picture from a URL into an image view, animated GIFs included (the tree has no such class; written from its
 * callers, the exhibitor gallery's thumbnails and pages): with(context).load(url), then the request's into(view); and
 * a person's picture, or the initial of the name, into an avatar view (the pictionary's game setup, through
 * avatars.AvatarLoader).
 */
public class ImageLoader {
    private final Context context;

    /** A loader for avatars only (avatars.AvatarLoader). */
    protected ImageLoader() {
        this(null);
    }

    private ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public DownloadRequest load(String url) {
        return new DownloadRequest(context, url);
    }

    public void loadAvatar(AvatarView avatarView, String avatarUrl, String name) {
        new avatar.AvatarLoader().loadImage(avatarView, avatarUrl, name);
    }
}
