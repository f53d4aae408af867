/*
 * Orders Jobs by updated time, newest first.
 */
package io.aida.plato.models;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class DatedItem extends Job {
    public DatedItem(@NotNull JSONObject json) {
        super(json);
    }

    @Override
    public int compareTo(@NotNull Job other) {
        if (Intrinsics.areEqual(this.getUpdatedTime(), other.getUpdatedTime())) {
            return 0;
        } else {
            // Reversed order: if this item was updated at 09:00 and the other at 10:00, it gets 1
            // and sorts after the newer one.
            return this.getUpdatedTime().before(other.getUpdatedTime()) ? 1 : -1;
        }
    }
}
