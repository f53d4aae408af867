/*
 * Orders objects by organisation name using Kotlin's compareValues, which ranks a null name first.
 * Each argument is cast to Organisation, so the comparator only works on lists of organisations.
 */
package io.aida.plato.activities.ticket_master;

import io.aida.plato.models.Organisation;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class OrganisationComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T first, T second) {
        return ComparisonsKt.compareValues(((Organisation)first).getName(), ((Organisation)second).getName());
    }
}
