// Stand-in for the game's own login and order server, which a game runs itself: see README.
// Started in-process by the tests and the example game, on 127.0.0.1.
package com.elravik.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * POST /login checks a token: ok with ext1 as ext when ext1 and ext2 are set. POST /order gives a
 * new order id when money and product_id are set. Anything else answers {"status":"fail"}.
 */
public class GameServer {
	private static final String FAIL = "{\"status\":\"fail\"}";

	private final HttpServer server;
	private final AtomicLong lastOrderId = new AtomicLong();

	/** Binds to 127.0.0.1 on port, 0 for any free one, and starts serving. */
	public GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/login", exchange -> {
			Map<String, String> form = readForm(exchange);
			String uid = form.get("ext1");
			reply(exchange, isSet(uid) && isSet(form.get("ext2"))
					? "{\"status\":\"ok\",\"ext\":\"" + uid.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}"
					: FAIL);
		});
		server.createContext("/order", exchange -> {
			Map<String, String> form = readForm(exchange);
			reply(exchange, isSet(form.get("money")) && isSet(form.get("product_id"))
					? "{\"status\":\"ok\",\"data\":{\"order_id\":\"" + lastOrderId.incrementAndGet() + "\"}}"
					: FAIL);
		});
		server.start();
	}

	/** The base URL, such as http://127.0.0.1:PORT; the paths are /login and /order. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static boolean isSet(String value) {
		return value != null && !value.isEmpty();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void reply(HttpExchange exchange, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
