/*
 * Starts the application without a project: it marks the main menu busy and binds the first
 * registered LogHost to a new LogFileTab. It then shows the localized welcome message with the
 * check icon, sets up context-sensitive help and finally sets startState.ready. These are the same
 * steps as the welcome branch of ProjectStarter, with no hint and no check task.
 */
package com.lf.digester.gui;

import com.lf.commons.swing.IconRegistry;
import com.lf.commons.service.Service;
import com.lf.commons.service.log.LogFileTab;
import com.lf.commons.service.log.LogHost;
import com.lf.digester.core.AppContext;

import java.net.URL;

import javax.swing.ImageIcon;

/** Runnable to start normal application. */
class WelcomeStarter
  implements Runnable
{
    final MainWindow window;

    WelcomeStarter(MainWindow mainWindow)
    {
        super();
        this.window = mainWindow;
    }

    @Override
    public void run()
    {
        this.window.mainMenu.setBusy(true);
        /* bind LogHost to LogFileTab */
        Service[] logHosts = this.window.project.getHost().registry.findServices(LogHost.class);
        if (logHosts.length >= 1) {
            LogHost logHost = (LogHost) logHosts[0];
            LogFileTab logFileTab = new LogFileTab(this.window.project.getLogPath(), null);
            logHost.bind(logFileTab);
            this.window.project.getTabs().addTab("LogFileTab", logFileTab);
        }
        /* welcome */
        URL url = getClass().getResource("/com/lf/digester/resource/check_16.png");
        ImageIcon icon = IconRegistry.getInstance().getIcon(url.toString());
        String text = AppContext.getMessage(GuiMessages.class, "WELCOME");
        this.window.mainMenu.messageBar.showMessage(text, icon, 10000);
        /* configure context sensitive help */
        DigesterGUI.initHelp();
        DigesterGUI.initHelpContext();
        // Set last, so readiness implies that the log tab, welcome message and help are already in
        // place.
        this.window.startState.ready = true;
    }
}
