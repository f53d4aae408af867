// Stand-in for agency.tango.android:avatar-view (not served by any registry): only the members this app calls.
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

/** Loads an avatar's image from a URL, showing the name's initial until (or unless) it loads. */
public interface IImageLoader {
    void loadImage(AvatarView avatarView, String avatarUrl, String name);
}
