// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Foursquare login extends:
// the base of its platform logins (rxsociallogin.BaseLoginHandler) with the names that login calls.
package social;

import androidx.fragment.app.FragmentActivity;

import com.github.windsekirun.rxsociallogin.intenal.model.SocialUser;

import rxsociallogin.BaseLoginHandler;

public abstract class SocialLoginHandler extends BaseLoginHandler {
    protected SocialLoginHandler(FragmentActivity activity) {
        super(activity);
    }

    protected void notifySuccess(SocialUser user) {
        onSuccess(user);
    }

    protected void notifyError(Throwable error) {
        onError(error);
    }
}
