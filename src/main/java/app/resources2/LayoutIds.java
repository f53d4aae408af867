/*
 * Holds four integer resource identifier constants, named iconRes1 to iconRes4, as compile-time
 * values.
 */
package app.resources2;

public final class LayoutIds {
    public final static int iconRes1 = 2131231360;
    public final static int iconRes2 = 2131231362;
    public final static int iconRes3 = 2131231365;
    public final static int iconRes4 = 2131231679;
}
