package com.lf.digester.gui;

import com.lf.commons.i18n.Translation;
import com.lf.commons.i18n.Translations;
import com.lf.commons.service.ServiceRegistry;

/** The GUI that dialogs are shown for: the host registry and the main window's texts. */
public class GuiMessages {

	private final ServiceRegistry host;

	@Translations(entries = {
		@Translation(key = "WELCOME", text = "Welcome to Digester: right-click files to check or generate their digests")
	})
	public GuiMessages(ServiceRegistry host) {
		this.host = host;
	}

	public ServiceRegistry getDialogHost() {
		return host;
	}
}
