package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.UserList;

import kotlin.jvm.internal.Intrinsics;

/** Dispatches a loaded {@link UserList} to the wrapped {@link Callback}'s success handler. */
public final class ActionCallback implements AsyncJob.AsyncResultAction<UserList> {

    final ResultCallback<UserList> callback;

    /** Creates a callback that forwards parsed results to {@code callback}. */
    ActionCallback(ResultCallback<UserList> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(UserList actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "actionResult");
        // Used for cache loads in loadUsersAsync; only success is forwarded, so this path never
        // reaches onError.
        callback.onSuccess(actionResult);
    }
}
