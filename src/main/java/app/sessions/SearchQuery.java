/*
 * Immutable holder for one search text, fixed at construction and returned unchanged.
 */
package app.sessions;

public final class SearchQuery {
    private final String searchText;

    public SearchQuery(String searchText) {
        this.searchText = searchText;
    }

    public final String getSearchText() {
        return searchText;
    }
}
