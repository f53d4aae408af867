// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.tokenization.impl;

/** Which characters start an explicit mention query. */
public class WordTokenizerConfig {
    public final String EXPLICIT_CHARS;

    private WordTokenizerConfig(String explicitChars) {
        this.EXPLICIT_CHARS = explicitChars;
    }

    public static class Builder {
        private String explicitChars = "@";

        public Builder setExplicitChars(String explicitChars) {
            this.explicitChars = explicitChars;
            return this;
        }

        public WordTokenizerConfig build() {
            return new WordTokenizerConfig(explicitChars);
        }
    }
}
