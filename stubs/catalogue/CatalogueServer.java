/*
 * Stand-in for the catalogue server and its ad service, which this project does not have: a small
 * HTTP server on this machine that answers the MIDlet's requests (see README.md) from a data file.
 * Plain JDK. Start: java stubs/catalogue/CatalogueServer.java [port] [data file]
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class CatalogueServer {
	private static final List<String> SORT_KEYS = List.of("recent", "popular", "rated");
	private final List<Map<String, String>> items = new ArrayList<>();
	/** name: the sum and the number of the ratings, the data file's own rating counting as one. */
	private final Map<String, int[]> votes = new HashMap<>();
	private final HttpServer server;
	private final String base;

	public CatalogueServer(int port, Path data) throws IOException {
		Map<String, String> item = new LinkedHashMap<>();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			int equals = line.indexOf('=');
			if (equals > 0) {
				item.put(line.substring(0, equals), line.substring(equals + 1));
			} else if (line.isBlank() && !item.isEmpty()) {
				items.add(item);
				item = new LinkedHashMap<>();
			}
		}
		if (!item.isEmpty()) {
			items.add(item);
		}
		for (Map<String, String> each : items) {
			votes.put(each.get("name"), new int[] { Integer.parseInt(each.get("rating")), 1 });
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		CatalogueServer server = new CatalogueServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765,
				Paths.get(args.length > 1 ? args[1] : "stubs/catalogue.txt"));
		System.out.println("Catalogue stand-in on " + server.base);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> args = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				args.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		System.out.println(path + " " + args);
		try {
			if (path.equals("/60")) {
				reply(exchange, "total=" + select(args.get("0")).size() + "\n");
			} else if (path.equals("/49")) {
				reply(exchange, page(args));
			} else if (path.equals("/52")) {
				reply(exchange, rate(args.get("0"), args.get("1")));
			} else if (path.equals("/banner")) {
				reply(exchange, base + "banner.png|" + base);
			} else if (path.equals("/banner.png")) {
				send(exchange, "image/png", png(160, 24, new Color(0xe1f955)));
			} else if (path.matches("/preview/[1-3]\\.png")) {
				send(exchange, "image/png", png(140, 90, Color.getHSBColor(path.charAt(9) / 7f, 0.5f, 0.9f)));
			} else if (path.startsWith("/img/") && item("image", path.substring(1)) != null) {
				send(exchange, "image/png", png(48, 48, Color.getHSBColor(path.hashCode() / 360f, 0.6f, 0.8f)));
			} else if (path.startsWith("/file/") && item("link", path.substring(1)) != null) {
				byte[] file = new byte[Integer.parseInt(item("link", path.substring(1)).get("size"))];
				for (int i = 0; i < file.length; i++) {
					file[i] = (byte) i;
				}
				send(exchange, "application/octet-stream", file);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} catch (Fault fault) {
			reply(exchange, "code=" + fault.code + "\nmessage=" + fault.getMessage() + "\n");
		} finally {
			exchange.close();
		}
	}

	/** The items of a path (it starts with '/') or of a query (it is in their titles). */
	private List<Map<String, String>> select(String target) throws Fault {
		if (target == null || target.isEmpty()) {
			throw new Fault(1001, "No path or query");
		}
		List<Map<String, String>> found = items.stream()
				.filter(item -> target.startsWith("/") ? item.get("path").equals(target)
						: item.get("title").toLowerCase().contains(target.toLowerCase()))
				.collect(Collectors.toList());
		if (found.isEmpty()) {
			throw new Fault(6, "Nothing found");
		}
		return found;
	}

	/** Arguments: 0 offset, 1 size, 2 sort key, 3 path or query. */
	private String page(Map<String, String> args) throws Fault {
		int offset;
		int size;
		try {
			offset = Integer.parseInt(args.get("0"));
			size = Integer.parseInt(args.get("1"));
		} catch (NumberFormatException e) {
			throw new Fault(8, "Bad page");
		}
		if (!SORT_KEYS.contains(args.get("2"))) {
			throw new Fault(1002, "Unknown sort key");
		}
		List<Map<String, String>> found = select(args.get("3"));
		if (offset < 0 || size <= 0 || offset >= found.size()) {
			throw new Fault(8, "Bad page");
		}
		String key = args.get("2").equals("recent") ? "age" : args.get("2").equals("popular") ? "count" : "rating";
		Comparator<Map<String, String>> order = Comparator.comparingInt(item -> Integer.parseInt(rated(item).get(key)));
		found.sort(key.equals("age") ? order : order.reversed());
		StringBuilder out = new StringBuilder();
		for (Map<String, String> item : found.subList(offset, Math.min(found.size(), offset + size))) {
			for (Map.Entry<String, String> field : rated(item).entrySet()) {
				boolean address = field.getKey().equals("link") || field.getKey().equals("image");
				out.append(field.getKey()).append('=').append(address ? base : "").append(field.getValue()).append('\n');
			}
			out.append('\n');
		}
		return out.toString();
	}

	/** Records a rating of 0..100 for the item of that name. */
	private synchronized String rate(String name, String rating) throws Fault {
		int[] tally = votes.get(name);
		if (tally == null) {
			throw new Fault(6, "No such item");
		}
		int value;
		try {
			value = Integer.parseInt(rating);
		} catch (NumberFormatException e) {
			value = -1;
		}
		if (value < 0 || value > 100) {
			throw new Fault(32, "Rating out of range");
		}
		tally[0] += value;
		tally[1]++;
		return "name=" + name + "\nrating=" + tally[0] / tally[1] + "\n";
	}

	/** The item with its rating as the ratings so far give it. */
	private synchronized Map<String, String> rated(Map<String, String> item) {
		Map<String, String> copy = new LinkedHashMap<>(item);
		int[] tally = votes.get(item.get("name"));
		copy.put("rating", String.valueOf(tally[0] / tally[1]));
		return copy;
	}

	private Map<String, String> item(String field, String value) {
		return items.stream().filter(item -> value.equals(item.get(field))).findFirst().orElse(null);
	}

	private static byte[] png(int width, int height, Color color) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? color.getRGB() : color.darker().getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, String text) throws IOException {
		send(exchange, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	private static final class Fault extends Exception {
		final int code;

		Fault(int code, String message) {
			super(message);
			this.code = code;
		}
	}
}
