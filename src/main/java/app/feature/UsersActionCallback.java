package app.feature;

import async.Tasks;

import io.aida.plato.models.UserList;

import kotlin.jvm.internal.Intrinsics;

/** Dispatches a loaded {@link UserList} to the wrapped {@link Callback}'s success handler. */
public final class UsersActionCallback implements Tasks.Listener<UserList> {

    final Callback<UserList> callback;

    /** Creates a callback that forwards parsed results to {@code callback}. */
    UsersActionCallback(Callback<UserList> callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(UserList actionResult) {
        Intrinsics.checkNotNullParameter(actionResult, "actionResult");
        // Only success is forwarded; a task result here never reaches onError.
        callback.onSuccess(actionResult);
    }
}
