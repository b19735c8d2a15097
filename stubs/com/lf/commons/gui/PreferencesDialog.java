/*
 * Replacement for the maker's preferences library: a dialog with a tree of preference pages; OK
 * applies every page to the program's options and stores them.
 */
package com.lf.commons.gui;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.gui.options.TitledOptions;
import com.lf.commons.prefs.Settings;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class PreferencesDialog extends JDialog {

	private final Settings settings;
	private final Map<String, TitledOptions> pages = new LinkedHashMap<>();
	private final Map<String, DefaultMutableTreeNode> nodes = new LinkedHashMap<>();
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	private final JTree tree = new JTree(root);
	private final CardLayout cards = new CardLayout();
	private final JPanel cardPanel = new JPanel(cards);
	private int expandedLevels;

	/** For GUI builders only. */
	protected PreferencesDialog() {
		settings = null;
	}

	public PreferencesDialog(Frame owner, Settings settings) {
		this((Window) owner, settings);
	}

	public PreferencesDialog(Dialog owner, Settings settings) {
		this((Window) owner, settings);
	}

	private PreferencesDialog(Window owner, Settings settings) {
		super(owner, ModalityType.APPLICATION_MODAL);
		this.settings = settings;
		tree.setRootVisible(false);
		tree.addTreeSelectionListener(e -> {
			Object node = e.getPath().getLastPathComponent();
			nodes.forEach((name, n) -> {
				if (n == node) cards.show(cardPanel, name);
			});
		});
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			pages.values().forEach(page -> page.apply(settings.getOptions()));
			CommonsApp.storeSettings();
			setVisible(false);
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree), new JScrollPane(cardPanel)), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(750, 500);
		setLocationRelativeTo(owner);
	}

	public void setExpandedLevels(int levels) {
		expandedLevels = levels;
	}

	/** Adds a page below the page named parent, at the top when there is no such page. */
	public void addOptions(String name, TitledOptions page, String parent) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(page.getName());
		nodes.getOrDefault(parent, root).add(node);
		nodes.put(name, node);
		pages.put(name, page);
		cardPanel.add(page, name);
		page.load(settings.getOptions());
		((DefaultTreeModel) tree.getModel()).reload();
		for (int i = 0; i < tree.getRowCount(); i++) {
			if (tree.getPathForRow(i).getPathCount() <= expandedLevels) tree.expandRow(i);
		}
	}
}
