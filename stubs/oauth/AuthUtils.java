// Stand-in for Foursquare's native OAuth library (not served by any registry), under the name the Foursquare login
// (social.foursquare.FoursquareLoginHandler) calls: only its members. The sign-in is not rebuilt: the intents ask the
// Foursquare app (when the device has it) for an authorisation code and then for a token in exchange for it; the
// responses read what that app answered.
package oauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class AuthUtils {
    static final String ACTION_CONNECT = "com.foursquare.android.oauth.CONNECT";
    static final String ACTION_TOKEN_EXCHANGE = "com.foursquare.android.oauth.TOKEN_EXCHANGE";
    static final String CLIENT_ID = "client_id";
    static final String REDIRECT_URI = "redirect_uri";
    static final String CODE = "code";
    static final String ACCESS_TOKEN = "access_token";

    private AuthUtils() {
    }

    /** The code of an authorisation, null when the app gave none. */
    public static final class CodeResponse {
        public final String code;

        CodeResponse(String code) {
            this.code = code;
        }
    }

    /** The token of an exchange, null when the app gave none. */
    public static final class TokenResponse {
        public final String accessToken;

        TokenResponse(String accessToken) {
            this.accessToken = accessToken;
        }
    }

    public static Intent createIntent(Context context, String clientId) {
        return new Intent(ACTION_CONNECT).putExtra(CLIENT_ID, clientId);
    }

    public static CodeResponse parseAuthResponse(int resultCode, Intent data) {
        return new CodeResponse(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(CODE) : null);
    }

    public static Intent createTokenIntent(Context context, String clientId, String redirectUri, String code) {
        return new Intent(ACTION_TOKEN_EXCHANGE).putExtra(CLIENT_ID, clientId).putExtra(REDIRECT_URI, redirectUri)
                .putExtra(CODE, code);
    }

    public static TokenResponse parseTokenResponse(int resultCode, Intent data) {
        return new TokenResponse(resultCode == Activity.RESULT_OK && data != null ? data.getStringExtra(ACCESS_TOKEN) : null);
    }
}
