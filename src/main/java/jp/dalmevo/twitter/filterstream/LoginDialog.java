/*
 * Shows a modal login form and keeps what the user typed so the caller can read it after the
 * constructor returns. Because the dialog is modal, the constructor blocks at setVisible until
 * actionPerformed disposes the dialog. OK, or Enter in either field, stores both values. Cancel or
 * closing the window leaves them null.
 */
package jp.dalmevo.twitter.filterstream;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class LoginDialog implements ActionListener {

	/**
	 * Stays null unless the OK path runs; Main treats a null or empty username as a cancel.
	 */
	private String username;
	private String password;

	private JTextField nameField;
	private JPasswordField passField;
	JButton okButton;
	JButton cancelButton;
	private JDialog dialog;

	//ダイアログを生成、表示して失敗をnullで返却します。
	public LoginDialog(Component parent) {

		JLabel labelName = new JLabel("ユーザー名");

		nameField = new JTextField(15);
		nameField.addActionListener(this);

		JPanel panel1 = new JPanel();
		panel1.add(labelName);
		panel1.add(nameField);

		JLabel labelPass = new JLabel("パスワード");

		passField = new JPasswordField(15);
		passField.addActionListener(this);

		JPanel panel2 = new JPanel();
		panel2.add(labelPass);
		panel2.add(passField);

		okButton = new JButton("OK");
		okButton.addActionListener(this);

		cancelButton = new JButton("キャンセル");
		cancelButton.addActionListener(this);

		JPanel panel3 = new JPanel();
		panel3.add(okButton);
		panel3.add(cancelButton);

		// Created without an owner; parent only positions it, through setLocationRelativeTo below.
		dialog = new JDialog();
		dialog.setResizable(false);
		Container contentPane = dialog.getContentPane();
		contentPane.add(panel1);
		contentPane.add(panel2);
		contentPane.add(panel3);
		contentPane.setLayout(new FlowLayout());

		dialog.setTitle("Twitter ログイン");
		dialog.setModal(true);
		dialog.setSize(300, 150);
		dialog.setLocationRelativeTo(parent);
		// Execution waits here until actionPerformed calls dispose, because the dialog is modal.
		dialog.setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton || e.getSource() == nameField || e.getSource() == passField) {
			username = nameField.getText();
			// getPassword yields a char array, so once this branch runs the stored password is
			// non-null, even for an empty field.
			password = String.valueOf(passField.getPassword());
			dialog.dispose();
		} else if (e.getSource() == cancelButton) {
			dialog.dispose();
		}
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
}
