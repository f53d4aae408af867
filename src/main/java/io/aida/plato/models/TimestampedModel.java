/*
 * Base for JSON models that carry a selection flag and an optional timestamp, with subclasses
 * supplying the text to display.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;

public abstract class TimestampedModel extends JsonModel {
    private boolean selected;
    /**
     * -1 marks that no timestamp is set; getTimestamp maps it to null, so setTimestamp(-1) also
     * reads back as null.
     */
    private long timestamp = -1L;

    public final Long getTimestamp() {
        return this.timestamp != -1L ? this.timestamp : null;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public abstract String getDisplayText();

    public final void setTimestamp(long value) {
        this.timestamp = value;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public TimestampedModel(String json) {
        super(json);
        Intrinsics.checkNotNullParameter(json, "json");
    }
}
