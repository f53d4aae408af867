// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the name the LINE login calls:
// the platforms' configurations (d4.h_2.c).
package rxsociallogin;

import com.github.windsekirun.rxsociallogin.intenal.model.b_2;

public final class LoginConfigs {
    private LoginConfigs() {
    }

    public static Object getConfig(b_2 platform) {
        return d4.h_2.c(platform);
    }
}
