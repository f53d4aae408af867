/*
 * Holds four integer constants named as header, item, footer and empty layout ids.
 */
package app.res2;

public final class LayoutIds {

    public static final int HEADER_LAYOUT = 2131493434;
    public static final int ITEM_LAYOUT = 2131493435;
    public static final int FOOTER_LAYOUT = 2131493436;
    public static final int EMPTY_LAYOUT = 2131493439;
}
