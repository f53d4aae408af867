/*
 * Builds a list of ContentSection objects from a JSON array and sorts it by the sections' own
 * ordering. The Object-typed contains, indexOf, lastIndexOf and remove reject anything that is not
 * a ContentSection with false or -1. Otherwise they delegate to typed methods backed by ArrayList.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList extends ArrayList<ContentSection> {
    public SectionList(JSONArray sections) {
        super();
        Intrinsics.checkNotNullParameter(sections, "sections");
        final int count = sections.length();
        if (count > 0) {
            int i = 0;
            do {
                int next = i + 1;
                // Each element must be a JSON object. A null from getObjectAt throws, and no list
                // is built.
                final JSONObject current = JsonHelper.INSTANCE.getObjectAt(sections, i);
                Intrinsics.checkNotNull(current);
                this.add(new ContentSection(current));
                if (next >= count) {
                    break;
                }
                i = next;
            } while (true);
        }
        // Sorting happens once, after all sections are added, so elements added later are not
        // re-sorted. Collections.sort is stable and keeps equal sections in their array order.
        Collections.sort(this);
    }

    public final boolean contains(final Object obj) {
        if (!(obj instanceof ContentSection)) {
            return false;
        }
        return this.containsSection((ContentSection) obj);
    }

    public boolean containsSection(final ContentSection contentSection) {
        return super.contains(contentSection);
    }

    /**
     * Calls super.size(), since size() delegates here.
     */
    public int getSectionCount() {
        return super.size();
    }

    public final int indexOf(final Object obj) {
        if (!(obj instanceof ContentSection)) {
            return -1;
        }
        return this.indexOfSection((ContentSection) obj);
    }

    public int indexOfSection(final ContentSection contentSection) {
        return super.indexOf(contentSection);
    }

    public final int lastIndexOf(final Object obj) {
        if (!(obj instanceof ContentSection)) {
            return -1;
        }
        return this.lastIndexOfSection((ContentSection) obj);
    }

    public int lastIndexOfSection(final ContentSection contentSection) {
        return super.lastIndexOf(contentSection);
    }

    public final boolean remove(final Object obj) {
        if (!(obj instanceof ContentSection)) {
            return false;
        }
        return this.removeSection((ContentSection) obj);
    }

    public boolean removeSection(final ContentSection contentSection) {
        return super.remove(contentSection);
    }

    public final int size() {
        return this.getSectionCount();
    }
}
