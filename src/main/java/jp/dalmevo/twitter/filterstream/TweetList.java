/*
 * Wraps a single-selection JList of tweets in a scroll pane and owns the TweetListModel that
 * StreamReadWorker fills. When the user selects a row, valueChanged renders a fuller HTML view of
 * that tweet into the detail pane and icon label that Main passed in. That view links URLs, @names
 * and the replied-to status.
 */
package jp.dalmevo.twitter.filterstream;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;
import jp.dalmevo.twitter.filterstream.tweet.User;

public class TweetList extends JScrollPane implements ListSelectionListener {
	private static final long serialVersionUID = 1L;

	private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Matches @ followed by 3 to 15 letters, digits or underscores, and captures the name without
	 * the @.
	 */
	private static final Pattern namePattern = Pattern.compile("@([a-zA-Z0-9_]{3,15})");

	private static final Pattern urlPattern = Pattern.compile("(http://\\S+)");

	private JList list;

	private TweetListModel listModel;

	private final JLabel iconPane;

	private final JEditorPane pane;

	public TweetList(JLabel iconPane, JEditorPane pane) {
		this.iconPane = iconPane;
		this.pane = pane;
		this.listModel = new TweetListModel();
		this.list = new JList(this.listModel);
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.addListSelectionListener(this);
		this.list.setCellRenderer(new TweetCellRenderer());
		// Fixed cell sizes let JList skip asking the renderer for each row's size.
		this.list.setFixedCellWidth(200);
		this.list.setFixedCellHeight(64);
		setViewportView(this.list);
		getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
		setPreferredSize(new Dimension(320, 240));
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		Tweet selected = (Tweet) this.list.getSelectedValue();
		// A cleared selection leaves the detail area showing the last selected tweet.
		if (selected == null) {
			return;
		}
		User user = selected.getUser();

		StringBuilder content = new StringBuilder(256);
		content.append("<html><b>").append(user.getName()).append(" / ").append(user.getScreenName()).append("</b> (")
				.append(df.format(selected.getCreatedAt())).append(") [").append(selected.getSource()).append("]");
		Long inReplyToId = selected.getInReplyToStatusId();
		if (inReplyToId != null) {
			content.append("[<a href=\"http://twitter.com/").append(selected.getInReplyToScreenName()).append("/status/")
					.append(inReplyToId).append("\">\u21d2</a>]");
		}

		String text = selected.getText();
		text = urlPattern.matcher(text).replaceAll("<a href=\"$1\">$1</a>");
		text = namePattern.matcher(text).replaceAll("<a href=\"http://twitter.com/$1\">@$1</a>");

		content.append("<br>").append(text);

		this.pane.setText(content.toString());
		this.iconPane.setIcon(this.listModel.fetchIcon(user.getProfileImageUrl()));
	}

	public TweetListModel getModel() {
		return this.listModel;
	}

	/**
	 * Returns -1 when no row is visible, for example on an empty list.
	 */
	public int getFirstVisibleIndex() {
		return this.list.getFirstVisibleIndex();
	}

	public void ensureIndexIsVisible(int index) {
		this.list.ensureIndexIsVisible(index);
	}
}
