// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): its OAuth screen, which the Yahoo
// login (yahoologin.YahooLoginHandler) opens through the companion's minified start method (k.a). The provider's web
// sign-in page is not rebuilt: the screen keeps the request it was opened with and answers that no sign-in was
// completed, which the login reports as cancelled.
package com.github.windsekirun.rxsociallogin.intenal.oauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.github.windsekirun.rxsociallogin.intenal.model.b_2;

import java.util.HashMap;

public class LoginOAuthActivity extends Activity {
    public static final Companion k = new Companion();

    public static final class Companion {
        /** Opens the sign-in for the platform; its answer comes back to the activity under the request code. */
        public void a(Activity activity, int requestCode, b_2 platform, String authUrl, String redirectUrl,
                      String tokenUrl, HashMap<String, String> tokenParameters, String basicCredential) {
            Intent intent = new Intent(activity, LoginOAuthActivity.class)
                    .putExtra("platform", platform.name())
                    .putExtra("auth_url", authUrl)
                    .putExtra("redirect_url", redirectUrl)
                    .putExtra("token_url", tokenUrl)
                    .putExtra("token_parameters", tokenParameters)
                    .putExtra("credential", basicCredential);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
