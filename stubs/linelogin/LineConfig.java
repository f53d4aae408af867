// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the LINE login calls:
// the LINE configuration (its channel id).
package linelogin;

public final class LineConfig {
    private final String channelId;

    public LineConfig(String channelId) {
        this.channelId = channelId;
    }

    /** The channel id. */
    public String a() {
        return channelId;
    }
}
