/*
 * Replacement for the maker's dialog library: a modal dialog with a titled content, a status bar,
 * OK and Cancel buttons and a help button.
 */
package com.lf.commons.dialog;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.core.CommonsCore;
import com.lf.commons.swing.message.MessageLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class StandardDialog extends JDialog {

	public static final int CONFIRMED = 1;
	public static final int CANCELLED = 2;
	public static final int CLOSED = -1;

	protected final JPanel buttonBar = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private final MessageLabel statusBar = new MessageLabel();
	private final JButton okButton = new JButton("OK");
	private final JButton cancelButton = new JButton("Cancel");
	private final JButton helpButton = new JButton("Help");
	private final JPanel contentPanel = new JPanel(new BorderLayout());
	private JComponent content;
	private String helpId;
	protected int result = CLOSED;

	protected StandardDialog(Component parent, String title, String borderTitle) {
		super(owner(parent), title, ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				close(CLOSED);
			}
		});
		if (borderTitle != null) contentPanel.setBorder(BorderFactory.createTitledBorder(borderTitle));
		okButton.addActionListener(e -> close(CONFIRMED));
		cancelButton.addActionListener(e -> close(CANCELLED));
		helpButton.setEnabled(false);
		helpButton.addActionListener(e -> CommonsCore.showHelp(helpId));
		buttonBar.add(okButton);
		buttonBar.add(cancelButton);
		buttonBar.add(helpButton);
		JPanel south = new JPanel(new BorderLayout());
		south.add(statusBar, BorderLayout.CENTER);
		south.add(buttonBar, BorderLayout.EAST);
		JPanel main = new JPanel(new BorderLayout(5, 5));
		main.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		main.add(contentPanel, BorderLayout.CENTER);
		main.add(south, BorderLayout.SOUTH);
		getContentPane().add(main);
		setSize(500, 300);
		setLocationRelativeTo(getOwner());
	}

	private static Window owner(Component parent) {
		if (parent == null) return CommonsApp.getMainWindow();
		return parent instanceof Window w ? w : SwingUtilities.getWindowAncestor(parent);
	}

	public static StandardDialog create(Component parent, String title, String borderTitle, String helpId, JComponent content) {
		StandardDialog dialog = new StandardDialog(parent, title, borderTitle);
		dialog.setContent(content);
		dialog.setHelpId(helpId);
		return dialog;
	}

	protected void setContent(JComponent content) {
		this.content = content;
		contentPanel.add(content, BorderLayout.CENTER);
	}

	public JComponent getContent() {
		return content;
	}

	public MessageLabel getStatusBar() {
		return statusBar;
	}

	public JButton getConfirmButton() {
		return okButton;
	}

	public JButton getOkButton() {
		return okButton;
	}

	public JButton getCancelButton() {
		return cancelButton;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
		helpButton.setEnabled(helpId != null);
	}

	/** Binds keyCode (without modifiers) to closing the dialog. */
	public void setCancelKey(int keyCode) {
		getRootPane().registerKeyboardAction(e -> close(CLOSED), KeyStroke.getKeyStroke(keyCode, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected void close(int result) {
		this.result = result;
		setVisible(false);
	}

	/** Shows the dialog modally: CONFIRMED, CANCELLED or CLOSED. */
	public int showModal() {
		result = CLOSED;
		if (SwingUtilities.isEventDispatchThread()) {
			setVisible(true);
		} else {
			try {
				SwingUtilities.invokeAndWait(() -> setVisible(true));
			} catch (Exception e) {
				return CLOSED;
			}
		}
		return result;
	}

	public int showDialog() {
		return showModal();
	}
}
