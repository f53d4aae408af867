/*
 * Adds guest-session credentials to outgoing requests. When the GuestSessionProvider has a current
 * session with a token, a copy of the request carries an Authorization header made from the token
 * type and access token, plus an x-guest-token header. With no session or no token, the original
 * request goes out unchanged. TokenRefreshAuthenticator reuses addAuthHeaders when it rebuilds a
 * retried request.
 */
package app.auth2;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor that appends the guest token header to requests.
 */
public class GuestAuthInterceptor implements Interceptor {

    final GuestSessionProvider twitterCore;

    public GuestAuthInterceptor(GuestSessionProvider twitterCore) {
        this.twitterCore = twitterCore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        GuestSession guestSession = twitterCore.getCurrentSession();
        GuestAuthToken authToken =
                guestSession == null ? null : guestSession.getAuthToken();

        if (authToken != null) {
            Request.Builder builder = request.newBuilder();
            addAuthHeaders(builder, authToken);
            return chain.proceed(builder.build());
        }

        return chain.proceed(request);
    }

    /**
     * header() replaces any existing value, so a request that already carries old credentials ends
     * up with only the new ones.
     */
    static void addAuthHeaders(Request.Builder builder, GuestAuthToken authToken) {
        // manually serialize the bearer token for guest auth
        builder.header("Authorization", authToken.getTokenType() + " " + authToken.getAccessToken());
        builder.header("x-guest-token", authToken.getGuestToken());
    }
}
