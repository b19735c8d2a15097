/*
 * Replacement for the maker's item library: the view of one Descriptor, a row with its name and
 * description that a left click selects or deselects and whose x button asks to delete it.
 */
package com.lf.commons.ui.item;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DescriptorView extends JPanel {

	private final Descriptor descriptor;
	private final JLabel nameLabel = new JLabel();
	private final JLabel descriptionLabel = new JLabel();
	private final Vector<DescriptorListener> listeners = new Vector<>();
	private boolean selected;

	public DescriptorView(Descriptor descriptor) {
		super(new BorderLayout(8, 0));
		this.descriptor = descriptor;
		setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
		nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
		add(nameLabel, BorderLayout.WEST);
		add(descriptionLabel, BorderLayout.CENTER);
		JButton deleteButton = new JButton("\u00d7");
		deleteButton.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		deleteButton.setContentAreaFilled(false);
		deleteButton.setFocusable(false);
		deleteButton.addActionListener(e -> {
			for (DescriptorListener l : new Vector<>(listeners)) l.deleteTarget(descriptor);
		});
		add(deleteButton, BorderLayout.EAST);
		// The labels have no mouse listeners, so clicks on them come to this panel.
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (!SwingUtilities.isLeftMouseButton(e)) return;
				setSelected(!selected);
				for (DescriptorListener l : new Vector<>(listeners)) {
					if (selected) l.targetSelected(descriptor);
					else l.targetDeselected(descriptor);
				}
			}
		});
		setSelected(false);
		refresh();
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

	public void addDescriptorListener(DescriptorListener listener) {
		listeners.addElement(listener);
	}

	public boolean isSelected() {
		return selected;
	}

	/** Selects without telling the listeners. */
	public void setSelected(boolean selected) {
		this.selected = selected;
		setBackground(UIManager.getColor(selected ? "List.selectionBackground" : "List.background"));
		Color foreground = UIManager.getColor(selected ? "List.selectionForeground" : "List.foreground");
		nameLabel.setForeground(foreground);
		descriptionLabel.setForeground(foreground);
	}

	/** Shows the descriptor's current name and description. */
	public void refresh() {
		nameLabel.setText(descriptor.getName());
		descriptionLabel.setText(descriptor.getDescription());
	}
}
