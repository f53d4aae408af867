/*
 * Shows the outcome of publishing a notification from NotificationsAdapter. An error list or a
 * false result shows the failure toast. A true result first calls the adapter's ApplyCallback and
 * then shows the success toast. Both texts are looked up by key through the adapter's
 * StringResolver.
 */
package app.adapters2;

import feature.Callback;
import app.feature.ResultCallback;

import app.util.ToastUtils;

import java.util.List;

public final class NotificationToggleCallback extends ResultCallback {
    final NotificationsAdapter adapter;

    NotificationToggleCallback(NotificationsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(List errors) {
        ToastUtils.showToast(NotificationsAdapter.getContext(adapter), adapter.getStringResolver().getString("admin.message.noti_failed"));
    }

    @Override
    public void onSuccess(Object result) {
        // The result is cast to Boolean and unboxed, so a null or non-Boolean result throws here
        // and shows no toast.
        this.handleSuccess((Boolean) result);
    }

    /**
     * On true, apply() is called first and the success message is shown afterwards; on false,
     * the failure message is shown.
     */
    public void handleSuccess(boolean success) {
        if (!success) {
            ToastUtils.showToast(NotificationsAdapter.getContext(adapter), adapter.getStringResolver().getString("admin.message.noti_failed"));
            return;
        }
        NotificationsAdapter.getCallback(adapter).apply();
        ToastUtils.showInfoToast(NotificationsAdapter.getContext(adapter), adapter.getStringResolver().getString("admin.message.noti_success"));
    }
}
