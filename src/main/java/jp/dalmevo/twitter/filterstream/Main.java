/*
 * Builds the main window: a hashtag field with SET and STOP buttons, a scrolling tweet list, and a
 * detail area below that the list fills when a row is selected. SET or Enter asks for credentials
 * through LoginDialog and starts a StreamReadWorker that streams matching tweets into the list.
 * The worker field holds at most one running task. STOP cancels it, while a worker that ends by
 * itself re-enables the inputs and reports its error.
 */
package jp.dalmevo.twitter.filterstream;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class Main extends JPanel implements ActionListener {
	private static final long serialVersionUID = 1L;

	private final JTextField hashField = new JTextField(25);

	private final JButton setHashButton;

	private final JButton closeStreamButton;

	private final TweetList list;

	private final JLabel detailLabel;

	private final JEditorPane detailPane;

	/**
	 * Null when no stream runs; it blocks a second start and tells STOP whether there is anything
	 * to cancel.
	 */
	private StreamReadWorker worker;

	public Main(JFrame frame) {
		super(new BorderLayout());

		hashField.addActionListener(this);

		JLabel hashLabel = new JLabel("HashTag");
		hashLabel.setDisplayedMnemonic(KeyEvent.VK_H);
		hashLabel.setDisplayedMnemonicIndex(0);
		hashLabel.setLabelFor(hashField);

		setHashButton = new JButton("SET");
		setHashButton.setDefaultCapable(true);
		setHashButton.addActionListener(this);

		closeStreamButton = new JButton("STOP");
		closeStreamButton.addActionListener(this);

		JPanel p1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		p1.add(hashLabel);
		p1.add(hashField);
		p1.add(setHashButton);
		p1.add(closeStreamButton);
		add(p1, BorderLayout.NORTH);

		// Icon area of the detail box, fixed at 64 by 64; TweetList sets its icon when a row is
		// selected.
		detailLabel = new JLabel(new ImageIcon());
		detailLabel.setOpaque(false);
		detailLabel.setPreferredSize(new Dimension(64, 64));
		detailLabel.setMinimumSize(detailLabel.getPreferredSize());
		detailLabel.setMaximumSize(detailLabel.getPreferredSize());
		detailLabel.setBorder(new LineBorder(Color.BLACK));

		detailPane = new JEditorPane();
		detailPane.setContentType("text/html");
		detailPane.setOpaque(false);
		detailPane.setEditable(false);
		HTMLEditorKit editorKit = (HTMLEditorKit) detailPane.getEditorKit();
		StyleSheet style = editorKit.getStyleSheet();
		style.addRule("body { margin:0px; padding:0px; font-family:'Meiryo',sans-serif; font-size:11px; }");

		Box box = Box.createHorizontalBox();
		box.setBackground(Color.WHITE);
		box.setOpaque(true);
		box.setPreferredSize(new Dimension(480, 120));
		box.setMinimumSize(box.getPreferredSize());
		box.add(Box.createHorizontalStrut(2));
		box.add(detailLabel);
		box.add(Box.createHorizontalStrut(2));
		box.add(detailPane);
		box.add(Box.createHorizontalGlue());

		// TweetList gets the detail label and pane so its selection handler can write into them
		// directly.
		list = new TweetList(detailLabel, detailPane);

		// Added without a constraint, so the list takes BorderLayout's center and grows with the
		// window.
		add(list);
		add(box, BorderLayout.SOUTH);
	}

	/**
	 * main method
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				createAndShowGUI();
			}
		});
	}

	public static void createAndShowGUI() {
		try {
			// A failure here only prints the trace, and the default look and feel stays in use.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		JFrame frame = new JFrame("Twitter HashTag Stream Viewer");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		frame.getContentPane().add(new Main(frame));

		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == setHashButton || e.getSource() == hashField) {
			if (worker != null) {
				//再設定は受け付けない
				return;
			}
			String trackWord = hashField.getText();
			if (trackWord.isEmpty()) {
				//HashTagなし
				return;
			}

			// Blocks until the modal dialog closes; the getters then hold the typed values, or
			// null after a cancel.
			LoginDialog dialog = new LoginDialog(this);
			String username = dialog.getUsername();
			if (username == null || username.isEmpty()) {
				//キャンセル
				return;
			}
			String password = dialog.getPassword();

			//表示を変更
			setHashButton.setEnabled(false);
			hashField.setEnabled(false);

			worker = new StreamReadWorker(list, username, password, trackWord);
			// SwingWorker delivers property changes on the event dispatch thread, so the listener
			// may touch the buttons directly.
			worker.addPropertyChangeListener(new PropertyChangeListener() {
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					//STOP以外で終了したら表示を戻し、エラーを表示
					StreamReadWorker source = (StreamReadWorker) evt.getSource();
					// The cancelled check keeps a stopped worker's own completion from clearing
					// worker, which by then may hold a newly started one; STOP has already
					// restored the inputs.
					if (source.isDone() && !source.isCancelled()) {
						setHashButton.setEnabled(true);
						hashField.setEnabled(true);
						worker = null;
						try {
							// get rethrows a failure from doInBackground wrapped in an
							// ExecutionException, so getCause is the original error, for example
							// the RuntimeException for a non-200 response.
							source.get();
						} catch (Exception ex) {
							JOptionPane.showMessageDialog(Main.this, ex.getCause(), "エラー", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
			worker.execute();

		} else if (e.getSource() == closeStreamButton) {
			if (worker != null) {
				// Passing true interrupts the background thread; doInBackground also checks
				// isCancelled between lines.
				worker.cancel(true);
				setHashButton.setEnabled(true);
				hashField.setEnabled(true);
				worker = null;
			}
		}
	}
}
