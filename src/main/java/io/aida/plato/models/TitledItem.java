/*
 * Wraps a JSON object with an optional title and keeps the raw JSON in JsonModel. Its natural
 * ordering treats every pair of items as equal.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class TitledItem extends JsonModel implements Comparable<TitledItem> {

    @Nullable
    private final String title;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    public TitledItem(@NotNull JSONObject json) {
        super(json.toString());
        Intrinsics.checkNotNullParameter(json, "json");
        JsonHelper helper = JsonHelper.INSTANCE;
        // The title stays null when the "title" key yields nothing, unlike the models here that
        // fall back to empty strings.
        this.title = helper.getStringOrNull(json, "title");
        helper.getStringOrNull(json, "id");
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Override
    public int compareTo(@NotNull TitledItem another) {
        Intrinsics.checkNotNullParameter(another, "another");
        return 0;
    }

    static {
        new Companion((DefaultConstructorMarker) null);
    }
}
