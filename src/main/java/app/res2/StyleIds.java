/*
 * Holds four integer constants named as style ids, one of them for dialogs.
 */
package app.res2;

public final class StyleIds {

    public static final int PRIMARY_STYLE = 2131822075;
    public static final int SECONDARY_STYLE = 2131822076;
    public static final int TERTIARY_STYLE = 2131822077;
    public static final int DIALOG_STYLE = 2131822080;

}
