/* Replacement for the maker's network browser: the files at a typed VFS URL (commons-vfs2) in a list, with the menu providers' right-click menu. */
package com.lf.commons.ui.vfs;

import com.lf.commons.plugin.remote.RemoteSelection;
import com.lf.commons.service.Service;
import com.lf.commons.ui.files.FileMenuProvider;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.net.VFSConnection;
import com.lf.vfslib.net.VFSUtils;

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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.commons.vfs2.FileObject;

public class VfsBrowser extends JPanel implements Service {

	private final JTextField urlField = new JTextField();
	private final JLabel status = new JLabel(" ");
	private final DefaultListModel<FileObject> model = new DefaultListModel<>();
	private final JList<FileObject> list = new JList<>(model);
	private final List<FileMenuProvider> providers = new ArrayList<>();
	private VFSConnection connection;

	public VfsBrowser() {
		super(new BorderLayout());
		urlField.addActionListener(e -> setUrl(urlField.getText()));
		JButton up = new JButton(UIManager.getIcon("FileChooser.upFolderIcon"));
		up.addActionListener(e -> {
			FileObject parent = connection == null ? null : VFSUtils.getParent(connection.getRoot());
			if (parent != null) setUrl(parent.getName().getURI());
		});
		JPanel top = new JPanel(new BorderLayout());
		top.add(urlField);
		top.add(up, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(new JScrollPane(list));
		add(status, BorderLayout.SOUTH);
		list.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList l, Object value, int i, boolean sel, boolean focus) {
				FileObject f = (FileObject) value;
				super.getListCellRendererComponent(l, f.getName().getBaseName(), i, sel, focus);
				setIcon(UIManager.getIcon(VFSUtils.isFile(f, true) ? "FileView.fileIcon" : "FileView.directoryIcon"));
				return this;
			}
		});
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				FileObject f = list.getSelectedValue();
				if (e.getClickCount() == 2 && f != null && !VFSUtils.isFile(f, true)) setUrl(f.getName().getURI());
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

	@Override
	public Component getComponent() {
		return this;
	}

	/** Opens the folder at url and lists its files, folders first; a failure shows in the status line. */
	public void setUrl(String url) {
		urlField.setText(url);
		model.clear();
		try {
			FileObject root = VFSLibSettings.getManagerNetwork().resolveFile(url);
			root.refresh();
			FileObject[] children = root.getChildren();
			connection = new VFSConnection(root);
			Arrays.sort(children, Comparator.comparing((FileObject f) -> VFSUtils.isFile(f, true))
					.thenComparing(f -> f.getName().getBaseName(), String.CASE_INSENSITIVE_ORDER));
			model.addAll(Arrays.asList(children));
			status.setText(" ");
		} catch (Exception e) {
			connection = null;
			status.setText(e.getMessage());
		}
	}

	public RemoteSelection getSelection() {
		return new RemoteSelection(list.getSelectedValuesList().toArray(FileObject.EMPTY_ARRAY));
	}

	/** The connection to the open folder; null when none is open. */
	public VFSConnection getConnection() {
		return connection;
	}

	public void addMenuProvider(FileMenuProvider provider) {
		providers.add(provider);
	}

	private void popup(MouseEvent e) {
		if (!e.isPopupTrigger()) return;
		int row = list.locationToIndex(e.getPoint());
		if (row >= 0 && !list.isSelectedIndex(row)) list.setSelectedIndex(row);
		FileObject[] selected = getSelection().getSelectedObjects();
		JPopupMenu menu = new JPopupMenu();
		for (FileMenuProvider p : providers) {
			if (menu.getComponentCount() > 0) menu.addSeparator();
			for (JMenuItem item : p.buildFileObjectMenuItems(selected)) {
				if (item != null) menu.add(item);
			}
		}
		if (menu.getComponentCount() > 0) menu.show(list, e.getX(), e.getY());
	}
}
