/*
 * Runs start-up for a window that has a project. It marks the main menu busy, attaches a log tab
 * when a LogHost service is registered and may show the community-edition hint. It then either
 * launches a check task over the window project's plain and VFS files, or shows the welcome
 * message and sets up help. Each service is looked up in the window project's host registry, and
 * the first one found is used. The check task is submitted from a low-priority thread, and a
 * listener thread later sets startState.ready; the welcome branch sets it directly.
 */
package com.lf.digester.gui;

import com.lf.commons.swing.IconRegistry;
import com.lf.commons.options.Options;
import com.lf.commons.gui.ImportDialog;
import com.lf.commons.gui.TaskDialog;
import com.lf.commons.io.IoService;
import com.lf.commons.service.Service;
import com.lf.commons.service.ServiceRegistry;
import com.lf.commons.ui.files.FileBrowser;
import com.lf.commons.ui.task.TaskPrinter;
import com.lf.commons.service.log.LogFileTab;
import com.lf.commons.service.log.LogHost;
import com.lf.commons.ui.vfs.VfsBrowser;
import com.lf.commons.task.TaskHandle;
import com.lf.commons.ui.HintDialog;
import com.lf.commons.ui.ProgressTracker;
import com.lf.commons.util.VectorUtils;
import com.lf.digester.check.CheckOptions;
import com.lf.digester.check.CheckTask;
import com.lf.digester.core.AppContext;
import com.lf.digester.core.ComponentFactory;
import com.lf.digester.core.Project;
import com.lf.vfslib.net.VFSUtils;

import java.io.File;
import java.net.URL;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.vfs2.FileObject;

