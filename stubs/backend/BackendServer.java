package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (port 8089, or -Dbackend.port) that serves the
 * endpoints the app calls from the data files under stubs/backend/data (a request path maps to the file of that path,
 * with ".json" added when there is no such file). The settings assets point every URL here.
 */
public final class BackendServer {

	public static final int DEFAULT_PORT = 8089;
	private static HttpServer server;

	private BackendServer() {
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		int port = Integer.getInteger("backend.port", DEFAULT_PORT);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try (InputStream body = exchange.getRequestBody()) {
			body.readAllBytes();
		}
		File file = resolve(exchange.getRequestURI().getPath());
		if (file == null) {
			respond(exchange, 404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8));
			return;
		}
		respond(exchange, 200, contentType(file), Files.readAllBytes(file.toPath()));
	}

	static File resolve(String path) {
		File root = new File(System.getProperty("backend.data", "stubs/backend/data"));
		String clean = path.replace("..", "");
		File file = new File(root, clean);
		if (file.isFile()) {
			return file;
		}
		file = new File(root, clean + ".json");
		return file.isFile() ? file : null;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String contentType(File file) {
		String name = file.getName();
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".pdf")) return "application/pdf";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".jpg")) return "image/jpeg";
		if (name.endsWith(".zip")) return "application/zip";
		if (name.endsWith(".html")) return "text/html";
		if (name.endsWith(".xml")) return "text/xml";
		return "application/octet-stream";
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
