/*
 * Holds ProfileField2 sections and maps a flat field index onto them. Sections are walked in list
 * order, and each one takes up as many slots as it has fields for the given user. getItemAt
 * returns the field in that slot, getSectionIndexAt returns the position of the section that holds
 * it, and getTotalCount sums the slots. getItemAt sizes sections with getFieldsForUser, while the
 * other two use countFieldsForUser.
 */
package io.aida.plato.models;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import java.util.Collection;
import java.util.Iterator;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

public final class SectionList2 extends ComparableArrayList<ProfileField2> {

    @Override
    @NotNull
    public ComparableArrayList<ProfileField2> copyEmpty() {
        // Returns a fresh empty SectionList2, so operations in the base list that build new lists
        // keep this subtype.
        return new SectionList2();
    }

    /** The groups themselves, under the name the ticketing forms read them by. */
    public final SectionList2 getGroups() {
        return this;
    }

    /**
     * Subtracts each section's size until the remainder fits. With sections of 2 and 3 fields,
     * index 3 skips the first (3 - 0 = 3 is not below 2, so countBefore becomes 2) and lands on
     * field 1 of the second (3 - 2 = 1). Index 5 or more returns null.
     */
    @Nullable
    public final ProfileField getItemAt(int index, @NotNull User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        Iterator<ProfileField2> it = iterator();
        int countBefore = 0;
        while (it.hasNext()) {
            ProfileField2 next = it.next();
            int number = index - countBefore;
            // getFieldsForUser is called up to three times per section, so its result should not
            // change between the calls.
            if (number < next.getFieldsForUser(user).size()) {
                return next.getFieldsForUser(user).get(number);
            }
            countBefore += next.getFieldsForUser(user).size();
        }
        return null;
    }

    @NotNull
    public final SectionList2 getNonEmptySections() {
        SectionList2 hasItemSections = new SectionList2();
        for (ProfileField2 section : this) {
            // Sections are kept only when their mandatory-field list is non-empty, so a section
            // with only optional fields is left out. The result is a new list, and this one is
            // unchanged.
            if (section.getMandatoryFields().size() > 0) {
                hasItemSections.add(section);
            }
        }
        return hasItemSections;
    }

    /**
     * Uses the same walk as getItemAt but returns the section's position. With counts 2 and 3,
     * index 3 gives 1 and index 1 gives 0. An index at or beyond the total gives -1.
     */
    public final int getSectionIndexAt(int index, @NotNull User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        int totalSoFar = 0;
        int sectionIndex = 0;
        Iterator<ProfileField2> iterator = iterator();
        while (iterator.hasNext()) {
            ProfileField2 it = iterator.next();
            if (index - totalSoFar < it.countFieldsForUser(user)) {
                return sectionIndex;
            }
            totalSoFar += it.countFieldsForUser(user);
            sectionIndex++;
        }
        return -1;
    }

    public final int getTotalCount(@NotNull User2 user) {
        Intrinsics.checkNotNullParameter(user, "user");
        int sum = 0;
        Iterator<ProfileField2> iterator = iterator();
        while (iterator.hasNext()) {
            // The sum is the total number of slots across all sections for this user. It is 0 for
            // an empty list.
            sum += iterator.next().countFieldsForUser(user);
        }
        return sum;
    }

    public SectionList2() {
    }

    public SectionList2(@NotNull Collection<ProfileField2> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    /**
     * Adds one ProfileField2 per array element, in array order. An element for which getObjectAt
     * yields null makes checkNotNull throw.
     */
    public SectionList2(@NotNull JSONArray post) {
        this();
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        // The length check keeps the do-while loop from reading index 0 of an empty array.
        if (length > 0) {
            int i = 0;
            do {
                int current = i;
                i++;
                JSONObject sectionObject = JsonHelper.INSTANCE.getObjectAt(post, current);
                Intrinsics.checkNotNull(sectionObject);
                add(new ProfileField2(sectionObject));
            } while (i < length);
        }
    }
}
