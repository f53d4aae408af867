package y;

import android.content.Context;

import androidx.core.content.ContextCompat;

/** AndroidX's ContextCompat under the package and name the minified build gave it: a = checkSelfPermission. */
public final class a_2 {
    private a_2() {
    }

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
