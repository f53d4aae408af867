// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.tokenization.impl;

import com.linkedin.android.spyglass.tokenization.interfaces.Tokenizer;

/** Tokens are words (no whitespace) that start with one of the explicit characters. */
public class WordTokenizer implements Tokenizer {
    private final WordTokenizerConfig config;

    public WordTokenizer(WordTokenizerConfig config) {
        this.config = config;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        while (start > 0 && !Character.isWhitespace(text.charAt(start - 1))) start--;
        return start;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = cursor;
        while (end < text.length() && !Character.isWhitespace(text.charAt(end))) end++;
        return end;
    }

    @Override
    public boolean isValidMention(CharSequence text, int start, int end) {
        return end - start >= 1 && start < text.length() && isExplicitChar(text.charAt(start));
    }

    @Override
    public boolean isExplicitChar(char c) {
        return config.EXPLICIT_CHARS.indexOf(c) >= 0;
    }
}
