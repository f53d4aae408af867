/*
 * Wraps a JSON record whose required "item_id" becomes its display text. Construction throws when
 * that key yields null, because of checkNotNull.
 */
package io.aida.plato.models;

import app.json.JsonHelper;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class UserItem extends IdentifiedModel {

    @NotNull
    private final String itemId;

    public UserItem(@NotNull JSONObject jsonObject) {
        super(jsonObject.toString());
        Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
        JsonHelper helper = JsonHelper.INSTANCE;
        helper.getStringOrNull(jsonObject, "user_id");
        String stringOrNull = helper.getStringOrNull(jsonObject, "item_id");
        Intrinsics.checkNotNull(stringOrNull);
        this.itemId = stringOrNull;
    }

    @Override
    @NotNull
    public String getDisplayText() {
        // The display text is the raw item id string, unchanged.
        return this.itemId;
    }
}
