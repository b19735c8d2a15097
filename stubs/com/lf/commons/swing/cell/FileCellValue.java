/* Replacement for the maker's swing library: the text, tooltip and icon a table shows for a file. */
package com.lf.commons.swing.cell;

import java.awt.FontMetrics;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTable;

import org.apache.commons.vfs2.FileObject;

public class FileCellValue {

	public String text;
	public String toolTip;
	public ImageIcon icon;

	private FileCellValue(String text, String toolTip, ImageIcon icon) {
		this.text = text;
		this.toolTip = toolTip;
		this.icon = icon;
	}

	public static FileCellValue fromFile(File file, ImageIcon icon) {
		return new FileCellValue(file.getPath(), file.getAbsolutePath(), icon);
	}

	/** The URI without password. */
	public static FileCellValue fromFileObject(FileObject file, ImageIcon icon) {
		String uri = file.getName().getFriendlyURI();
		return new FileCellValue(uri, uri, icon);
	}

	/**
	 * A file in a narrow column: the text drops the path's start ("…/dir/name") until it fits the
	 * table's last column. The row is not needed.
	 */
	public static FileCellValue fromTableFile(File file, ImageIcon icon, JTable table, int row) {
		FileCellValue value = fromFile(file, icon);
		FontMetrics metrics = table.getFontMetrics(table.getFont());
		int width = table.getColumnModel().getColumn(table.getColumnCount() - 1).getWidth() - 8
				- (icon == null ? 0 : icon.getIconWidth());
		String path = value.text;
		for (int i = 1; i < path.length() && metrics.stringWidth(value.text) > width; i++) {
			value.text = "\u2026" + path.substring(i);
		}
		return value;
	}

	@Override
	public String toString() {
		return text;
	}
}
