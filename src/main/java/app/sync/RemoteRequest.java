/*
 * Contract for one remote call, given a URL, method, client id, headers and multi-valued query
 * parameters, with the result delivered to a ResultCallback.
 */
package app.sync;

import app.feature.ResultCallback;

import java.util.List;
import java.util.Map;

public interface RemoteRequest<T> {
    void execute(String url, String method, String clientId, Map<String, String> headers, Map<String, ? extends List<String>> query, ResultCallback<T> callback);
}
