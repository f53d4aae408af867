/*
 * Parses a video record, keeping its id and its cloudflare_video_id value, each falling back to an
 * empty string when the key is missing, along with the raw JSON in JsonModel.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class Video2 extends JsonModel {

    @NotNull
    private final String videoId;

    @NotNull
    private final String cloudflareVideoId;

    public Video2(@NotNull JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        this.videoId = helper.getStringOr(json, "id", "");
        helper.getStringOr(json, "title", "");
        // An empty string here means the record had no such key, so callers should test for
        // emptiness rather than null.
        this.cloudflareVideoId = helper.getStringOr(json, "cloudflare_video_id", "");
        helper.getIntOr(json, "duration", -1);
    }

    @NotNull
    public final String getCloudflareVideoId() {
        return this.cloudflareVideoId;
    }

    @NotNull
    public final String getId() {
        return this.videoId;
    }
}
