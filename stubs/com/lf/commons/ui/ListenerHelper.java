/* Replacement for the maker's ui library: detaches and reattaches listeners; arrow keys for check box lists. */
package com.lf.commons.ui;

import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public final class ListenerHelper {

	private ListenerHelper() {
	}

	/** Removes and returns the button's action listeners. */
	public static ActionListener[] removeActionListeners(AbstractButton button) {
		ActionListener[] listeners = button.getActionListeners();
		for (ActionListener listener : listeners) button.removeActionListener(listener);
		return listeners;
	}

	public static void addActionListeners(AbstractButton button, ActionListener[] listeners) {
		for (ActionListener listener : listeners) button.addActionListener(listener);
	}

	/** Lets the Up and Down keys move the focus through the boxes in their order. */
	public static void initCheckBoxes(Vector checkBoxes) {
		for (int i = 0; i < checkBoxes.size(); i++) {
			final int index = i;
			((JCheckBox) checkBoxes.elementAt(i)).addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					int next = index + (e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : e.getKeyCode() == KeyEvent.VK_UP ? -1 : 0);
					if (next != index && next >= 0 && next < checkBoxes.size()) {
						((JCheckBox) checkBoxes.elementAt(next)).requestFocusInWindow();
					}
				}
			});
		}
	}
}
