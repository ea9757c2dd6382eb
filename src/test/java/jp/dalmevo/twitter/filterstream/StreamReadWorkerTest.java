/*
 * Runs the worker against an in-process HttpServer that the proxy properties put in place of the
 * stream host. The server records each request and demands Basic auth for user:pass. It answers
 * 420 when the form body contains "calm"; otherwise it writes a fixed stream and closes it. The
 * test checks the request lines, the tweets that reach the model, and the error of a failing
 * answer.
 */
package jp.dalmevo.twitter.filterstream;

import static org.junit.Assert.*;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javax.swing.JEditorPane;
import javax.swing.JLabel;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Streaming API に見立てたテスト内の HTTP サーバー (http.proxyHost 経由) から Tweet を読み込みます。
 */
public class StreamReadWorkerTest {

	/**
	 * CRLF-separated; blank keep-alive lines and friends, direct_message and delete objects lie
	 * between the two statuses, and the model must end with only ids 100 and 101.
	 */
	private static final String STREAM = String.join("\r\n",
			"",
			"{\"friends\":[1,2]}",
			"{\"direct_message\":{\"id\":9,\"text\":\"dm #java\",\"sender_id\":2}}",
			"{\"created_at\":\"Wed Aug 27 13:08:45 +0000 2008\",\"id\":100,\"text\":\"first #java 日本語\",\"source\":\"web\","
					+ "\"in_reply_to_status_id\":null,\"user\":{\"name\":\"Alice\",\"screen_name\":\"alice\",\"profile_image_url\":\"http://a0.twimg.com/alice.png\"}}",
			"{\"delete\":{\"status\":{\"id\":100,\"user_id\":1}}}",
			"",
			"{\"created_at\":\"Wed Aug 27 13:09:00 +0000 2008\",\"id\":101,\"text\":\"@alice re #java\",\"source\":\"web\","
					+ "\"in_reply_to_status_id\":100,\"in_reply_to_screen_name\":\"alice\","
					+ "\"user\":{\"name\":\"Bob\",\"screen_name\":\"bob\",\"profile_image_url\":\"http://a0.twimg.com/bob.png\"}}",
			"");

	/**
	 * Copy-on-write, because the handler adds from a server thread while the test thread reads.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<>();

	private HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/1/statuses/filter.json", exchange -> {
			// Null when the header is absent, and recorded in the request line as the word null.
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + auth + " " + body);
			// A request without the right header gets 401 and a challenge, and the worker retries
			// with credentials, so one stream makes two requests.
			if (!("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes())).equals(auth)) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"Firehose\"");
				exchange.sendResponseHeaders(401, -1);
			} else if (body.contains("calm")) {
				exchange.sendResponseHeaders(420, -1);
			} else {
				// Length 0 means the length is not fixed; closing the body ends the response, so
				// the worker reaches end of stream and finishes.
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(STREAM.getBytes(StandardCharsets.UTF_8));
				}
			}
			exchange.close();
		});
		server.start();
		// Through the proxy, the request line carries the worker's absolute stream URL, as the
		// assertions below show.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void streamsTweetsNewestFirstAndEndsWithTheErrorOfANon200Answer() throws Exception {
		TweetList list = new TweetList(new JLabel(), new JEditorPane());
		TweetListModel model = list.getModel();
		StreamReadWorker worker = new StreamReadWorker(list, "user", "pass", "#java 日本");
		worker.execute();
		worker.get(10, TimeUnit.SECONDS);
		// Tweets reach the model after the worker ends, so the test waits up to about 5 seconds
		// for two of them.
		for (int i = 0; model.size() < 2 && i < 100; i++) {
			Thread.sleep(50);
		}

		assertEquals(2, requests.size());
		// The form body encodes '#' as %23, the space as '+' and 日本 as UTF-8 percent bytes, and
		// the first request has no Authorization.
		assertEquals("POST http://stream.twitter.com/1/statuses/filter.json null track=%23java+%E6%97%A5%E6%9C%AC\n",
				requests.get(0));
		// The retry carries the Basic value the handler expects.
		assertTrue(requests.get(1).startsWith("POST http://stream.twitter.com/1/statuses/filter.json Basic dXNlcjpwYXNz "));

		assertEquals(2, model.size());
		// Index 0 is the newest: 101 arrived last but sits first.
		Tweet newest = model.get(0);
		assertEquals(Long.valueOf(101), newest.getId());
		assertEquals(Long.valueOf(100), newest.getInReplyToStatusId());
		assertEquals("alice", newest.getInReplyToScreenName());
		assertEquals(1219842540000L, newest.getCreatedAt().getTime());
		assertEquals("bob", newest.getUser().getScreenName());
		assertEquals("http://a0.twimg.com/bob.png", newest.getUser().getProfileImageUrl());
		assertEquals("first #java 日本語", model.get(1).getText());
		assertNull(model.get(1).getInReplyToStatusId());

		assertTrue(failure(new StreamReadWorker(list, "user", "pass", "#calm")).startsWith("HTTP POST failed: 420 "));
		// 別のパスワードでログインし直すと、前回の認証は使われません
		assertNotNull(failure(new StreamReadWorker(list, "user", "wrong", "#java")));
		// Failed workers add no tweets.
		assertEquals(2, model.size());
	}

	/**
	 * Unwraps the ExecutionException to the worker's own exception message; a normal end fails the
	 * test.
	 */
	private static String failure(StreamReadWorker worker) throws Exception {
		worker.execute();
		try {
			worker.get(10, TimeUnit.SECONDS);
			fail("the worker must end with an error");
		} catch (ExecutionException e) {
			return e.getCause().getMessage();
		}
		return null;
	}
}
