/*
 * Handles the reply to publishing a poll from PollsAdapter. An error list shows the poll failure
 * toast. A success reply calls the adapter's PollsCallback and then shows the poll success toast.
 * Both texts are resolved through the adapter's StringResolver.
 */
package app.adapters2;

import feature.Callback;
import app.feature.ResultCallback;

import app.util.ToastUtils;

import java.util.List;

public final class PollToggleCallback extends ResultCallback {
    final PollsAdapter adapter;

    PollToggleCallback(PollsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onError(List errors) {
        ToastUtils.showToast(PollsAdapter.getContext(adapter), adapter.getStringResolver().getString("admin.message.poll_failed"));
    }

    @Override
    public void onSuccess(Object result) {
        this.handleSuccess((Boolean) result);
    }

    public void handleSuccess(boolean success) {
        PollsAdapter.getCallback(adapter).apply();
        ToastUtils.showInfoToast(PollsAdapter.getContext(adapter), adapter.getStringResolver().getString("admin.message.poll_success"));
    }
}
