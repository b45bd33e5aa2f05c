/*
 * Only Qiniu's form upload and a plain download are imitated here: the upload policy is read for
 * scope and deadline only, and its other fields are ignored, unlike Qiniu, which also applies them
 * and takes chunked uploads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the cloud storage service (Qiniu), on 127.0.0.1 over plain HTTP, for the real
 * qiniu-android-sdk. It takes the SDK's small-file form upload (a multipart POST to "/" with the
 * fields token, key, crc32 and file), checks the upload token (signature, deadline, scope "bucket"
 * or "bucket:key") and the crc32, keeps the file in memory and answers {"key":..,"hash":..} with
 * an X-Reqid header, as the SDK expects. GET /KEY serves a stored file.
 * Point the SDK at it with the setting qiniu.upload.host = host() (a system property).
 */
public class CloudStorageServer {
    private static final String ACCESS_KEY = "standin";
    /**
     * A new random secret is made for each server, so only tokens made by this instance's
     * uploadToken pass the check in upload, whereas Qiniu checks tokens against the account's key
     * pair.
     */
    private final byte[] secretKey = UUID.randomUUID().toString().getBytes(StandardCharsets.UTF_8);
    /**
     * Files are kept in memory only, so they are gone after stop or when the process ends.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final HttpServer server;

    private CloudStorageServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static CloudStorageServer start() throws IOException {
        return new CloudStorageServer();
    }

    /** "127.0.0.1:port", the value for the setting qiniu.upload.host. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored file under key, or null. */
    public byte[] file(String key) {
        return files.get(key);
    }

    /** An upload token in the form the SDK reads: accessKey:sign:policy, valid for seconds. */
    public String uploadToken(String scope, long seconds) {
        JSONObject policy = new JSONObject();
        try {
            policy.put("scope", scope);
            policy.put("deadline", System.currentTimeMillis() / 1000 + seconds);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
        return ACCESS_KEY + ":" + sign(encoded) + ":" + encoded;
    }

    private String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secretKey, "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            // Any GET is a download by key from this same host, whereas Qiniu serves downloads
            // from a bucket domain and not from its upload host.
            if ("GET".equals(exchange.getRequestMethod())) {
                byte[] data = files.get(exchange.getRequestURI().getPath().substring(1));
                if (data == null) {
                    reply(exchange, 404, "{\"error\":\"no such file\"}".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, data);
                }
                return;
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.contains("boundary=")) {
                error(exchange, 400, "not a multipart form");
                return;
            }
            Map<String, byte[]> form = parse(readAll(exchange.getRequestBody()),
                    type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            upload(exchange, form);
        } catch (Exception e) {
            error(exchange, 500, e.toString());
        }
    }

    private void upload(HttpExchange exchange, Map<String, byte[]> form) throws Exception {
        String token = text(form.get("token"));
        String[] parts = token == null ? new String[0] : token.split(":");
        if (parts.length != 3 || !ACCESS_KEY.equals(parts[0]) || !sign(parts[2]).equals(parts[1])) {
            error(exchange, 401, "bad token");
            return;
        }
        JSONObject policy = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[2]), StandardCharsets.UTF_8));
        if (policy.optLong("deadline") < System.currentTimeMillis() / 1000) {
            error(exchange, 401, "expired token");
            return;
        }
        String scope = policy.optString("scope");
        String key = text(form.get("key"));
        if (scope.contains(":") && (key == null || !scope.substring(scope.indexOf(':') + 1).equals(key))) {
            error(exchange, 403, "key doesn't match with scope");
            return;
        }
        byte[] data = form.get("file");
        if (data == null || data.length == 0) {
            error(exchange, 400, "file is empty");
            return;
        }
        CRC32 crc = new CRC32();
        crc.update(data);
        if (form.containsKey("crc32") && !text(form.get("crc32")).equals(String.valueOf(crc.getValue()))) {
            error(exchange, 406, "crc32 not match");
            return;
        }
        if (key == null) {
            key = hash(data);
        }
        // Any file already stored under the key is replaced, even with a bucket-only scope, where
        // Qiniu refuses to overwrite an existing file.
        files.put(key, data);
        JSONObject answer = new JSONObject();
        answer.put("key", key);
        answer.put("hash", hash(data));
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The storage's etag of a file up to 4 MB: URL-safe Base64 of 0x16 and the SHA-1. */
    private static String hash(byte[] data) throws Exception {
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(data);
        byte[] etag = new byte[21];
        etag[0] = 0x16;
        System.arraycopy(sha1, 0, etag, 1, 20);
        return base64(etag);
    }

    private static Map<String, byte[]> parse(byte[] body, String boundary) {
        Map<String, byte[]> form = new HashMap<>();
        byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, marker, 0);
        while (start >= 0) {
            int headersStart = start + marker.length + 2;
            int next = indexOf(body, marker, headersStart);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int name = headers.indexOf("name=\"");
            if (name >= 0) {
                byte[] value = new byte[next - 2 - (headersEnd + 4)];
                System.arraycopy(body, headersEnd + 4, value, 0, value.length);
                form.put(headers.substring(name + 6, headers.indexOf('"', name + 6)), value);
            }
            start = next;
        }
        return form;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        reply(exchange, status, new JSONObject(Map.of("error", message)).toString().getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
        exchange.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json" : "application/octet-stream");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
