package v2;

import android.view.View;

/** app.anim.FadeOutAnimator under the name the minified build gave it: d = setDuration, a = start. */
public final class d_2 extends app.anim.FadeOutAnimator {
    public d_2(View view) {
        super(view);
    }

    public d_2 d(long duration) {
        setDuration(duration);
        return this;
    }

    public void a() {
        start();
    }
}
