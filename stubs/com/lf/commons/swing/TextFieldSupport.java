/* Replacement for the maker's swing library: gives a text field a Cut/Copy/Paste/Select all popup menu. */
package com.lf.commons.swing;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class TextFieldSupport {

	@Translations({ @Translation(key = "CUT", text = "Cut"), @Translation(key = "COPY", text = "Copy"),
			@Translation(key = "PASTE", text = "Paste"), @Translation(key = "SELECT_ALL", text = "Select All") })
	public TextFieldSupport(JTextField field) {
		JPopupMenu menu = new JPopupMenu();
		add(menu, "CUT", e -> field.cut());
		add(menu, "COPY", e -> field.copy());
		add(menu, "PASTE", e -> field.paste());
		add(menu, "SELECT_ALL", e -> {
			field.requestFocusInWindow();
			field.selectAll();
		});
		field.setComponentPopupMenu(menu);
	}

	private static void add(JPopupMenu menu, String key, ActionListener action) {
		menu.add(new JMenuItem(CommonsApp.getMessage(TextFieldSupport.class, key))).addActionListener(action);
	}
}
