// Stand-in for the OpenID Connect identity provider of an organisation's "oidc" login, written from the
// app's AppAuth calls (io.aida.plato.activities.login.active_directory.OpenLoginActivity): the authorization
// endpoint hands out a code, the token endpoint trades it (with the PKCE verifier) for tokens whose ID token the app
// sends to users/oidc_signup. It serves HTTPS (AppAuth's DefaultConnectionBuilder takes no other scheme) with the
// self-signed certificate of stubs/stubserver/idp.p12 (CN and SAN 127.0.0.1, password "standin").
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Runs an HTTPS OpenID Connect provider on a loopback port: authorize keeps the request's
 * parameters under a fresh random code and redirects with it, token removes that code, checks
 * client, redirect URI and PKCE verifier and returns tokens, and userOf maps a returned ID token
 * back to its email. attach must come before the first authorization request, which reads backend.
 */
final class Idp {
    private static final char[] PASSWORD = "standin".toCharArray();

    private final HttpsServer https;
    private final SSLContext context;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();
    /** code -> what the authorization request asked for and whom the IdP signed in. */
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    /** ID tokens this IdP issued -> the signed-in user's email. */
    private final Map<String, String> issued = new HashMap<>();
    private Backend backend;

    Idp(Executor executor) throws IOException {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(findKeyStore().toPath())) {
                store.load(in, PASSWORD);
            }
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        https.start();
        baseUrl = "https://127.0.0.1:" + https.getAddress().getPort();
    }

    void attach(Backend backend) {
        this.backend = backend;
    }

    String baseUrl() {
        return baseUrl;
    }

    /** An SSL context that trusts this IdP's certificate (a device that has the stand-in's certificate installed). */
    SSLContext trustingContext() {
        return context;
    }

    void stop() {
        https.stop(0);
    }

    /** The email of the user an ID token of this IdP was issued to, or null. */
    synchronized String userOf(String idToken) {
        return idToken == null ? null : issued.get(idToken);
    }

    private static File findKeyStore() throws IOException {
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/stubserver/idp.p12");
            if (f.isFile()) return f;
        }
        throw new IOException("stubs/stubserver/idp.p12 not found");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/oauth/authorize")) {
            authorize(exchange, params);
        } else if (path.equals("/oauth/token") && exchange.getRequestMethod().equals("POST")) {
            token(exchange, params);
        } else {
            send(exchange, 404, error("not_found"));
        }
    }

    /**
     * The sign-in page is not shown: the IdP signs in the account named by login_hint (else the first account) and
     * sends the browser back to the redirect URI with a code.
     */
    private void authorize(HttpExchange exchange, Map<String, String> p) throws IOException {
        String redirect = p.get("redirect_uri");
        // A bad request gets a 400 JSON error here, whereas OAuth 2.0 returns such errors to a
        // valid redirect URI as query parameters.
        if (redirect == null || p.get("client_id") == null || !"code".equals(p.get("response_type"))) {
            send(exchange, 400, error("invalid_request"));
            return;
        }
        String email = p.get("login_hint");
        if (email == null) {
            for (Backend.Account a : backend.accounts()) {
                if (a.field("email") != null) {
                    email = a.field("email");
                    break;
                }
            }
        }
        String code = secret();
        Map<String, String> grant = new HashMap<>(p);
        grant.put("email", email);
        codes.put(code, grant);
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (p.get("state") == null ? "" : "&state=" + URLEncoder.encode(p.get("state"), StandardCharsets.UTF_8));
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /** authorization_code grant: the code once, for the same client and redirect URI, with the PKCE verifier. */
    private void token(HttpExchange exchange, Map<String, String> p) throws IOException {
        Map<String, String> grant = codes.remove(p.get("code") == null ? "" : p.get("code"));
        if (!"authorization_code".equals(p.get("grant_type")) || grant == null
                || !grant.get("client_id").equals(p.get("client_id")) || !grant.get("redirect_uri").equals(p.get("redirect_uri"))
                || grant.get("code_challenge") != null && !grant.get("code_challenge").equals(challenge(p.get("code_verifier")))) {
            send(exchange, 400, error("invalid_grant"));
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonObject claims = new JsonObject();
        claims.addProperty("iss", baseUrl);
        claims.addProperty("sub", grant.get("email"));
        claims.addProperty("aud", grant.get("client_id"));
        claims.addProperty("iat", now);
        claims.addProperty("exp", now + 3600);
        claims.addProperty("email", grant.get("email"));
        if (grant.get("nonce") != null) claims.addProperty("nonce", grant.get("nonce"));
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // The header names RS256, but the third part is random bytes rather than a signature, so
        // the token verifies against no key; this provider recognises its tokens only through the
        // issued map.
        String idToken = b64.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + "." + secret();
        issued.put(idToken, grant.get("email"));
        JsonObject body = new JsonObject();
        body.addProperty("access_token", secret());
        body.addProperty("token_type", "Bearer");
        body.addProperty("expires_in", 3600);
        body.addProperty("refresh_token", secret());
        body.addProperty("id_token", idToken);
        send(exchange, 200, body);
    }

    private static String challenge(String verifier) {
        if (verifier == null) return null;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(digest);
        } catch (Exception e) {
            return null;
        }
    }

    private String secret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static JsonObject error(String code) {
        JsonObject o = new JsonObject();
        o.addProperty("error", code);
        return o;
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
