/*
 * Replacement for the maker's browser views: the entries of a location in a list, folders first;
 * double-click enters a folder, right-click shows the menu providers' items for the selection.
 */
package com.lf.commons.ui.files;

import com.lf.commons.service.Service;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public abstract class BrowserPanel<T> extends JPanel implements Service {

	protected final JTextField locationField = new JTextField();
	protected final JList<T> list = new JList<>(new DefaultListModel<>());
	protected final List<FileMenuProvider> providers = new ArrayList<>();

	protected BrowserPanel() {
		super(new BorderLayout());
		locationField.addActionListener(e -> open(locationField.getText()));
		JButton up = new JButton(UIManager.getIcon("FileChooser.upFolderIcon"));
		up.addActionListener(e -> openParent());
		JPanel top = new JPanel(new BorderLayout());
		top.add(locationField);
		top.add(up, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list));
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int i, boolean sel, boolean focus) {
				T entry = (T) value;
				super.getListCellRendererComponent(l, name(entry), i, sel, focus);
				setIcon(UIManager.getIcon(isFolder(entry) ? "FileView.directoryIcon" : "FileView.fileIcon"));
				return this;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				T entry = list.getSelectedValue();
				if (e.getClickCount() == 2 && entry != null && isFolder(entry)) open(location(entry));
			}

			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}
		});
	}

	/** Lists the entries of the folder at location. */
	protected abstract void open(String location);

	protected abstract void openParent();

	protected abstract String name(T entry);

	protected abstract String location(T entry);

	protected abstract boolean isFolder(T entry);

	/** The items provider offers for the selected entries. */
	protected abstract JMenuItem[] menuItems(FileMenuProvider provider, List<T> selected);

	/** Shows location and its entries, folders first. */
	protected void show(String location, T[] entries) {
		locationField.setText(location);
		DefaultListModel<T> model = (DefaultListModel<T>) list.getModel();
		model.clear();
		Arrays.sort(entries, Comparator.comparing((T f) -> !isFolder(f)).thenComparing(this::name, String.CASE_INSENSITIVE_ORDER));
		model.addAll(Arrays.asList(entries));
	}

	@Override
	public Component getComponent() {
		return this;
	}

	public void addMenuProvider(FileMenuProvider provider) {
		providers.add(provider);
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		int row = list.locationToIndex(e.getPoint());
		if (row >= 0 && !list.isSelectedIndex(row)) list.setSelectedIndex(row);
		JPopupMenu menu = new JPopupMenu();
		for (FileMenuProvider p : providers) {
			if (menu.getComponentCount() > 0) menu.addSeparator();
			for (JMenuItem item : menuItems(p, list.getSelectedValuesList())) {
				if (item != null) menu.add(item);
			}
		}
		if (menu.getComponentCount() > 0) menu.show(list, e.getX(), e.getY());
	}
}
