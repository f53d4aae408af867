// Stand-in for Foursquare's native OAuth library (com.foursquare:foursquare-android-oauth, not served by any
// registry): the code of an authorisation, null when the Foursquare app gave none.
package com.foursquare.android.nativeoauth.model;

public final class AuthCodeResponse {
    private final String code;

    public AuthCodeResponse(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
