package app.auth2;

import com.twitter.sdk.android.core.l_2;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Attempt to reobtain the guest token if a request receives an HTTP 401 Unauthorized response
 */
public class TokenRefreshAuthenticator implements Authenticator {

    final com.twitter.sdk.android.core.e_2 twitterCore;

    public TokenRefreshAuthenticator(com.twitter.sdk.android.core.e_2 twitterCore) {
        this.twitterCore = twitterCore;
    }

    /**
     * Returning null tells OkHttp to stop and hand the 401 response back to the caller.
     */
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return authenticateResponse(response);
    }

    /**
     * Refreshes from the token that failed, taken from the original request's headers, and retries
     * only when a new token comes back.
     */
    Request authenticateResponse(Response response) {
        if (canRetry(response)) {
            final l_2 session = twitterCore.d(extractGuestToken(response));
            final com.twitter.sdk.android.core.internal.oauth.a_2 authToken =
                    session == null ? null : (com.twitter.sdk.android.core.internal.oauth.a_2) session.a();
            if (authToken != null) {
                return withAuthHeaders(response.request(), authToken);
            }
        }
        return null;
    }

    Request withAuthHeaders(Request request,
                             com.twitter.sdk.android.core.internal.oauth.a_2 guestToken) {
        Request.Builder builder = request.newBuilder();
        GuestAuthInterceptor.addAuthHeaders(builder, guestToken);
        return builder.build();
    }

    /**
     * Ensure we haven't exhausted retries
     */
    boolean canRetry(Response response) {
        int count = 1;
        for (;;) {
            response = response.W0();
            if (response == null) {
                return count < 2;
            }
            count++;
        }
    }

    /**
     * Returns null if either header is missing, so d() receives null in that case.
     */
    com.twitter.sdk.android.core.d_2 extractGuestToken(Response response) {
        final Headers headers = response.request().headers();
        String headerValue = headers.get("Authorization");
        final String guestTokenValue = headers.get("x-guest-token");

        if (headerValue != null && guestTokenValue != null) {
            // Only a lowercase "bearer " prefix is stripped; any other casing leaves the header
            // value whole.
            final com.twitter.sdk.android.core.internal.oauth.a_2 guestToken
                    = new com.twitter.sdk.android.core.internal.oauth.a_2("bearer", headerValue.replace("bearer ", ""),
                    guestTokenValue);

            return new com.twitter.sdk.android.core.d_2(guestToken);
        }
        return null;
    }
}
