package app.async;

import com.koushikdutta.async.future.FutureCallback;

/**
 * A request on its way: enqueue hands the callback the answer when it comes. The feature code builds its requests with
 * Ion (app.util.ApiRequestBuilder), so a call is the setCallback of the request's response future
 * ({@code ...asString().withResponse()::setCallback}); its answer is Ion's Response.
 */
public interface Call<T> {
    void enqueue(FutureCallback<T> callback);
}
