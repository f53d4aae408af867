/*
 * Holds networks parsed from a JSON array or copied from a collection, and matches them by id
 * rather than by equality for lookup, replacement and timestamp reads. The demo and non-demo views
 * and copy each return a new list and leave this one unchanged, while replaceOrganisation edits it
 * in place. The Object overloads of contains, indexOf, lastIndexOf and remove answer false or -1
 * for non-networks and otherwise delegate to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import app.collection.CollectionUtil;
import app.collection.Predicate;
import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class OrganisationList extends ArrayList<Network> {

    public boolean containsOrganisation(Network element) {
        return super.contains(element);
    }

    @Override
    public final boolean contains(Object element) {
        return !(element instanceof Network) ? false : containsOrganisation((Network) element);
    }

    /**
     * Returns the timestamp of the first network with a matching id. A match with a null timestamp
     * fails checkNotNull, and no match at all throws a RuntimeException, so hasOrganisation can be
     * checked first to avoid the throw.
     */
    public final long getOrganisationValue(Network organisation) {
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        for (Network it : this) {
            if (Intrinsics.areEqual(it.getId(), organisation.getId())) {
                Long value = it.getTimestamp();
                Intrinsics.checkNotNull(value);
                return value;
            }
        }
        throw new RuntimeException("Very bad!");
    }

    /**
     * Builds a new list from the networks for which isDemo is true.
     */
    public final OrganisationList getDemoOrganisations() {
        List<Network> list = CollectionUtil.select(this, new Predicate<Network>() {
            @Override
            public boolean apply(Network input) {
                Intrinsics.checkNotNullParameter(input, "input");
                return input.isDemo();
            }
        });
        return new OrganisationList(list);
    }

    /**
     * This is the complement of the demo list: together the two views hold every network exactly
     * once.
     */
    public final OrganisationList getNonDemoOrganisations() {
        List<Network> list = CollectionUtil.select(this, new Predicate<Network>() {
            @Override
            public boolean apply(Network input) {
                Intrinsics.checkNotNullParameter(input, "input");
                return !input.isDemo();
            }
        });
        return new OrganisationList(list);
    }

    /**
     * Compares ids, so a different instance with the same id counts as present. contains, by
     * contrast, uses ArrayList equality.
     */
    public final boolean hasOrganisation(Network organisation) {
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        Iterator<Network> iterator = iterator();
        while (iterator.hasNext()) {
            if (Intrinsics.areEqual(iterator.next().getId(), organisation.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a shallow copy: the new list holds the same network objects.
     */
    public final OrganisationList copy() {
        OrganisationList copy = new OrganisationList();
        copy.addAll(this);
        return copy;
    }

    public int getSize() {
        return super.size();
    }

    @Override
    public final int indexOf(Object element) {
        return !(element instanceof Network) ? -1 : indexOfOrganisation((Network) element);
    }

    public int indexOfOrganisation(Network element) {
        return super.indexOf(element);
    }

    public int lastIndexOfOrganisation(Network element) {
        return super.lastIndexOf(element);
    }

    @Override
    public final int lastIndexOf(Object element) {
        return !(element instanceof Network) ? -1 : lastIndexOfOrganisation((Network) element);
    }

    public boolean removeOrganisation(Network element) {
        return super.remove(element);
    }

    // Replaces the first organisation with the same id, if there is one.
    public final void replaceOrganisation(Network organisation) {
        Intrinsics.checkNotNullParameter(organisation, "organisation");
        int size = size();
        int idx = -1;
        for (int index = 0; index < size; index++) {
            if (Intrinsics.areEqual(get(index).getId(), organisation.getId())) {
                idx = index;
                break;
            }
        }
        // When no id matches, the list stays as it was and nothing is added.
        if (idx != -1) {
            set(idx, organisation);
        }
    }

    @Override
    public final int size() {
        return getSize();
    }

    @Override
    public final boolean remove(Object element) {
        return !(element instanceof Network) ? false : removeOrganisation((Network) element);
    }

    public OrganisationList(Collection<Network> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    public OrganisationList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // An empty array returns early, and a null object at any index makes checkNotNull throw.
        if (length <= 0) {
            return;
        }
        int index = 0;
        do {
            int current = index++;
            JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, current);
            Intrinsics.checkNotNull(jsonObject);
            add(new Network(jsonObject));
        } while (index < length);
    }

    public OrganisationList() {}
}
