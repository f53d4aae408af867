/*
 * A ComparableArrayList of Document, built either from an existing collection or from a JSON
 * array. With a JSON array, each element becomes one Document, in array order. copyEmpty builds a
 * new EntryList2 from this list's current elements.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public final class EntryList2 extends ComparableArrayList<Document> {
    public EntryList2(Collection<Document> collection) {
        super(collection);
    }

    @Override
    public ComparableArrayList<Document> copyEmpty() {
        return new EntryList2(this);
    }

    /**
     * When an element gives null from getObjectAt, requireNonNull throws and the constructor fails
     * as a whole.
     */
    public EntryList2(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;

            while(true) {
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(post,i);
                ++i;
                Document document = new Document(Objects.requireNonNull(item));
                this.add(document);
                if (i >= length) {
                    break;
                }
            }
        }

    }

}
