/*
 * Replacement for the maker's preferences library: the page of suppressible dialogs; a dialog whose
 * box is checked shows again.
 */
package com.lf.commons.gui.options;

import com.lf.commons.dialog.config.DialogSuppression;
import com.lf.commons.options.Options;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBox;

public class SuppressedOptions extends TitledOptions {

	private final String page;
	private final Map<String, JCheckBox> boxes = new LinkedHashMap<>();

	/** page is the name the dialogs' flags are kept under. */
	public SuppressedOptions(String page, String text, String label) {
		super(text, label);
		this.page = page;
	}

	public void addDialog(String key, String title, String description) {
		if (boxes.containsKey(key)) return;
		JCheckBox box = new JCheckBox("<html><b>" + title + "</b>: " + description);
		boxes.put(key, box);
		rows.add(box);
	}

	@Override
	public void load(Options options) {
		boxes.forEach((key, box) -> box.setSelected(DialogSuppression.showFlag(page, options, key, true)));
	}

	@Override
	public void apply(Options options) {
		boxes.forEach((key, box) -> {
			if (box.isSelected()) DialogSuppression.reset(page, options, key);
			else DialogSuppression.showFlag(page, options, key, false);
		});
	}
}
