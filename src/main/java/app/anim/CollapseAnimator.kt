package app.anim

import android.view.View
import android.view.ViewPropertyAnimator

/** Folds the view up (scaleY to 0), then calls the end action; duration/onEnd as the session screen sets them. */
class CollapseAnimator(view: View) : ViewAnimation(view) {
    private var endAction: (() -> Unit)? = null

    fun duration(millis: Long): CollapseAnimator = apply { withDuration(millis) }

    fun onEnd(action: () -> Unit): CollapseAnimator = apply { endAction = action }

    override fun prepare(animator: ViewPropertyAnimator) {
        view.pivotY = 0f
        animator.scaleY(0f)
    }

    override fun finish() {
        view.scaleY = 1f
        endAction?.invoke()
    }
}
