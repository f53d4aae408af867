/*
 * Retries a request that got a 401 by refreshing the guest session once. OkHttp calls authenticate
 * with the failing response. If that response has no earlier response in its chain, the old guest
 * token is rebuilt from the failed request's headers and passed to refreshCurrentSession. A
 * refreshed token is written onto a copy of the failed request through
 * GuestAuthInterceptor.addAuthHeaders. Returning null tells OkHttp to stop and deliver the 401.
 */
package app.auth2;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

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

    final GuestSessionProvider twitterCore;

    public TokenRefreshAuthenticator(GuestSessionProvider twitterCore) {
        this.twitterCore = twitterCore;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        return authenticateResponse(response);
    }

    /**
     * Returns null when the retry limit is reached, when there is no refreshed session, or when
     * that session has no token.
     */
    Request authenticateResponse(Response response) {
        if (canRetry(response)) {
            final GuestSession session = twitterCore.refreshCurrentSession(extractGuestToken(response));
            final GuestAuthToken authToken =
                    session == null ? null : session.getAuthToken();
            if (authToken != null) {
                return withAuthHeaders(response.request(), authToken);
            }
        }
        return null;
    }

    Request withAuthHeaders(Request request,
                             GuestAuthToken guestToken) {
        Request.Builder builder = request.newBuilder();
        GuestAuthInterceptor.addAuthHeaders(builder, guestToken);
        return builder.build();
    }

    /**
     * Ensure we haven't exhausted retries
     */
    boolean canRetry(Response response) {
        // count starts at 1 for this response and rises by one per prior response. A first 401
        // gives 1 < 2, so it is retried. A 401 on the retried request has one prior response,
        // giving 2, so no second refresh happens.
        int count = 1;
        for (;;) {
            response = response.priorResponse();
            if (response == null) {
                return count < 2;
            }
            count++;
        }
    }

    /**
     * Returns null if either header is missing, so refreshCurrentSession() receives null in that case.
     */
    GuestSession extractGuestToken(Response response) {
        final Headers headers = response.request().headers();
        String headerValue = headers.get("Authorization");
        final String guestTokenValue = headers.get("x-guest-token");

        if (headerValue != null && guestTokenValue != null) {
            // Only the lowercase text "bearer " is removed, wherever it occurs in the header
            // value, and the token type is always set to bearer.
            final GuestAuthToken guestToken
                    = new GuestAuthToken("bearer", headerValue.replace("bearer ", ""),
                    guestTokenValue);

            return new GuestSession(guestToken);
        }
        return null;
    }
}
