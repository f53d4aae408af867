package app.util;

import android.content.Context;

import es.dmoral.toasty.Toasty;

/**
 * Each method does nothing when context is null, so callers need not check it first.
 */
public class ToastUtils {
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toasty.success(context, message, 1, true).show();
        }
    }

    public static void showInfoToast(Context context, String message) {
        if (context != null) {
            Toasty.info(context, message, 1, true).show();
        }
    }

    public static void showErrorToast(Context context, String message) {
        if (context != null) {
            Toasty.error(context, message, 1, true).show();
        }
    }

    /** The login screens' names for the error and success toasts. */
    public static void showError(Context context, String message) {
        showErrorToast(context, message);
    }

    public static void showSuccessToast(Context context, String message) {
        showToast(context, message);
    }

    /** The event screen's and the job form's name for the success toast. */
    public static void showSuccess(Context context, String message) {
        showSuccessToast(context, message);
    }

    /** The job form's name: a warning shows as an error toast. */
    public static void showWarning(Context context, String message) {
        showErrorToast(context, message);
    }
}
