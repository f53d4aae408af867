/*
 * Holds one non-null search string, which the constructor checks for null and which can never
 * change afterwards.
 */
package app.agenda;

import kotlin.jvm.internal.Intrinsics;

public final class SearchQuery {

    private final String searchText;

    public SearchQuery(String searchText) {
        Intrinsics.checkNotNullParameter(searchText, "searchText");
        this.searchText = searchText;
    }

    public final String getSearchText() {
        return this.searchText;
    }

}
