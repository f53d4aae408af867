package app.avatar

import agency.tango.android.avatarview.loader.PicassoLoader
import agency.tango.android.avatarview.views.AvatarView

/** The avatar loader as the code names it (app.avatar.AvatarLoader): the AvatarView Picasso loader under its callers' names. */
class AvatarLoader : PicassoLoader() {
    fun load(avatarView: AvatarView, avatarUrl: String?, name: String?) = loadImage(avatarView, avatarUrl, name)

    fun loadAvatar(avatarView: AvatarView, avatarUrl: String?, name: String?) = loadImage(avatarView, avatarUrl, name)
}
