// The minified build's name for ExoPlayer 2.11's Util (only getUserAgent, minified z).
package t6;

import android.content.Context;
import android.os.Build;

public final class y_2 {
    private y_2() {
    }

    /** getUserAgent: the application name, its version and the device's Android release. */
    public static String z(Context context, String applicationName) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            version = "?";
        }
        return applicationName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.11.8";
    }
}
