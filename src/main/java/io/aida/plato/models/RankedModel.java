/*
 * Orders JSON-backed models by rank. compareTo returns this rank minus the other rank, so rank 2
 * against rank 5 gives -3 and rank 2 sorts first.
 */
package io.aida.plato.models;

public abstract class RankedModel<T extends Rankable<T>> extends JsonModel implements Rankable<T> {
    @Override
    public int compareTo(T other) {
        return this.getRank() - other.getRank();
    }

    public RankedModel(String json) {
        super(json);
    }
}
