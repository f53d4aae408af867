// Stand-in for Twitter Kit (com.twitter.sdk.android:twitter-core, not served by any registry): only the members this app calls.
package com.twitter.sdk.android.core.internal.oauth;

import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Builds the OAuth 1.0a Authorization header (HMAC-SHA1 signature). */
public class OAuth1aHeaders {
    private static final SecureRandom RANDOM = new SecureRandom();

    public String getAuthorizationHeader(TwitterAuthConfig authConfig, TwitterAuthToken authToken, String callback,
                                         String method, String url, Map<String, String> postParams) {
        String nonce = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
        String timestamp = Long.toString(System.currentTimeMillis() / 1000L);

        TreeMap<String, String> oauth = new TreeMap<>();
        if (callback != null) oauth.put("oauth_callback", callback);
        oauth.put("oauth_consumer_key", authConfig.getConsumerKey());
        oauth.put("oauth_nonce", nonce);
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", timestamp);
        if (authToken != null && authToken.token != null) oauth.put("oauth_token", authToken.token);
        oauth.put("oauth_version", "1.0");

        URI uri = URI.create(url);
        TreeMap<String, String> all = new TreeMap<>();
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                all.put(percentEncode(decode(name)), percentEncode(decode(value)));
            }
        }
        if (postParams != null) {
            for (Map.Entry<String, String> e : postParams.entrySet()) {
                all.put(percentEncode(decode(e.getKey())), percentEncode(decode(e.getValue())));
            }
        }
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            all.put(percentEncode(e.getKey()), percentEncode(e.getValue()));
        }
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (params.length() > 0) params.append('&');
            params.append(e.getKey()).append('=').append(e.getValue());
        }
        String baseUrl = uri.getScheme() + "://" + uri.getRawAuthority() + (uri.getRawPath() == null ? "" : uri.getRawPath());
        String base = method.toUpperCase(java.util.Locale.ENGLISH) + "&" + percentEncode(baseUrl) + "&"
                + percentEncode(params.toString());
        String key = percentEncode(authConfig.getConsumerSecret()) + "&"
                + percentEncode(authToken == null ? null : authToken.secret);
        oauth.put("oauth_signature", sign(key, base));

        StringBuilder header = new StringBuilder("OAuth");
        boolean first = true;
        for (Map.Entry<String, String> e : oauth.entrySet()) {
            header.append(first ? " " : ", ").append(percentEncode(e.getKey())).append("=\"")
                    .append(percentEncode(e.getValue())).append('"');
            first = false;
        }
        return header.toString();
    }

    private static String sign(String key, String base) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String percentEncode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
