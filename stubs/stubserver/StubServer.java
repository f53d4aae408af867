// Stand-in for the app's backend (its real server cannot be had here), written from the app's calls
// (OrganisationLevel URL builders, app/util/ApiRequestBuilder, app/feature/UserService.kt, the login
// activities): a small HTTP server on 127.0.0.1 that keeps what the app sends in memory and answers from it.
// This file is the HTTP side (requests, bodies, responses, images); Backend.java holds the data and the endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Usage: {@code StubServer server = StubServer.start(0); server.baseUrl(); ... server.stop();}
 * (0 = any free port). The data comes from stubs/stubserver/seed.json (or the file given to
 * {@link #start(int, Path)}, or the system property "stubserver.seed").
 */
public final class StubServer {
    private final HttpServer http;
    private final ExecutorService executor;
    private final Backend backend;
    private final String baseUrl;

    private StubServer(HttpServer http, ExecutorService executor, Backend backend, String baseUrl) {
        this.http = http;
        this.executor = executor;
        this.backend = backend;
        this.baseUrl = baseUrl;
    }

    public static StubServer start(int port) throws IOException {
        return start(port, findSeed());
    }

    public static StubServer start(int port, Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        // The OpenID Connect identity provider (Idp.java) serves HTTPS on a port of its own: "{idp}" in the seed.
        Idp idp = new Idp(executor);
        seed = JsonParser.parseString(seed.toString().replace("{idp}", idp.baseUrl())).getAsJsonObject();
        Backend backend = new Backend(seed, baseUrl);
        backend.idp = idp;
        idp.attach(backend);
        backend.aws = Aws.attach(idp.trustingContext(), backend);
        String loginType = System.getProperty("stubserver.login_type");
        if (loginType != null && !loginType.isEmpty()) backend.loginType(loginType);
        StubServer server = new StubServer(http, executor, backend, baseUrl);
        http.createContext("/", server::handle);
        http.setExecutor(executor);
        http.start();
        return server;
    }

    /** e.g. http://127.0.0.1:41234 (no trailing slash): the value for -Dplato.base_url. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        backend.idp.stop();
        backend.pictionary.stop();
        executor.shutdownNow();
    }

    /**
     * Sets the organisation's login type (app_config.login_type: EmailPasswordLogin, EmailOtpLogin, EmailPinLogin,
     * PhoneOtpLogin, PhonePinLogin, ExternalLogin, ExternalPinLogin, OpenLogin, PublicLogin), which chooses the app's
     * login screen after its next download of the organisation. -Dstubserver.login_type=X sets it at start.
     */
    public void loginType(String type) {
        backend.loginType(type);
    }

    /**
     * Sockets that trust the identity provider's self-signed certificate (stubs/stubserver/idp.p12), for a test that plays
     * the device with the stand-in's certificate installed (HttpsURLConnection.setDefaultSSLSocketFactory).
     */
    public javax.net.ssl.SSLSocketFactory idpTrustingSocketFactory() {
        return backend.idp.trustingContext().getSocketFactory();
    }

    /** The regions file that points the AWS SDK at the Cognito and S3 stand-in (Aws.java): -Dcom.amazonaws.regions.RegionUtils.fileOverride. */
    public String awsRegionsFile() {
        return backend.aws.regionsFile();
    }

    /** e.g. https://127.0.0.1:41235: the S3 stand-in, where a GET of /{bucket}/{key} gives an uploaded file back. */
    public String awsUrl() {
        return backend.aws.url();
    }

    /** The last code the server "mailed" to this address (confirmation or reset), or null. */
    public String lastCodeSentTo(String email) {
        return backend.lastCodeSentTo(email);
    }

    /** Runs the action while the server answers nothing (requests wait, as over a slow network), then answers them. */
    public <T> T whileHeld(java.util.concurrent.Callable<T> action) throws Exception {
        synchronized (backend) {
            return action.call();
        }
    }

    /** Starts the server on the port given as first argument (default 8080; seed file as optional second) and prints its base URL. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(server.baseUrl());
        System.out.println("-Dcom.amazonaws.regions.RegionUtils.fileOverride=" + server.awsRegionsFile());
    }

    /** stubs/stubserver/seed.json, looked up from the working directory and its parents. */
    static Path findSeed() throws IOException {
        String property = System.getProperty("stubserver.seed");
        if (property != null && !property.isEmpty()) return Paths.get(property);
        for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File seed = new File(dir, "stubs/stubserver/seed.json");
            if (seed.isFile()) return seed.toPath();
        }
        throw new IOException("stubs/stubserver/seed.json not found from " + System.getProperty("user.dir"));
    }

    // ---- one request

    /** What the backend reads of a request: method, path, query, body fields, uploaded files, Authorization, Accept-Language. */
    static final class Request {
        String method;
        String path;
        final Map<String, String> query = new LinkedHashMap<>();
        JsonObject body = new JsonObject();
        final Map<String, Upload> files = new LinkedHashMap<>();
        String authorization;
        String language;

        /** A body field, else a query parameter, else null. JSON null and absent are the same. */
        String param(String name) {
            JsonElement e = body.get(name);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(name);
        }
    }

    static final class Upload {
        final String contentType;
        final byte[] bytes;

        Upload(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] bytes;

        Response(int status, String contentType, byte[] bytes) {
            this.status = status;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        static Response json(int status, JsonElement body) {
            return new Response(status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** Errors are a JSON array of messages, which is what UserService reads. */
        static Response errors(int status, String... messages) {
            JsonArray array = new JsonArray();
            for (String m : messages) array.add(m);
            return json(status, array);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Request request = read(exchange);
            if (request.path.startsWith("/images/")) {
                response = new Response(200, "image/png", solidPng(request.path));
            } else if (request.path.startsWith("/documents/")) {
                response = new Response(200, "application/pdf", onePagePdf(request.path));
            } else {
                response = backend.handle(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            response = Response.errors(500, String.valueOf(e));
        }
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println("stubserver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + response.status);
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.bytes.length == 0 ? -1 : response.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.bytes);
        }
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod().toUpperCase();
        request.path = exchange.getRequestURI().getPath();
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        request.authorization = exchange.getRequestHeaders().getFirst("Authorization");
        request.language = exchange.getRequestHeaders().getFirst("Accept-Language");
        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (bytes.length == 0) {
            return request;
        }
        if (lower.startsWith("application/json")) {
            JsonElement e = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            if (e.isJsonObject()) request.body = e.getAsJsonObject();
            else request.body.add("items", e); // a JSON array body is kept under "items"
        } else if (lower.startsWith("multipart/")) {
            parseMultipart(bytes, type, request);
        } else {
            Map<String, String> form = new LinkedHashMap<>();
            parseForm(new String(bytes, StandardCharsets.UTF_8), form);
            for (Map.Entry<String, String> f : form.entrySet()) request.body.addProperty(f.getKey(), f.getValue());
        }
        return request;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    /** GET /documents/** (a gallery's document album): a one-page PDF that names the path. */
    static byte[] onePagePdf(String path) {
        String text = path.replaceAll("[()\\\\]", "");
        String content = "BT /F1 12 Tf 20 100 Td (" + text + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /** multipart/form-data: text parts become body fields, parts with a filename become uploads. */
    private static void parseMultipart(byte[] bytes, String contentType, Request request) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.toLowerCase().startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(bytes, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < bytes.length && bytes[start] == '-' && bytes[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(bytes, delimiter, start);
            if (next < 0) break;
            int headersEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(bytes, start, headersEnd - start, StandardCharsets.UTF_8);
            int contentStart = headersEnd + 4;
            int contentEnd = Math.max(contentStart, next - 2); // CRLF before the next delimiter
            byte[] content = new byte[contentEnd - contentStart];
            System.arraycopy(bytes, contentStart, content, 0, content.length);
            String name = headerParam(headers, "name");
            String filename = headerParam(headers, "filename");
            String partType = "application/octet-stream";
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-type:")) partType = line.substring(13).trim();
            }
            if (name != null) {
                if (filename != null) request.files.put(name, new Upload(partType, content));
                else if (name.endsWith("[]")) { // a repeated list field (e.g. poll_options[]) keeps every value, in order
                    if (!request.body.has(name)) request.body.add(name, new JsonArray());
                    request.body.getAsJsonArray(name).add(new String(content, StandardCharsets.UTF_8));
                } else request.body.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        for (String part : headers.split(";|\r\n")) {
            part = part.trim();
            if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** A PNG of one colour (chosen from the path), made at run time; splash images are portrait-sized. */
    static byte[] solidPng(String path) throws IOException {
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        boolean splash = path.contains("splash");
        BufferedImage image = new BufferedImage(splash ? 360 : 96, splash ? 640 : 96, BufferedImage.TYPE_INT_RGB);
        float hue = (path.hashCode() & 0xffff) / 65536f;
        int rgb = Color.HSBtoRGB(hue, 0.55f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
