/*
 * Holds two integer view resource identifier constants as compile-time values.
 */
package app.resources2;

public final class ViewIds {
    public final static int viewRes1 = 2131298378;
    public final static int viewRes2 = 2131298380;
}
