/* Replacement for the maker's dialog library: finds a component's window and centres on a window. */
package com.lf.commons.dialog;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.SwingUtilities;

public final class WindowHelper {

	private WindowHelper() {
	}

	/** The window that is or holds component; null when there is none. */
	public static Window findWindow(Component component) {
		if (component == null || component instanceof Window) return (Window) component;
		return SwingUtilities.getWindowAncestor(component);
	}

	/** The location that centres a width x height window on window (not above or left of the screen). */
	public static Point centerOn(Window window, int width, int height) {
		Rectangle b = window.getBounds();
		return new Point(Math.max(0, b.x + (b.width - width) / 2), Math.max(0, b.y + (b.height - height) / 2));
	}
}
