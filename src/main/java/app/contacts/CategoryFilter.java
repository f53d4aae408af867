/*
 * Predicate for CollectionUtil.select that reads the owning fragment's tag on every apply call and
 * compares each note's category against that value.
 */
package app.contacts;

import app.collection.Predicate;

import io.aida.plato.models.UserNote;

/**
 * Keeps UserNotes whose category matches the fragment's tag.
 */
public final class CategoryFilter extends Predicate<UserNote> {

    final MyContactsFragment fragment;

    CategoryFilter(MyContactsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean apply(UserNote input) {
        return input.getCategory() == MyContactsFragment.getTag(fragment);
    }
}
