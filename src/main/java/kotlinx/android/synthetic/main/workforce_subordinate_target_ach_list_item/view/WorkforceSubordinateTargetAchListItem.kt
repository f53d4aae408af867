// The views of the layout workforce_subordinate_target_ach_list_item as Kotlin Android Extensions gave them to
// app.incentives.SubordinateTargetAchController (the compiler plugin is gone: see build-notes.md).
package kotlinx.android.synthetic.main.workforce_subordinate_target_ach_list_item.view

import android.view.View
import android.widget.TextView
import agency.tango.android.avatarview.views.AvatarView
import com.github.anastr.speedviewlib.PointerSpeedometer
import io.aida.plato.org332f049824264dfd98b3c5f440c8d67c.R

/**
 * These search the subtree of the receiver, so they must be read on the inflated list-item view,
 * not on the screen root; each read searches again.
 */
val View.subordinate_profile_container: View get() = findViewById(R.id.subordinate_profile_container)
val View.targetAchProgressLabel: TextView get() = findViewById(R.id.targetAchProgressLabel)
val View.achieementLabel: TextView get() = findViewById(R.id.achieementLabel)
val View.targetLabel: TextView get() = findViewById(R.id.targetLabel)
val View.nameLabel: TextView get() = findViewById(R.id.nameLabel)
val View.progressLabel: TextView get() = findViewById(R.id.progressLabel)
val View.maxLabel: TextView get() = findViewById(R.id.maxLabel)
val View.comparisonLabel: TextView get() = findViewById(R.id.comparisonLabel)
/**
 * speedMeter is a PointerSpeedometer; the declared type is checked on read, so a different view
 * class under this id throws ClassCastException.
 */
val View.speedMeter: PointerSpeedometer get() = findViewById(R.id.speedMeter)
val View.avatarView: AvatarView get() = findViewById(R.id.avatarView)
