/*
 * Reads a set of albums from a JSON object, turning its "albums" array into an album list, which
 * can then be searched by id.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

public final class AlbumSet extends JsonModel {
    private final AlbumList albums;

    public AlbumSet(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper jsonHelper = JsonHelper.INSTANCE;
        jsonHelper.getStringOrNull(jsonObject, "identity");
        this.albums = new AlbumList(jsonHelper.getArrayOrEmpty(jsonObject, "albums"));
    }

    /**
     * Searches in list order and returns the first album whose id equals the given one, or null
     * when none matches or the list is empty.
     */
    public final Album findAlbumById(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        for (Album it : this.albums) {
            if (Intrinsics.areEqual(it.getId(), id)) {
                return it;
            }
        }
        return null;
    }

    public final AlbumList getAlbums() {
        return this.albums;
    }
}
