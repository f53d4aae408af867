/*
 * Holds one integer resource identifier for a drawable as a constant.
 */
package app.resources2;

public final class DrawableIds {
    public final static int drawableRes1 = 2131493421;
}
