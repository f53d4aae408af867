// Stand-in for Toasty (es.dmoral.toasty, not served by any registry): only the members this app calls.
package es.dmoral.toasty;

import android.content.Context;
import android.widget.Toast;

/** Styled toasts; here a plain Toast carries the message (the style and icon are not drawn). */
public final class Toasty {
    private Toasty() {
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return Toast.makeText(context, message, duration);
    }
}
