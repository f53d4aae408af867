package app.util;

import android.content.Context;

import app.resources2.d_2;

/**
 * Each method does nothing when context is null, so callers need not check it first.
 */
public class ToastUtils {
    public static void showToast(Context context, String message) {
        if (context != null) {
            d_2.b(context, message, 1, true).show();
        }
    }

    public static void showInfoToast(Context context, String message) {
        if (context != null) {
            d_2.c(context, message, 1, true).show();
        }
    }

    public static void showErrorToast(Context context, String message) {
        if (context != null) {
            d_2.d(context, message, 1, true).show();
        }
    }
}
