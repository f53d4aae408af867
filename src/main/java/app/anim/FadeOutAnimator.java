/*
 * Fades the view to transparent; when the fade ends, finish hides it as GONE and puts alpha back
 * to 1, so a later show starts opaque.
 */
package app.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;

/** Fades the view out, then hides it (GONE). */
public class FadeOutAnimator extends ViewAnimation {

    public FadeOutAnimator(View view) {
        super(view);
    }

    @Override
    protected void prepare(ViewPropertyAnimator animator) {
        animator.alpha(0f);
    }

    @Override
    protected void finish() {
        view.setVisibility(View.GONE);
        view.setAlpha(1f);
    }
}
