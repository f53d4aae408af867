package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * A one-shot view animation: configure with withDuration/onFinished, then start().
 */
public abstract class ViewAnimation {

    /** Called once the animation has ended. */
    public interface OnFinishedListener {
        void onFinished(ViewAnimation animation);
    }

    protected final View view;
    private long duration = 300L;
    private OnFinishedListener onFinished;

    protected ViewAnimation(View view) {
        this.view = view;
    }

    public ViewAnimation withDuration(long duration) {
        this.duration = duration;
        return this;
    }

    /** The name some screens give withDuration. */
    public ViewAnimation setDuration(long duration) {
        return withDuration(duration);
    }

    public ViewAnimation onFinished(OnFinishedListener listener) {
        this.onFinished = listener;
        return this;
    }

    public View getView() {
        return view;
    }

    public void start() {
        ViewPropertyAnimator animator = view.animate().setDuration(duration);
        prepare(animator);
        animator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.animate().setListener(null);
                finish();
                if (onFinished != null) {
                    onFinished.onFinished(ViewAnimation.this);
                }
            }
        });
        animator.start();
    }

    /** Sets the start state of the view and the target of the animator. */
    protected abstract void prepare(ViewPropertyAnimator animator);

    /** Sets the end state of the view. */
    protected void finish() {
    }
}
