package image;

import agency.tango.android.avatarview.views.AvatarView;

/** Loads a person's picture (or the initial of the name) into an avatar view. */
public interface ImageLoader {
    void load(AvatarView avatarView, String avatarUrl, String name);
}
