/*
 * Receives the outcome of an operation: a result on success or an ApiError.
 */
package app.resources;

import api.ApiError;

public interface ResultCallback<RESULT> {
    void onSuccess(RESULT result);
    void onError(ApiError error);
}
