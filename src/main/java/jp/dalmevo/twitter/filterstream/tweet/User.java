/*
 * Holds a status author's display name, screen name and icon URL; the list cell shows them as
 * "Dave / dave".
 */
package jp.dalmevo.twitter.filterstream.tweet;

/**
 * Status の発言者です (JSON の user 項目)。
 */
public class User {

	private String name;

	private String screenName;

	/**
	 * The list model loads the icon from this value and falls back to its bundled default when the
	 * value is not a URL.
	 */
	private String profileImageUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}
}
