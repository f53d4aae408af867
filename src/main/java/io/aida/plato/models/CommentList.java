/*
 * Collects AlbumSet models from a JSON array in array order. The Object-typed lookup and remove
 * overrides return false or -1 for anything that is not an AlbumSet, null included, and pass the
 * rest to typed overloads backed by ArrayList; size reaches super.size() through getSize.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;

public final class CommentList extends ArrayList<AlbumSet> {
    public CommentList() {
    }

    public boolean contains(AlbumSet albumSet) {
        return super.contains((Object) albumSet);
    }

    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof AlbumSet)) {
            return false;
        }
        return contains((AlbumSet) o);
    }

    public int getSize() {
        return super.size();
    }

    public int indexOf(AlbumSet albumSet) {
        return super.indexOf((Object) albumSet);
    }

    public int lastIndexOf(AlbumSet albumSet) {
        return super.lastIndexOf((Object) albumSet);
    }

    @Override
    public final int indexOf(Object o) {
        if (!(o instanceof AlbumSet)) {
            return -1;
        }
        return indexOf((AlbumSet) o);
    }

    public boolean remove(AlbumSet albumSet) {
        return super.remove((Object) albumSet);
    }

    @Override
    public final int lastIndexOf(Object o) {
        if (!(o instanceof AlbumSet)) {
            return -1;
        }
        return lastIndexOf((AlbumSet) o);
    }

    @Override
    public final boolean remove(Object o) {
        if (!(o instanceof AlbumSet)) {
            return false;
        }
        return remove((AlbumSet) o);
    }

    @Override
    public final int size() {
        return getSize();
    }

    /**
     * Only a one-element list yields its element; zero or several give null.
     */
    public final AlbumSet getSingle() {
        if (size() == 1) {
            return get(0);
        }
        return null;
    }

    /**
     * Each array entry must be a JSON object: one that getObjectAt returns as null makes
     * checkNotNull throw and aborts the whole build.
     */
    public CommentList(JSONArray post) {
        Intrinsics.checkNotNullParameter(post, "post");
        int length = post.length();
        if (length > 0) {
            int i = 0;
            do {
                // Incrementing first means entry i - 1 is read, so a 3-entry array reads indices
                // 0, 1 and 2.
                i++;
                JsonHelper jsonHelper = JsonHelper.INSTANCE;
                JSONObject objectAt = jsonHelper.getObjectAt(post, i - 1);
                Intrinsics.checkNotNull(objectAt);
                add(new AlbumSet(objectAt));
            } while (i < length);
        }
    }
}
