/*
 * Drives the main panel through Swing as a user would: it finds components by type and label,
 * clicks SET and STOP, and fills the login dialog. It reads the private worker field by
 * reflection, where null means no stream is running. The HTTP proxy system properties send the
 * stream connection first to a local socket that never answers, then to a refused port to force an
 * error.
 */
package jp.dalmevo.twitter.filterstream;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * メイン画面の生成と SET / STOP の操作 (ログインダイアログ、エラー表示を含む)。
 */
public class MainTest {

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
		// Depth-first in component order; a matching parent wins before its children are searched,
		// and null comes back when nothing matches.
		for (Component c : parent.getComponents()) {
			// The unchecked cast is guarded by isInstance.
			if (type.isInstance(c) && test.test((T) c)) {
				return (T) c;
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static AbstractButton button(Container parent, String text) {
		// Exact text match, so the labels "SET" and "STOP" must stay as they are.
		return find(parent, AbstractButton.class, b -> text.equals(b.getText()));
	}

	@Test
	public void createAndShowGUIOpensTheWindow() throws Exception {
		// invokeAndWait builds the frame on the event thread before the search starts.
		SwingUtilities.invokeAndWait(Main::createAndShowGUI);
		JFrame frame = null;
		for (Frame f : Frame.getFrames()) {
			// Frames left from other tests are skipped by the showing and title checks.
			if (f.isShowing() && "Twitter HashTag Stream Viewer".equals(f.getTitle())) {
				frame = (JFrame) f;
			}
		}
		assertNotNull(frame);
		Main main = find(frame.getContentPane(), Main.class, m -> true);
		assertNotNull(find(main, TweetList.class, l -> true));
		assertNotNull(find(main, JTextField.class, f -> true));
		assertNotNull(button(main, "SET"));
		assertNotNull(button(main, "STOP"));
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	/** 表示されるまで待って、タイトルのダイアログを返します。 */
	private static JDialog dialog(String title) throws Exception {
		// Polls 100 times at 50 ms, about 5 seconds, because the dialog opens from a later event.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && w instanceof JDialog && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
		}
		throw new AssertionError(title);
	}

	/** SET を押してログインダイアログに入力し、閉じるまで待ちます。 */
	private static void login(Runnable set, String user, String pass, String buttonText) throws Exception {
		// invokeLater, because the SET action blocks in the modal dialog and invokeAndWait would
		// not return.
		SwingUtilities.invokeLater(set);
		Container pane = dialog("Twitter ログイン").getContentPane();
		SwingUtilities.invokeAndWait(() -> {
			// JPasswordField extends JTextField, so the user field is the only text field that is
			// not a password field.
			find(pane, JTextField.class, f -> !(f instanceof JPasswordField)).setText(user);
			find(pane, JPasswordField.class, f -> true).setText(pass);
			button(pane, buttonText).doClick();
		});
		// Queues an empty task to let the events after the dialog closes finish before the caller
		// checks state.
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	public void setStartsTheStreamOnlyWithHashTagAndLoginAndStopOrAnErrorEndsIt() throws Exception {
		// 応答しないサーバー: ストリームは STOP まで続きます
		ServerSocket silent = new ServerSocket(0);
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
		// One-element array, because the lambda cannot assign a local variable.
		Main[] holder = new Main[1];
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame();
			holder[0] = new Main(frame);
			frame.getContentPane().add(holder[0]);
			frame.pack();
			frame.setVisible(true);
		});
		Main main = holder[0];
		Field worker = Main.class.getDeclaredField("worker");
		worker.setAccessible(true);
		JTextField field = find(main, JTextField.class, f -> true);
		AbstractButton set = button(main, "SET");

		// With an empty hashtag no dialog opens, so invokeAndWait returns and no worker is
		// created.
		SwingUtilities.invokeAndWait(set::doClick);
		assertNull("empty hashtag", worker.get(main));

		field.setText("#java");
		login(set::doClick, "user", "pass", "キャンセル");
		assertNull("cancel", worker.get(main));
		// An empty user name is refused even after OK, and SET stays enabled.
		login(set::doClick, "", "pass", "OK");
		assertNull("empty user name", worker.get(main));
		assertTrue(set.isEnabled());

		// Enter in the hashtag field acts like SET.
		login(field::postActionEvent, "user", "pass", "OK");
		assertNotNull(worker.get(main));
		assertFalse(set.isEnabled());
		assertFalse(field.isEnabled());

		// STOP clears the worker and re-enables both SET and the field.
		SwingUtilities.invokeAndWait(button(main, "STOP")::doClick);
		assertNull(worker.get(main));
		assertTrue(set.isEnabled());
		assertTrue(field.isEnabled());
		silent.close();

		// 接続できなければエラーを表示し、SET を再び受け付けます
		System.setProperty("http.proxyPort", "1");
		login(set::doClick, "user", "pass", "OK");
		JDialog error = dialog("エラー");
		// The dialog message is the exception object itself, not its text.
		Object message = find(error.getContentPane(), JOptionPane.class, p -> true).getMessage();
		assertTrue(message instanceof ConnectException);
		SwingUtilities.invokeAndWait(error::dispose);
		// After the error the panel returns to its idle state, as after STOP.
		assertNull(worker.get(main));
		assertTrue(set.isEnabled());
		assertTrue(field.isEnabled());
		SwingUtilities.invokeAndWait(SwingUtilities.getWindowAncestor(main)::dispose);
	}
}
