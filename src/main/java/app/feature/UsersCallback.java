package app.feature;

import app.util.ApiResponseCallback;

import com.arasthel.asyncjob.AsyncJob;

import app.config.OrganisationLevel;

import io.aida.plato.models.UserList;

import kotlin.jvm.internal.Intrinsics;

/**
 * API callback that parses the downloaded user list in a task through the
 * repository's users cache and forwards the resulting {@link UserList} through
 * the wrapped callback.
 */
public final class UsersCallback extends ApiResponseCallback {

    final ResultCallback<UserList> callback;
    final ConversationRepository repository;

    /** Creates a callback that parses the user list and reports it via {@code callback}. */
    UsersCallback(ResultCallback<UserList> callback, ConversationRepository repository,
            OrganisationLevel level) {
        super(level);
        this.callback = callback;
        this.repository = repository;
    }

    /**
     * Body of the parse task; it goes through the repository's cache, the same instance that
     * loadUsersAsync reads.
     */
    private static final UserList parseUsers(ConversationRepository repository, String result) {
        Intrinsics.checkNotNullParameter(repository, "this$0");
        Intrinsics.checkNotNullParameter(result, "$result");
        return ConversationRepository.getCache(repository).save(result);
    }

    @Override
    protected void onError(int code, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        // Reports onError(null) whatever the code and message are.
        callback.onError(null);
    }

    @Override
    protected void onSuccess(String result) {
        Intrinsics.checkNotNullParameter(result, "result");
        AsyncJob.AsyncJobBuilder<UserList> callable = new AsyncJob.AsyncJobBuilder<>();
        // Parsing runs as a task rather than inline; UsersActionCallback then reports only
        // success.
        callable.doInBackground(() -> parseUsers(repository, result))
                .doWhenFinished(new UsersActionCallback(callback)).create().start();
    }
}
