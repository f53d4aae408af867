/*
 * Parses a JSON array into a list of QuizTopic entries, one per element, in array order. The
 * ArrayList lookups that take an Object (contains, indexOf, lastIndexOf, remove) are overridden to
 * act only on QuizTopic arguments. Each forwards to a typed *Item method that calls the ArrayList
 * version. Any other argument returns false or -1 without reading the list.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import json.JsonHelper;

public final class EntryList extends ArrayList<QuizTopic> {
    public EntryList(JSONArray list) {
        super();
        int length = list.length();
        // The do-while body runs once before its test, so this length check keeps an empty array
        // from reading index 0; an empty array leaves the list empty.
        if (length > 0) {
            int i = 0;
            do {
                int nextIndex = i + 1;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(list, i);
                // A null element at index i throws NullPointerException, which aborts construction
                // instead of skipping that element.
                Objects.requireNonNull(objectAt);
                add(new QuizTopic(objectAt));
                i = nextIndex;
            } while (i < length);
        }
    }

    public boolean containsItem(QuizTopic quizTopic) {
        return super.contains(quizTopic);
    }

    @Override
    public final boolean contains(Object obj) {
        if (obj instanceof QuizTopic) {
            return containsItem((QuizTopic) obj);
        }
        return false;
    }

    /**
     * count calls super.size() rather than size(), because size() is overridden to call count and
     * would otherwise recurse without end.
     */
    public int count() {
        return super.size();
    }

    public int indexOfItem(QuizTopic quizTopic) {
        return super.indexOf(quizTopic);
    }

    public int lastIndexOfItem(QuizTopic quizTopic) {
        return super.lastIndexOf(quizTopic);
    }

    public boolean removeItem(QuizTopic quizTopic) {
        return super.remove(quizTopic);
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof QuizTopic) {
            return indexOfItem((QuizTopic) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof QuizTopic) {
            return lastIndexOfItem((QuizTopic) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        if (obj instanceof QuizTopic) {
            return removeItem((QuizTopic) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        return count();
    }
}
