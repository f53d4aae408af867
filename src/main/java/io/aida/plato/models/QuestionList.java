/*
 * Keeps questions parsed from a JSON array, sorted by their natural order once after loading, and
 * merges single updates through addOrReplace. A hidden question is shown only to the user whose id
 * equals its author's id. addOrReplace and getVisibleFor apply that same rule, and with a null
 * current user the compared id is null. Typed contains, indexOf, lastIndexOf and remove(Object)
 * return false or -1 for non-Question arguments.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionList extends ArrayList<Question> {
    // Returns true only when the question was newly inserted at the top
    public boolean addOrReplace(Question question, User2 currentUser) {
        boolean added = false;
        Intrinsics.checkNotNullParameter(question, "question");
        Iterator iterator = ((Iterable) this).iterator();

        // Finds the first question with an equal identity; index ends at -1 when none matches.
        int index = 0;
        while (true) {
            if (!iterator.hasNext()) {
                index = -1;
                break;
            }
            Object item = iterator.next();
            if (Intrinsics.areEqual(((Question) item).getIdentity(), question.getIdentity())) {
                break;
            }
            index++;
        }

        if (index != -1) {
            if (question.isHidden()) {
                String userId;
                if (currentUser == null) {
                    userId = null;
                } else {
                    userId = currentUser.getId();
                }

                // A hidden update not authored by the current user removes the existing entry and
                // returns false, so other viewers lose the question instead of seeing it replaced.
                if (!Intrinsics.areEqual(question.getUser().getId(), userId)) {
                    // index is an int, so this calls ArrayList.remove(int) by position, not the
                    // Object overload defined below.
                    this.remove(index);
                    return added;
                }
            }

            // Replacement keeps the position, and the list is not re-sorted afterwards.
            this.set(index, question);
        } else if (!question.isHidden()) {
            // New visible questions go to index 0 regardless of the sort order set at load time.
            this.add(0, question);
            added = true;
        }

        return added;
    }

    public QuestionList() {
    }

    public QuestionList(JSONArray list) {
        Intrinsics.checkNotNullParameter(list, "post");
        int length = list.length();
        if (length > 0) {
            int next = 0;

            do {
                int index = next++;
                JSONObject item = JsonHelper.INSTANCE.getObjectAt(list, index);
                Intrinsics.checkNotNull(item);
                this.add(new Question(item));
            } while (next < length);
        }

        // Sorting relies on Question being Comparable; otherwise Collections.sort throws
        // ClassCastException.
        Collections.sort((List) this);
    }

    public final QuestionList getVisibleFor(User2 currentUser) {
        Iterable questions = (Iterable) this;
        Collection visibleQuestions = (Collection) (new ArrayList());
        Iterator iterator = questions.iterator();

        while (iterator.hasNext()) {
            Object item = iterator.next();
            Question question = (Question) item;
            boolean visible = true;
            if (question.isHidden()) {
                String userId;
                if (currentUser == null) {
                    userId = null;
                } else {
                    userId = currentUser.getId();
                }

                // When currentUser is null and the author id is also null, areEqual holds and the
                // hidden question stays visible.
                if (!Intrinsics.areEqual(question.getUser().getId(), userId)) {
                    visible = false;
                }
            }

            if (visible) {
                visibleQuestions.add(item);
            }
        }

        List visibleList = (List) visibleQuestions;
        // The Collection constructor copies without sorting, so the filtered list keeps the
        // current order.
        return new QuestionList(visibleList);
    }

    public boolean containsExact(Question question) {
        return super.contains(question);
    }

    public int getCount() {
        return super.size();
    }

    public int indexOfExact(Question question) {
        return super.indexOf(question);
    }

    public int lastIndexOfExact(Question question) {
        return super.lastIndexOf(question);
    }

    public boolean removeExact(Question question) {
        return super.remove(question);
    }

    public QuestionList(Collection<Question> collection) {
        super(collection);
        Intrinsics.checkNotNullParameter(collection, "collection");
    }

    public final boolean contains(Object element) {
        return element instanceof Question ? this.containsExact((Question) element) : false;
    }

    public final int indexOf(Object element) {
        return element instanceof Question ? this.indexOfExact((Question) element) : -1;
    }

    public final int lastIndexOf(Object element) {
        return element instanceof Question ? this.lastIndexOfExact((Question) element) : -1;
    }

    public final boolean remove(Object element) {
        return element instanceof Question ? this.removeExact((Question) element) : false;
    }

    public final int size() {
        return this.getCount();
    }
}
