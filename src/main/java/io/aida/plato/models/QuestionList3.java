/*
 * Holds RegistrationField entries parsed from a JSON array and derives three filtered views from
 * them. Each view is a new list in the original order that shares the same field objects.
 * filterAnswerable and filterUnanswered drop certain field kinds and any field whose registration
 * config is not visible, and filterUnanswered drops three further kinds. filterActive instead
 * keeps fields that are both mandatory and visible.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class QuestionList3 extends ArrayList<RegistrationField> {
    public QuestionList3() {
        super();
    }

    public QuestionList3(JSONArray questions) {
        super();
        Intrinsics.checkNotNullParameter(questions, "post");
        int length = questions.length();
        if (length > 0) {
            int i = 0;
            do {
                int _i = i;
                i = _i + 1;

                // A non-object element makes checkNotNull throw and stops construction.
                JSONObject obj = JsonHelper.INSTANCE.getObjectAt(questions, _i);
                Intrinsics.checkNotNull(obj);
                super.add(new RegistrationField(obj));
            } while (i < length);
        }
    }

    public boolean containsQuestion(RegistrationField obj) {
        return super.contains(obj);
    }

    public final boolean contains(Object obj) {
        if (!(obj instanceof RegistrationField)) {
            return false;
        }
        return containsQuestion((RegistrationField) obj);
    }

    public final QuestionList3 filterAnswerable() {
        QuestionList3 questions = new QuestionList3();
        Iterator<RegistrationField> it = this.iterator();

        while (it.hasNext()) {
            RegistrationField item = it.next();

            // Skips image, home location, about and location-id fields, and any field whose
            // registration config is hidden; every other field is added, and the empty branch is
            // the skip case. Example: a list of first name, image and a field with hidden config
            // gives a list holding only first name.
            if (item.isImage() || item.isHomeLocation() || item.isAbout() || item.isLocationIds() ||

                    !item.getRegistrationConfig().isVisible()) {

            } else {
                questions.add(item);
            }
        }

        return questions;
    }

    public final QuestionList3 filterUnanswered() {
        QuestionList3 questions = new QuestionList3();
        Iterator<RegistrationField> it = this.iterator();

        while (it.hasNext()) {
            RegistrationField item = it.next();

            // Uses the same test as filterAnswerable plus first name, last name and date of birth,
            // so its result is always a subset of what filterAnswerable returns. For first name,
            // last name, about and one other visible field, only that other field survives.
            if (item.isImage() || item.isFirstName() || item.isLastName() || item.isDateOfBirth() ||
                    item.isHomeLocation() || item.isAbout() || item.isLocationIds() ||

                    !item.getRegistrationConfig().isVisible()) {

            } else {
                questions.add(item);
            }
        }

        return questions;
    }

    public final QuestionList3 filterActive() {
        QuestionList3 questions = new QuestionList3();
        for (RegistrationField q : this) {
            // Reads isVisible on the field itself, while the other two filters read visibility
            // from getRegistrationConfig().
            if (q.isMandatory() && q.isVisible()) {
                questions.add(q);
            }

        }
        return questions;
    }

    /** The fields themselves, under the name the ticketing forms read them by. */
    public final QuestionList3 getFields() {
        // Returns this same list, not a copy, so any change made through the result changes this
        // list.
        return this;
    }

    public int getCount() {
        return super.size();
    }

    public final int indexOf(Object obj) {
        if (!(obj instanceof RegistrationField)) {
            return -1;
        }
        return indexOfQuestion((RegistrationField) obj);
    }

    public int indexOfQuestion(RegistrationField obj) {
        return super.indexOf(obj);
    }

    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof RegistrationField)) {
            return -1;
        }
        return lastIndexOfQuestion((RegistrationField) obj);
    }

    public int lastIndexOfQuestion(RegistrationField obj) {
        return super.lastIndexOf(obj);
    }

    public boolean removeQuestion(RegistrationField obj) {
        return super.remove(obj);
    }

    public final boolean remove(Object obj) {
        if (!(obj instanceof RegistrationField)) {
            return false;
        }
        return removeQuestion((RegistrationField) obj);
    }

    /**
     * getCount reads super.size, so this override does not call itself.
     */
    public final int size() {
        return getCount();
    }
}
