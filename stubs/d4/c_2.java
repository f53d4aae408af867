// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls: the configuration block (which platforms are set up, with their keys).
package d4;

import com.github.windsekirun.rxsociallogin.intenal.model.b_2;

import java.util.EnumMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class c_2 {
    final Map<b_2, String> keys = new EnumMap<>(b_2.class);
    /** Each platform's configuration object, as its login (h_2.c) reads it. */
    final Map<b_2, Object> configs = new EnumMap<>(b_2.class);

    /** Facebook, with its app id and configuration. */
    public void d(String appId, Function1<Object, ?> configure) {
        Object config = new com.github.windsekirun.rxsociallogin.facebook.c_2();
        configure.invoke(config);
        configs.put(b_2.FACEBOOK, config);
        keys.put(b_2.FACEBOOK, appId);
    }

    /** Twitter, with its consumer key and secret. */
    public void c(String consumerKey, String consumerSecret) {
        keys.put(b_2.TWITTER, consumerKey);
    }

    /** Google, with its client id and configuration. */
    public void e(String clientId, Function1<Object, ?> configure) {
        Object config = new app.social.a_2();
        configure.invoke(config);
        configs.put(b_2.GOOGLE, config);
        keys.put(b_2.GOOGLE, clientId);
    }
}
