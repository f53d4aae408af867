// Stand-in for the two Amazon Web Services the app's uploads go to (audio and video posts, profile files and
// images, job form files and photos), written from what the served AWS Android SDK (2.16) sends for the app's
// aws.CognitoIdentityContext and TransferUtility: Cognito Identity's JSON protocol (GetCredentialsForIdentity trades
// the identity id and token that the app's server handed out at users/{id}/cognito_identity for short-lived
// credentials) and S3's PUT of an object into the organisation's bucket (path style, signed with those credentials;
// the bytes are kept and a GET gives them back). It serves HTTPS with the certificate of stubs/stubserver/idp.p12. The SDK
// finds it through regionsFile() (the endpoints of s3 and cognito-identity in ap-southeast-1), named by the system
// property com.amazonaws.regions.RegionUtils.fileOverride; the SDK reads that file once a process, so one stand-in
// serves the process and each StubServer hands it its backend.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;

final class Aws {
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");
    private static Aws shared;

    private final HttpsServer https;
    private final File regionsFile;
    private final SecureRandom random = new SecureRandom();
    private Backend backend;
    /** user id -> Cognito identity id; OpenID token -> identity id; access key id -> {secret, session token, expiry}. */
    private final Map<String, String> identities = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String[]> credentials = new HashMap<>();
    /** "bucket/key" -> {content type, bytes}. */
    private final Map<String, Object[]> objects = new HashMap<>();

