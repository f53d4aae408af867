// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.suggestions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;
import com.linkedin.android.spyglass.tokenization.QueryToken;

import java.util.List;

/** The suggestions found for a query. */
public class SuggestionsResult {
    private final QueryToken queryToken;
    private final List<? extends Suggestible> suggestions;

    public SuggestionsResult(QueryToken queryToken, List<? extends Suggestible> suggestions) {
        this.queryToken = queryToken;
        this.suggestions = suggestions;
    }

    public QueryToken getQueryToken() {
        return queryToken;
    }

    public List<? extends Suggestible> getSuggestions() {
        return suggestions;
    }
}
