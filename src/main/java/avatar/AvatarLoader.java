package avatar;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

/** The avatar view's Picasso loader under the name the session chat uses; load is its loadImage. */
public class AvatarLoader extends PicassoLoader implements image.ImageLoader {
    /** load under its minified name (the pictionary's lobby). */
    public void b(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }

    @Override
    public void load(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }
}
