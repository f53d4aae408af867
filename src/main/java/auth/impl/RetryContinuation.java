package auth.impl;

import com.google.android.gms.common.api.UnsupportedApiCallException;

import e8.Continuation;
import e8.Task;

/**
 * Continuation that gives an operation one pass through the dispatcher's retry path after an
 * UnsupportedApiCallException failure.
 */
final class RetryContinuation implements Continuation {

    private final AuthCallDispatcher owner;

    private final ResultMapper retryFn;

    RetryContinuation(AuthCallDispatcher owner, ResultMapper retryFn) {
        this.owner = owner;
        this.retryFn = retryFn;
    }

    @Override
    public final Object then(Task task) throws Exception {
        // An UnsupportedApiCallException failure sends the operation through the retry path; anything else
        // passes through.
        return task.m() instanceof UnsupportedApiCallException ? this.owner.runWithRetry(retryFn.getOperation()) : task;
    }
}
