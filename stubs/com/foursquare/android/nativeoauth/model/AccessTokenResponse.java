// Stand-in for Foursquare's native OAuth library (com.foursquare:foursquare-android-oauth, not served by any
// registry): the token of an exchange, null when the Foursquare app gave none.
package com.foursquare.android.nativeoauth.model;

public final class AccessTokenResponse {
    private final String accessToken;

    public AccessTokenResponse(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
