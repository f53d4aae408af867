// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Yahoo login calls:
// the Yahoo configuration.
package yahoologin;

public final class YahooConfig {
    private final String redirectUrl;
    private final String clientId;
    private final String clientSecret;
    private final String callbackUri;

    public YahooConfig(String redirectUrl, String clientId, String clientSecret, String callbackUri) {
        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.callbackUri = callbackUri;
    }

    /** The address the sign-in page sends the code back to. */
    public String a() {
        return redirectUrl;
    }

    /** The client id. */
    public String b() {
        return clientId;
    }

    /** The client secret. */
    public String c() {
        return clientSecret;
    }

    /** The redirect URI. */
    public String d() {
        return callbackUri;
    }
}
