// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls: the Facebook configuration builder (permissions asked for, login behaviour). Only the members this app calls.
package com.github.windsekirun.rxsociallogin.facebook;

public final class c_2 {
    /** The login behaviour. */
    public enum b_2 {
        Normal, WebOnly
    }

    private boolean requireEmail;
    private boolean requireFriends;
    private boolean requireWritePermissions;
    private b_2 behaviour = b_2.Normal;

    public void i(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }

    public void k(boolean requireFriends) {
        this.requireFriends = requireFriends;
    }

    public void l(boolean requireWritePermissions) {
        this.requireWritePermissions = requireWritePermissions;
    }

    public void j(b_2 behaviour) {
        this.behaviour = behaviour;
    }
}
