/*
 * Carries a required item string and a required type string; both are checked non-null in the
 * constructor, and with no setters they stay as constructed.
 */
package app.likes;

import kotlin.jvm.internal.Intrinsics;

public final class ItemTypePair {
    private String item;
    private String type;

    public ItemTypePair(String item, String type) {
        Intrinsics.checkNotNullParameter(item, "item");
        Intrinsics.checkNotNullParameter(type, "type");
        this.item = item;
        this.type = type;
    }

    public final String getItem() {
        return this.item;
    }

    public final String getType() {
        return this.type;
    }
}
