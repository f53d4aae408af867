/*
 * An ArrayList of AppIcon whose named wrappers delegate directly to the inherited list operations.
 * The constructor copies the given collection and keeps its order. Lookup and removal match
 * elements through their equals method.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

public final class AppIconList extends ArrayList<AppIcon> {

    public AppIconList(Collection<AppIcon> collection) {
        super(collection);
    }

    public boolean containsIcon(AppIcon icon) {
        return super.contains(icon);
    }

    public int count() {
        return super.size();
    }

    public int indexOfIcon(AppIcon icon) {
        return super.indexOf(icon);
    }

    public int lastIndexOfIcon(AppIcon icon) {
        return super.lastIndexOf(icon);
    }

    /**
     * Removes only the first matching element and returns false if nothing matched.
     */
    public boolean removeIcon(AppIcon icon) {
        return super.remove(icon);
    }
}
