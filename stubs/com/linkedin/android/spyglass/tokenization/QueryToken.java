// Stand-in for LinkedIn Spyglass (com.linkedin.android:spyglass, not served by any registry): only the members this app calls.
package com.linkedin.android.spyglass.tokenization;

/** The word being typed after an explicit character (e.g. "#wel" after '#'): the whole token and its keywords. */
public class QueryToken {
    private final String tokenString;
    private final char explicitChar;

    public QueryToken(String tokenString) {
        this(tokenString, (char) 0);
    }

    public QueryToken(String tokenString, char explicitChar) {
        this.tokenString = tokenString;
        this.explicitChar = explicitChar;
    }

    public String getTokenString() {
        return tokenString;
    }

    public char getExplicitChar() {
        return explicitChar;
    }

    public String getKeywords() {
        return explicitChar != 0 && tokenString.length() > 0 ? tokenString.substring(1) : tokenString;
    }
}
