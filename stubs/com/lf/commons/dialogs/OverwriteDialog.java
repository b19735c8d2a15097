/*
 * Replacement for the maker's dialogs library: before files are written, lists the targets that
 * exist already, each with a check box, and returns the targets the user lets be written.
 */
package com.lf.commons.dialogs;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.dialog.StandardDialog;
import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.vfslib.net.VFSUtils;

import java.awt.Frame;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.vfs2.FileObject;

public final class OverwriteDialog {

	@Translations(entries = {
		@Translation(key = "TITLE", text = "Replace Files"),
		@Translation(key = "BORDER", text = "These files exist already"),
		@Translation(key = "MESSAGE", text = "The checked files will be replaced:"),
		@Translation(key = "REPLACE", text = "Replace")
	})
	private OverwriteDialog() {
	}

	/** The targets to write: those that do not exist, and the existing ones the user checks; null when cancelled. */
	public static File[] chooseFiles(Frame parent, File[] targets, String helpId) {
		return choose(parent, targets, File::exists, File::getPath, helpId);
	}

	public static FileObject[] chooseFiles(Frame parent, FileObject[] targets, String helpId) {
		return choose(parent, targets, f -> VFSUtils.exists(f, true), f -> f.getName().getFriendlyURI(), helpId);
	}

	private static <T> T[] choose(Frame parent, T[] targets, Predicate<T> exists, Function<T, String> name, String helpId) {
		List<T> chosen = new ArrayList<>();
		List<T> existing = new ArrayList<>();
		for (T target : targets) {
			if (target != null) (exists.test(target) ? existing : chosen).add(target);
		}
		if (!existing.isEmpty()) {
			JPanel list = new JPanel();
			list.setLayout(new BoxLayout(list, BoxLayout.Y_AXIS));
			list.add(new JLabel(text("MESSAGE")));
			List<JCheckBox> boxes = new ArrayList<>();
			for (T target : existing) {
				JCheckBox box = new JCheckBox(name.apply(target), true);
				boxes.add(box);
				list.add(box);
			}
			StandardDialog dialog = StandardDialog.create(parent, text("TITLE"), text("BORDER"), helpId, new JScrollPane(list));
			dialog.getOkButton().setText(text("REPLACE"));
			if (dialog.showDialog() != StandardDialog.CONFIRMED) return null;
			for (int i = 0; i < boxes.size(); i++) {
				if (boxes.get(i).isSelected()) chosen.add(existing.get(i));
			}
		}
		return chosen.toArray(Arrays.copyOf(targets, 0));
	}

	private static String text(String key) {
		return CommonsApp.getMessage(OverwriteDialog.class, key);
	}
}
