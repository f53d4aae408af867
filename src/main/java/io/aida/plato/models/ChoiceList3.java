/*
 * An ArrayList of Showcase built from a JSON array of objects, one Showcase per element in array
 * order. The Object-typed contains, indexOf, lastIndexOf and remove return false or -1 for
 * anything that is not a Showcase. Otherwise they pass to the typed helpers, which call the
 * ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChoiceList3 extends ArrayList<Showcase> {

    public ChoiceList3() {
    }

    public boolean containsItem(Showcase item) {
        return super.contains(item);
    }

    public final boolean contains(Object o) {
        if (!(o instanceof Showcase)) {
            return false;
        }
        return containsItem((Showcase) o);
    }

    /**
     * Returns the element only when the list holds exactly one; an empty list, or one with two or
     * more elements, gives null.
     */
    public final Showcase getSingle() {
        return this.size() == 1 ? this.get(0) : null;
    }


    public int rawSize() {
        return super.size();
    }

    public int rawIndexOf(Showcase item) {
        return super.indexOf(item);
    }

    public int rawLastIndexOf(Showcase item) {
        return super.lastIndexOf(item);
    }

    public final int indexOf(Object o) {
        if (!(o instanceof Showcase)) {
            return -1;
        }
        return rawIndexOf((Showcase) o);
    }

    public boolean rawRemove(Showcase item) {
        return super.remove(item);
    }

    public final int lastIndexOf(Object o) {
        if (!(o instanceof Showcase)) {
            return -1;
        }
        return rawLastIndexOf((Showcase) o);
    }

    public final boolean remove(Object o) {
        if (!(o instanceof Showcase)) {
            return false;
        }
        return rawRemove((Showcase) o);
    }

    public final int size() {
        return rawSize();
    }

    public ChoiceList3(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");

        // An empty array leaves the list empty.
        int showcasesLength = post.length();

        if (0 < showcasesLength) {
            int j = 0;

            do {
                int i = j;
                j = i + 1;

                // Every element must be an object: a null from getObjectAt fails the check and
                // stops the build.
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(objectAt);

                JSONObject show = objectAt;
                add(new Showcase(show));
            } while (j < showcasesLength);
        }
    }
}
