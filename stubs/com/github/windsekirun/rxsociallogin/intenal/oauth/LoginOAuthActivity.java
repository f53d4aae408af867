// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): its OAuth screen, which the Yahoo
// login (yahoologin.YahooLoginHandler) opens through startOAuthActivity. The provider's web
// sign-in page is not rebuilt: the screen keeps the request it was opened with and answers that no sign-in was
// completed, which the login reports as cancelled.
package com.github.windsekirun.rxsociallogin.intenal.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import java.util.HashMap;

public class LoginOAuthActivity extends Activity {
    /** Opens the sign-in for the platform; its answer comes back to the activity under the request code. */
    public static void startOAuthActivity(Activity activity, int requestCode, PlatformType platform, String authUrl,
                                          String title, String oauthUrl, HashMap<String, String> parameters,
                                          String authorization) {
        Intent intent = new Intent(activity, LoginOAuthActivity.class)
                .putExtra("platform", platform.name())
                .putExtra("auth_url", authUrl)
                .putExtra("title", title)
                .putExtra("oauth_url", oauthUrl)
                .putExtra("parameters", parameters)
                .putExtra("authorization", authorization);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
