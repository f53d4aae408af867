/*
 * Integer constant naming one style resource.
 */
package app.resources;

public final class StyleIds {
    public static final int themeStyle = 2131822098;
}
