/*
 * Wraps only the 'cover' array of a JSON object in a TagList2; a missing array yields an empty
 * list, so getCover never returns null.
 */
package io.aida.plato.models;

import json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONArray;
import org.json.JSONObject;

public final class CoverHolder extends JsonModel {

    private final TagList2 cover;

    public CoverHolder(JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JSONArray coverContent = JsonHelper.INSTANCE.getArrayOrEmpty(jsonObject, "cover");
        cover = new TagList2(coverContent);
    }


    public final TagList2 getCover() {
        return cover;
    }
}
