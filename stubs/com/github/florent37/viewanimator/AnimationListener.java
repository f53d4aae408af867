// Stand-in for ViewAnimator (com.github.florent37:viewanimator, not served by any registry): only the members this app calls.
package com.github.florent37.viewanimator;

public class AnimationListener {
    public interface Stop {
        void onStop();
    }
}
