// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry): the Foursquare configuration, as
// the Foursquare login (social.foursquare.FoursquareLoginHandler) reads it.
package com.github.windsekirun.rxsociallogin.foursquare;

public final class FoursquareConfig {
    private final String clientId;
    private final String clientSecret;

    public FoursquareConfig(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }
}
