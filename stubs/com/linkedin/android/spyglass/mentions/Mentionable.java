// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.mentions;

import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

/**
 * A suggestion that can be inserted into text as a mention.
 */
public interface Mentionable extends Suggestible {
    /** How much of the mention is shown. */
    enum MentionDisplayMode {
        FULL, PARTIAL, NONE
    }

    /** What one backspace into a mention removes. */
    enum MentionDeleteStyle {
        FULL_DELETE, PARTIAL_NAME_DELETE
    }

    String getTextForDisplayMode(MentionDisplayMode mode);

    MentionDeleteStyle getDeleteStyle();
}
