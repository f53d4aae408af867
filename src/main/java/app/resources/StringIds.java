/*
 * Integer constant naming one string resource.
 */
package app.resources;

public final class StringIds {
    public static final int titleString = 2131886637;
}
