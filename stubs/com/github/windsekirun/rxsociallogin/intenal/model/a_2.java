// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls: the result of a social login (the library's LoginResultItem), as PublicLoginActivity reads it.
package com.github.windsekirun.rxsociallogin.intenal.model;

public final class a_2 {
    private final b_2 platform;
    private final boolean succeeded;
    private final String id;
    private final String accessToken;
    private final String secret;
    private final String email;
    private final String gender;
    private final String name;

    public a_2(b_2 platform, boolean succeeded, String id, String accessToken, String secret, String email, String gender, String name) {
        this.platform = platform;
        this.succeeded = succeeded;
        this.id = id;
        this.accessToken = accessToken;
        this.secret = secret;
        this.email = email;
        this.gender = gender;
        this.name = name;
    }

    /** Whether the login succeeded. */
    public boolean h() {
        return succeeded;
    }

    /** The platform. */
    public b_2 f() {
        return platform;
    }

    /** The user's id at the platform. */
    public String d() {
        return id;
    }

    /** The access token. */
    public String a() {
        return accessToken;
    }

    /** The token secret (OAuth 1) or ID token the platform handed back with the access token. */
    public String g() {
        return secret;
    }

    /** The user's email. */
    public String b() {
        return email;
    }

    /** The user's gender, when the platform tells it. */
    public String c() {
        return gender;
    }

    /** The user's name. */
    public String e() {
        return name;
    }
}
