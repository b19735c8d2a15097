/* Replacement for the maker's dialog library: a dialog that shows a text or a check list. */
package com.lf.commons.dialog;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.widgets.selection.CheckList;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class MessageDialog extends StandardDialog {

	@Translations(entries = { @Translation(key = "TITLE", text = "Message") })
	protected MessageDialog(Component parent, String title, String borderTitle) {
		super(parent, title, borderTitle);
	}

	/** A dialog whose content is a scrolling editor pane holding text. */
	public static MessageDialog create(Object parent, String title, String borderTitle, String text) {
		MessageDialog dialog = new MessageDialog(parent instanceof Component c ? c : null, title, borderTitle);
		dialog.setContent(new JScrollPane(new JEditorPane("text/plain", text == null ? "" : text)));
		return dialog;
	}

	/** A dialog whose content is a check list, with subtitle above it. */
	public static MessageDialog createCheckList(Component parent, String title, String borderTitle, String subtitle) {
		MessageDialog dialog = new MessageDialog(parent, title, borderTitle);
		CheckList list = new CheckList();
		dialog.setContent(list);
		JPanel north = new JPanel(new BorderLayout());
		north.add(new JLabel(subtitle));
		dialog.getContentPane().add(north, BorderLayout.NORTH);
		return dialog;
	}
}
