/*
 * Holds up to 1024 tweets for the JList, notifying listeners of each insert and removal, and keeps
 * an id index and a bounded icon cache alongside them. When the list is full, insertElement drops
 * the last row and addElement drops the first. Icons are loaded from profile image URLs once and
 * reused by the renderer and the detail view.
 */
package jp.dalmevo.twitter.filterstream;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;

public class TweetListModel extends AbstractListModel {
	private static final long serialVersionUID = -6985490789953757008L;

	private static final int MAX_SIZE = 1024;

	private final List<Tweet> list;

	/**
	 * Lookup by tweet id for getById; a repeated id keeps the most recent tweet, and removing
	 * either copy drops the entry.
	 */
	private final Map<Long, Tweet> idMap;

	private final Map<String, Icon> iconCache;

	private final Icon defaultIcon;

	public TweetListModel() {
		super();
		this.list = new ArrayList<Tweet>(MAX_SIZE);
		this.idMap = new ConcurrentHashMap<Long, Tweet>(MAX_SIZE);
		this.iconCache = new ConcurrentHashMap<String, Icon>(128);
		this.defaultIcon = new ImageIcon(getClass().getResource("wi0054-32.png"));
	}

	public void addElement(Tweet tweet) {
		int index = this.list.size();
		// Drops rows from the front until there is room, so at 1024 the oldest appended tweet goes
		// first.
		while (index >= MAX_SIZE) {
			removeElement(0);
			index = this.list.size();
		}
		if (this.list.add(tweet)) {
			this.idMap.put(tweet.getId(), tweet);
			// Loads the author's icon now so the renderer finds it cached.
			this.fetchIcon(tweet);
			fireIntervalAdded(this, index, index);
		}
	}

	public void insertElement(int index, Tweet tweet) {
		int size = this.list.size();
		// When full, removes the last row before inserting, keeping the size at 1024 or less.
		while (size >= MAX_SIZE) {
			removeElement(size - 1);
			size = this.list.size();
		}
		this.list.add(index, tweet);
		this.idMap.put(tweet.getId(), tweet);
		this.fetchIcon(tweet);
		fireIntervalAdded(this, index, index);
	}

	public Icon fetchIcon(Tweet tweet) {
		return this.fetchIcon(tweet.getUser().getProfileImageUrl());
	}

	public Icon fetchIcon(String iconUrl) {
		Icon icon = this.iconCache.get(iconUrl);
		if (icon == null) {
			try {
				icon = new ImageIcon(new URL(iconUrl));
				// At 128 entries, removes whichever key the map iterates first, not necessarily
				// the oldest, before adding the new icon.
				while (this.iconCache.size() >= 128) {
					this.iconCache.remove(this.iconCache.keySet().iterator().next());
				}
				this.iconCache.put(iconUrl, icon);
				return icon;
			} catch (MalformedURLException e) {
				e.printStackTrace();
				// The default icon is returned but not cached, so a malformed URL is tried again
				// on the next call.
				icon = this.defaultIcon;
			}
		}
		return icon;
	}

	public Tweet removeElement(int index) {
		Tweet result = this.list.remove(index);
		this.idMap.remove(result.getId());
		if (index > -1) {
			fireIntervalRemoved(this, index, index);
		}
		return result;
	}

	public boolean removeElement(Tweet tweet) {
		// Finds the row by equals and returns false when the tweet is absent.
		int index = this.list.indexOf(tweet);
		if (index > -1) {
			if (removeElement(index) != null) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public int indexOf(Tweet tweet) {
		return this.list.indexOf(tweet);
	}

	public int lastIndexOf(Tweet tweet) {
		return this.list.lastIndexOf(tweet);
	}

	@Override
	public Object getElementAt(int index) {
		return this.list.get(index);
	}

	public Tweet get(int index) {
		return this.list.get(index);
	}

	public Tweet getById(Long id) {
		return this.idMap.get(id);
	}

	@Override
	public int getSize() {
		return this.list.size();
	}

	public int size() {
		return this.list.size();
	}

	public boolean isEmpty() {
		return this.list.isEmpty();
	}

	public Iterator<Tweet> iterator() {
		return this.list.iterator();
	}
}
