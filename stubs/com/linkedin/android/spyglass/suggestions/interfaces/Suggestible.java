// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.suggestions.interfaces;

import android.os.Parcelable;

/**
 * An item that can be offered as a suggestion: an id and the text shown for it.
 */
public interface Suggestible extends Parcelable {
    int getSuggestibleId();

    String getSuggestiblePrimaryText();
}
