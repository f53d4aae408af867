// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls: its initialisation with the configuration block (the library's RxSocialLogin.initialize).
package d4;

import android.app.Application;

import kotlin.jvm.functions.Function1;

public final class d_2 {
    private d_2() {
    }

    public static void a(Application application, Function1<Object, ?> configure) {
        c_2 config = new c_2();
        configure.invoke(config);
        h_2.configs = config;
    }
}
