package io.aida.plato.models;

/**
 * A TimestampedModel under the name some models extend: JSON text plus a display text.
 */
public abstract class IdentifiedModel extends TimestampedModel {
    public IdentifiedModel(String json) {
        super(json);
    }
}
