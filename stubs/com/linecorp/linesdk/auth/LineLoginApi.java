// Stand-in for the LINE SDK (com.linecorp:linesdk, not served by any registry): only the members the LINE login
// (linelogin.LineLoginHandler) calls. The sign-in is not rebuilt: the login
// intent asks the LINE app for the account signed in on the device, and the result is read from what that app
// answers (the account's id, name, picture and access token); without an answer the login was cancelled.
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

public final class LineLoginApi {
    static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    static final String CHANNEL_ID = "channel_id";
    static final String USER_ID = "user_id";
    static final String DISPLAY_NAME = "display_name";
    static final String PICTURE_URL = "picture_url";
    static final String ACCESS_TOKEN = "access_token";

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra(CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(USER_ID) == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, null, new LineApiError("The login was cancelled."));
        }
        String picture = data.getStringExtra(PICTURE_URL);
        LineProfile profile = new LineProfile(data.getStringExtra(USER_ID), data.getStringExtra(DISPLAY_NAME),
                picture == null ? null : Uri.parse(picture));
        String token = data.getStringExtra(ACCESS_TOKEN);
        return new LineLoginResult(LineApiResponseCode.SUCCESS, profile,
                token == null ? null : new LineCredential(new LineAccessToken(token)), null);
    }
}
