// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Yahoo login extends:
// the base of its platform logins (rxsociallogin.BaseLoginHandler) with the names that login calls.
package d4;

import androidx.fragment.app.FragmentActivity;

import com.github.windsekirun.rxsociallogin.intenal.model.a_2;

import rxsociallogin.BaseLoginHandler;

public abstract class OAuthLoginBase extends BaseLoginHandler {
    protected OAuthLoginBase(FragmentActivity activity) {
        super(activity);
    }

    protected void onLoginSucceeded(a_2 result) {
        onSuccess(result);
    }

    protected void onLoginFailed(Throwable error) {
        onError(error);
    }
}
