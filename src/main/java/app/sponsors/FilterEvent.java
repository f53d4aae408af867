package app.sponsors;

import io.aida.plato.models.CategoryList2;

/**
 * Posted by FilterFragment when the user applies a category selection (written here: the class
 * was missing; SponsorsFragment.onEvent reads getFilteredCategories()).
 */
public final class FilterEvent {
    private final CategoryList2 filteredCategories;

    public FilterEvent(CategoryList2 filteredCategories) {
        this.filteredCategories = filteredCategories;
    }

    public CategoryList2 getFilteredCategories() {
        return filteredCategories;
    }
}
