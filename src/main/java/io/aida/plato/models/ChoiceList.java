/*
 * Keeps Exhibitor objects, parsed from a JSON array or copied from a collection, and sorts them by
 * Exhibitor's natural order once either constructor has filled the list. findById matches on
 * getIdentity rather than an id field. copyEmpty hands ComparableArrayList an empty ChoiceList
 * when it needs a new list of the same type.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import app.feed.ComparableArrayList;
import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ChoiceList extends ComparableArrayList<Exhibitor> {
    public ChoiceList(final JSONArray post) {

        Intrinsics.checkNotNullParameter(post, "post");
        int count = post.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(post, i);
                // Throws if getObjectAt yields null for an element, so one bad entry fails the
                // whole list.
                Intrinsics.checkNotNull(json);
                Exhibitor item = new Exhibitor(json);
                add(item);
            }
        }

        // Sorting happens once, after all elements are added.
        Collections.sort(this);
    }

    public ChoiceList(final Collection<Exhibitor> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
        // The collection's order is discarded here; the list always starts sorted.
        Collections.sort(this);
    }


    /**
     * Returns the first exhibitor in sorted order whose identity equals the argument, or null on
     * no match or an empty list.
     */
    public final Exhibitor findById(final String string) {
        Intrinsics.checkNotNullParameter(string, "itemId");
        Iterator<Exhibitor> iterator = iterator();
        Exhibitor exhibitor;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            exhibitor = iterator.next();
        } while (!Intrinsics.areEqual(exhibitor.getIdentity(), string));
        return exhibitor;
    }

    @Override
    public ComparableArrayList<Exhibitor> copyEmpty() {
        return new ChoiceList();
    }

    public ChoiceList(){
        super();
    }
}
