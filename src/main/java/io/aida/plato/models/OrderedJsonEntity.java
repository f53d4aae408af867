package io.aida.plato.models;

/**
 * A RankedModel under the name some models extend: ordered by getRank.
 */
public abstract class OrderedJsonEntity<T extends Rankable<T>> extends RankedModel<T> {
    public OrderedJsonEntity(String json) {
        super(json);
    }
}
