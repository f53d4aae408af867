/*
 * Parses a countdown banner from a JSON object and keeps the raw JSON in the JsonModel base. Three
 * fields are read with fallbacks: missing string keys become empty strings, and a missing
 * countdown becomes the moment the banner is built, so every getter returns a non-null value.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import java.util.Date;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class CountdownBanner extends JsonModel {

    @NotNull
    private final String backgroundUrl;

    @NotNull
    private final Date countdown;

    @NotNull
    private final String countdownColor;

    public CountdownBanner(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        String str = "";
        // The same empty string is the fallback for both the background URL and the countdown
        // colour, so callers test for emptiness rather than null.
        this.backgroundUrl = helper.getStringOr(jsonObject, "background_url", str);
        // The fallback date is taken at construction time, so a banner without a "countdown" key
        // counts down to its own creation time.
        Date defaultDate = new Date();
        this.countdown = helper.getDateTimeOr(jsonObject, "countdown", defaultDate);
        this.countdownColor = helper.getStringOr(jsonObject, "countdown_color", str);
    }

    @NotNull
    public final String getBackgroundUrl() {
        return this.backgroundUrl;
    }

    @NotNull
    public final Date getCountdown() {
        return this.countdown;
    }

    @NotNull
    public final String getCountdownColor() {
        return this.countdownColor;
    }
}
