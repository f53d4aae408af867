/*
 * Builds a list of Label objects from a JSON array, one per element, keeping array order with no
 * sorting; the named helpers delegate to ArrayList.
 */
package io.aida.plato.models;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PostList8 extends ArrayList<Label> {

    public PostList8(final JSONArray postsArray) {
        super();
        Intrinsics.checkNotNullParameter(postsArray, "post");

        for (int i = 0, len = postsArray.length(); i < len; i++) {
            JSONObject jo = JsonHelper.INSTANCE.getObjectAt(postsArray, i);
            // Any element that getObjectAt returns as null stops construction with an exception.
            Intrinsics.checkNotNull(jo);
            add(new Label(jo));
        }
    }

    /**
     * Matching here and in the other helpers goes by Label.equals.
     */
    public boolean containsPost(final Label post) {
        return super.contains(post);
    }

    public int indexOfPost(final Label post) {
        return super.indexOf(post);
    }

    public int lastIndexOfPost(final Label post) {
        return super.lastIndexOf(post);
    }

    public boolean removePost(final Label parkingPlace) {
        return super.remove(parkingPlace);
    }

    public int count() {
        return super.size();
    }
}
