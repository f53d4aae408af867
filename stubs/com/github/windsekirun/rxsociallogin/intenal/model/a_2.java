// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls: the result of a social login (the library's LoginResultItem), as PublicLoginActivity reads it and the
// platform handlers fill it (no-argument constructor and setters).
package com.github.windsekirun.rxsociallogin.intenal.model;

public class a_2 {
    private b_2 platform;
    private boolean succeeded;
    private String id;
    private String accessToken;
    private String secret;
    private String email;
    private String gender;
    private String name;
    private String profilePicture;
    private boolean anonymous;

    public a_2() {
    }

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

    /** The platform (setter). */
    public void t(b_2 platform) {
        this.platform = platform;
    }

    /** Whether the login succeeded (setter). */
    public void v(boolean succeeded) {
        this.succeeded = succeeded;
    }

    /** The access token (setter). */
    public void i(String accessToken) {
        this.accessToken = accessToken;
    }

    /** The user's id at the platform (setter). */
    public void q(String id) {
        this.id = id;
    }

    /** The user's name (setter). */
    public void r(String name) {
        this.name = name;
    }

    /** The user's email (setter). */
    public void m(String email) {
        this.email = email;
    }

    /** The user's gender (setter). */
    void gender(String gender) {
        this.gender = gender;
    }

    /** The user's picture (setter). */
    public void u(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    /** Whether the account is an anonymous one (setter). */
    public void n(boolean anonymous) {
        this.anonymous = anonymous;
    }
}
