/*
 * Opens a long-lived POST to the filter stream endpoint with the track word and basic credentials,
 * then reads the response line by line on a background thread. Lines holding tweets are parsed
 * with JSONIC into Tweet objects and published. process then runs on the event dispatch thread and
 * prepends each batch to the shared TweetListModel. Reading ends when the server closes the stream
 * or the task is cancelled, and a non-200 status becomes the task's failure.
 */
package jp.dalmevo.twitter.filterstream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.swing.SwingWorker;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;

import net.arnx.jsonic.JSON;

/**
 * HashtagをTwitterへ送信し、Statusをpublishします。
 */
public class StreamReadWorker extends SwingWorker<Object, Tweet> {

	private static final String TWITTER_API_URL = "http://stream.twitter.com/1/statuses/filter.json";

	private final TweetList list;

	private final TweetListModel listModel;

	private final String username;

	private final String password;

	private final String track;

	/**
	 * 新たにタスクを生成し、実行結果をTweetとして出力するオブジェクト生成を行います。
	 */
	public StreamReadWorker(TweetList list, String username, String password, String track) {
		this.list = list;
		this.listModel = list.getModel();
		this.username = username;
		this.password = password;
		this.track = track;
	}

	@Override
	protected Object doInBackground() throws Exception {
		HttpURLConnection conn = connect();
		conn.connect();
		// Waits for the server's status line after the body sent in connect.
		int responseCode = conn.getResponseCode();
		if (responseCode != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new RuntimeException("HTTP POST failed: " + responseCode + " "
					+ conn.getResponseMessage());
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		try {
			JSON json = new JSON();
			json.setContext(this);
			String line;
			// Checking isCancelled before each read ends the loop after STOP; the repeated check
			// inside covers a cancel that lands during the blocking read.
			while (!isCancelled() && (line = reader.readLine()) != null) {
				if (isCancelled()) {
					break;
				} else if (line.isEmpty()) {
					//Ignore heart beat (empty line)
					continue;
				}
				//　受信データが持つ文字の簡易判定
				if (line.indexOf("\"sender_id\":") != -1) {
					//DMは無視
					continue;
				} else if (line.indexOf("\"text\":") != -1) {
					//Tweet
					Tweet tweet = json.parse(line, Tweet.class);
					// Reached only for lines that have a text key and no sender_id key; the order
					// of the two tests matters because a line may contain both. publish queues the
					// tweet, and SwingWorker may hand several to one process call.
					publish(tweet);
				} else {
					// Any other non-empty line is decoded into a generic map so that its top-level
					// keys can be checked.
					@SuppressWarnings("unchecked") Map<String, Object> props = (Map<String, Object>) JSON.decode(line);
					if (props.get("friends") != null) {
						//Ignore the first blank line and friend id list
					} else if (props.get("delete") != null) {
						//Ignore deleting
					} else if (props.get("event") != null) {
						String eventName = (String) props.get("event");
						if (eventName.equals("favorite")) {
							//TODO: using worker.publish()
						} else if (eventName.equals("follow")) {
						}
					}
				}
			}
		} finally {
			// Runs after a normal end, a cancel or a parse error, closing the stream before
			// dropping the connection.
			reader.close();
			conn.disconnect();
		}
		return null;
	}

	@Override
	protected void process(List<Tweet> chunks) {
		for (Tweet tweet : chunks) {
			// Inserting each tweet at index 0 keeps the list newest first: a chunk [A, B] leaves B
			// on top with A below it.
			this.listModel.insertElement(0, tweet);
		}
		// Scrolls back to the top only when the view was already there, so a user reading older
		// rows is not moved.
		if (this.list.getFirstVisibleIndex() == 0) {
			this.list.ensureIndexIsVisible(this.list.getFirstVisibleIndex());
		}
	}

	/**
	 * getOutputStream opens the connection, so every request property must be set before the body
	 * is written.
	 */
	private HttpURLConnection connect() throws IOException {
		URL apiUrl = new URL(TWITTER_API_URL);
		HttpAuthenticator httpAuthenticator = new HttpAuthenticator(this.username, this.password);

		HttpURLConnection conn = (HttpURLConnection) apiUrl.openConnection();
		// The authenticator answers the server's authentication challenge with the stored username
		// and password.
		conn.setAuthenticator(httpAuthenticator);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("Accept", "application/json,text/json");
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		OutputStreamWriter writer = new OutputStreamWriter(conn.getOutputStream());
		try {
			writer.write("track=");
			// URL-encoding lets hashes and spaces pass in the form body; for example, a track of
			// #java is sent as %23java.
			writer.write(URLEncoder.encode(this.track, "UTF-8"));
			writer.write('\n');
			writer.flush();
		} finally {
			writer.close();
		}
		return conn;
	}

	public static class HttpAuthenticator extends Authenticator {
		private final String username;

		private final String password;

		public HttpAuthenticator(String username, String password) {
			this.username = username;
			this.password = password;
		}

		@Override
		protected PasswordAuthentication getPasswordAuthentication() {
			// Called each time the connection is challenged. A null password would throw here, but
			// Main only builds a worker after the OK path, which stores a non-null one.
			return new PasswordAuthentication(this.username, this.password.toCharArray());
		}
	}
}
