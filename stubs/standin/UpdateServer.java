package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game's update server (a game's server is not rebuilt): a plain in-memory HTTP
 * server on 127.0.0.1:PORT that answers GET with the bytes stored under the request's path, 404
 * otherwise. The game's string update_url points here. It starts holding the version file that
 * AppUpdateManager asks for, naming version 1 (the manifest's versionCode), so no update is due
 * (the setting standin.update.version, a system property, names another); put() adds or replaces
 * files. It also holds the url lists that UpdateEngineActivity.DownloadOneFileByAsyn reads (key=url
 * lines) with the server list and notice they name and the packageType the maintain notice is
 * read under, and the APK game.apk. A request with
 * "Range: bytes=N-" gets 206 and the file from N on (416 when N is past its end).
 */
public class UpdateServer {
	public static final int PORT = 18431;
	public static final String URL = "http://127.0.0.1:" + PORT + "/";
	/** plat_<platform id>_b_cid_<channel_id>.json, with DefaultPlatform and the game's settings. */
	public static final String VERSION_FILE = "/plat_addefault_b_cid_1000.json";

	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private static HttpServer server;

	public static void put(String path, byte[] data) {
		files.put(path, data);
	}

	public static void putVersion(int verCode, String apkUrl) {
		put(VERSION_FILE, ("[{\"verCode\":\"" + verCode + "\",\"apkurl\":\"" + apkUrl + "\"}]").getBytes(Charset.forName("GBK")));
	}

	/** Starts the server once per class loader; a server already bound to the port is kept. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		putVersion(Integer.getInteger("standin.update.version", 1), URL + "game.apk");
		for (String list : new String[] {"url.lst", "url_tencent.lst", "url_ledo.lst", "url_alliance.lst"})
			put("/" + list, ("downloadUrl=" + URL + "serverlist/serverstatus.bin\nupdatemessageUrl=" + URL + "serverlist/message.bin\npackageType=android\n").getBytes(Charset.forName("UTF-8")));
		put("/serverlist/serverstatus.bin", "1 S1 127.0.0.1 open\n".getBytes(Charset.forName("UTF-8")));
		put("/serverlist/message.bin", "Server list up to date.\n".getBytes(Charset.forName("UTF-8")));
		byte[] apk = new byte[64 * 1024];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		put("/game.apk", apk);
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		} catch (BindException e) {
			System.err.println("UpdateServer: port " + PORT + " is in use, the server there answers");
			return;
		}
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = files.get(exchange.getRequestURI().getPath());
				if (body == null) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					String range = exchange.getRequestHeaders().getFirst("Range");
					int from = range == null || !range.startsWith("bytes=") ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
					if (from > 0 && from >= body.length) {
						exchange.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
						exchange.sendResponseHeaders(416, -1);
					} else {
						if (from > 0)
							exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
						exchange.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
						OutputStream out = exchange.getResponseBody();
						out.write(body, from, body.length - from);
						out.close();
					}
				}
				exchange.close();
			}
		});
		server.start();
	}
}
