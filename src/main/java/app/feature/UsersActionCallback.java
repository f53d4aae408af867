package app.feature;

import com.arasthel.asyncjob.AsyncJob;

import io.aida.plato.models.UserList;

import kotlin.jvm.internal.Intrinsics;

/** Dispatches a loaded {@link UserList} to the wrapped {@link Callback}'s success handler. */
public final class UsersActionCallback implements AsyncJob.AsyncResultAction<UserList> {

    final ResultCallback<UserList> callback;

    /** Creates a callback that forwards parsed results to {@code callback}. */
    UsersActionCallback(ResultCallback<UserList> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(UserList actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "actionResult");
        // Only success is forwarded; a task result here never reaches onError.
        callback.onSuccess(actionResult);
    }
}
