// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the base of its platform logins
// (the LINE, Yahoo and Foursquare logins extend it). A login's result (or failure) goes to the listener that the screen
// gave RxSocialLogin.result.
package com.github.windsekirun.rxsociallogin;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem;

import io.reactivex.disposables.CompositeDisposable;

public abstract class BaseSocialLogin {
    private final FragmentActivity activity;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    protected BaseSocialLogin(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /** Starts the platform's sign-in. */
    public abstract void login();

    /** The platform's sign-in screen answered. */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    protected void callbackAsSuccess(LoginResultItem loginResultItem) {
        RxSocialLogin.post(loginResultItem);
    }

    /** A failed login reaches the screen as a result that did not succeed. */
    protected void callbackAsFail(Exception exception) {
        LoginResultItem failed = new LoginResultItem();
        failed.setResult(false);
        RxSocialLogin.post(failed);
    }
}
