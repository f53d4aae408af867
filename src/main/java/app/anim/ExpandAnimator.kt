package app.anim

import android.view.View
import android.view.ViewPropertyAnimator

/** Shows the view and unfolds it (scaleY from 0 to 1). */
class ExpandAnimator(view: View) : ViewAnimation(view) {
    fun duration(millis: Long): ExpandAnimator = apply { withDuration(millis) }

    override fun prepare(animator: ViewPropertyAnimator) {
        view.pivotY = 0f
        view.scaleY = 0f
        view.visibility = View.VISIBLE
        animator.scaleY(1f)
    }
}
