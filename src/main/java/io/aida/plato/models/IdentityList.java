/*
 * Holds surveys kept sorted by their natural order after either parsing constructor, looks one up
 * by its identity string, and gathers the audio URLs of all of them into one list. Copies made
 * through copyEmpty go through the collection constructor and so are sorted again.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.feed.ComparableArrayList;
import app.json.JsonHelper;
import kotlin.collections.CollectionsKt;

public final class IdentityList extends ComparableArrayList<Survey> {
    public IdentityList() {
    }

    public IdentityList(@NotNull JSONArray post) {
        super();

        int size = post.length();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                JSONObject jsonObject = JsonHelper.INSTANCE.getObjectAt(post, i);
                Intrinsics.checkNotNull(jsonObject);
                add(new Survey(jsonObject));
            }
        }

        Collections.sort(this);
    }

    public IdentityList(@NotNull Collection<Survey> collection) {
        super(collection);

        Collections.sort(this);
    }

    public final Survey findByIdentity(@NotNull String itemId) {
        for (Object anItem : this) {
            Survey item = (Survey) anItem;
            String curr_iden = item.getIdentity();
            // Null-safe comparison; the first survey in sorted order with that identity wins, and
            // null comes back when none matches.
            if (Intrinsics.areEqual(curr_iden, itemId)) {
                return item;
            }
        }

        return null;
    }

    public final List<String> flatten() {
        List<String> toRet = new ArrayList<>();

        for (Object obj : this) {
            Survey iter = (Survey) obj;
            // URLs are appended survey by survey, so duplicates across surveys are kept.
            CollectionsKt.addAll(toRet, iter.getAudioUrls());
        }

        return toRet;
    }

    @Override
    @NotNull
    public ComparableArrayList<Survey> copyEmpty() {
        return new IdentityList(this);
    }
}
