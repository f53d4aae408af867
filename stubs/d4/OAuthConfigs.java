// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the Yahoo login calls:
// the platforms' configurations (h_2.c).
package d4;

import com.github.windsekirun.rxsociallogin.intenal.model.b_2;

public final class OAuthConfigs {
    private OAuthConfigs() {
    }

    public static Object getConfig(b_2 platform) {
        return h_2.c(platform);
    }
}