    private Aws(SSLContext context) throws IOException {
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver-aws");
            t.setDaemon(true);
            return t;
        }));
        https.start();
        String host = "127.0.0.1:" + https.getAddress().getPort();
        StringBuilder xml = new StringBuilder("<XML><Regions><Region><Name>ap-southeast-1</Name><Domain>amazonaws.com</Domain>");
        for (String service : new String[]{"s3", "cognito-identity"}) {
            xml.append("<Endpoint><ServiceName>").append(service).append("</ServiceName><Hostname>").append(host)
                    .append("</Hostname><Http>false</Http><Https>true</Https></Endpoint>");
        }
        regionsFile = File.createTempFile("stubserver-regions", ".xml");
        regionsFile.deleteOnExit();
        Files.write(regionsFile.toPath(), xml.append("</Region></Regions></XML>").toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stand-in of this process, now serving the backend (what an earlier backend's users stored is forgotten). */
    static synchronized Aws attach(SSLContext context, Backend backend) throws IOException {
        if (shared == null) shared = new Aws(context);
        synchronized (shared) {
            shared.backend = backend;
            shared.identities.clear();
            shared.tokens.clear();
            shared.credentials.clear();
            shared.objects.clear();
        }
        return shared;
    }

    String url() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** The value for -Dcom.amazonaws.regions.RegionUtils.fileOverride. */
    String regionsFile() {
        return regionsFile.getAbsolutePath();
    }

    /**
     * What the app's server asks Cognito for a developer-authenticated user (GetOpenIdTokenForDeveloperIdentity): the
     * user's identity id (the same each time) and a new token for it.
     */
    synchronized JsonObject developerIdentity(String userId) {
        String identity = identities.computeIfAbsent(userId, u -> "ap-southeast-1:" + UUID.randomUUID());
        String token = secret();
        tokens.put(token, identity);
        JsonObject answer = new JsonObject();
        answer.addProperty("identity_id", identity);
        answer.addProperty("token", token);
        return answer;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        if ("POST".equals(method) && "AWSCognitoIdentityService.GetCredentialsForIdentity".equals(target)) {
            credentialsForIdentity(exchange, JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject());
            return;
        }
        int slash = path.indexOf('/', 1);
        if (target != null || slash < 0 || !("PUT".equals(method) || "GET".equals(method))) {
            sendXml(exchange, 400, "InvalidRequest", "Not supported: " + method + " " + path);
            return;
        }
        String bucket = path.substring(1, slash);
        if (!bucket.equals(backend.bucket())) {
            sendXml(exchange, 404, "NoSuchBucket", "The specified bucket does not exist");
            return;
        }
        if ("GET".equals(method)) {
            Object[] object = objects.get(path.substring(1));
            if (object == null) {
                sendXml(exchange, 404, "NoSuchKey", "The specified key does not exist.");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", (String) object[0]);
            send(exchange, 200, (byte[]) object[1]);
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Matcher m = CREDENTIAL.matcher(authorization == null ? "" : authorization);
        String[] credential = m.find() ? credentials.get(m.group(1)) : null;
        if (credential == null || !credential[1].equals(exchange.getRequestHeaders().getFirst("X-Amz-Security-Token"))
                || Long.parseLong(credential[2]) < System.currentTimeMillis() / 1000) {
            sendXml(exchange, 403, "InvalidAccessKeyId", "The AWS Access Key Id you provided does not exist in our records.");
            return;
        }
        if (exchange.getRequestHeaders().getFirst("X-Amz-Decoded-Content-Length") != null) body = unchunk(body);
        byte[] md5;
        try {
            md5 = MessageDigest.getInstance("MD5").digest(body);
        } catch (Exception e) {
            throw new IOException(e);
        }
        String sent = exchange.getRequestHeaders().getFirst("Content-MD5");
        if (sent != null && !sent.equals(Base64.getEncoder().encodeToString(md5))) {
            sendXml(exchange, 400, "BadDigest", "The Content-MD5 you specified did not match what we received.");
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        objects.put(path.substring(1), new Object[]{type == null ? "binary/octet-stream" : type, body});
        StringBuilder etag = new StringBuilder("\"");
        for (byte b : md5) etag.append(String.format("%02x", b));
        exchange.getResponseHeaders().set("ETag", etag.append('"').toString());
        send(exchange, 200, new byte[0]);
    }

    /** The identity's token (Logins) for new credentials of an hour. */
    private void credentialsForIdentity(HttpExchange exchange, JsonObject request) throws IOException {
        String identity = request.has("IdentityId") ? request.get("IdentityId").getAsString() : null;
        JsonObject logins = request.has("Logins") ? request.getAsJsonObject("Logins") : new JsonObject();
        String token = logins.has("cognito-identity.amazonaws.com") ? logins.get("cognito-identity.amazonaws.com").getAsString() : "";
        if (identity == null || !identity.equals(tokens.get(token))) {
            JsonObject error = new JsonObject();
            error.addProperty("__type", "NotAuthorizedException");
            error.addProperty("message", "Invalid login token.");
            sendJson(exchange, 400, error);
            return;
        }
        String keyId = "ASIA" + secret().substring(0, 16).toUpperCase();
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        String[] credential = {secret(), secret(), String.valueOf(expiry)};
        credentials.put(keyId, credential);
        JsonObject granted = new JsonObject();
        granted.addProperty("AccessKeyId", keyId);
        granted.addProperty("SecretKey", credential[0]);
        granted.addProperty("SessionToken", credential[1]);
        granted.addProperty("Expiration", expiry);
        JsonObject answer = new JsonObject();
        answer.addProperty("IdentityId", identity);
        answer.add("Credentials", granted);
        sendJson(exchange, 200, answer);
    }

    /** An aws-chunked body ("{hex size};chunk-signature=...\r\n{bytes}\r\n" up to a chunk of size 0): its bytes. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int at = 0;
        while (at < body.length) {
            int end = at;
            while (body[end] != '\r') end++;
            String header = new String(body, at, end - at, StandardCharsets.US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) break;
            out.write(body, end + 2, size);
            at = end + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private String secret() {
        return new BigInteger(160, random).toString(36);
    }

    private static void sendXml(HttpExchange exchange, int status, String code, String message) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/xml");
        send(exchange, status, ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>" + message
                + "</Message></Error>").getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        send(exchange, status, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
