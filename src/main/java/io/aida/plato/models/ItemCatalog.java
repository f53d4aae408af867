/*
 * Holds conversations parsed from a JSON array and drops, at load time, those with at most one
 * user and no exhibitor. Filtering by text and lookup by id each give results without changing the
 * list, and copy makes a shallow copy through the collection constructor. The Object overloads of
 * contains, indexOf, lastIndexOf and remove answer false or -1 for non-conversations without
 * searching.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemCatalog extends ArrayList<Conversation> {

    public boolean containsItem(Conversation element) {
        return super.contains(element);
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof Conversation) ? false : containsItem((Conversation) element);
    }

    /**
     * Keeps list order, and each conversation's matchesFilter decides whether it stays. With no
     * matches the result is an empty catalog, never null.
     */
    public final ItemCatalog filterItems(String filter) {
        Intrinsics.checkNotNullParameter(filter, "filter");
        ItemCatalog result = new ItemCatalog();
        for (Conversation it : this) {
            if (it.matchesFilter(filter)) {
                result.add(it);
            }
        }
        return result;
    }

    /**
     * Returns the first conversation whose id equals itemId, or null when none matches.
     */
    public final Conversation findItemById(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        for (Conversation it : this) {
            if (Intrinsics.areEqual(it.getId(), itemId)) {
                return it;
            }
        }
        return null;
    }

    public int getSize() {
        return super.size();
    }

    public int indexOfItem(Conversation element) {
        return super.indexOf(element);
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof Conversation) ? -1 : indexOfItem((Conversation) element);
    }

    public int lastIndexOfItem(Conversation element) {
        return super.lastIndexOf(element);
    }

    public final ItemCatalog copy() {
        return new ItemCatalog(this);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof Conversation) ? -1 : lastIndexOfItem((Conversation) element);
    }

    public boolean removeItem(Conversation element) {
        return super.remove(element);
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof Conversation) ? false : removeItem((Conversation) element);
    }

    @Override
    public final int size() {
        return getSize();
    }

    public ItemCatalog(Collection<Conversation> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    // Keeps only conversations with more than one user or with an exhibitor.
    public ItemCatalog(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // An empty array returns early with an empty catalog, and a null object at any index makes
        // checkNotNull throw.
        if (length <= 0) {
            return;
        }
        int index = 0;
        do {
            int current = index++;
            JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, current);
            Intrinsics.checkNotNull(jsonObject);
            Conversation conversation = new Conversation(jsonObject);
            // Example: a conversation with one user and no exhibitor is skipped, while one with a
            // single user and an exhibitor is kept.
            if (conversation.getUsers().size() > 1 || conversation.getExhibitor() != null) {
                add(conversation);
            }
        } while (index < length);
    }

    public ItemCatalog() {}
}
