/* Replacement for the maker's service library: the host's registry of components; runs tasks. */
package com.lf.commons.service;

import com.lf.commons.core.CommonsApp;
import com.lf.commons.gui.TaskDialog;
import com.lf.commons.swing.message.MessageLabel;
import com.lf.commons.task.TaskHandle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;

public class ServiceRegistry {

	private final List<Service> services = new CopyOnWriteArrayList<>();
	private final MessageLabel statusBar;

	public ServiceRegistry(MessageLabel statusBar) {
		this.statusBar = statusBar;
	}

	public void register(Service service) {
		services.add(service);
	}

	/** The registered components of type, in registration order. */
	public Service[] findServices(Class type) {
		return services.stream().filter(type::isInstance).toArray(Service[]::new);
	}

	/** Starts the task, its dialog named name; the dialog is registered while it runs. */
	public void runTask(TaskHandle task, Icon icon, String name, Object argument) {
		TaskDialog dialog = task.getDialog();
		dialog.setName(name);
		CommonsApp.registerDialog(TaskDialog.REGISTRY_NAME, dialog);
		dialog.addListener(e -> CommonsApp.unregisterDialog(TaskDialog.REGISTRY_NAME));
		dialog.start(icon);
	}

	public MessageLabel getStatusBar() {
		return statusBar;
	}
}
