// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the exception a platform's login
// result can raise. Only the members this app calls.
package com.github.windsekirun.rxsociallogin.intenal.exception;

public class LoginFailedException extends IllegalStateException {
    public LoginFailedException(String message) {
        super(message);
    }

    public LoginFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
