/*
 * A list of NameResolver items that can be narrowed to those that resolve to text for a given
 * user. The Object-typed contains, indexOf, lastIndexOf and remove reject non-NameResolver
 * arguments with false or -1, then use the ArrayList versions.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import app.util.StringUtils;

public final class UserItemList extends ArrayList<NameResolver> {

    public UserItemList() {
    }

    public boolean containsItem(NameResolver item) {
        return super.contains(item);
    }

    public final boolean contains(Object o) {
        if (!(o instanceof NameResolver)) {
            return false;
        }
        return containsItem((NameResolver) o);
    }

    public int rawSize() {
        return super.size();
    }

    public int rawIndexOf(NameResolver item) {
        return super.indexOf(item);
    }

    public int rawLastIndexOf(NameResolver item) {
        return super.lastIndexOf(item);
    }

    public boolean rawRemove(NameResolver item) {
        return super.remove(item);
    }

    public final int indexOf(Object o) {
        if (!(o instanceof NameResolver)) {
            return -1;
        }
        return rawIndexOf((NameResolver) o);
    }

    /**
     * Keeps, in order, each item whose resolveFor(user) is non-empty per StringUtils.isEmpty, and
     * returns them as a new list, leaving this one unchanged. For example, three items resolving
     * to "A", "" and "B" give a list of the first and third.
     */
    public final UserItemList filterForUser(User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");

        Collection<NameResolver> filtered = new ArrayList<>();

        Iterator<NameResolver> iterator = this.iterator();

        while (iterator.hasNext()) {
            NameResolver item = iterator.next();
            String resolved = item.resolveFor(user);
            if (!StringUtils.isEmpty(resolved)) {
                filtered.add(item);
            }

        }

        return new UserItemList(filtered);
    }

    public final int lastIndexOf(Object o) {
        if (!(o instanceof NameResolver)) {
            return -1;
        }
        return rawLastIndexOf((NameResolver) o);
    }

    public final boolean remove(Object o) {
        if (!(o instanceof NameResolver)) {
            return false;
        }
        return rawRemove((NameResolver) o);
    }

    public final int size() {
        return rawSize();
    }

    public UserItemList(Collection<NameResolver> collection) {
        // The ArrayList constructor copies the elements, so later changes to the passed collection
        // do not affect this list. A null collection fails there, before the not-null check runs.
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }
}
