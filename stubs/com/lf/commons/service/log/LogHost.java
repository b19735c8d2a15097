/* Replacement for the maker's log service: binds a log view to the program's log so that it shows every new line. */
package com.lf.commons.service.log;

import com.lf.commons.core.CommonsCore;
import com.lf.commons.service.Service;

import java.awt.Component;

public class LogHost implements Service {

	private LogFileTab tab;

	/** From now on the log is written to the tab's file and the tab reloads after each message. */
	public void bind(LogFileTab tab) {
		this.tab = tab;
		CommonsCore.setLogFile(tab.file, tab::reload);
	}

	@Override
	public Component getComponent() {
		return tab;
	}
}
