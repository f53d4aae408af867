/*
 * Builds a list of Album objects from a JSON array, one per element in array order, and adds named
 * aliases for the usual ArrayList lookup and removal calls.
 */
package io.aida.plato.models;

import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Albums are sorted once at construction by Album's natural order. Items added afterwards are
 * not re-sorted.
 */
public final class AlbumList extends ArrayList<Album> {

    public AlbumList(final JSONArray albums) {
        super();
        Intrinsics.checkNotNullParameter(albums, "albums");

        for (int i = 0, len = albums.length(); i < len; i++) {
            final JSONObject jo = JsonHelper.INSTANCE.getObjectAt(albums, i);
            // If getObjectAt gives null for any index, construction stops with an exception, so
            // every element must be readable as an object.
            Intrinsics.checkNotNull(jo);
            add(new Album(jo));
        }

        Collections.sort(this);
    }

    /**
     * This method and the three below delegate to ArrayList, so matching goes by Album.equals;
     * count simply returns size().
     */
    public boolean containsAlbum(final Album album) {
        return super.contains(album);
    }

    public int indexOfAlbum(final Album album) {
        return super.indexOf(album);
    }

    public int lastIndexOfAlbum(final Album album) {
        return super.lastIndexOf(album);
    }

    public boolean removeAlbum(final Album album) {
        return super.remove(album);
    }

    public int count() {
        return super.size();
    }
}
