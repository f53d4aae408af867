/*
 * Passes each request on and turns an HTTP 403 reply into a 401 with the message Unauthorized. The
 * headers and body are kept, and every other reply is returned unchanged.
 */
package app.auth2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ForbiddenInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        return response.code() == 403
                ? response.newBuilder().code(401).message("Unauthorized").build()
                : response;
    }
}
