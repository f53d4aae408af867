package app.util;

import android.view.ViewGroup;

/**
 * Flattens a screen's app bar (the AppBarLayout above its tabs): no elevation shadow and no
 * elevation animation when the content scrolls under it, so the bar and the tabs read as one band.
 * (Written from its callers: the class was missing. Others call setup(appbarlayout) too.)
 */
public final class AppBarHelper {
    private AppBarHelper() {
    }

    public static void setup(ViewGroup appBarLayout) {
        appBarLayout.setStateListAnimator(null);
        appBarLayout.setElevation(0f);
    }

    /** Same as setup (the contacts screens' name for it). */
    public static void configure(ViewGroup appBarLayout) {
        setup(appBarLayout);
    }
}
