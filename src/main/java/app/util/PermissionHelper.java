package app.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** ContextCompat's permission check under the name the attendance screen calls. */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static int check(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
