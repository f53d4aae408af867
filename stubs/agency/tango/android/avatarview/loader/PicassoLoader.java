// Stand-in for agency.tango.android:avatar-view-picasso (not served by any registry): only the members this app calls.
package agency.tango.android.avatarview.loader;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import com.squareup.picasso.Picasso;

/** Shows the initial of the name, then loads the URL (when there is one) with Picasso. */
public class PicassoLoader implements IImageLoader {
    @Override
    public void loadImage(AvatarView avatarView, String avatarUrl, String name) {
        avatarView.setImageDrawable(null);
        avatarView.setPlaceholderName(name);
        if (avatarUrl != null && !avatarUrl.trim().isEmpty()) {
            Picasso.get().load(avatarUrl).into(avatarView);
        }
    }
}
