/*
 * Integer constants naming two layout resources.
 */
package app.resources;

public final class LayoutIds {
    public static final int primaryLayout = 2131493471;
    public static final int secondaryLayout = 2131493472;
}
