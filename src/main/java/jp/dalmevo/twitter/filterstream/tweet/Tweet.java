/*
 * Holds one streamed status as mutable bean properties with boxed or reference types, so every
 * field starts null and stays null until set. The stream reader fills it, and the list model and
 * renderer read it back.
 */
package jp.dalmevo.twitter.filterstream.tweet;

import java.util.Date;

/**
 * Streaming API の Status 1件です。JSONIC が JSON の各項目 (in_reply_to_status_id など) を詰めます。
 */
public class Tweet {

	private Long id;

	private User user;

	/**
	 * In the stream test, created_at "Wed Aug 27 13:09:00 +0000 2008" arrives here as epoch millis
	 * 1219842540000.
	 */
	private Date createdAt;

	private String source;

	private String text;

	/**
	 * In the stream test, status 101 carries 100 here, while a JSON null leaves it null.
	 */
	private Long inReplyToStatusId;

	private String inReplyToScreenName;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return 返信先の Status ID (返信でなければ null)
	 */
	public Long getInReplyToStatusId() {
		return inReplyToStatusId;
	}

	public void setInReplyToStatusId(Long inReplyToStatusId) {
		this.inReplyToStatusId = inReplyToStatusId;
	}

	public String getInReplyToScreenName() {
		return inReplyToScreenName;
	}

	public void setInReplyToScreenName(String inReplyToScreenName) {
		this.inReplyToScreenName = inReplyToScreenName;
	}
}
