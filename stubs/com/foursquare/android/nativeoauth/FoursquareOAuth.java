// Stand-in for Foursquare's native OAuth library (com.foursquare:foursquare-android-oauth, not served by any
// registry), which the Foursquare login (social.foursquare.FoursquareLoginHandler) calls: only its members. The
// sign-in is not rebuilt: the intents ask the Foursquare app (when the device has it) for an authorisation code and
// then for a token in exchange for it; the responses read what that app answered.
package com.foursquare.android.nativeoauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.foursquare.android.nativeoauth.model.AccessTokenResponse;
import com.foursquare.android.nativeoauth.model.AuthCodeResponse;

public final class FoursquareOAuth {
    static final String ACTION_CONNECT = "com.foursquare.android.oauth.CONNECT";
    static final String ACTION_TOKEN_EXCHANGE = "com.foursquare.android.oauth.TOKEN_EXCHANGE";
    static final String CLIENT_ID = "client_id";
    static final String CLIENT_SECRET = "client_secret";
    static final String CODE = "code";
    static final String ACCESS_TOKEN = "access_token";

    private FoursquareOAuth() {
    }

    public static Intent getConnectIntent(Context context, String clientId) {
        return new Intent(ACTION_CONNECT).putExtra(CLIENT_ID, clientId);
    }

    public static AuthCodeResponse getAuthCodeFromResult(int resultCode, Intent data) {
        return new AuthCodeResponse(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(CODE) : null);
    }

    public static Intent getTokenExchangeIntent(Context context, String clientId, String clientSecret, String authCode) {
        return new Intent(ACTION_TOKEN_EXCHANGE).putExtra(CLIENT_ID, clientId).putExtra(CLIENT_SECRET, clientSecret)
                .putExtra(CODE, authCode);
    }

    public static AccessTokenResponse getTokenFromResult(int resultCode, Intent data) {
        return new AccessTokenResponse(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(ACCESS_TOKEN) : null);
    }
}
