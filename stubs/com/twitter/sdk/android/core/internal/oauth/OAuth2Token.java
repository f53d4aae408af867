// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.AuthToken;

/** An OAuth 2 bearer token. */
public class OAuth2Token extends AuthToken {
    private final String tokenType;
    private final String accessToken;

    public OAuth2Token(String tokenType, String accessToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OAuth2Token that = (OAuth2Token) o;
        return java.util.Objects.equals(tokenType, that.tokenType) && java.util.Objects.equals(accessToken, that.accessToken);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(tokenType, accessToken);
    }
}
