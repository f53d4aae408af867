/*
 * Keeps Puzzle objects, parsed from a JSON array or copied from a collection, and sorts them by
 * Puzzle's natural order once either constructor has filled the list. findById scans for the first
 * puzzle whose getId equals the given string. copyEmpty supplies an empty CardList so
 * ComparableArrayList can start a new list of this type.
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

public final class CardList extends ComparableArrayList<Puzzle> {
    public CardList(final JSONArray post) {

        Intrinsics.checkNotNullParameter(post, "post");
        int count = post.length();

        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JSONObject json = JsonHelper.INSTANCE.getObjectAt(post, i);
                // A null from getObjectAt makes this throw and aborts the whole parse.
                Intrinsics.checkNotNull(json);
                Puzzle item = new Puzzle(json);
                add(item);
            }
        }

        // Sorts once after every element is in, so the parsing loop does not need to keep order.
        Collections.sort(this);
    }

    public CardList(final Collection<Puzzle> collection) {
        super(collection);
        // The check comes after super(collection) because Java requires the super call first.
        Intrinsics.checkNotNullParameter(collection, "collection");
        Collections.sort(this);
    }


    /**
     * Linear scan over the sorted list, returning the first match, or null when nothing matches or
     * the list is empty.
     */
    public final Puzzle findById(final String string) {
        Intrinsics.checkNotNullParameter(string, "itemId");
        Iterator<Puzzle> iterator = iterator();
        Puzzle exhibitor;
        do {
            if (!iterator.hasNext()) {
                return null;
            }
            exhibitor = iterator.next();
        } while (!Intrinsics.areEqual(exhibitor.getId(), string));
        return exhibitor;
    }

    @Override
    public ComparableArrayList<Puzzle> copyEmpty() {
        return new CardList();
    }

    public CardList(){
        super();
    }
}
