/*
 * Stand-in (stub) for the Twitter Streaming API server (stream.twitter.com) and the profile image host,
 * which can't be reached here. It is not Twitter's code: it is written from what the viewer calls.
 * The viewer reaches it as its HTTP proxy, so its own URL stays as it is:
 *
 *   java stubs/StreamServer.java 8080 user password stubs/statuses.jsonl
 *   java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8080 -jar target/filterstream-1.0.jar
 *
 * POST /1/statuses/filter.json asks for Basic auth with the given user and password, reads the form body
 * track=..., then streams from the statuses file (one JSON object a line) each status whose text matches
 * the track (comma-separated phrases are alternatives, every word of a phrase must appear, case-insensitive)
 * and each line without text as it is; then an empty keep-alive line every few seconds until the client goes.
 * Any other path answers the file of that name from the icons folder beside the statuses file, or 404.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamServer {

	private static final Pattern TEXT = Pattern.compile("\"text\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		String expected = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		Path statuses = Path.of(args[3]);
		Path icons = statuses.toAbsolutePath().resolveSibling("icons");

		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/1/statuses/filter.json", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			if (!expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Firehose\"");
				exchange.sendResponseHeaders(401, -1);
				exchange.close();
				return;
			}
			// Only track is read. The real filter endpoint also accepts follow and locations; this
			// stub ignores them.
			String track = "";
			for (String pair : body.split("&")) {
				if (pair.startsWith("track=")) {
					track = URLDecoder.decode(pair.substring(6), StandardCharsets.UTF_8);
				}
			}
			System.out.println("filter track=" + track);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				for (String line : Files.readAllLines(statuses, StandardCharsets.UTF_8)) {
					Matcher text = TEXT.matcher(line);
					if (!line.isBlank() && (!text.find() || matches(track, unescape(text.group(1))))) {
						send(out, line, 500);
					}
				}
				while (true) {
					send(out, "", 3000);
				}
			} catch (IOException | InterruptedException e) {
				System.out.println("stream closed: " + e);
			}
		});
		server.createContext("/", exchange -> {
			Path name = Path.of(exchange.getRequestURI().getPath()).getFileName();
			Path file = name == null ? null : icons.resolve(name.toString());
			if (file != null && Files.isRegularFile(file)) {
				byte[] bytes = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, bytes.length);
				exchange.getResponseBody().write(bytes);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		System.out.println("StreamServer on port " + port);
	}

	private static void send(OutputStream out, String line, long pause) throws IOException, InterruptedException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
		Thread.sleep(pause);
	}

	/** comma-separated phrases are alternatives; every word of a phrase must appear, case-insensitive. */
	static boolean matches(String track, String text) {
		String lower = text.toLowerCase();
		for (String phrase : track.toLowerCase().split(",")) {
			boolean all = !phrase.isBlank();
			for (String word : phrase.trim().split("\\s+")) {
				all &= lower.contains(word);
			}
			if (all) {
				return true;
			}
		}
		return false;
	}

	/** JSON string escapes: \" \\ \/ \n \t \r \b \f \\uXXXX. */
	static String unescape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c != '\\') {
				sb.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
				case 'u' -> { sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; }
				case 'n' -> sb.append('\n');
				case 't' -> sb.append('\t');
				case 'r' -> sb.append('\r');
				case 'b' -> sb.append('\b');
				case 'f' -> sb.append('\f');
				default -> sb.append(c);
			}
		}
		return sb.toString();
	}
}
