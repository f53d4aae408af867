/*
 * Holds two integer constants named as drawable ids.
 */
package app.res2;

public final class DrawableIds {

    public static final int PRIMARY_ICON = 2131231810;
    public static final int SECONDARY_ICON = 2131231811;

}
