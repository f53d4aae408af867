// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the library's RxSocialLogin object,
// only the members this app calls. The platforms' sign-in is not rebuilt: login(platform) hands the app the account
// the platform has signed in (account(...), as a device's signed-in account), with an access token, through the result
// listener the screen registered; a platform that was not configured fails.
package com.github.windsekirun.rxsociallogin;

import android.app.Activity;
import android.content.Intent;

import com.github.windsekirun.rxsociallogin.intenal.model.LoginResultItem;
import com.github.windsekirun.rxsociallogin.intenal.model.PlatformType;

import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class RxSocialLogin {
    public static final RxSocialLogin INSTANCE = new RxSocialLogin();

    static ConfigDSLBuilder configs = new ConfigDSLBuilder();
    private static String accountEmail = "social.user@example.com";
    private static String accountName = "Social User";

    /** The listener of the screen that started the logins. */
    private Function1<? super LoginResultItem, Unit> listener;

    private RxSocialLogin() {
    }

    /** The results of the logins go to the callback (the library's listener form of result). */
    public void result(Function1<? super LoginResultItem, Unit> callback, Activity fragmentActivity) {
        this.listener = callback;
    }

    /** Hands a login's result to the screen's listener. */
    static void post(LoginResultItem result) {
        if (INSTANCE.listener != null) INSTANCE.listener.invoke(result);
    }

    /** The account the platforms have signed in (the device's account). */
    public static void account(String email, String name) {
        accountEmail = email;
        accountName = name;
    }

    /** The platform's configuration, null when it was not configured. */
    public static Object getPlatformConfig(PlatformType platform) {
        return configs.configs.get(platform);
    }

    /** Binds the logins to the screen. */
    public static void initialize(Activity fragmentActivity) {
    }

    /**
     * Logs in with the platform. The result carries the account's id, an access token and, as its picture, a
     * placeholder value.
     */
    public static void login(PlatformType platform) {
        boolean configured = configs.keys.containsKey(platform);
        LoginResultItem result = new LoginResultItem();
        result.setPlatform(platform);
        result.setResult(configured);
        result.setId(platform.name().toLowerCase() + "-" + Math.abs(accountEmail.hashCode()));
        result.setAccessToken(configured ? UUID.randomUUID().toString() : null);
        result.setProfilePicture(configured ? UUID.randomUUID().toString() : null);
        result.setEmail(accountEmail);
        result.setName(accountName);
        post(result);
    }

    /** The platforms' activity results (none here: the logins answer at once). */
    public static void activityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Logs out of the platform. */
    public static void logout(PlatformType platform, boolean clearToken) {
    }
}
