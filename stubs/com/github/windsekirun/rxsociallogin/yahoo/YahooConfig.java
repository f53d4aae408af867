// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the Yahoo configuration, as the
// Yahoo login (yahoologin.YahooLoginHandler) reads it.
package com.github.windsekirun.rxsociallogin.yahoo;

public final class YahooConfig {
    private final String activityTitle;
    private final String clientId;
    private final String clientSecret;
    private final String redirectUri;

    public YahooConfig(String activityTitle, String clientId, String clientSecret, String redirectUri) {
        this.activityTitle = activityTitle;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.redirectUri = redirectUri;
    }

    /** The title of the sign-in screen. */
    public String getActivityTitle() {
        return activityTitle;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
