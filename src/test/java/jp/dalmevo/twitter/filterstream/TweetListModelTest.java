/*
 * Builds tweets whose author icon points at a bundled image, then checks the model's two insertion
 * orders, its 1024-entry cap, lookup by id, and the icon cache with its fallback.
 */
package jp.dalmevo.twitter.filterstream;

import static org.junit.Assert.*;

import java.util.Date;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;
import jp.dalmevo.twitter.filterstream.tweet.User;

import org.junit.Test;

/**
 * 新しい順の追加と末尾への追加、上限 1024 件、ID 検索、アイコンのキャッシュと既定アイコン。
 */
public class TweetListModelTest {

	/**
	 * A resource beside the model class, so icons load without a network.
	 */
	static final String ICON_URL = TweetListModel.class.getResource("wi0054-32.png").toString();

	/**
	 * Shared with TweetListTest.
	 */
	static Tweet tweet(long id, String text, Date createdAt) {
		User user = new User();
		user.setName("Dave");
		user.setScreenName("dave");
		user.setProfileImageUrl(ICON_URL);
		Tweet tweet = new Tweet();
		tweet.setId(id);
		tweet.setText(text);
		tweet.setCreatedAt(createdAt);
		tweet.setSource("web");
		tweet.setUser(user);
		return tweet;
	}

	@Test
	public void insertsNewestFirstAndDropsTheOldestOverTheCap() {
		TweetListModel model = new TweetListModel();
		Tweet oldest = tweet(1, "a", new Date());
		Tweet second = tweet(2, "b", new Date());
		model.insertElement(0, oldest);
		model.insertElement(0, second);
		assertSame(second, model.get(0));
		assertSame(oldest, model.getById(1L));

		// Ids 3 to 1025 bring the total to 1025, one over the cap, so id 1 at the tail is dropped
		// and id 2 lands at index 1023.
		for (long id = 3; id <= 1025; id++) {
			model.insertElement(0, tweet(id, "c", new Date()));
		}
		assertEquals(1024, model.getSize());
		assertNull(model.getById(1L));
		assertSame(second, model.get(1023));
		assertEquals(Long.valueOf(1025), model.get(0).getId());

		// 末尾への追加では先頭が最も古い
		TweetListModel appended = new TweetListModel();
		// Appending 1025 drops the head (id 1), so in both orders the oldest entry is evicted.
		for (long id = 1; id <= 1025; id++) {
			appended.addElement(tweet(id, "d", new Date()));
		}
		assertEquals(1024, appended.getSize());
		assertNull(appended.getById(1L));
		assertEquals(Long.valueOf(2), appended.get(0).getId());
		assertEquals(Long.valueOf(1025), appended.get(1023).getId());
	}

	@Test
	public void cachesIconsAndFallsBackToTheDefaultForAMalformedUrl() {
		TweetListModel model = new TweetListModel();
		Icon icon = model.fetchIcon(ICON_URL);
		// The same instance comes back, so icons are cached by URL.
		assertSame(icon, model.fetchIcon(ICON_URL));

		// A malformed URL yields the bundled 32-pixel default icon, not the cached one.
		Icon fallback = model.fetchIcon("not a url");
		assertNotSame(icon, fallback);
		assertTrue(((ImageIcon) fallback).getDescription().endsWith("/wi0054-32.png"));
		assertEquals(32, fallback.getIconWidth());
	}
}
