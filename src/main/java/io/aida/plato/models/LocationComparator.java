/*
 * Orders Attendee elements by full name using Kotlin's compareValues, where a null name sorts
 * before any non-null one.
 */
package io.aida.plato.models;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class LocationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T t1, T t2) {
        return (ComparisonsKt.compareValues(((Attendee) t1).getFullName(), ((Attendee) t2).getFullName()));
    }
}
