package app.agenda;

import app.collections.j_2;

/**
 * Holds one search text, fixed once the object is constructed.
 */
public final class SearchQuery {

    private final String searchText;

    public SearchQuery(String searchText) {
        j_2.e(searchText, "searchText");
        this.searchText = searchText;
    }

    public final String getSearchText() {
        return this.searchText;
    }

}
