// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Foursquare login calls:
// the Foursquare configuration.
package social.foursquare;

public final class FoursquareConfig {
    private final String clientId;
    private final String redirectUri;

    public FoursquareConfig(String clientId, String redirectUri) {
        this.clientId = clientId;
        this.redirectUri = redirectUri;
    }

    public String getClientId() {
        return clientId;
    }

    public String getRedirectUri() {
        return redirectUri;
    }
}
