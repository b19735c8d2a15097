/* Replacement for the maker's local file browser: a folder's files in a list, with the menu providers' right-click menu. */
package com.lf.commons.ui.files;

import com.lf.commons.service.Service;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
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

public class FileBrowser extends JPanel implements Service {

	private final JTextField folderField = new JTextField();
	private final DefaultListModel<File> model = new DefaultListModel<>();
	private final JList<File> list = new JList<>(model);
	private final List<FileMenuProvider> providers = new ArrayList<>();
	private File folder;

	public FileBrowser() {
		super(new BorderLayout());
		folderField.addActionListener(e -> setFolder(new File(folderField.getText())));
		JButton up = new JButton(UIManager.getIcon("FileChooser.upFolderIcon"));
		up.addActionListener(e -> {
			if (folder.getParentFile() != null) setFolder(folder.getParentFile());
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(folderField);
		top.add(up, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list));
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int i, boolean sel, boolean focus) {
				File f = (File) value;
				super.getListCellRendererComponent(l, f.getName(), i, sel, focus);
				setIcon(UIManager.getIcon(f.isDirectory() ? "FileView.directoryIcon" : "FileView.fileIcon"));
				return this;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				File f = list.getSelectedValue();
				if (e.getClickCount() == 2 && f != null && f.isDirectory()) setFolder(f);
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
		setFolder(new File(System.getProperty("user.home")));
	}

	@Override
	public Component getComponent() {
		return this;
	}

	/** Shows the files of folder, folders first. */
	public void setFolder(File folder) {
		this.folder = folder.getAbsoluteFile();
		folderField.setText(this.folder.getPath());
		File[] files = this.folder.listFiles();
		model.clear();
		if (files == null) return;
		Arrays.sort(files, Comparator.comparing((File f) -> !f.isDirectory()).thenComparing(File::getName, String.CASE_INSENSITIVE_ORDER));
		model.addAll(Arrays.asList(files));
	}

	public File[] getSelectedFiles() {
		return list.getSelectedValuesList().toArray(new File[0]);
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
			for (JMenuItem item : p.buildFileMenuItems(getSelectedFiles())) {
				if (item != null) menu.add(item);
			}
		}
		if (menu.getComponentCount() > 0) menu.show(list, e.getX(), e.getY());
	}
}
