/*
 * SaveServer: a small stand-in for the game's server, for this machine only. It is NOT the real
 * server; it does the real work of the two exchanges that SaveTransferForm makes, and nothing more.
 *
 * Start:  java stubs/server/SaveServer.java [PORT [DIR]]      (defaults: 8765, target/stub-server)
 * It listens on 127.0.0.1 only. The game's setting AppConfig.serverUrl must hold
 *     http://127.0.0.1:PORT/save?dev=local
 * (a base to which the game appends "&ver=100&..."; "dev" is a free device label, not checked).
 *
 * Upload (POST, body = the chunk):  ...&ver=100&file=F&index=N&date=(...)
 *     The body is stored as DIR/F/N (F: letters, digits, '_'; N: digits). The "info" chunk lands
 *     in DIR/info/0, the save chunks in DIR/save/0, DIR/save/1, ... An index 0 starts a new upload
 *     of F: the older chunks of F are removed. Answer "OK".
 * Download (GET):  ...&ver=100&load=X.bin&size=1   answers the size in decimal ("0" if none),
 *                  ...&ver=100&load=X.bin&pos=P&len=L   answers bytes P..P+L of it.
 *     X.bin is the file DIR/X.bin when one has been placed there; otherwise the chunks of the most
 *     recent upload of file=X (DIR/X/0, DIR/X/1, ... joined). So load=save.bin gives back the
 *     last uploaded save, "save" header included.
 * Everything else is refused with the answer "NG" (HTTP 400), and the authentication request (any
 * request with an "auth" parameter, or one that is neither an upload nor a download) with "NG"
 * (HTTP 403): the periodic authentication is an access check and this stand-in never passes it.
 *
 * From tests: new SaveServer(dir).start(0) (0 = any free port), port(), url(), stored(file, index),
 * stored(file), stop().
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public final class SaveServer {
	private final Path dir;
	private HttpServer http;

	public SaveServer(Path dir) {
		this.dir = dir;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		Path dir = Paths.get(args.length > 1 ? args[1] : "target/stub-server");
		SaveServer server = new SaveServer(dir).start(port);
		System.out.println("SaveServer (stand-in) on " + server.url() + " storing in " + dir.toAbsolutePath());
	}

	public SaveServer start(int port) throws IOException {
		Files.createDirectories(dir);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/save", this::handle);
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for AppConfig.serverUrl. */
	public String url() {
		return "http://127.0.0.1:" + port() + "/save?dev=local";
	}

	/** One stored chunk, or null. */
	public byte[] stored(String file, int index) throws IOException {
		Path path = dir.resolve(file).resolve(String.valueOf(index));
		return Files.exists(path) ? Files.readAllBytes(path) : null;
	}

	/** The chunks of the last upload of the file joined, or null when none is stored. */
	public byte[] stored(String file) throws IOException {
		if (stored(file, 0) == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk;
		for (int i = 0; (chunk = stored(file, i)) != null; i++) {
			out.write(chunk);
		}
		return out.toByteArray();
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		System.out.println("SaveServer: " + ex.getRequestMethod() + " " + raw + " (" + body.length + " bytes)");
		int status = 200;
		byte[] answer;
		String file = q.get("file");
		String load = q.get("load");
		if (q.containsKey("auth") || (file == null && load == null)) {
			status = 403;
			answer = ng();
		} else if (!"100".equals(q.get("ver"))) {
			status = 400;
			answer = ng();
		} else if (file != null && file.matches("\\w+") && q.getOrDefault("index", "").matches("\\d{1,9}")) {
			answer = upload(file, Integer.parseInt(q.get("index")), body);
		} else if (load != null && load.matches("\\w+\\.bin")) {
			answer = download(load, q);
			if (answer == null) {
				status = 400;
				answer = ng();
			}
		} else {
			status = 400;
			answer = ng();
		}
		ex.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(answer);
		}
	}

	private byte[] upload(String file, int index, byte[] body) throws IOException {
		Path folder = dir.resolve(file);
		Files.createDirectories(folder);
		if (index == 0) {
			for (int i = 1; Files.deleteIfExists(folder.resolve(String.valueOf(i))); i++) {
			}
		}
		Files.write(folder.resolve(String.valueOf(index)), body);
		return "OK".getBytes(StandardCharsets.US_ASCII);
	}

	/** The answer to a size or pos/len request, or null for a malformed one. */
	private byte[] download(String load, Map<String, String> q) throws IOException {
		Path placed = dir.resolve(load);
		byte[] data = Files.isRegularFile(placed) ? Files.readAllBytes(placed) : stored(load.substring(0, load.length() - 4));
		if (data == null) {
			data = new byte[0];
		}
		if (q.containsKey("size")) {
			return String.valueOf(data.length).getBytes(StandardCharsets.US_ASCII);
		}
		String pos = q.getOrDefault("pos", "");
		String len = q.getOrDefault("len", "");
		if (!pos.matches("\\d{1,9}") || !len.matches("\\d{1,9}")) {
			return null;
		}
		int from = Integer.parseInt(pos);
		if (from > data.length) {
			return null;
		}
		int to = (int) Math.min((long) from + Integer.parseInt(len), data.length);
		byte[] part = new byte[to - from];
		System.arraycopy(data, from, part, 0, part.length);
		return part;
	}

	private static byte[] ng() {
		return "NG".getBytes(StandardCharsets.US_ASCII);
	}
}
