// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the Google configuration. Only the
// member this app calls.
package com.github.windsekirun.rxsociallogin.google;

public final class GoogleConfig {
    private boolean requireEmail;

    public void setRequireEmail(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }
}
