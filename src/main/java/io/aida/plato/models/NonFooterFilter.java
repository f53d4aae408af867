/*
 * Predicate that keeps a SectionGroup only when it is not a footer, used by
 * JobReport.getNonFooterItems.
 */
package io.aida.plato.models;

import kotlin.jvm.internal.Intrinsics;
import app.collection.Predicate;

final class NonFooterFilter extends Predicate<SectionGroup> {
    @Override
    public boolean apply(SectionGroup input) {
        Intrinsics.checkNotNullParameter(input, "input");

        return !input.isFooter();
    }
}
