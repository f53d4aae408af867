package avatar;

import agency.tango.android.avatarview.loader.PicassoLoader;
import agency.tango.android.avatarview.views.AvatarView;

/** The avatar view's Picasso loader under the name the session chat uses; load is its loadImage. */
public class AvatarLoader extends PicassoLoader implements image.ImageLoader {
    @Override
    public void load(AvatarView avatarView, String avatarUrl, String name) {
        loadImage(avatarView, avatarUrl, name);
    }
}
