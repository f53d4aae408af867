/*
 * Holds a single integer constant named as a menu id.
 */
package app.res2;

public final class MenuIds {

    public static final int MAIN_MENU = 2131558405;

}
