/*
 * Holds Language entries parsed in order from a JSON array, or starts empty. The Object-typed
 * contains, indexOf, lastIndexOf and remove return false or -1 for non-Language arguments.
 * Otherwise they forward to typed helpers that call ArrayList.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

import app.json.JsonHelper;
import app.json.Json;
import org.json.JSONArray;
import org.json.JSONObject;

public final class LanguageList extends ArrayList<Language> {
    public LanguageList() {

    }


    public LanguageList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post,"post");
        int len = post.length();
        // The loop runs only for a non-empty array. A null from getObjectAt throws at
        // checkNotNull, aborting construction.
        if (len > 0) {
            int i = 0;
            do {
                int next;
                next = i + 1;
                JSONObject json = Json.INSTANCE.getObjectAt(post,i);
                Intrinsics.checkNotNull(json);
                add(new Language(json));
                i = next;
            } while (i < len);
        }

    }

    public boolean containsLanguage(Language language) {
        return super.contains(language);
    }

    public boolean contains(Object obj) {
        if (obj instanceof Language) {
            return containsLanguage((Language)obj);
        } else {
            return false;
        }
    }

    public int count() {
        return super.size();
    }

    public int indexOfLanguage(Language language) {
        return super.indexOf(language);
    }

    public int indexOf(Object obj) {
        if (obj instanceof Language) {
            return indexOfLanguage((Language)obj);
        } else {
            return -1;
        }
    }

    public int lastIndexOfLanguage(Language language) {
        return super.lastIndexOf(language);
    }

    public int lastIndexOf(Object obj) {
        if (obj instanceof Language) {
            return lastIndexOfLanguage((Language)obj);
        } else {
            return -1;
        }
    }

    public boolean removeLanguage(Language language) {
        return super.remove(language);
    }

    /**
     * Only remove(Object) is overridden; positional remove(int) still goes straight to ArrayList.
     */
    public boolean remove(Object obj) {
        if (obj instanceof Language) {
            return removeLanguage((Language)obj);
        } else {
            return false;
        }
    }

    /**
     * size delegates to count, which uses super.size(); count must not call size or the two would
     * recurse forever.
     */
    public int size() {
        return count();
    }
}
