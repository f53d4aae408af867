/*
 * Keeps polls in a ComparableArrayList. A list built from a collection or a JSON array is sorted
 * by Poll's natural order; the no-argument constructor starts empty. Callers can replace or insert
 * single polls by identity. copyEmpty returns a new, empty PollList.
 */
package io.aida.plato.models;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import app.feed.ComparableArrayList;
import json.JsonHelper;

public final class PollList extends ComparableArrayList<Poll> {
    public PollList() {
    }

    public PollList(Collection<Poll> collection) {
        super(collection);
        Collections.sort(this);
    }

    @Override
    public ComparableArrayList<Poll> copyEmpty() {
        return new PollList();
    }

    // Replaces the poll with the same identity, or inserts it at the top; returns the replaced index, or -1 when inserted
    public final int upsert(Poll poll) {
        Iterator<Poll> it = iterator();
        int i = 0;
        while (true) {
            if (!it.hasNext()) {
                i = -1;
                break;
            } else if (Objects.equals(it.next().getIdentity(), poll.getIdentity())) {
                break;
            } else {
                i++;
            }
        }
        // With identities [a, b, c], upserting b replaces index 1 and returns 1, while upserting d
        // puts it at index 0 and returns -1. Neither case re-sorts the list.
        if (i != -1) {
            set(i, poll);
        } else {
            add(0, poll);
        }
        return i;
    }

    /**
     * Compares itemId with each poll's identity and returns the first match, or null.
     */
    public final Poll findByItemId(String itemId) {
        Iterator<Poll> it = iterator();
        while (it.hasNext()) {
            Poll next = it.next();
            if (Objects.equals(next.getIdentity(), itemId)) {
                return next;
            }
        }
        return null;
    }

    public PollList(JSONArray post) {
        super();
        int length = post.length();
        if (length > 0) {
            int i = 0;
            do {
                int nextIndex = i + 1;
                JSONObject objectAt = JsonHelper.INSTANCE.getObjectAt(post, i);
                // A null element throws NullPointerException and aborts construction.
                Objects.requireNonNull(objectAt);
                add(new Poll(objectAt));
                i = nextIndex;
            } while (i < length);
        }
        Collections.sort(this);
    }
}
