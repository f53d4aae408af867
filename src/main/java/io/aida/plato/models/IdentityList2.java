/*
 * A ComparableArrayList of Assessment, built from a collection or from a JSON array and then
 * sorted by the elements' natural order, with lookup by identity. Only those two constructors
 * sort. The no-argument constructor and later adds keep elements in insertion order.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IdentityList2 extends ComparableArrayList<Assessment> {
    public IdentityList2() {
    }

    @Override
    public ComparableArrayList<Assessment> copyEmpty() {
        // Goes through the collection constructor, so the copy holds this list's elements, sorted
        // again.
        return new IdentityList2(this);
    }

    /**
     * Scans the list linearly and returns the first assessment whose identity equals itemId under
     * Objects.equals, or null if none does.
     */
    public final Assessment findByIdentity(String itemId) {
        Iterator iterator = ((Iterable)this).iterator();

        Assessment result;
        while(true) {
            if (iterator.hasNext()) {
                Object element = iterator.next();
                Assessment it = (Assessment)element;
                boolean matches = Objects.equals(it.getIdentity(), itemId);
                if (!matches) {
                    continue;
                }

                result = (Assessment)element;
                break;
            }

            result = null;
            break;
        }

        return result;
    }

    public IdentityList2(Collection<Assessment> collection) {
        super(collection);
        // Sorting the raw list needs the Assessment elements to be mutually Comparable; otherwise
        // Collections.sort throws ClassCastException.
        Collections.sort((List)this);
    }

    public IdentityList2(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;

            while(true) {
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post, i);
                ++i;
                Assessment entry = new Assessment(Objects.requireNonNull(item));
                this.add(entry);
                if (i >= length) {
                    break;
                }
            }
        }

        Collections.sort((List)this);
    }

}