/** Runnable to start digester on a project. */
class ProjectStarter
  implements Runnable
{
    /**
     * Decides only whether the community-edition hint is shown and receives the import; file
     * lists, services and tabs all come from window.project instead.
     */
    final Project project;
    final MainWindow window;

    ProjectStarter(MainWindow mainWindow, Project digesterProject)
    {
        super();
        this.window = mainWindow;
        this.project = digesterProject;
    }

    @Override
    public void run()
    {
        // Set before any lookup or dialog; nothing in this method calls setBusy(false).
        this.window.mainMenu.setBusy(true);
        ServiceRegistry registry = this.window.project.getHost().registry;
        /* bind LogHost to LogFileTab */
        Service[] logHosts = registry.findServices(LogHost.class);
        if (logHosts.length >= 1) {
            // Only the first registered LogHost is bound; the LogFileTab reads the window
            // project's log path and is added as a tab named LogFileTab.
            LogHost logHost = (LogHost) logHosts[0];
            LogFileTab logFileTab = new LogFileTab(this.window.project.getLogPath(), null);
            logHost.bind(logFileTab);
            this.window.project.getTabs().addTab("LogFileTab", logFileTab);
        }
        /* CommunityEdition hint if necessary */
        if (this.project.isHintEnabled() && (this.project.getLicense() == null || this.project.isLicenseExpired())) {
            // Passed to the hint as text, or as null when the configuration has no URL.
            URL cert = this.window.project.getConfig().getUrl();
            String certPath;
            // Repeats until the hint returns 0, or returns 1 and the import leaves getResult at
            // "OK" with a non-null second execute(); any other return value shows the hint again.
            for (;;) {
                certPath = (cert != null) ? String.valueOf(cert) : null;
                int rc = HintDialog.show(0x1e, certPath, this.window.project.getHost(),
                     "CommunityEditionHint");
                if (rc == 0) {
                    break;
                }
                else if (rc == 1) {
                    // The import dialog comes from ComponentFactory and works on this.project,
                    // whose result is compared with "OK" afterwards.
                    ImportDialog importer = (ImportDialog) ComponentFactory.getInstance().createComponent(ComponentFactory.IMPORT_DIALOG);
                    importer.setProject(this.project);
                    importer.execute();
                    if (this.project.getResult().equals("OK") && (importer.execute() != null)) {
                        break;
                    }
                }
            }
        }
        /* start digester */
        String[] fileNames = this.window.project.getFileNames();
        FileObject[] fileObjects = this.window.project.getFileObjects();
        // Either list being non-empty selects the check branch; when both are null or empty, the
        // welcome branch runs.
        if (((fileNames != null) && (fileNames.length >= 1)) ||
          ((fileObjects != null) && (fileObjects.length >= 1)))
        {
            /* project file available */
            Service[] fileBrowsers = registry.findServices(FileBrowser.class);
            // Without a FileBrowser, the run returns here without starting a check and without
            // setting startState.ready.
            if (fileBrowsers.length == 0) {
                return;
            }
            FileBrowser fileBrowser = (FileBrowser) fileBrowsers[0];
            Service[] vfsBrowsers = registry.findServices(VfsBrowser.class);
            // VfsBrowser and TaskPrinter are optional and reach CheckTask as null when
            // unregistered.
            VfsBrowser vfsBrowser = (vfsBrowsers.length >= 1) ? ((VfsBrowser) vfsBrowsers[0]) : null;
            TaskPrinter printer = null;
            Service[] printers = registry.findServices(TaskPrinter.class);
            if (printers.length >= 1) {
                printer = (TaskPrinter) printers[0];
            }
            Service[] checkers = registry.findServices(CheckOptions.class);
            // CheckOptions is required, just like FileBrowser.
            if (checkers.length < 1) {
                return;
            }
            CheckOptions checkerOptions = (CheckOptions) checkers[0];
            /* create regular files */
            File[] fileList;
            if ((fileNames != null) && (fileNames.length >= 1)) {
                // Duplicates are dropped through Vector.contains and File.equals, keeping
                // first-seen order; for example, names a, b, a yield files a, b before filterFiles
                // runs.
                Vector list = new Vector(0);
                File file;
                for (String fileName : fileNames) {
                    file = new File(fileName);
                    if (! list.contains(file)) {
                        list.addElement(file);
                    }
                }
                fileList = new File[list.size()];
                VectorUtils.copyInto(list, fileList);
                list.removeAllElements();
                // filterFiles may shrink the array, and a fully filtered result counts as no plain
                // files in the test below.
                fileList = checkerOptions.filterFiles(fileList);
            }
            else
                fileList = new File[0];
            /* create VFS files */
            Options fileFilter = checkerOptions.getOptions();
            // Empty map ordered by the VFS FileObject comparator and handed to CheckTask; nothing
            // is put into it here.
            TreeMap vfsTree = new TreeMap(VFSUtils.getFileObjectComparator());
            // Stays the shared empty array when there are no file objects, so the later length
            // test sees zero.
            FileObject[] vfsList = FileObject.EMPTY_ARRAY;
            if ((fileObjects != null) && (fileObjects.length >= 1)) {
                Vector list = new Vector(0);
                for (FileObject fo : fileObjects) {
                    // Same first-seen deduplication as for plain files, here by FileObject.equals.
                    if (! list.contains(fo)) {
                        list.addElement(fo);
                    }
                }
                vfsList = new FileObject[list.size()];
                VectorUtils.copyInto(list, vfsList);
                list.removeAllElements();
                // As with the plain files, filtering can leave this empty; if both lists end up
                // empty, no task is created and startState.ready is not set by this run.
                vfsList = checkerOptions.filterObjects(vfsList);
            }
            /* create CheckTask */
            if (((fileList != null) && (fileList.length >= 1)) ||
              ((vfsList != null) && (vfsList.length >= 1)))
            {
                // Icon of the Check File menu item, used both for the task and when the registry
                // runs it.
                Icon fileIcon = this.window.mainMenu.menuItemCheckFile_I18N.getIcon();
                ProgressTracker taskProgress = this.window.project.getProgress();
                /* <CheckTask> */
                final TaskHandle checkTaskDialog = CheckTask.create(
                  fileIcon,                          // Icon
                  fileList,                          // File[]
                  fileFilter,                        // Options
                  printer,                           // TaskPrinter
                  fileBrowser,                       // FileBrowser
                  true,                              // boolean
                  false,                             // boolean
                  vfsList,                           // FileObject[]
                  IoService.getDefault(),            // IoService
                  null,
                  vfsBrowser,                        // VfsBrowser
                  null,
                  null,
                  vfsTree,                           // TreeMap
                  0x0FFFFL,                          // long
                  false,                             // boolean
                  null,
                  false,                             // boolean
                  taskProgress                       // ProgressTracker
                );
                /* </CheckTask> */
                checkTaskDialog.addListener(event -> {
                        // Each event gets its own thread, so the wait for the dialog does not
                        // block the thread that fires the event.
                        Thread startNextThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the handle's dialog as a CheckTask to get its status.
                                CheckTask task = (CheckTask) checkTaskDialog.getDialog();
                                // Only status 0 continues start-up; any other status leaves
                                // startState.ready unset.
                                if (task.getStatus() == 0) {
                                    try {
                                        /* wait for closed check task dialog */
                                        TaskDialog dialog = checkTaskDialog.getDialog();
                                        // Polls every 50 ms until the dialog is gone or hidden,
                                        // then waits one more second; an exception cuts the wait
                                        // short but still reaches onCheckFinished.
                                        while ((dialog != null) && dialog.isVisible()) {
                                            Thread.sleep(50);
                                        }
                                        Thread.sleep(1000);
                                    } catch (Exception ignored) {
                                    }
                                    // Runs before ready is set, so code watching startState.ready
                                    // sees the completed state.
                                    DigesterGUI.onCheckFinished();
                                    ProjectStarter.this.window.startState.ready = true;
                                }
                            }
                        }, "[digester] Digester GUI");
                        startNextThread.start();
                });
                /* show checkTaskDialog */
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Delays submission by 500 ms; because this runs on its own
                            // minimum-priority thread, the outer run() returns without waiting for
                            // the task.
                            Thread.sleep(500);
                        } catch (Exception ignored) {
                        }
                        // The registry local is captured by this inner class, so it must stay
                        // effectively final.
                        registry.runTask(checkTaskDialog, fileIcon, "CheckTaskDialog", null);
                    }
                };
                Thread thread = new Thread(runnable, "[digester] Task Starter");
                thread.setPriority(Thread.MIN_PRIORITY);
                thread.start();
            }
        }
        else {
            /* welcome */
            URL url = getClass().getResource("/com/lf/digester/resource/check_16.png");
            ImageIcon icon = IconRegistry.getInstance().getIcon(url.toString());
            String text = AppContext.getMessage(GuiMessages.class, "WELCOME");
            // Shows the localized WELCOME text with 10000 as the display argument, the same as
            // WelcomeStarter.
            this.window.mainMenu.messageBar.showMessage(text, icon, 10000);
            /* configure context sensitive help */
            DigesterGUI.initHelp();
            DigesterGUI.initHelpContext();
            this.window.startState.ready = true;
        }
    }
}
