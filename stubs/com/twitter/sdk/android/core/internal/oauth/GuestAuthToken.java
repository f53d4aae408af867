// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core.internal.oauth;

/** A bearer token plus the guest token sent as x-guest-token. */
public class GuestAuthToken extends OAuth2Token {
    private final String guestToken;

    public GuestAuthToken(String tokenType, String accessToken, String guestToken) {
        super(tokenType, accessToken);
        this.guestToken = guestToken;
    }

    public String getGuestToken() {
        return guestToken;
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o) && java.util.Objects.equals(guestToken, ((GuestAuthToken) o).guestToken);
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (guestToken != null ? guestToken.hashCode() : 0);
    }
}
