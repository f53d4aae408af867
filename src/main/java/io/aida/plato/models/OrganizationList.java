/*
 * Turns a JSON array of organization objects into an ordered list of Organization, building each
 * one as the array is read. Any element missing org_code, org_id or session therefore stops the
 * whole list from being built. The Object-typed contains, indexOf, lastIndexOf and remove return
 * false or -1 for non-Organization arguments and otherwise forward to typed methods backed by
 * ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class OrganizationList extends ArrayList<Organization> {
    public OrganizationList(JSONArray sections) {
        super();
        Intrinsics.checkNotNullParameter(sections, "sections");
        int length = sections.length();
        // Skips the loop for an empty array; for length 2, _i takes 0 and then 1.
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(sections, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new Organization(obj));
            } while (i < length);
        }
    }

    public OrganizationList() {
        super();
    }

    public boolean containsOrganization(Organization obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof Organization)) {
            return false;
        }
        return containsOrganization((Organization) obj);
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfOrganization(Organization obj) {
        return super.indexOf(obj);
    }

    /**
     * Returns -1 for a null argument as well, since null is not an instance of Organization.
     */
    public final int indexOf(Object obj) {
        if (!(obj instanceof Organization)) {
            return -1;
        }
        return indexOfOrganization((Organization) obj);
    }

    public int lastIndexOfOrganization(Organization obj) {
        return super.lastIndexOf(obj);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof Organization)) {
            return -1;
        }
        return lastIndexOfOrganization((Organization) obj);
    }

    public boolean removeOrganization(Organization obj) {
        return super.remove(obj);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof Organization)) {
            return false;
        }
        return removeOrganization((Organization) obj);
    }

    /**
     * getCount uses super.size, so this override does not recurse.
     */
    public final int size() {
        return getCount();
    }
}
