/*
 * Reads a name/value label from JSON with optional color strings, and supplies a display value
 * that falls back to a localized placeholder.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;
import app.json.JsonHelper;
import app.ui.base.StringResolver;
import app.util.StringUtils;

public final class Label extends JsonModel {

    private final String name;

    private final String value;
    private final String backgroundColor;
    private final String textBackground;

    public Label(@NotNull JSONObject json) {
        super(json.toString());
        this.name = JsonHelper.INSTANCE.getStringOrNull(json, "name");
        this.value = JsonHelper.INSTANCE.getStringOrNull(json, "value");
        // Both color fields fall back to an empty string when their keys are missing.
        this.backgroundColor = JsonHelper.INSTANCE.getStringOr(json, "background_color", "");
        this.textBackground = JsonHelper.INSTANCE.getStringOr(json, "text_background", "");
    }

    @NotNull
    public final String getBackgroundColor() {
        return this.backgroundColor;
    }

    public final String getName() {
        return this.name;
    }

    @NotNull
    public final String getTextBackground() {
        return this.textBackground;
    }

    @NotNull
    public final String getDisplayValue(@NotNull StringResolver localiser) {
        String iRet;
        // When StringUtils.isEmpty flags the value, the text resolved for job.labels.no_data is
        // shown instead; a value of "5" passes through unchanged.
        if (StringUtils.isEmpty(this.value)) {
            iRet = localiser.getString("job.labels.no_data");
        } else {
            iRet = this.value;
            Intrinsics.checkNotNull(iRet);
        }

        return iRet;
    }
}
