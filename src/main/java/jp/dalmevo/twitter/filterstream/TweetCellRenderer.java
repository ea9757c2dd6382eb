/*
 * Draws each tweet row of the JList with one shared horizontal box holding a 32-pixel icon and an
 * HTML pane. On every call it rewrites that same box's icon, text and colors for the given tweet
 * and returns it, so Swing paints it like a stamp and no per-row components exist. Icons come from
 * the list's model cache, so the list must use a TweetListModel.
 */
package jp.dalmevo.twitter.filterstream;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;
import jp.dalmevo.twitter.filterstream.tweet.User;

class TweetCellRenderer implements ListCellRenderer {

	private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private JLabel labelIcon;

	private JEditorPane label;

	private Box box;

	public TweetCellRenderer() {
		labelIcon = new JLabel(new ImageIcon());
		labelIcon.setVerticalAlignment(SwingConstants.TOP);
		labelIcon.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		labelIcon.setPreferredSize(new Dimension(32, 32));
		labelIcon.setMaximumSize(labelIcon.getPreferredSize());
		labelIcon.setMinimumSize(labelIcon.getPreferredSize());

		label = new JEditorPane();
		label.setContentType("text/html");
		label.setEditable(false);
		label.setOpaque(false);
		// A fresh style sheet with a single body rule sets the row text to a 9-pixel Meiryo or
		// sans-serif font.
		StyleSheet style = new StyleSheet();
		style.addRule("body { font-family: 'Meiryo', sans-serif; font-size: 9px; }");
		HTMLEditorKit editorKit = (HTMLEditorKit) label.getEditorKit();
		editorKit.setStyleSheet(style);
		label.setEditorKit(editorKit);

		box = Box.createHorizontalBox();
		box.setFocusable(true);
		box.setOpaque(true);
		box.add(Box.createHorizontalStrut(1));
		box.add(labelIcon);
		box.add(Box.createHorizontalStrut(2));
		box.add(label);
		box.add(Box.createHorizontalGlue());
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// value must be a Tweet with a non-null user, or the cast and the getUser calls below
		// fail.
		Tweet data = (Tweet) value;
		User user = data.getUser();

		StringBuilder content = new StringBuilder(256);
		// Builds name / screen name in bold, the time as yyyy-MM-dd HH:mm:ss and the source in
		// brackets, then the tweet text on the next line.
		content.append("<html><b>").append(user.getName()).append(" / ").append(user.getScreenName()).append("</b> ")
				.append(this.df.format(data.getCreatedAt())).append(" [").append(data.getSource()).append("]<br>")
				.append(data.getText());

		String iconUrl = user.getProfileImageUrl();
		TweetListModel listModel = (TweetListModel) list.getModel();
		// fetchIcon serves from the model's cache, so once a URL is cached, repaints do not load
		// it again.
		this.labelIcon.setIcon(listModel.fetchIcon(iconUrl));
		this.label.setText(content.toString());

		Color bgColor, fgColor;
		// Selected and focused rows take the highlight colors, selected rows without focus take
		// the muted control colors, and all others take the plain window colors, each read from a
		// UIManager key.
		if (isSelected) {
			if (cellHasFocus) {
				bgColor = UIManager.getColor("textHighlight");
				fgColor = UIManager.getColor("textHighlightText");
			} else {
				bgColor = UIManager.getColor("control");
				fgColor = UIManager.getColor("textInactiveText");
			}
		} else {
			bgColor = UIManager.getColor("window");
			fgColor = UIManager.getColor("textText");
		}
		this.box.setBackground(bgColor);
		this.label.setForeground(fgColor);
		this.label.setBackground(bgColor);
		return this.box;
	}
}
