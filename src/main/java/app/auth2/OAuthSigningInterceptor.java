/*
 * Signs each outgoing request with an OAuth 1.0a Authorization header built from the session's
 * token and the app's auth config. The query is first rebuilt with percent-encoded names and
 * values. The signature is then computed over that rebuilt URL, the method and, for form POST
 * bodies, the form fields. The header is set on the rebuilt request, so the URL that is sent is
 * the same URL that was signed.
 */
package app.auth2;

import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.oauth.OAuth1aHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * An interceptor that appends the OAuth HTTP Authorization header to requests.
 */
public class OAuthSigningInterceptor implements Interceptor {

    final Session<? extends TwitterAuthToken> sessionStore;
    final TwitterAuthConfig authConfig;

    public OAuthSigningInterceptor(Session<? extends TwitterAuthToken> sessionStore,
                                   TwitterAuthConfig authConfig) {
        this.sessionStore = sessionStore;
        this.authConfig = authConfig;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        // Note: sign only after encoding the query parameters
        final Request signedRequest = request.newBuilder()
                .url(encodeQueryParams(request.url())).build();
        return chain.proceed(signedRequest.newBuilder()
                .header("Authorization", buildAuthHeader(signedRequest))
        .build()
        );
    }

    String buildAuthHeader(Request request) throws IOException {
        // The token is read from the session at signing time, and the URL string used already
        // holds the re-encoded query.
        return new OAuth1aHeaders().getAuthorizationHeader(authConfig, sessionStore.getAuthToken(),
                null, request.method(), request.url().toString(),
                collectPostParams(request));
    }

    /**
     * Only a POST, matched case-insensitively, with a FormBody adds entries. Other methods, a null
     * body or a non-form body give an empty map. Names stay in their encoded form while values are
     * decoded, and a repeated field name keeps only its last value through HashMap.put.
     */
    Map<String, String> collectPostParams(Request request) throws IOException {
        final Map<String, String> params = new HashMap<>();
        if ("POST".equals(request.method().toUpperCase(Locale.US))) {
            final RequestBody postBody = request.body();
            if (postBody instanceof FormBody) {
                final FormBody formPostBody = (FormBody) postBody;

                for (int i = 0; i < formPostBody.size(); i++) {
                    params.put(formPostBody.encodedName(i), formPostBody.value(i));
                }
            }
        }
        return params;
    }

    /**
     * Encode query params to be compatible with OAuth
     */
    HttpUrl encodeQueryParams(HttpUrl url) {
        // query(null) drops the whole query so the loop can add each parameter back once, encoded
        // and in its original order. Example: a decoded value a b* is re-added as a%20b%2A.
        final HttpUrl.Builder builder = url.newBuilder().query(null);
        final int size = url.querySize();
        for (int i = 0; i < size; i++) {
            final String name = UrlEncodingUtils.percentEncode(url.queryParameterName(i));
            // A parameter with no '=' has a null value, which percentEncode turns into "", so
            // ?flag is sent as ?flag=.
            final String value = UrlEncodingUtils.percentEncode(url.queryParameterValue(i));
            builder.addEncodedQueryParameter(name, value);
        }
        return builder.build();
    }
}
