/*
 * Adds an integer rank to Comparable, so RankedModel can order its implementers by that rank.
 */
package io.aida.plato.models;

public interface Rankable<T> extends Comparable<T> {
    int getRank();
}
