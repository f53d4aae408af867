// Stand-in for ViewAnimator (com.github.florent37:viewanimator, not served by any registry): only the members this app calls.
package com.github.florent37.viewanimator;

import android.view.View;

/** Entry point: animate(view) starts describing an animation of the view. */
public class ViewAnimator {
    public static AnimationBuilder animate(View view) {
        return new AnimationBuilder(view);
    }
}
