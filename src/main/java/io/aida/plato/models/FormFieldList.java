/*
 * FormFieldList parses a JSON array of form field objects into FormField entries, in array order.
 * The Object-typed contains, indexOf, lastIndexOf and remove accept only FormField arguments and
 * delegate to typed helpers that call the ArrayList versions, while size routes through count.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FormFieldList extends ArrayList<FormField> {
    public FormFieldList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int i = 0;
        int length = post.length();
        // The length check keeps the do-while from running on an empty array; a null element
        // object makes checkNotNull throw and aborts the list.
        if (length > 0) {
            do {
                int next = i + 1;
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(obj);
                add(new FormField(obj));
                i = next;
            } while (i < length);
        }
    }

    public boolean containsFormField(FormField formField) {
        return super.contains(formField);
    }

    @Override
    public final boolean contains(Object o) {
        // Non-FormField arguments, null included, return false without a search.
        if (!(o instanceof FormField)) {
            return false;
        }
        return containsFormField((FormField) o);
    }

    public int count() {
        return super.size();
    }

    public int indexOfFormField(FormField formField) {
        return super.indexOf(formField);
    }

    public int lastIndexOfFormField(FormField formField) {
        return super.lastIndexOf(formField);
    }

    public boolean removeFormField(FormField formField) {
        return super.remove(formField);
    }

    @Override
    public final int indexOf(Object o) {
        // Anything that is not a FormField reports -1, meaning not found.
        if (!(o instanceof FormField)) {
            return -1;
        }
        return indexOfFormField((FormField) o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof FormField)) {
            return -1;
        }
        return lastIndexOfFormField((FormField) o);
    }

    @Override
    public final boolean remove(Object o) {
        if (!(o instanceof FormField)) {
            return false;
        }
        return removeFormField((FormField) o);
    }

    @Override
    public final int size() {
        return count();
    }
}
