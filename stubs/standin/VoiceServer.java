package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stand-in for the voice message server (the game's server), on 127.0.0.1 over plain HTTP.
 * POST /voice/get_upload_token with {"appid","filekey","userid","plat","device"} answers a new
 * key and an upload token for it from the cloud storage stand-in; GET /KEY serves the file that
 * was uploaded to the cloud storage under KEY. Point the voice SDK at it with the settings
 * voice.api.url and voice.files.url = url() (system properties).
 */
public class VoiceServer {
    private static final String BUCKET = "voice";
    private final CloudStorageServer cloud;
    private final HttpServer server;

    private VoiceServer(CloudStorageServer cloud) throws IOException {
        this.cloud = cloud;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public static VoiceServer start(CloudStorageServer cloud) throws IOException {
        return new VoiceServer(cloud);
    }

    /** "http://127.0.0.1:port", the value for the settings voice.api.url and voice.files.url. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if ("POST".equals(exchange.getRequestMethod()) && "/voice/get_upload_token".equals(path)) {
                JSONObject request = new JSONObject(new String(CloudStorageServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
                String appid = request.optString("appid");
                if (appid.isEmpty() || request.optString("userid").isEmpty()) {
                    CloudStorageServer.reply(exchange, 400, "{\"error\":\"appid and userid are required\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String key = BUCKET + "/" + appid + "/" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "/"
                        + request.optString("plat", "android") + "/" + UUID.randomUUID().toString().replace("-", "");
                JSONObject answer = new JSONObject();
                answer.put("key", key);
                answer.put("upload_token", cloud.uploadToken(BUCKET + ":" + key, 3600));
                CloudStorageServer.reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && cloud.file(path.substring(1)) != null) {
                CloudStorageServer.reply(exchange, 200, cloud.file(path.substring(1)));
            } else {
                CloudStorageServer.reply(exchange, 404, "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            CloudStorageServer.reply(exchange, 500, ("{\"error\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }
}
