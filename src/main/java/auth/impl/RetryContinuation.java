package auth.impl;

import com.google.android.gms.common.api.UnsupportedApiCallException;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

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
        return task.getException() instanceof UnsupportedApiCallException ? this.owner.runWithRetry(retryFn.getOperation()) : task;
    }
}
