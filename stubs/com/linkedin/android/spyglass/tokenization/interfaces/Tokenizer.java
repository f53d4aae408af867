// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.tokenization.interfaces;

/** Finds the token being typed in a text. */
public interface Tokenizer {
    int findTokenStart(CharSequence text, int cursor);

    int findTokenEnd(CharSequence text, int cursor);

    boolean isValidMention(CharSequence text, int start, int end);

    boolean isExplicitChar(char c);
}
