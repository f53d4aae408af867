// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the Facebook configuration (the
// size of the profile picture, what to do when the person cancels, permissions asked for). Only the members this app
// calls.
package com.github.windsekirun.rxsociallogin.facebook;

public final class FacebookConfig {
    /** The size of the profile picture. */
    public enum FacebookImageEnum {
        Normal
    }

    private FacebookImageEnum imageEnum;
    private boolean behaviorOnCancel;
    private boolean requireEmail;
    private boolean requireWritePermissions;

    public void setBehaviorOnCancel(boolean behaviorOnCancel) {
        this.behaviorOnCancel = behaviorOnCancel;
    }

    public void setImageEnum(FacebookImageEnum imageEnum) {
        this.imageEnum = imageEnum;
    }

    public void setRequireEmail(boolean requireEmail) {
        this.requireEmail = requireEmail;
    }

    public void setRequireWritePermissions(boolean requireWritePermissions) {
        this.requireWritePermissions = requireWritePermissions;
    }
}
