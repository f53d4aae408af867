/*
 * Static helpers for URL query strings. parseQuery splits a raw query into a name-sorted TreeMap,
 * optionally decoding each part. urlEncode and urlDecode wrap the JDK form codecs with UTF-8.
 * percentEncode reshapes form encoding into the form OAuthSigningInterceptor signs with. A null
 * input gives an empty map or an empty string instead of an exception.
 */
package app.auth2;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.TreeMap;

public final class UrlEncodingUtils {

    public static TreeMap<String, String> parseQuery(String query, boolean urlDecode) {
        TreeMap<String, String> map = new TreeMap<>();

        if (query == null) {
            return map;
        }

        // Example: b=2&a=1&c=x=y&&d= gives {a=1, b=2, c=, d=}. "c=x=y" splits into three parts, so
        // only its name is kept. "d=" loses its trailing empty part and becomes a bare name. The
        // empty piece between && is skipped. A repeated name keeps its last value.
        final String[] split = query.split("&");
        for (String pair : split) {
            final String[] nameValuePair = pair.split("=");
            if (nameValuePair.length == 2) {
                if (urlDecode) {
                    map.put(UrlEncodingUtils.urlDecode(nameValuePair[0]),
                            UrlEncodingUtils.urlDecode(nameValuePair[1]));
                } else {
                    map.put(nameValuePair[0], nameValuePair[1]);
                }
            } else if (!TextUtils.isEmpty(nameValuePair[0])) {
                if (urlDecode) {
                    map.put(UrlEncodingUtils.urlDecode(nameValuePair[0]), "");
                } else {
                    map.put(nameValuePair[0], "");
                }
            }
        }

        return map;
    }

    public static TreeMap<String, String> parseUriQuery(URI uri, boolean urlDecode) {
        // The raw, still-encoded query is used, so decoding happens only once and only when
        // urlDecode is true.
        return parseQuery(uri.getRawQuery(), urlDecode);
    }

    /**
     * URL-encodes the value, then writes '*' as %2A, '+' as %20 and %7E back as '~'.
     */
    public static String percentEncode(String value) {
        if (value == null) {
            return "";
        }

        final StringBuilder builder = new StringBuilder();

        final String encoded = urlEncode(value);
        final int length = encoded.length();
        // Example: "a b*~" is form-encoded to a+b*%7E, and this loop turns that into a%20b%2A~.
        for (int i = 0; i < length; i++) {
            char current = encoded.charAt(i);
            if (current == '*') {
                builder.append("%2A");
            } else if (current == '+') {
                builder.append("%20");
            } else if (
                    current == '%' && i + 2 < length
                            && encoded.charAt(i + 1) == '7'
                            && encoded.charAt(i + 2) == 'E') {
                builder.append('~');
                i += 2;
            } else {
                builder.append(current);
            }
        }

        return builder.toString();
    }

    public static String urlDecode(String value) {
        if (value == null) {
            return "";
        }

        try {
            // Form decoding also turns each '+' into a space.
            return URLDecoder.decode(value, "UTF8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required on every Java platform, so this wrapper only turns the
            // checked exception into an unchecked one.
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }

        try {
            return URLEncoder.encode(value, "UTF8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
