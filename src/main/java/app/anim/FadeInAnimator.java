package app.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;

/** Shows the view and fades it from transparent to opaque. */
public class FadeInAnimator extends ViewAnimation {

    public FadeInAnimator(View view) {
        super(view);
    }

    @Override
    protected void prepare(ViewPropertyAnimator animator) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        animator.alpha(1f);
    }
}
