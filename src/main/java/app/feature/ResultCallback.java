/*
 * Receives the outcome of an async call: a value on success or a list of error messages on
 * failure.
 */
package app.feature;

import java.util.List;

public abstract class ResultCallback<T> {
    public abstract void onError(List<String> list);

    public abstract void onSuccess(T t);
}
