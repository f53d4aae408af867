// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the LINE login extends:
// the base of its platform logins. A login's result (or failure) goes to the results that the screen listens to
// (d4.h_2.e), as the library's RxSocialLogin hands them on.
package rxsociallogin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.github.windsekirun.rxsociallogin.intenal.model.a_2;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseLoginHandler {
    private final FragmentActivity activity;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected BaseLoginHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    /** Starts the platform's sign-in. */
    public abstract void startLogin();

    /** The platform's sign-in screen answered. */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void onSuccess(a_2 result) {
        d4.h_2.e.post(result);
    }

    /** A failed login reaches the screen as a result that did not succeed. */
    protected void onError(Throwable error) {
        a_2 failed = new a_2();
        failed.v(false);
        d4.h_2.e.post(failed);
    }
}
