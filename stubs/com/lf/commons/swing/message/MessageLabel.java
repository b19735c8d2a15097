/* Replacement for the maker's swing library: a label that shows status messages for a while. */
package com.lf.commons.swing.message;

import com.lf.commons.ui.status.MessageType;

import java.awt.Color;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MessageLabel extends JLabel {

	public static final MessageType SUCCESS = MessageType.SUCCESS;
	public static final MessageType ERROR = MessageType.ERROR;

	private Timer timer;

	public void showMessage(String message, MessageType type) {
		showMessage(message, type, 0);
	}

	/** Shows message coloured by type; it is cleared after millis unless millis is 0. */
	public void showMessage(String message, MessageType type, int millis) {
		Color color = type == MessageType.ERROR ? Color.RED : type == MessageType.WARNING ? Color.ORANGE.darker()
				: type == MessageType.SUCCESS ? Color.GREEN.darker() : Color.BLACK;
		show(message, null, color, millis);
	}

	public void showMessage(String message, Icon icon, int millis) {
		show(message, icon, Color.BLACK, millis);
	}

	public void setMessage(String message) {
		show(message, null, Color.BLACK, 0);
	}

	private void show(String message, Icon icon, Color color, int millis) {
		SwingUtilities.invokeLater(() -> {
			if (timer != null) timer.stop();
			setForeground(color);
			setIcon(icon);
			setText(message);
			if (millis > 0) {
				timer = new Timer(millis, e -> {
					setText("");
					setIcon(null);
				});
				timer.setRepeats(false);
				timer.start();
			}
		});
	}
}
