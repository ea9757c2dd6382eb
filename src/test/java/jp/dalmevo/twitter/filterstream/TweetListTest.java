/*
 * Renders one reply tweet through the list's own cell renderer and selects it. It checks the cell
 * HTML and the detail HTML, where the reply target, mention and URL become links, and that both
 * show the cached icon instance.
 */
package jp.dalmevo.twitter.filterstream;

import static org.junit.Assert.*;

import java.awt.Container;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;

import jp.dalmevo.twitter.filterstream.tweet.Tweet;

import org.junit.Test;

/**
 * 一覧のセル描画と、選択した Tweet の詳細表示。
 */
public class TweetListTest {

	@Test
	public void rendersTheCellAndWritesTheSelectedTweetWithLinks() throws Exception {
		JLabel iconPane = new JLabel();
		JEditorPane pane = new JEditorPane();
		TweetList list = new TweetList(iconPane, pane);
		// The JList is the scroll pane's viewport view.
		JList jlist = (JList) list.getViewport().getView();
		Tweet tweet = TweetListModelTest.tweet(101, "@carol_dev see http://example.com/x #java",
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2010-12-11 02:15:41"));
		tweet.setInReplyToStatusId(7L);
		tweet.setInReplyToScreenName("carol_dev");
		list.getModel().insertElement(0, tweet);
		Icon expected = list.getModel().fetchIcon(TweetListModelTest.ICON_URL);

		// Calls the renderer directly for index 0, not selected and without focus; it returns a
		// container with an editor pane and a label.
		Container cell = (Container) jlist.getCellRenderer().getListCellRendererComponent(jlist, tweet, 0, false, false);
		// Whitespace is collapsed because the HTML output wraps and indents.
		String text = MainTest.find(cell, JEditorPane.class, p -> true).getText().replaceAll("\\s+", " ");
		assertTrue(text, text.contains("<b>Dave / dave</b> 2010-12-11 02:15:41 [web]"));
		assertTrue(text, text.contains("@carol_dev see http://example.com/x #java"));
		assertSame(expected, MainTest.find(cell, JLabel.class, l -> true).getIcon());

		// Selection updates the detail pane and the icon label at once, which the following
		// assertions rely on.
		jlist.setSelectedIndex(0);
		String detail = pane.getText().replaceAll("\\s+", " ");
		assertTrue(detail, detail.contains("(2010-12-11 02:15:41)"));
		// The reply link joins the screen name carol_dev and the status id 7.
		assertTrue(detail, detail.contains("<a href=\"http://twitter.com/carol_dev/status/7\">"));
		assertTrue(detail, detail.contains("<a href=\"http://twitter.com/carol_dev\">@carol_dev</a>"));
		assertTrue(detail, detail.contains("<a href=\"http://example.com/x\">http://example.com/x</a>"));
		assertSame(expected, iconPane.getIcon());
	}
}
