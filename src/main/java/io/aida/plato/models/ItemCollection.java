/*
 * Holds lessons parsed from a JSON array, sorted once after loading, and searches them by id. The
 * finders for nested entries ask each lesson in list order for the item and return the first
 * non-null answer, or null if no lesson has it.
 */
package io.aida.plato.models;

import java.util.Collections;
import java.util.Iterator;

import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ItemCollection extends ComparableArrayList<Lesson> {

    @Override
    public ComparableArrayList<Lesson> copyEmpty() {
        // Returns a new collection holding every current lesson in its current order, not an empty
        // one.
        ItemCollection copy = new ItemCollection();
        copy.addAll(this);
        return copy;
    }

    public final Lesson findItemById(String itemId) {
        Intrinsics.checkNotNullParameter(itemId, "itemId");
        for (Lesson it : this) {
            if (Intrinsics.areEqual(it.getId(), itemId)) {
                return it;
            }
        }
        return null;
    }

    /**
     * Assessments are found through each lesson's findLessonItem, so an id present in several
     * lessons resolves to the earliest lesson in list order.
     */
    public final Assessment findEntryById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<Lesson> iterator = iterator();
        while (iterator.hasNext()) {
            Assessment it = iterator.next().findLessonItem(id);
            if (it != null) {
                return it;
            }
        }
        return null;
    }

    /**
     * Returns a Presentation found through each lesson's findSurveyItem, and the first hit wins.
     */
    public final Presentation findVariantById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<Lesson> iterator = iterator();
        while (iterator.hasNext()) {
            Presentation it = iterator.next().findSurveyItem(id);
            if (it != null) {
                return it;
            }
        }
        return null;
    }

    public final Survey findOptionById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        Iterator<Lesson> iterator = iterator();
        while (iterator.hasNext()) {
            Survey it = iterator.next().findQuizItem(id);
            if (it != null) {
                return it;
            }
        }
        return null;
    }

    public ItemCollection(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        if (length <= 0) {
            return;
        }
        int index = 0;
        do {
            int current = index++;
            JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, current);
            Intrinsics.checkNotNull(jsonObject);
            add(new Lesson(jsonObject));
        } while (index < length);

        // The sort runs only after the whole array is read. An empty array returns before this and
        // leaves the collection empty.
        Collections.sort(this);
    }

    public ItemCollection() {}
}
