package v2;

import android.view.View;

/** app.anim.FadeInAnimator under the name the minified build gave it: d = setDuration, a = start. */
public final class c_2 extends app.anim.FadeInAnimator {
    public c_2(View view) {
        super(view);
    }

    public c_2 d(long duration) {
        setDuration(duration);
        return this;
    }

    public void a() {
        start();
    }
}
