package app.auth2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.twitter.sdk.android.core.GuestSession;
import com.twitter.sdk.android.core.GuestSessionProvider;
import com.twitter.sdk.android.core.Session;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.internal.oauth.GuestAuthToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The OkHttp interceptors of app/auth2, run in a client whose last interceptor answers instead of the
 * network and records the request it got.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthInterceptorsTest {

    private final AtomicReference<Request> sent = new AtomicReference<>();

    private Interceptor answer(final int code) {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                sent.set(chain.request());
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                        .code(code).message("status " + code)
                        .body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
            }
        };
    }

    @Test
    public void oauthSigningAddsAnOAuthHeaderAndReEncodesTheQuery() throws Exception {
        Session<TwitterAuthToken> session = new Session<>(new TwitterAuthToken("tok", "tsecret"), 7L);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new OAuthSigningInterceptor(session, new TwitterAuthConfig("ckey", "csecret")))
                .addInterceptor(answer(200)).build();

        Request request = new Request.Builder().url("https://api.example.com/1.1/x.json?q=a b*")
                .post(new FormBody.Builder().add("status", "hi there").build()).build();
        client.newCall(request).execute().close();

        Request signed = sent.get();
        String header = signed.header("Authorization");
        assertTrue(header, header.startsWith("OAuth "));
        assertTrue(header, header.contains("oauth_consumer_key=\"ckey\""));
        assertTrue(header, header.contains("oauth_token=\"tok\""));
        assertTrue(header, header.contains("oauth_signature_method=\"HMAC-SHA1\""));
        assertTrue(header, header.contains("oauth_signature=\""));
        assertEquals("q=a%20b%2A", signed.url().encodedQuery());
    }

    @Test
    public void guestInterceptorAddsBearerAndGuestToken() throws Exception {
        GuestSessionProvider provider = new GuestSessionProvider(new GuestSession(new GuestAuthToken("bearer", "acc", "guest1")));
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GuestAuthInterceptor(provider)).addInterceptor(answer(200)).build();

        client.newCall(new Request.Builder().url("https://api.example.com/guest").build()).execute().close();

        assertEquals("bearer acc", sent.get().header("Authorization"));
        assertEquals("guest1", sent.get().header("x-guest-token"));
    }

    @Test
    public void guestInterceptorLeavesRequestsAloneWithoutASession() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new GuestAuthInterceptor(new GuestSessionProvider(null))).addInterceptor(answer(200)).build();

        client.newCall(new Request.Builder().url("https://api.example.com/guest").build()).execute().close();

        assertNull(sent.get().header("Authorization"));
    }

    @Test
    public void forbiddenBecomesUnauthorized() throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ForbiddenInterceptor()).addInterceptor(answer(403)).build();

        Response response = client.newCall(new Request.Builder().url("https://api.example.com/x").build()).execute();

        assertEquals(401, response.code());
        assertEquals("Unauthorized", response.message());
        response.close();
    }

    @Test
    public void refreshAuthenticatorGivesUpWhenTheFailedTokenIsStillCurrent() {
        GuestSession current = new GuestSession(new GuestAuthToken("bearer", "acc", "guest1"));
        GuestSessionProvider provider = new GuestSessionProvider(current);
        Request failed = new Request.Builder().url("https://api.example.com/x")
                .header("Authorization", "bearer acc").header("x-guest-token", "guest1").build();
        Response response = new Response.Builder().request(failed).protocol(Protocol.HTTP_1_1).code(401).message("no").build();

        assertNull(new TokenRefreshAuthenticator(provider).authenticateResponse(response));
        assertNull(provider.getCurrentSession());
    }

    @Test
    public void percentEncodeFollowsOAuthRules() {
        assertEquals("a%20b%2A~", UrlEncodingUtils.percentEncode("a b*~"));
        assertEquals("", UrlEncodingUtils.percentEncode(null));
    }
}
