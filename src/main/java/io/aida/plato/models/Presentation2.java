/*
 * Builds a ranked presentation from JSON. Title and description default to empty strings, cover
 * and slides are built from empty arrays when their keys are missing, and the author is optional.
 * The position key becomes the rank that RankedModel reads through getRank, defaulting to 0.
 */
package io.aida.plato.models;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import json.JsonHelper;

public final class Presentation2 extends RankedModel<Presentation2> {
    static {
        new Companion(null);
    }

    public Presentation2(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        this.title = helper.getStringOr(json, "title", "");
        this.description = helper.getStringOr(json, "description", "");
        JSONArray _cover = helper.getArrayOrEmpty(json, "cover");
        this.cover = new TagList2(_cover);
        // The user object is looked up twice, once to test it and once to build it; a missing user
        // leaves the field null.
        this.user = helper.getObjectOrNull(json, "user") == null ? null : new User2(helper.getObjectOrNull(json, "user"));

        helper.getEpochDate(json, "time");
        // With no position key the rank is 0, so every presentation lacking that key shares rank
        // 0.
        postRank = helper.getIntOr(json, "position", 0);
        JSONArray slidesArray = helper.getArrayOrEmpty(json, "slides");
        this.slides = new SlideList(slidesArray);

        String id = helper.getStringOrNull(json, "id");
        // id must be present or checkNotNull throws; the time value above is parsed but not
        // stored.
        Intrinsics.checkNotNull(id);
    }

    private final User2 user;
    private final SlideList slides;
    private final TagList2 cover;
    private final String description;
    private final int postRank;
    private final String title;

    public final TagList2 getCover() {
        return cover;
    }

    @Override
    public int getRank() {
        return postRank;
    }

    public final User2 getUser() {
        return user;
    }

    public final String getDescription() {
        return description;
    }

    public final int getSlideCount() {
        return slides.size();
    }

    public final SlideList getSlides() {
        return slides;
    }

    /**
     * True only when cover is non-null and its items list is non-empty.
     */
    public final boolean hasCover() {
        TagList2 _cover = cover;
        return (_cover != null) && (_cover.getItems().size() > 0);
    }

    public final String getTitle() {
        return title;
    }


    /**
     * Has no members; the static initializer creates one instance and does not keep it.
     */
    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
