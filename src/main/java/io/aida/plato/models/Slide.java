/*
 * A presentation slide parsed from JSON and ranked by its "position" value through RankedModel. It
 * exposes text, image and video fields, with title and description defaulting to "" and the rest
 * to null, and tests the optional slide_type against 0 and 1. An "id" is required: construction
 * throws without one.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;

import org.json.JSONObject;

public final class Slide extends RankedModel<Slide> {
    static {
        new Companion(null);
    }

    private final String description;
    private final String imageUrl;
    private final int position;
    /**
     * Null when "slide_type" is absent, in which case neither type check is true.
     */
    private final Integer slideType;
    private final String subtext;
    private final String title;
    private final String videoId;

    /**
     * Returns position, which defaults to 0, so slides without "position" all rank 0 and tie.
     */
    @Override
    public int getRank() {
        return position;
    }

    public final String getDescription() {
        return description;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final String getVideoId() {
        return videoId;
    }

    public final String getSubtext() {
        return subtext;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isSlideTypeOne() {
        // The null check must come first: comparing an Integer with 1 unboxes it, and unboxing
        // null throws NullPointerException.
        return slideType != null && slideType == 1;
    }

    public final boolean isSlideTypeZero() {
        return slideType != null && slideType == 0;
    }

    public Slide(JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");

        this.title = JsonHelper.INSTANCE.getStringOr(json, "title", "");
        JsonHelper.INSTANCE.getEpochDate(json, "time");
        this.position = JsonHelper.INSTANCE.getIntOr(json, "position", 0);
        this.description = JsonHelper.INSTANCE.getStringOr(json, "description", "");
        this.slideType = JsonHelper.INSTANCE.getIntOrNull(json, "slide_type");
        this.imageUrl = JsonHelper.INSTANCE.getStringOrNull(json, "image_url");
        JsonHelper.INSTANCE.getStringOrNull(json, "video_url");
        String id = JsonHelper.INSTANCE.getStringOrNull(json, "id");
        Intrinsics.checkNotNull(id);
        this.videoId = JsonHelper.INSTANCE.getStringOrNull(json, "video_id");
        this.subtext = JsonHelper.INSTANCE.getStringOrNull(json, "subtext");
    }

    /**
     * Carries no members besides its constructors; the static block above creates one instance and
     * discards it.
     */
    public static final class Companion {
        private Companion() {
        }

        // Used by the static initializer to create the companion instance
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
