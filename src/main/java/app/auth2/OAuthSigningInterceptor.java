package app.auth2;

import com.twitter.sdk.android.core.l_2;
import com.twitter.sdk.android.core.q_2;
import com.twitter.sdk.android.core.s_2;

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

    final l_2<? extends s_2> sessionStore;
    final q_2 authConfig;

    public OAuthSigningInterceptor(l_2<? extends s_2> sessionStore,
                                   q_2 authConfig) {
        this.sessionStore = sessionStore;
        this.authConfig = authConfig;
    }

    /**
     * The query is re-encoded first and the header is computed from that rebuilt request, so the
     * URL that is signed is the URL that is sent.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        // Note: sign only after encoding the query parameters
        final Request signedRequest = request.newBuilder()
                .url(encodeQueryParams(request.url())).build();
        return chain.proceed(signedRequest.newBuilder()
                .d("Authorization", buildAuthHeader(signedRequest))
        .build()
        );
    }

    /**
     * The method, full URL and form fields all go into the signature; changing any of them after
     * this call means the header must be built again.
     */
    String buildAuthHeader(Request request) throws IOException {
        return new com.twitter.sdk.android.core.internal.oauth.c_2().a(authConfig, sessionStore.a(),
                null, request.method(), request.url().toString(),
                collectPostParams(request));
    }

    /**
     * Only form-encoded POST bodies add parameters; other methods and body types give an empty
     * map. The method is compared case-insensitively.
     */
    Map<String, String> collectPostParams(Request request) throws IOException {
        final Map<String, String> params = new HashMap<>();
        if ("POST".equals(request.method().toUpperCase(Locale.US))) {
            final RequestBody postBody = request.body();
            if (postBody instanceof FormBody) {
                final FormBody formPostBody = (FormBody) postBody;

                for (int i = 0; i < formPostBody.size(); i++) {
                    params.put(formPostBody.h(i), formPostBody.k(i));
                }
            }
        }
        return params;
    }

    /**
     * Encode query params to be compatible with OAuth
     */
    HttpUrl encodeQueryParams(HttpUrl url) {
        final HttpUrl.Builder builder = url.newBuilder().q(null);
        final int size = url.C();
        for (int i = 0; i < size; i++) {
            final String name = UrlEncodingUtils.percentEncode(url.A(i));
            final String value = UrlEncodingUtils.percentEncode(url.B(i));
            builder.a(name, value);
        }
        return builder.build();
    }
}
