// The views of the layout lannelix_user_profile_dialog as Kotlin Android Extensions gave them to
// profile.dialog.ProfileDialog (the compiler plugin is gone: see build-notes.md).
package kotlinx.android.synthetic.main.nunify_user_profile_dialog

import agency.tango.android.avatarview.views.AvatarView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * As with every property here, view!! throws NullPointerException when the fragment has no view,
 * and each read repeats the tree search.
 */
val Fragment.chatButton: Button get() = view!!.findViewById(R.id.chatButton)
val Fragment.bannerImage: ImageView get() = view!!.findViewById(R.id.bannerImage)
val Fragment.lannelix_profile_dialog_container: View get() = view!!.findViewById(R.id.lannelix_profile_dialog_container)
val Fragment.profile_header_container: View get() = view!!.findViewById(R.id.profile_header_container)
val Fragment.designationText: TextView get() = view!!.findViewById(R.id.designationText)
val Fragment.locationText: TextView get() = view!!.findViewById(R.id.locationText)
val Fragment.aboutText: TextView get() = view!!.findViewById(R.id.aboutText)
val Fragment.aboutLabel: TextView get() = view!!.findViewById(R.id.aboutLabel)
/**
 * aboutContainer, aboutLabel and aboutText are separate lookups from the root, so hiding the
 * container leaves the other two still reachable through their own properties.
 */
val Fragment.aboutContainer: View get() = view!!.findViewById(R.id.aboutContainer)
val Fragment.nameText: TextView get() = view!!.findViewById(R.id.nameText)
/**
 * accentTop and accentBottom are typed only as View, so callers can set background or visibility
 * but need a cast for anything widget-specific.
 */
val Fragment.accentTop: View get() = view!!.findViewById(R.id.accentTop)
val Fragment.accentBottom: View get() = view!!.findViewById(R.id.accentBottom)
/**
 * avatar is an AvatarView; the declared type is checked on read and a mismatch throws
 * ClassCastException.
 */
val Fragment.avatar: AvatarView get() = view!!.findViewById(R.id.avatar)
val Fragment.certificateIcon: ImageView get() = view!!.findViewById(R.id.certificateIcon)
val Fragment.cityIcon: ImageView get() = view!!.findViewById(R.id.cityIcon)
