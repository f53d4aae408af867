// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.suggestions.interfaces;

public interface SuggestionsVisibilityManager {
    void displaySuggestions(boolean display);

    boolean isDisplayingSuggestions();
}
