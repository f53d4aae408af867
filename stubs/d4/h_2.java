// Stand-in for com.github.WindSekirun:RxSocialLogin (not served by any registry), under the minified name the app
// calls (the library's RxSocialLogin object). The platforms' sign-in is not rebuilt: login(platform) hands the app
// the account the platform has signed in (account(...), as a device's signed-in account), with an access token,
// through the result listener the screen registered; a platform that was not configured fails.
package d4;

import android.app.Activity;
import android.content.Intent;

import com.github.windsekirun.rxsociallogin.intenal.model.a_2;
import com.github.windsekirun.rxsociallogin.intenal.model.b_2;

import java.util.UUID;

import kotlin.jvm.functions.Function1;

public final class h_2 {
    private h_2() {
    }

    static c_2 configs = new c_2();
    private static String accountEmail = "social.user@example.com";
    private static String accountName = "Social User";

    /** The results of the logins, for the listener of the screen that started them. */
    public static final Results e = new Results();

    public static final class Results {
        private Function1<Object, ?> listener;

        public void m(Function1<Object, ?> listener, Activity owner) {
            this.listener = listener;
        }

        public void post(a_2 result) {
            if (listener != null) listener.invoke(result);
        }
    }

    /** The account the platforms have signed in (the device's account). */
    public static void account(String email, String name) {
        accountEmail = email;
        accountName = name;
    }

    /** The platform's configuration (the library's getPlatformConfig), null when it was not configured. */
    public static Object c(b_2 platform) {
        return configs.configs.get(platform);
    }

    /** Binds the logins to the screen. */
    public static void h(Activity activity) {
    }

    /** Logs in with the platform. */
    public static void j(b_2 platform) {
        boolean configured = configs.keys.containsKey(platform);
        e.post(new a_2(platform, configured, platform.name().toLowerCase() + "-" + Math.abs(accountEmail.hashCode()),
                configured ? UUID.randomUUID().toString() : null, configured ? UUID.randomUUID().toString() : null,
                accountEmail, null, accountName));
    }

    /** The platforms' activity results (none here: the logins answer at once). */
    public static void a(int requestCode, int resultCode, Intent data) {
    }

    /** Logs out of the platform (Kotlin's logout(platform, clearToken = false) with its default mask). */
    public static void l(b_2 platform, boolean clearToken, int mask, Object marker) {
    }
}
