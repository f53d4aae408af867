package app.auth2;

import com.twitter.sdk.android.core.l_2;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An interceptor that appends the guest token header to requests.
 */
public class GuestAuthInterceptor implements Interceptor {

    /**
     * Core object read on every request for the current guest session; kept for the interceptor's
     * lifetime.
     */
    final com.twitter.sdk.android.core.e_2 twitterCore;

    public GuestAuthInterceptor(com.twitter.sdk.android.core.e_2 twitterCore) {
        this.twitterCore = twitterCore;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        l_2 guestSession = twitterCore.b();
        com.twitter.sdk.android.core.internal.oauth.a_2 authToken =
                guestSession == null ? null : (com.twitter.sdk.android.core.internal.oauth.a_2) guestSession.a();

        if (authToken != null) {
            Request.Builder builder = request.newBuilder();
            addAuthHeaders(builder, authToken);
            return chain.proceed(builder.build());
        }

        return chain.proceed(request);
    }

    /**
     * Shared with TokenRefreshAuthenticator so a retried request carries exactly the same two
     * headers as the first attempt.
     */
    static void addAuthHeaders(Request.Builder builder, com.twitter.sdk.android.core.internal.oauth.a_2 authToken) {
        // manually serialize the bearer token for guest auth
        builder.d("Authorization", authToken.b() + " " + authToken.a());
        builder.d("x-guest-token", authToken.c());
    }
}
