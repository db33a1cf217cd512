/*
 * A stand-in for the wristband vendor's sport server, which can't be had here: the two calls of
 * the set-up screen, device_bind and device_unbind, on localhost, with the bindings kept in
 * memory. Start it with Java's single-file launch:   java stubs/SportServer.java [port]
 * (port 18090 when none is given, the one that res/raw/server names).
 *
 * Each call takes userId and watchId, in a form body or the query, and answers {"result":N}:
 * 0 done; 1 a parameter is missing; 7784 (unbind) that watch is not bound to that user.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SportServer {
	private static final int DONE = 0, MISSING_PARAMETER = 1, NOT_BOUND = 7784;

	/** The user each watch is bound to. */
	private static final Map<String, String> userOfWatch = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sport/api/device_bind", exchange -> {
			Map<String, String> p = params(exchange);
			String userId = p.get("userId"), watchId = p.get("watchId");
			if (userId == null || watchId == null) {
				answer(exchange, MISSING_PARAMETER);
				return;
			}
			userOfWatch.put(watchId, userId);
			answer(exchange, DONE);
		});
		server.createContext("/sport/api/device_unbind", exchange -> {
			Map<String, String> p = params(exchange);
			String userId = p.get("userId"), watchId = p.get("watchId");
			if (userId == null || watchId == null) {
				answer(exchange, MISSING_PARAMETER);
			} else if (userOfWatch.remove(watchId, userId)) {
				answer(exchange, DONE);
			} else {
				answer(exchange, NOT_BOUND);
			}
		});
		server.start();
		System.out.println("sport server stand-in listening on port " + port);
	}

	/** The non-empty parameters of the query and the form body. */
	private static Map<String, String> params(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> params = new HashMap<>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && eq < pair.length() - 1) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void answer(HttpExchange exchange, int result) throws IOException {
		byte[] body = ("{\"result\":" + result + "}").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
		System.out.println(exchange.getRequestURI().getPath() + " -> " + result);
	}
}
